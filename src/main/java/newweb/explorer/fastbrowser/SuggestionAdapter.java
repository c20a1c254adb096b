package newweb.explorer.fastbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The URL bar's suggestions: bookmarks, then visited pages (newest first, none when private),
 * whose title or URL contains the typed text, then one search row whose URL is the
 * R.string.suggestion marker and whose title is the typed text.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final boolean privateBrowsing;
	private volatile List<Bookmark> bookmarks;
	private List<Bookmark> rows = new ArrayList<Bookmark>();

	public SuggestionAdapter(Context context, boolean privateBrowsing) {
		this.context = context;
		this.privateBrowsing = privateBrowsing;
		bookmarks = Bookmark.loadBookmarks(context);
	}

	// Each filtering opens and closes its own history helper, so nothing stays closed after onPause.
	public void reload() {
	}

	public void refresh() {
		bookmarks = Bookmark.loadBookmarks(context);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showRow(convertView, parent, rows.get(position));
	}

	/** Fills a two_line_autocomplete row; HistoryActivity uses it too. */
	static View showRow(View row, ViewGroup parent, Bookmark item) {
		if (row == null)
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_line_autocomplete, parent, false);
		((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.url)).setText(item.getUrl());
		return row;
	}

	private static boolean contains(String text, String typed) {
		return text != null && text.toLowerCase(Locale.getDefault()).contains(typed);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Bookmark> found = new ArrayList<Bookmark>();
				// The text view filters with null when the text gets shorter than the threshold.
				if (constraint != null) {
					String typed = constraint.toString().toLowerCase(Locale.getDefault());
					List<Bookmark> candidates = new ArrayList<Bookmark>(bookmarks);
					if (!privateBrowsing) {
						HistoryDatabase history = new HistoryDatabase(context);
						candidates.addAll(history.getHistoryItems());
						history.close();
					}
					for (Bookmark item : candidates) {
						if (contains(item.getTitle(), typed) || contains(item.getUrl(), typed))
							found.add(item);
					}
					found.add(new Bookmark(context.getString(R.string.suggestion), constraint.toString()));
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				rows = (List<Bookmark>) results.values;
				notifyDataSetChanged();
			}

			// The text the URL bar shows for a picked row: a search row's typed text, else the URL.
			@Override
			public CharSequence convertResultToString(Object resultValue) {
				Bookmark item = (Bookmark) resultValue;
				return item.getUrl().equals(context.getString(R.string.suggestion)) ? item.getTitle() : item.getUrl();
			}
		};
	}
}
