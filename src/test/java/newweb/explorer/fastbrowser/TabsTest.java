/*
 * Exercises the main browser screen's tabs and WebView wiring: URL bar input, page events, the tab
 * dialog, back-key handling, long-press menus, downloads, the file chooser, pop-ups, fullscreen
 * video, scrolling and pause/resume. Tests read the static BrowserActivity.tabs list. They drive
 * the WebViewClient, WebChromeClient and listeners the activity installed on the shown WebView
 * through Robolectric shadows. Helpers at the top wrap view lookups, the open-tabs dialog and the
 * long-press path. The HrefWebView shadow is active only on tests that name it in @Config, so that
 * requestFocusNodeHref reports a link.
 */
package newweb.explorer.fastbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static newweb.explorer.fastbrowser.BrowserActivity.tabs;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

public class TabsTest extends BrowserTestBase {

	/** Answers as a WebView does: "url" is the pressed link, null on a bare image. */
	@Implements(WebView.class)
	public static class HrefWebView extends ShadowWebView {
		/**
		 * Static so that longPress can set it before each press; the shadow reads it when the
		 * activity asks for the link.
		 */
		static String href;

		@Implementation
		protected void requestFocusNodeHref(Message msg) {
			msg.getData().putString("url", href);
			msg.sendToTarget();
		}
	}

	View find(int id) {
		return activity.findViewById(id);
	}

