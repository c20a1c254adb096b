/*
 * Shows the maps built by NewsFetcher as list rows, with the title and, when present, the
 * publication date.
 */
package newweb.explorer.fastbrowser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the caller's list itself, so refilling that list and calling notifyDataSetChanged shows
 * the new items.
 */
public class NewsAdapter extends ArrayAdapter<HashMap<String, String>> {

	/**
	 * Supplies the layout inflater used when there is no recycled row to reuse.
	 */
	private Activity activity;

	public NewsAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
		super(activity, R.layout.news_list_item, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Reuses a recycled row when one is given, so only the text and visibility change.
		if (row == null)
			row = activity.getLayoutInflater().inflate(R.layout.news_list_item, parent, false);
		HashMap<String, String> item = getItem(position);
		((TextView) row.findViewById(R.id.news_title)).setText(item.get("title"));
		TextView dateView = (TextView) row.findViewById(R.id.news_date);
		String date = item.get("date");
		dateView.setText(date);
		// Items without a "date" key hide the date line entirely, so it takes up no space in the
		// row.
		dateView.setVisibility(date == null ? View.GONE : View.VISIBLE);
		return row;
	}
}
