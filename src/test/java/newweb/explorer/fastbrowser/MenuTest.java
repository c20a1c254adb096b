/*
 * Drives the browser's options menu with fake menu items and checks what each action leaves
 * behind: toasts, emptied history and cookies, a share chooser, an in-page find and the about
 * screen. Every action goes through the menu helper at the end, which also idles, so handlers'
 * posted work has run before the assertions read results.
 */
package newweb.explorer.fastbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MenuTest extends BrowserTestBase {

	@Test
	public void clearHistoryEmptiesHistoryAndTabHistory() throws Exception {
		visit("http://a.example/");
		assertEquals(1, history().size());
		settle(() -> menu(R.id.action_clearH));
		assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
		assertEquals(0, history().size());
		// The clear reaches the shown WebView's own back/forward list as well as the stored
		// history.
		assertTrue(shadowOf(shownWebView()).wasClearHistoryCalled());
		// pages visited after the clear are recorded again
		visit("http://b.example/");
		assertEquals(1, history().size());
	}

	@Test
	public void clearCookiesAndCacheShowTheirToasts() throws Exception {
		CookieManager.getInstance().setCookie("http://a.example/", "k=v");
		settle(() -> menu(R.id.action_clearC));
		assertEquals("Cookies cleared", ShadowToast.getTextOfLatestToast());
		assertNull(CookieManager.getInstance().getCookie("http://a.example/"));
		menu(R.id.action_clearCache);
		assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsPageUrlButNotFromHomeAndFindSearchesPage() {
		menu(R.id.action_share);
		// On the home screen there is no page to share, so nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		type("a.example");
		menu(R.id.action_share);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://a.example", send.getStringExtra(Intent.EXTRA_TEXT));
		// ShadowWebView keeps no record of findAllAsync: a proxy over the WebView's provider does
		List<String> found = new ArrayList<>();
		WebView web = shownWebView();
		// The WebView's internal provider is swapped for a dynamic proxy over all of the
		// provider's interfaces. The proxy records each findAllAsync query and passes every call
		// on to the real provider, so the WebView still works.
		Object real = ReflectionHelpers.getField(web, "mProvider");
		ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(),
				real.getClass().getInterfaces(), (p, m, a) -> {
					if (m.getName().equals("findAllAsync"))
						found.add((String) a[0]);
					return m.invoke(real, a);
				}));
		menu(R.id.action_find);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.button_3_1)).setText("word");
		dialog.findViewById(R.id.button_3_2).performClick();
		assertEquals(List.of("word"), found);
	}

	@Test
	public void aboutOpensScreenShowingVersion() {
		menu(R.id.action_about);
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 2 marks the about screen; the file chooser in TabsTest uses 1.
		assertEquals(2, next.requestCode);
		Activity about = Robolectric.buildActivity(AboutActivity.class, next.intent).setup().get();
		// The about text is the first child of the activity's content frame.
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Fast Browser\nVersion 1.0", text.getText().toString());
	}

	/**
	 * Selects the item with the given id the way a tap would, then idles so toasts, dialogs and
	 * started intents exist for the caller.
	 */
	void menu(int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}
}
