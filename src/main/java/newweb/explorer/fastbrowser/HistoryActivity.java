package newweb.explorer.fastbrowser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lists the bookmarks (by title), then the visited pages (newest first). A tap returns the
 * entry's address as the "url" extra with RESULT_OK; Back leaves RESULT_CANCELED.
 */
public class HistoryActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Bookmark> items = Bookmark.loadBookmarks(this);
		HistoryDatabase history = new HistoryDatabase(this);
		items.addAll(history.getHistoryItems());
		history.close();
		setListAdapter(new ArrayAdapter<Bookmark>(this, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return SuggestionAdapter.showRow(convertView, parent, getItem(position));
			}
		});
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("url", ((Bookmark) list.getItemAtPosition(position)).getUrl()));
		finish();
	}
}
