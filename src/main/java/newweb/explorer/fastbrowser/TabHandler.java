package newweb.explorer.fastbrowser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the reply of WebView.requestFocusNodeHref. Its context is the activity, which shows
 * the link dialog.
 */
public class TabHandler extends Handler {

	private final Context context;

	public TabHandler(Context context) {
		this.context = context;
	}

	// "url" is the link under the press, or null, in which case the dialog uses the hit test.
	@Override
	public void handleMessage(Message msg) {
		((BrowserCallbacks) context).showLinkDialog(msg.getData().getString("url"));
	}
}
