/*
 * Covers what happens when the browser is opened: home-screen quick links, VIEW intents turned
 * into tabs, a rating prompt driven by a run counter in the "appRunCount" preferences, and saving
 * the tab on pause depending on AdManager's pending-ad flag. Each test seeds preferences or static
 * state (BrowserActivity.tabs, SessionManager.states, AdManager) and then starts, pauses or
 * resumes the activity and reads that state back.
 */
package newweb.explorer.fastbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends BrowserTestBase {

	@Test
	public void quickLinksOpenInTheCurrentTab() {
		int[] buttons = { R.id.button_youtube, R.id.button_facebook, R.id.button_twitter, R.id.button_wikipedia,
				R.id.button_yahoo, R.id.button_msn, R.id.button_amazon };
		String[] hosts = { "youtube", "facebook", "twitter", "wikipedia", "yahoo", "msn", "amazon" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals("https://www." + hosts[i] + ".com", shadowOf(shownWebView()).getLastLoadedUrl());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.home_frame).getVisibility());
		// Quick links load in the current tab, so the tab count stays at 1.
		assertEquals(1, BrowserActivity.tabs.size());
	}

	@Test
	public void viewIntentOpensANewTabAndFileUrlsAreRefused() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a"));
		// Resolving the intent confirms that https VIEW intents are routed to BrowserActivity.
		assertEquals(BrowserActivity.class.getName(), activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		controller.newIntent(view);
		assertEquals(2, BrowserActivity.tabs.size());
		assertEquals("https://example.org/a", shadowOf(shownWebView()).getLastLoadedUrl());

		// A file URL still adds a tab, making 3, but that tab loads only "about:blank" and the
		// blocked-local message is shown.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.html")));
		assertEquals(activity.getString(R.string.message_blocked_local), ShadowToast.getTextOfLatestToast());
		assertEquals(3, BrowserActivity.tabs.size());
		assertEquals("about:blank", shadowOf(shownWebView()).getLastLoadedUrl());

		// A fresh start with the same intent leaves one tab holding the URL, so the earlier tabs
		// in the static list are not kept.
		start(view);
		assertEquals(1, BrowserActivity.tabs.size());
		assertEquals("https://example.org/a", shadowOf(shownWebView()).getLastLoadedUrl());
	}

	private SharedPreferences runCount() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("appRunCount", Context.MODE_PRIVATE);
	}

	private Intent launcher() {
		return activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
	}

	/** Starts the browser as run number run and rates the prompt it shows with the given stars. */
	private void launchAndRate(int run, int stars) {
		// numRun is seeded with run - 1 because the launch counts itself; for run 3 it writes 2,
		// and the launch then shows the prompt.
		runCount().edit().putInt("numRun", run - 1).commit();
		start(launcher());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		((RatingBar) ((LinearLayout) shadowOf(prompt).getView()).getChildAt(0)).setRating(stars);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void ratePromptOnRunsThreeSevenAndFifteenUntilRated() {
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// One star leaves "rated" false, so the prompt comes back on run 7; four stars then set it
		// true.
		launchAndRate(3, 1);
		assertFalse(runCount().getBoolean("rated", false));
		launchAndRate(7, 4);
		assertTrue(runCount().getBoolean("rated", false));

		// The reset clears earlier dialogs, so the null check after run 15 looks only at this
		// launch.
		ShadowAlertDialog.reset();
		// numRun 14 makes this launch run 15, a prompt run, yet nothing appears because the app is
		// already rated.
		runCount().edit().putInt("numRun", 14).commit();
		start(launcher());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tabIsSavedOnPauseOnlyWhenNoAdIsPending() {
		BrowserTab tab = BrowserActivity.tabs.get(0);
		// With an ad pending, pausing must not save the tab's state.
		AdManager.setAdPending(true);
		controller.pause();
		assertFalse(SessionManager.states.containsKey(tab));
		controller.resume();
		// The more-apps button clears the pending flag, so the next pause saves the tab.
		activity.findViewById(R.id.button_more_apps).performClick();
		assertFalse(AdManager.isAdPending());
		controller.pause();
		assertTrue(SessionManager.states.containsKey(tab));
		controller.resume();
	}
}
