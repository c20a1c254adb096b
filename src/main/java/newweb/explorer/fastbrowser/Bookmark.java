package newweb.explorer.fastbrowser;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Bookmark {

	private final String url;
	private final String title;

	public Bookmark(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Reads the bookmark files as BrowserActivity.loadBookmarks does: line n of "bookurl" pairs
	 * with line n of "bookmarks", reading stops at the shorter file, a missing file gives an empty
	 * list, and the result is sorted by lower-cased title.
	 */
	static List<Bookmark> loadBookmarks(Context context) {
		List<Bookmark> list = new ArrayList<Bookmark>();
		try (BufferedReader urls = new BufferedReader(new FileReader(new File(context.getFilesDir(), "bookurl")));
				BufferedReader titles = new BufferedReader(new FileReader(new File(context.getFilesDir(), "bookmarks")))) {
			String url, title;
			while ((url = urls.readLine()) != null && (title = titles.readLine()) != null)
				list.add(new Bookmark(url, title));
		} catch (IOException ignored) {
		}
		Collections.sort(list, new Comparator<Bookmark>() {
			@Override
			public int compare(Bookmark bm1, Bookmark bm2) {
				return bm1.getTitle().toLowerCase(Locale.getDefault())
						.compareTo(bm2.getTitle().toLowerCase(Locale.getDefault()));
			}
		});
		return list;
	}
}
