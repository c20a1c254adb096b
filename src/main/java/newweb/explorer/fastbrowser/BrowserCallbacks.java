/*
 * Declares the calls that a BrowserTab's WebView clients make to the activity hosting it;
 * BrowserTab casts its activity to this type, so that activity must implement it.
 */
package newweb.explorer.fastbrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient.CustomViewCallback;

/**
 * What a BrowserTab reports to, and asks of, the activity showing it.
 */
public interface BrowserCallbacks {

	void updateUrlBar(String url);

	/**
	 * Receives the WebView's load progress, reset to 0 when a page starts.
	 */
	void updateProgress(int n);

	void updateHistory(String title, String url);

	void refreshTabs();

	void openFileChooser(ValueCallback<Uri> uploadMsg);

	/**
	 * Called on every long press of the tab's WebView.
	 */
	void requestNodeHref();

	void showCustomView(View view, int requestedOrientation, CustomViewCallback callback);

	void hideCustomView();

	Bitmap getDefaultVideoPoster();

	View getVideoLoadingView();

	void onCreateWindow(boolean isUserGesture, Message resultMsg);

	Activity getActivity();

	/**
	 * Called when the page scrolls down; showNavigation is called when it scrolls up.
	 */
	void hideNavigation();

	void showNavigation();

	void showLinkDialog(String url);
}