	int vis(int id) {
		return find(id).getVisibility();
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	boolean barShown() {
		return activity.getActionBar().isShowing();
	}

	ShadowDownloadManager downloads() {
		// The download shadow keeps every enqueued request, so tests can count and inspect them.
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	WebChromeClient chrome() {
		return shadowOf(shownWebView()).getWebChromeClient();
	}

	String loaded() {
		return shadowOf(shownWebView()).getLastLoadedUrl();
	}

	/**
	 * Opens the tabs dialog and idles so it is showing before its list is looked up.
	 */
	ListView tabList() {
		find(R.id.buttonOpenTabs).performClick();
		idle();
		return (ListView) dialog().findViewById(R.id.myTabs);
	}

	/**
	 * Sets the link the shadow will report and the hit-test result, then runs the long-click
	 * listener the activity installed. After idling, it clicks the given button in the dialog that
	 * appears: button_1_1 opens the link in a tab and button_1_3 downloads the image.
	 */
	void longPress(String href, int type, String hit, int button) {
		HrefWebView.href = href;
		WebView wv = shownWebView();
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(type, hit));
		shadowOf(wv).getOnLongClickListener().onLongClick(wv);
		idle();
		dialog().findViewById(button).performClick();
	}

	// Robolectric's WebView takes no focus: the bar drops it as when the page is touched.
	void leaveUrlBar() {
		urlBar().setFocusable(false);
	}

	int icon() {
		// Index 2 of the compound drawables is the right-hand icon, and the resource it was
		// created from tells which icon is showing.
		return shadowOf(urlBar().getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void enterOrGoLoadsAddressOrSearchAndIgnoresEmptyInput() {
		type("example.com");
		assertEquals("http://example.com", loaded());
		assertEquals(View.GONE, vis(R.id.home_frame));
		urlBar().setText("cats & dogs");
		urlBar().onEditorAction(EditorInfo.IME_ACTION_GO);
		// "&" is encoded as "%26" and each space as "+".
		assertEquals("https://www.google.com/search?q=cats+%26+dogs", loaded());
		type("");
		// Empty input loads nothing, so the last URL stays.
		assertEquals("https://www.google.com/search?q=cats+%26+dogs", loaded());
	}

	@Test
	public void pageEventsUpdateUrlBarProgressIconTabRowHistory() throws Exception {
		leaveUrlBar();
		WebView wv = shownWebView();
		View row = tabList().getChildAt(0);
		Bitmap favicon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// A favicon from the page is shown in that tab's row of the tabs dialog.
		chrome().onReceivedIcon(wv, favicon);
		idle();
		assertSame(favicon, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.favicon1)).getDrawable()).getBitmap());
		wv.loadUrl("http://a.test/");
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, "http://a.test/", null);
		ProgressBar bar = (ProgressBar) find(R.id.activity_bar);
		assertEquals("a.test/", urlBar().getText().toString());
		// While loading, the icon is the cancel icon; at progress 100 the progress bar hides and
		// the icon becomes refresh.
		assertEquals(R.drawable.cancel_in_search, icon());
		chrome().onProgressChanged(wv, 60);
		assertEquals(60, bar.getProgress());
		chrome().onProgressChanged(wv, 100);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(R.drawable.refresh_in_search, icon());
		// Once the page finishes, the tab row and the history both get the URL; here the history
		// title also equals the URL.
		settle(() -> client.onPageFinished(wv, "http://a.test/"));
		assertEquals("http://a.test/", ((TextView) row.findViewById(R.id.text1)).getText());
		Bookmark item = history().get(0);
		assertEquals("http://a.test/", item.getUrl());
		assertEquals("http://a.test/", item.getTitle());
	}

	@Test
	public void tabDialogSwitchesClosesAndAddsTabs() {
		WebView first = shownWebView();
		find(R.id.buttonNewTab).performClick();
		assertEquals(2, tabs.size());
		assertNotSame(first, shownWebView());
		ListView list = tabList();
		// Choosing row 0 switches back to the first tab and closes the dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertSame(first, shownWebView());
		assertFalse(dialog().isShowing());
		// Deleting row 0 removes the first tab and destroys its WebView, and the remaining tab is
		// shown.
		tabList().getChildAt(0).findViewById(R.id.delete1).performClick();
		assertEquals(1, tabs.size());
		assertTrue(shadowOf(first).wasDestroyCalled());
		assertSame(tabs.get(0).getWebView(), shownWebView());
		// The dialog's add button appends a tab at the end and shows it.
		dialog().findViewById(R.id.addTab).performClick();
		assertEquals(2, tabs.size());
		assertSame(tabs.get(1).getWebView(), shownWebView());
	}

	@Test
	public void backClosesTheCheckedBlankTabAndLongBackQuits() {
		find(R.id.buttonNewTab).performClick();
		WebView b = shownWebView();
		find(R.id.buttonNewTab).performClick();
		WebView c = shownWebView();
		tabList().getChildAt(0).findViewById(R.id.delete1).performClick();
		assertSame(c, shownWebView());
		// With c shown and blank, back closes it and shows b, leaving one tab.
		activity.onBackPressed();
		assertSame(b, shownWebView());
		assertEquals(1, tabs.size());
		// On the last tab back only moves the task to the back, and the tab stays; a long back
		// press clears every tab and finishes.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(1, tabs.size());
		activity.onKeyLongPress(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(tabs.isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void navButtonsAndBackMoveTheCurrentTab() {
		WebView wv = shownWebView();
		// Three history entries are pushed, so b.test is current and a.test is one step back.
		for (String url : new String[] { "about:blank", "http://a.test/", "http://b.test/" })
			shadowOf(wv).pushEntryToHistory(url);
		// The home frame is hidden as when a page is on screen; stepping back to "about:blank"
		// shows it again.
		find(R.id.home_frame).setVisibility(View.GONE);
		activity.onBackPressed();
		assertEquals("http://a.test/", wv.getUrl());
		find(R.id.buttonForward).performClick();
		assertEquals("http://b.test/", wv.getUrl());
		activity.onBackPressed();
		activity.onBackPressed();
		assertEquals("about:blank", wv.getUrl());
		assertEquals(View.VISIBLE, vis(R.id.home_frame));
		type("example.com");
		// Home loads "about:blank" and shows the home frame even after an address was typed.
		find(R.id.buttonHome).performClick();
		assertEquals("about:blank", loaded());
		assertEquals(View.VISIBLE, vis(R.id.home_frame));
		wv.scrollTo(0, 500);
		// The top button scrolls the page back to y = 0.
		find(R.id.button_top).performClick();
		assertEquals(0, wv.getScrollY());
	}

	void tapUrlBar(float x) {
		// Sends only an ACTION_UP at x, 5; the bar's touch handling decides by x whether the
		// right-hand icon was hit.
		urlBar().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	@Test
	public void urlBarIconReloadsOrStops() {
		leaveUrlBar();
		WebView wv = shownWebView();
		// Two pixels inside the right edge lands on the icon, while x = 10 lands on the text and
		// does nothing.
		int right = urlBar().getWidth() - 2;
		chrome().onProgressChanged(wv, 100);
		tapUrlBar(10);
		assertEquals(0, shadowOf(wv).getReloadInvocations());
		tapUrlBar(right);
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		// At 50 % the icon stops loading instead of reloading, so the reload count stays 1.
		chrome().onProgressChanged(wv, 50);
		tapUrlBar(right);
		assertEquals(1, shadowOf(wv).getReloadInvocations());
	}

	@Test
	@Config(shadows = HrefWebView.class)
	public void longPressOnLinkOpensItInNewBackgroundTab() {
		WebView wv = shownWebView();
		// a linked image: the link opens, not the picture
		longPress("http://a.test/x", HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://a.test/i.png", R.id.button_1_1);
		assertEquals(2, tabs.size());
		assertSame(wv, shownWebView());
		WebView added = tabs.get(1).getWebView();
		assertEquals("http://a.test/x", shadowOf(added).getLastLoadedUrl());
		shadowOf(added).getWebViewClient().onPageStarted(added, "http://a.test/x", null);
		// Page events from a background tab leave the URL bar untouched.
		assertEquals("", urlBar().getText().toString());
	}

	@Test
	@Config(shadows = HrefWebView.class)
	public void longPressOnImageDownloadsOnlyWithStoragePermission() {
		longPress(null, HitTestResult.IMAGE_TYPE, "http://a.test/i.png", R.id.button_1_3);
		// Without storage permission the press only asks for it with request code 1 and enqueues
		// nothing.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(0, downloads().getRequestCount());
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		longPress(null, HitTestResult.IMAGE_TYPE, "http://a.test/i.png", R.id.button_1_3);
		assertEquals(1, downloads().getRequestCount());
		DownloadManager.Request request = downloads().getRequest(0);
		assertEquals("http://a.test/i.png", shadowOf(request).getUri().toString());
		// The request carries the shown WebView's user agent as its User-Agent header.
		assertTrue(shadowOf(request).getRequestHeaders().contains(
				new Pair<>("User-Agent", shownWebView().getSettings().getUserAgentString())));
	}

	@Test
	public void videoFullScreenHidesToolbarUntilBackOrHide() {
		type("example.com");
		View video = new View(activity);
		// The custom view goes into video_frame while the nav buttons and action bar are hidden;
		// back or onHideCustomView restores them and detaches the view.
		chrome().onShowCustomView(video, () -> { });
		assertSame(find(R.id.video_frame), video.getParent());
		assertEquals(View.VISIBLE, vis(R.id.video_frame));
		assertEquals(View.GONE, vis(R.id.navButtons));
		assertFalse(barShown());
		activity.onBackPressed();
		assertEquals(View.GONE, vis(R.id.video_frame));
		assertEquals(View.VISIBLE, vis(R.id.navButtons));
		assertTrue(barShown());
		chrome().onShowCustomView(video, () -> { });
		chrome().onHideCustomView();
		assertNull(video.getParent());
		assertTrue(barShown());
		// The client supplies a default video poster and a loading view.
		assertTrue(chrome().getDefaultVideoPoster() != null && chrome().getVideoLoadingProgressView() != null);
	}

	@Test
	public void fileInputOpensChooserWhoseResultAnswersThePage() {
		// A one-element array lets the callback lambda store the value the page receives.
		Uri[][] got = new Uri[1][];
		ValueCallback<Uri[]> page = v -> got[0] = v;
		assertTrue(chrome().onShowFileChooser(shownWebView(), page, null));
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// The started intent is a chooser wrapping an ACTION_GET_CONTENT intent.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri file = Uri.parse("content://a/b");
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] { file }, got[0]);
		chrome().onShowFileChooser(shownWebView(), page, null);
		// A cancelled result with request code 1 hands the page null.
		shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		assertNull(got[0]);
	}

	@Test
	public void popUpOpensInNewTabHandedToThePageAndBackClosesIt() {
		WebView opener = shownWebView();
		// onCreateWindow fills this transport with the new tab's WebView, which is how the page
		// gets its pop-up.
		WebView.WebViewTransport transport = opener.new WebViewTransport();
		Message msg = Message.obtain(new Handler(), 0, transport);
		assertTrue(chrome().onCreateWindow(opener, false, true, msg));
		assertEquals(2, tabs.size());
		assertNotSame(opener, shownWebView());
		assertSame(transport.getWebView(), shownWebView());
		// No URL is loaded into the pop-up tab by the browser itself.
		assertNull(loaded());
		activity.onBackPressed();
		assertSame(opener, shownWebView());
		assertEquals(1, tabs.size());
	}

	@Test
	public void downloadLinkEnqueuesARequest() {
		// The activity's download listener enqueues one request for the given URL.
		shadowOf(shownWebView()).getDownloadListener().onDownloadStart("http://a.test/f.zip", "UA",
				"attachment; filename=f.zip", "application/zip", 10);
		assertEquals(1, downloads().getRequestCount());
		assertEquals(Uri.parse("http://a.test/f.zip"), shadowOf(downloads().getRequest(0)).getUri());
	}

	@Test
	public void scrollingDownHidesToolbarOnlyWithFullscreenSetting() {
		WebView wv = shownWebView();
		// With the default settings, scrolling down hides the action bar and returning to the top
		// shows it.
		wv.scrollTo(0, 100);
		assertFalse(barShown());
		wv.scrollTo(0, 0);
		assertTrue(barShown());
		activity.getSharedPreferences("settings", 0).edit().putBoolean("fullscreen", false).commit();
		// Pausing and resuming makes the activity use the new "fullscreen" value, after which
		// scrolling keeps the bar.
		controller.pause().resume();
		wv.scrollTo(0, 100);
		assertTrue(barShown());
	}

	SQLiteDatabase database() throws Exception {
		// The private static database field is read by reflection to check that pause closes it
		// and resume reopens it.
		Field f = BrowserActivity.class.getDeclaredField("database");
		f.setAccessible(true);
		return (SQLiteDatabase) f.get(null);
	}

	@Test
	public void pauseSavesTabClosesDatabaseAndResumeRestores() throws Exception {
		WebView wv = shownWebView();
		shadowOf(wv).pushEntryToHistory("http://a.test/");
		controller.pause();
		assertTrue(shadowOf(wv).wasOnPauseCalled());
		assertFalse(database().isOpen());
		wv.restoreState(new android.os.Bundle()); // the page is lost while paused
		controller.resume();
		// Resume restored the page saved on pause, even though the WebView's state was wiped
		// meanwhile.
		assertEquals("http://a.test/", wv.copyBackForwardList().getCurrentItem().getUrl());
		assertTrue(database().isOpen());
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://b.test/", null);
		assertEquals("b.test/", urlBar().getText().toString());
	}
}
