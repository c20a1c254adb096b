/*
 * Tests the home screen's news list by serving a body from a local HttpServer and running the
 * activity's NewsLoadTask against it. The task runs on a PausedExecutorService, so the fetch
 * happens only when the test calls runAll. The executor field is shared by load and chooseCountry.
 * chooseCountry swaps in a fresh executor after checking that the country's reload was queued,
 * which drops that reload before any later runAll. Choosing a country first fakes a connected
 * Wi-Fi network.
 */
package newweb.explorer.fastbrowser;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends BrowserTestBase {

	/**
	 * Two items, and only the first has a pubDate, so the rows cover both a dated and an undated
	 * item.
	 */
	static final String FEED = "<rss version=\"2.0\"><channel><item><title>One</title><link>http://a.example/1</link>"
			+ "<pubDate>Mon, 01 Jan 2024</pubDate></item><item><title>Two</title>"
			+ "<link>http://a.example/2</link></item></channel></rss>";

	/**
	 * Tasks submitted here sit queued until runAll, so each test decides when the network work
	 * happens.
	 */
	PausedExecutorService executor = new PausedExecutorService();

	@Test
	public void feedFillsListTapOpensItemUnreadableFeedEmptiesItNextCountryFillsItAgain() throws Exception {
		ListView list = activity.findViewById(R.id.listNews);
		load(FEED);
		// the header, then one row per item
		assertEquals(3, list.getCount());
		assertEquals("Mon, 01 Jan 2024", text(list.getAdapter().getView(1, null, list), R.id.news_date));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Two", text(row, R.id.news_title));
		// Position 2 is the second item, because position 0 is the header.
		list.performItemClick(row, 2, 2);
		assertEquals("http://a.example/2", shadowOf(shownWebView()).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.home_frame).getVisibility());
		load("not a feed");
		// An unreadable body leaves only the header, a count of 1, and shows the "No news found"
		// toast.
		assertEquals(1, list.getCount());
		assertEquals("No news found", ShadowToast.getTextOfLatestToast());
		// then a country whose feed is good
		chooseCountry();
		load(FEED);
		assertEquals(3, list.getCount());
	}

	@Test
	public void choosingCountryStoresItsCodeAndReloads() throws Exception {
		// the news shown on an earlier launch, then a launch without network
		load(FEED);
		launch();
		AlertDialog dialog = chooseCountry();
		// The choice is stored as "countryCode" in the "homepagePrefs" preferences and also kept
		// in the activity's countryCode field.
		assertEquals("DE", activity.getSharedPreferences("homepagePrefs", 0).getString("countryCode", null));
		assertEquals("DE", activity.countryCode);
		assertFalse(dialog.isShowing());
		load(FEED);
		assertEquals(3, ((ListView) activity.findViewById(R.id.listNews)).getCount());
	}

	@Test
	public void withoutNetworkSpinnerHidesAndListStaysEmpty() {
		// No network is faked in this test, so the spinner is hidden, the list keeps only its
		// header, and a toast explains why.
		assertEquals(View.GONE, activity.findViewById(R.id.circle_progress).getVisibility());
		assertEquals(1, ((ListView) activity.findViewById(R.id.listNews)).getCount());
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	/** Chooses Germany with network on; its reload is only queued, so no real feed is fetched. */
	AlertDialog chooseCountry() {
		// The shadowed ConnectivityManager now reports a connected Wi-Fi network, so the country
		// reload is allowed to start.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The executor is set before the click so the reload task queues on it instead of running.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		activity.findViewById(R.id.country_select).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) dialog.findViewById(R.id.myCountries)).performItemClick(null, 8, 8);
		assertTrue(executor.hasQueuedTasks());
		// Replacing the executor discards the queued reload, so a later runAll in load runs only
		// its own task.
		executor = new PausedExecutorService();
		return dialog;
	}

	/** Serves body on 127.0.0.1 and runs a NewsLoadTask on it. */
	void load(String body) throws Exception {
		// Port 0 asks the system for a free port, which is read back with getPort when the URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] b = body.getBytes(UTF_8);
			// The length header is the byte count of the UTF-8 body, not its character count.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			ShadowPausedAsyncTask.overrideExecutor(executor);
			activity.new NewsLoadTask().execute("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			// runAll performs the queued background fetch; idle then lets the result posted back
			// to the main thread update the list.
			executor.runAll();
			idle();
		} finally {
			// Stopping in finally frees the port even when the task or its assertions throw.
			server.stop(0);
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
