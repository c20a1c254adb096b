// Stands in for the support library's activity base class: hands on to the framework Activity's own action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class c extends Activity {

	/** Makes the toolbar the action bar. */
	public void a(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	/** The action bar. */
	public a_2 g() {
		return new a_2(getActionBar());
	}
}
