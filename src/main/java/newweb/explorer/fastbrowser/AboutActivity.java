/*
 * Shows a plain text screen with the app's label and, on the next line, its version name formatted
 * through R.string.about_version, padded 16dp on every side.
 */
package newweb.explorer.fastbrowser;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager packageManager = getPackageManager();
		// Stays empty if the package lookup throws, so the format string still gets an argument.
		String version = "";
		try {
			version = packageManager.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
			// cannot happen: the app's own package is always installed
		}
		TextView text = new TextView(this);
		int padding = Utils.dpToPx(this, 16);
		text.setPadding(padding, padding, padding, padding);
		text.setText(getApplicationInfo().loadLabel(packageManager) + "\n"
				+ getString(R.string.about_version, version));
		setContentView(text);
	}
}
