/*
 * Wraps one WebView per tab and forwards its page, progress, pop-up window, fullscreen,
 * file-chooser, download and long-press events to a BrowserCallbacks, which starts out as the
 * creating activity. URL-bar and progress updates go out only while the tab is current, meaning
 * its WebView is attached to a parent view; tab-list refreshes always go out, and history goes out
 * for every page but the blank one. The constructor applies settings before attaching clients and
 * loading the first address, and the remaining methods mostly delegate to the WebView.
 */
package newweb.explorer.fastbrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * One tab: a WebView whose clients report to the callbacks (the activity until setCallbacks).
 */
public class BrowserTab {

	private final WebView webView;
	private final CookieManager cookieManager;
	/**
	 * Replaceable through setCallbacks, so the clients below always read the field rather than a
	 * captured value.
	 */
	private BrowserCallbacks callbacks;
	/**
	 * Null until a page supplies an icon; getFavicon then falls back to the shared default.
	 */
	private Bitmap favicon;
	/**
	 * Kept per tab, so switching tabs can show the new tab's progress without waiting for the next
	 * event.
	 */
	private int progress;

	public BrowserTab(Activity activity, String url, CookieManager cookieManager) {
		// Throws ClassCastException if the activity does not implement BrowserCallbacks.
		callbacks = (BrowserCallbacks) activity;
		this.cookieManager = cookieManager;
		webView = new WebView(activity) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// Only vertical movement counts: t is the new top offset, so a purely horizontal
				// scroll changes nothing.
				if (t > oldt)
					callbacks.hideNavigation();
				else if (t < oldt)
					callbacks.showNavigation();
			}
		};
		// Runs before the clients are set and before the first loadUrl, so the first page already
		// loads with these settings.
		initialize();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap icon) {
				favicon = icon;
				progress = 0;
				// A background tab still records its progress but leaves the shared URL bar and
				// progress display alone.
				if (isCurrent()) {
					callbacks.updateUrlBar(url);
					callbacks.updateProgress(progress);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (isCurrent())
					callbacks.updateUrlBar(url);
				// Every finished page refreshes the tab list, since that list shows background
				// tabs as well.
				callbacks.refreshTabs();
				// The blank home page is not a visited page.
				if (!"about:blank".equals(url))
					callbacks.updateHistory(getTitle(), url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress = newProgress;
				if (isCurrent())
					callbacks.updateProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				callbacks.refreshTabs();
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				favicon = icon;
				callbacks.refreshTabs();
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
					Message resultMsg) {
				// Returning true tells WebView that the host will create the window and send
				// resultMsg; the empty-url constructor path leaves the new tab blank so it can
				// receive that page.
				callbacks.onCreateWindow(isUserGesture, resultMsg);
				return true;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Passes the orientation requested before fullscreen along with the view, so the
				// activity has it to go back to.
				callbacks.showCustomView(view,
						callbacks.getActivity().getRequestedOrientation(), callback);
			}

			@Override
			public void onHideCustomView() {
				callbacks.hideCustomView();
			}

			@Override
			public Bitmap getDefaultVideoPoster() {
				return callbacks.getDefaultVideoPoster();
			}

			@Override
			public View getVideoLoadingProgressView() {
				return callbacks.getVideoLoadingView();
			}

			// The activity's chooser answers with one Uri (null when cancelled).
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams params) {
				callbacks.openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						// Wraps the single Uri in an array and passes null through as it is, so
						// WebView always gets an answer even when the chooser is cancelled.
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				});
				return true;
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				Utils.downloadFile(callbacks.getActivity(), url, userAgent, contentDisposition, false);
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				callbacks.requestNodeHref();
				// Returning false leaves the long press unconsumed, so the WebView's own
				// long-press handling still runs.
				return false;
			}
		});
		// null opens the home page; "" stays empty for a pop-up window to load into.
		if (url == null)
			webView.loadUrl("about:blank");
		else if (!url.isEmpty())
			webView.loadUrl(url);
	}

	/**
	 * Public so the settings and the third-party cookie rule can be applied again; acceptCookie is
	 * read at the moment of the call.
	 */
	public void initialize() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Third-party cookies follow the activity's "cookies" setting.
		cookieManager.setAcceptThirdPartyCookies(webView, cookieManager.acceptCookie());
	}

	// Only the shown tab's WebView sits in the activity's content frame.
	private boolean isCurrent() {
		return webView.getParent() != null;
	}

	public void setCallbacks(BrowserCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public WebView getWebView() {
		return webView;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public String getTitle() {
		if (!isWebPageShown())
			return webView.getContext().getString(R.string.new_tab);
		String title = webView.getTitle();
		return TextUtils.isEmpty(title) ? getUrl() : title;
	}

	public Bitmap getFavicon() {
		// The fallback is the static BrowserActivity.defaultFavicon.
		return favicon != null ? favicon : BrowserActivity.defaultFavicon;
	}

	public int getProgress() {
		return progress;
	}

	public String getUserAgent() {
		return webView.getSettings().getUserAgentString();
	}

	// False on the blank home page (and before a pop-up window's page arrives).
	public boolean isWebPageShown() {
		String url = getUrl();
		// getUrl is null before anything has loaded, which is why a pop-up tab still waiting for
		// its page counts as not shown.
		return url != null && !url.equals("about:blank");
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public boolean canGoForward() {
		return webView.canGoForward();
	}

	public void goForward() {
		webView.goForward();
	}

	public WebBackForwardList getBackForwardList() {
		// Returns a copy, so the list does not change when the tab navigates later.
		return webView.copyBackForwardList();
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	public void reload() {
		webView.reload();
	}

	public void scrollToTop() {
		webView.scrollTo(0, 0);
	}

	public void findText(String text) {
		// Matches are found asynchronously; this call does not return a count.
		webView.findAllAsync(text);
	}

	// Called after navigating: the page takes the focus, so the URL bar loses it.
	public void clearFocus() {
		webView.requestFocus();
	}

	public void clearCache(boolean includeDiskFiles) {
		webView.clearCache(includeDiskFiles);
	}

	public void pause() {
		// Pauses the WebView's processing while the tab is out of sight; show resumes it.
		webView.onPause();
	}

	public void show() {
		webView.onResume();
	}

	// Kept by SessionManager so the page can be recovered later.
	public void saveState() {
		Bundle state = new Bundle();
		webView.saveState(state);
		// Each call stores a new Bundle, replacing whatever state this tab saved before.
		SessionManager.save(this, state);
	}

	public void destroy() {
		// After this the WebView must not be used, so the tab must leave the tab list as well.
		webView.destroy();
	}
}
