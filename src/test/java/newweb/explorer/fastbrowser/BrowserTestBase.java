package newweb.explorer.fastbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches the browser from the manifest's launcher intent, with no network so no real feed is asked for. */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTestBase {

	ActivityController<BrowserActivity> controller;
	BrowserActivity activity;

	@Before
	public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Ends the running browser, if any, and starts it with the intent. */
	void start(Intent intent) {
		if (controller != null)
			close();
		controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	AutoCompleteTextView urlBar() {
		return (AutoCompleteTextView) activity.findViewById(R.id.search);
	}

	/** The WebView shown in the content frame, which is the current tab's. */
	WebView shownWebView() {
		return (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
	}

	void type(String text) {
		urlBar().setText(text);
		urlBar().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Loads the address and finishes its page, which records it in history. */
	void visit(String url) throws Exception {
		type(url);
		WebView web = shownWebView();
		settle(() -> shadowOf(web).getWebViewClient().onPageFinished(web, url));
	}

	/** Runs the action, waits for the threads it started, then runs the main looper. */
	void settle(Runnable action) throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t))
				t.join(5000);
		idle();
	}

	List<Bookmark> history() {
		HistoryDatabase db = new HistoryDatabase(activity);
		try {
			return db.getHistoryItems();
		} finally {
			db.close();
		}
	}
}
