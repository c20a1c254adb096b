package newweb.explorer.fastbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Private browsing: its own URL bar and page, with nothing kept. BrowserActivity's static views and
 * tabs are left alone.
 */
public class IncognitoActivity extends Activity {

	private AutoCompleteTextView urlBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		urlBar = (AutoCompleteTextView) getLayoutInflater().inflate(R.layout.search, layout, false);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		layout.addView(urlBar);
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		// The private flag keeps visited pages out of the suggestions.
		urlBar.setThreshold(1);
		urlBar.setAdapter(new SuggestionAdapter(this, true));
		urlBar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = ((TextView) view.findViewById(R.id.url)).getText().toString();
				if (url.startsWith(getString(R.string.suggestion)))
					url = ((TextView) view.findViewById(R.id.title)).getText().toString();
				navigate(url);
			}
		});
		urlBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				navigate(urlBar.getText().toString());
				return true;
			}
		});
	}

	/** An address (a dot and no space) loads; other words search with the default engine. */
	void navigate(String input) {
		String keyword = input.trim();
		if (keyword.isEmpty())
			return;
		if (keyword.contains(".") && !keyword.contains(" ")) {
			if (!keyword.contains("://"))
				keyword = "http://" + keyword;
		} else {
			try {
				keyword = "https://www.google.com/search?q=" + URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return;
			}
		}
		webView.loadUrl(keyword);
	}

	/** Cookies are refused while this screen shows; BrowserActivity's onResume applies its own setting again. */
	@Override
	protected void onResume() {
		super.onResume();
		CookieManager.getInstance().setAcceptCookie(false);
	}

	@Override
	protected void onDestroy() {
		webView.clearCache(true);
		webView.clearHistory();
		WebViewDatabase.getInstance(this).clearFormData();
		webView.destroy();
		super.onDestroy();
	}
}
