/*
 * Exercises history, bookmarks and URL-bar suggestions through the launched browser: finished
 * pages are recorded, adding a bookmark writes the two paired bookmark files, filtering lists
 * bookmark, history and search rows, and the history screen returns a tapped address that the
 * shown tab then loads.
 */
package newweb.explorer.fastbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class HistoryTest extends BrowserTestBase {

	@Test
	public void finishedPageIsRecordedOnceWithItsApostrophe() throws Exception {
		String url = "http://example.com/it's";
		visit(url);
		// The same address is visited a second time, yet there must still be only one history row,
		// and the apostrophe must come back unchanged.
		visit(url);
		List<Bookmark> h = history();
		assertEquals(1, h.size());
		// The title equals the address, which is what BrowserTab.getTitle returns when the
		// WebView's own title is empty.
		assertEquals(url, h.get(0).getTitle());
	}

	@Test
	public void bookmarkIsStoredOnceAndTypingSuggestsItWithHistoryAndSearch() throws Exception {
		visit("http://news.example.org/");
		type("shop.example.org");
		for (int i = 0; i < 2; i++)
			activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_bookmark));
		assertEquals(List.of("http://shop.example.org"), lines("bookurl"));
		assertEquals(List.of("http://shop.example.org"), lines("bookmarks"));
		controller.pause().resume();
		ListAdapter rows = urlBar().getAdapter();
		((Filterable) rows).getFilter().filter("EXAMPLE");
		idle();
		// "EXAMPLE" is lower-cased before matching, giving the shop bookmark, the news history row
		// and the search row, in that order.
		assertEquals(3, rows.getCount());
		View[] v = new View[3];
		for (int i = 0; i < 3; i++)
			v[i] = rows.getView(i, null, new ListView(activity));
		click(v[0], "http://shop.example.org");
		click(v[1], "http://news.example.org/");
		// The search row's title keeps the case that was typed, hence q=EXAMPLE.
		click(v[2], "https://www.google.com/search?q=EXAMPLE");
	}

	@Test
	public void historyScreenReturnsTappedAddressAndBackOpensNothing() throws Exception {
		HistoryActivity screen = openHistory();
		// Nothing has been visited or bookmarked yet, so the list starts empty.
		assertEquals(0, screen.getListView().getCount());
		screen.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		visit("http://a.example/");
		visit("http://b.example/");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_bookmark));
		screen = openHistory();
		ListView list = screen.getListView();
		// the bookmark, then the visited pages, newest first
		assertEquals(3, list.getCount());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Delivers the result by hand, because the two activities run under separate controllers.
		shadowOf(activity).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("http://a.example/", shadowOf(shownWebView()).getLastLoadedUrl());
	}

	HistoryActivity openHistory() {
		activity.findViewById(R.id.buttonOpenBookmarks).performClick();
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// The browser opens this screen with request code 2.
		assertEquals(2, next.requestCode);
		return Robolectric.buildActivity(HistoryActivity.class, next.intent).setup().get();
	}

	void click(View row, String expected) {
		// Hands only the row view to the URL bar's item-click listener, then checks the address
		// the shown tab loaded last.
		urlBar().getOnItemClickListener().onItemClick(null, row, 0, 0);
		assertEquals(expected, shadowOf(shownWebView()).getLastLoadedUrl());
	}

	List<String> lines(String file) throws Exception {
		// Each bookmark file holds one entry per line, and the two files pair their entries by
		// position.
		return Files.readAllLines(new File(activity.getFilesDir(), file).toPath());
	}
}
