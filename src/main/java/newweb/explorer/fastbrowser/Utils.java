/*
 * Small static helpers: a short toast, a conversion from dp to pixels, and a way to hand a
 * download to the system DownloadManager.
 */
package newweb.explorer.fastbrowser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.webkit.URLUtil;
import android.widget.Toast;

public class Utils {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static int dpToPx(Context context, int dp) {
		// Scales by the display density and truncates, e.g. 16dp at density 1.5 gives 24px, and
		// 10dp at 1.33 gives 13px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Hands the file to the system DownloadManager, saved under the public Downloads folder.
	 * privateBrowsing is not used: a download is handled the same either way.
	 */
	public static void downloadFile(Activity activity, String url, String userAgent,
			String contentDisposition, boolean privateBrowsing) {
		// Derives the name from Content-Disposition or the URL; with no MIME type passed, the
		// extension comes only from those two.
		String fileName = URLUtil.guessFileName(url, contentDisposition, null);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// Sends the tab's own user agent, so the server sees the same browser that started the
		// download.
		request.addRequestHeader("User-Agent", userAgent);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		// Keeps a notification visible while the download runs and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		showToast(activity, activity.getString(R.string.message_download_started));
	}
}
