// Stands in for the support library's action bar: hands on to the framework ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.view.View;

public class a_2 {

	/** The action bar's layout params for a custom view. */
	public static class a_3 extends ActionBar.LayoutParams {
		public a_3(int width, int height) {
			super(width, height);
		}
	}

	private final ActionBar bar;

	a_2(ActionBar bar) {
		this.bar = bar;
	}

	public void a(int resId) {
		bar.setCustomView(resId);
	}

	public void a(View view, a_3 params) {
		bar.setCustomView(view, params);
	}

	public View a() {
		return bar.getCustomView();
	}

	public void a(boolean showHome) {
		bar.setDisplayShowHomeEnabled(showHome);
	}

	public void b(boolean showTitle) {
		bar.setDisplayShowTitleEnabled(showTitle);
	}

	public void c(boolean showCustom) {
		bar.setDisplayShowCustomEnabled(showCustom);
	}

	public void c() {
		bar.show();
	}

	public void d() {
		bar.hide();
	}

	public boolean e() {
		return bar.isShowing();
	}
}
