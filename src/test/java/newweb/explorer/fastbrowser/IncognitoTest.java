/*
 * Checks the private-browsing screen end to end. A URL typed in the main browser is kept, and the
 * private button starts IncognitoActivity. That screen then loads and searches through its own bar
 * while the main activity is stopped. The private screen runs its whole lifecycle before the main
 * controller restarts. This way the final checks see only what the private session left behind:
 * cookies accepted again, the same tab and bar text, and an empty history table.
 */
package newweb.explorer.fastbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class IncognitoTest extends BrowserTestBase {

	@Test
	public void privateScreenLoadsAndSearchesAndLeavesTheBrowserAsItWas() {
		type("example.org");
		BrowserTab tab = BrowserActivity.tabs.get(0);
		activity.findViewById(R.id.buttonPrivate).performClick();
		// The intent the click queued is kept and reused to build the private activity, so that
		// screen receives exactly what the browser sent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(IncognitoActivity.class.getName(), started.getComponent().getClassName());
		// The main activity is paused and stopped as when another screen covers it; the restart at
		// the end needs this stopped state.
		controller.pause().stop();

		ActivityController<IncognitoActivity> incognito = Robolectric.buildActivity(IncognitoActivity.class, started).setup();
		AutoCompleteTextView bar = (AutoCompleteTextView) incognito.get().findViewById(R.id.search);
		// The private WebView is taken as the second child of the bar's parent layout, so this
		// lookup depends on that child order.
		WebView web = (WebView) ((ViewGroup) bar.getParent()).getChildAt(1);
		assertFalse(CookieManager.getInstance().acceptCookie());
		bar.setText("www.example.com");
		bar.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://www.example.com", shadowOf(web).getLastLoadedUrl());
		bar.setText("private words");
		bar.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("https://www.google.com/search?q=private+words", shadowOf(web).getLastLoadedUrl());
		// Finishing a page is the event that could record history, so firing it here lets the
		// zero-row check below show that nothing private was stored.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.example.com");
		incognito.pause().stop().destroy();

		controller.restart().resume();
		assertTrue(CookieManager.getInstance().acceptCookie());
		assertSame(tab.getWebView(), shownWebView());
		assertEquals("example.org", urlBar().getText().toString());
		// A query with all-null arguments returns every row of the history table.
		assertEquals(0, new HistoryDatabase(activity).getReadableDatabase().query("history", null, null, null, null, null, null).getCount());
	}
}
