package newweb.explorer.fastbrowser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the WebView state each tab saved last (BrowserTab.saveState), for as long as the tab
 * exists. All access happens on the main thread.
 */
public class SessionManager {

	static final Map<BrowserTab, Bundle> states = new WeakHashMap<BrowserTab, Bundle>();

	static void save(BrowserTab tab, Bundle state) {
		states.put(tab, state);
	}

	// A tab whose WebView has lost its pages gets its saved state back.
	public static void resume() {
		for (BrowserTab tab : BrowserActivity.tabs) {
			Bundle state = states.get(tab);
			if (state != null && tab.getWebView().copyBackForwardList().getSize() == 0)
				tab.getWebView().restoreState(state);
		}
	}

	/**
	 * Drops every saved state and, with clearTabs, the back and forward history of the open
	 * tabs too. Called from a background thread, so the work is posted to the main thread.
	 */
	public static void clearSessions(final boolean clearTabs) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				states.clear();
				if (clearTabs) {
					for (BrowserTab tab : BrowserActivity.tabs)
						tab.getWebView().clearHistory();
				}
			}
		});
	}
}
