/*
 * Checks the first screen after launch: the home frame is visible, exactly one tab exists, the
 * action bar's custom view holds the URL bar, and the shown WebView loaded "about:blank".
 */
package newweb.explorer.fastbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;

public class LaunchTest extends BrowserTestBase {

	@Test
	public void launchShowsHomeFrameOneTabAndUrlBarInActionBar() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_frame).getVisibility());
		assertEquals(1, BrowserActivity.tabs.size());
		assertSame(urlBar(), activity.getActionBar().getCustomView().findViewById(R.id.search));
		assertEquals("about:blank", org.robolectric.Shadows.shadowOf(shownWebView()).getLastLoadedUrl());
	}
}
