// Stands in for the support library's activity helper: requests permissions through the framework.
package android.support.v4.app;

import android.app.Activity;

public class a_2 {

	public static void a(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
