/*
 * Runs the browser's main screen. It is one activity that owns every open BrowserTab, puts the
 * current tab's WebView into contentFrame, and sends the URL bar, the navigation buttons, the
 * dialogs and the menu to that tab. onCreate may show an interstitial and counts launches.
 * setupLayout then builds the views, reads settings, creates the first tabs and starts the news
 * feed shown in the home frame. Tabs report back through the BrowserCallbacks methods for URL,
 * progress, history, fullscreen video and new windows. Most state sits in static fields that
 * setupLayout reassigns, and the history database handles are shared with worker threads under a
 * lock on the class object.
 */
package newweb.explorer.fastbrowser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.appbrain.AdId;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.ads.interstitial.InterstitialConfig;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClosed;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BrowserActivity extends Activity implements BrowserCallbacks {

	/**
	 * These view references are static, so they outlive one activity instance. setupLayout
	 * reassigns every one of them from the newly inflated layout, and onResume and onNewIntent
	 * call it again when no tab is current.
	 */
	private static FrameLayout contentFrame, fullFrame;
	private static LinearLayout navButtons, progressWrapper, mainLayout,
			homeFrame;
	/**
	 * fullscreenEnabled is read from the "fullscreen" setting and gates hideNavigation and
	 * showNavigation. openedFromIntent is set when onNewIntent opens a tab, and cleared by addTab,
	 * by the tab dialog and by closeTab.
	 */
	private static boolean isLoading, fullscreenEnabled, openedFromIntent;
	private static ProgressBar progressBar;
	private static TextView pressToSearch;
	private static AutoCompleteTextView urlBar;
	private static ListView tabListView;
	private static FrameLayout videoFrame;
	private static CustomViewCallback customViewCallback;
	private static Bitmap defaultVideoPoster;
	private static View customView, videoLoadingView;
	/**
	 * historyDatabase and database are the shared history handles. onPause and onDestroy close
	 * them, and onResume, setupLayout and updateHistory reopen them, always checking whether they
	 * are open first.
	 */
	private static HistoryDatabase historyDatabase;
	private static SQLiteDatabase database;
	static Bitmap defaultFavicon;
	private static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * The tab whose WebView is in contentFrame. Only showTab assigns a tab here. It becomes null
	 * when the last tab is closed or Back is long-pressed, and onResume then rebuilds the layout.
	 */
	private BrowserTab currentTab;
	/**
	 * Open tabs in display order. An index in this list is the same as the checked position in
	 * tabListView and the row in the tabs dialog, and closeTab relies on that.
	 */
	static List<BrowserTab> tabs = new ArrayList<BrowserTab>();
	private static TabAdapter tabAdapter;
	/**
	 * Kept parallel to tabs: each entry is the tabCounter value at the moment its tab was added,
	 * and it is removed at the same index as its tab.
	 */
	private static List<Integer> tabIds = new ArrayList<Integer>();
	private static final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Reset to 0 by restoreSessions. addTab calls initialize only on the tab created while it is
	 * 0, and then increments it.
	 */
	private static int tabCounter;
	/**
	 * Held from openFileChooser until onActivityResult with request code 1 hands it the picked
	 * Uri, or null, and then clears it.
	 */
	private static ValueCallback<Uri> fileChooserCallback;
	private static Toolbar toolbar;
	private static ActionBar actionBar;
	private static int toolbarHeight;
	private static TabHandler tabHandler;
	private static Activity activity;
	private static SharedPreferences settingsPrefs, runCountPrefs,
			homepagePrefs;
	private static SharedPreferences.Editor settingsEditor;
	private static CookieManager cookieManager;
	static Context appContext;
	static SuggestionAdapter suggestionAdapter;
	/**
	 * Search prefix chosen by applySettings. searchOrNavigate appends the URL-encoded query to it.
	 */
	private static String searchUrl;
	private static List<Bookmark> bookmarks;
	/**
	 * currentIcon records which of the three icons is on the URL bar's right edge, because the
	 * touch listener uses its intrinsic width for the tap zone.
	 */
	private static Drawable clearIcon, refreshIcon, copyIcon, currentIcon;
	private static ImageView topButton, privateButton, forwardButton,
			homeButton, bookmarksButton, tabsButton, newTabButton;
	/**
	 * Theme colour resolved from R.attr.numberColor in setupLayout.
	 */
	private static int numberColor;
	/**
	 * The page that counts as "home": the Home button loads it, and closeTab compares against it.
	 * setupLayout sets it to about:blank, the same URL that showTab treats as the home frame.
	 */
	private static String homeUrl;
	private static NewsAdapter newsAdapter;
	/**
	 * feedUrl is the feed chosen for countryCode. loadNewsFeed sets both from the "countryCode"
	 * preference.
	 */
	String feedUrl;
	String countryCode;
	ListView newsList;
    Interstitial appnextInterstitial;
	static InterstitialAd adMobInterstitial;
	static InterstitialBuilder appBrainInterstitial;
	InterstitialConfig appnextConfig;
	InterstitialBuilder appBrainAdRequest;
	/**
	 * Created while the activity is built on the main thread, so its messages, sent from the
	 * clearing threads, show their toasts on the UI thread.
	 */
	MessageHandler messageHandler = new MessageHandler();
	/**
	 * Backing list shared with newsAdapter. showNews refills it in place, so the adapter must be
	 * notified after each refill.
	 */
	ArrayList<HashMap<String, String>> newsItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Set by the country dialog before it reloads the feed. showNews then reuses the existing
	 * adapter instead of creating a new one, and clears the flag.
	 */
	boolean countryChanged = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate, because the window and views inflate with
		// the theme that is active at that point.
		setTheme(R.style.LightTheme);
		super.onCreate(savedInstanceState);

        // AdManager.load runs first, so the two getters return the ad objects it holds. Only one
        // of them is shown. If the AdMob interstitial is loaded it takes priority; otherwise the
        // AppBrain builder is shown if it exists. Either way the ad is marked pending, and onPause
        // checks that flag.
        AdManager.load();
		adMobInterstitial = AdManager.getAdMobInterstitial();
		appBrainInterstitial = AdManager.getAppBrainInterstitial();

        if(adMobInterstitial != null && adMobInterstitial.isLoaded()){
            AdManager.setAdPending(true);
            adMobInterstitial.show();
        }else if(appBrainInterstitial != null){
            AdManager.setAdPending(true);
            appBrainInterstitial.show(this);
        }

		// initialize the layout
		setupLayout();
        // Launch counter, capped at 20. Example: a stored 2 becomes 3 and triggers the rate
        // dialog. A stored 20 stays 20, so the checks for 3, 7 and 15 cannot fire again.
        runCountPrefs = getSharedPreferences("appRunCount", MODE_PRIVATE);
        int appRunCount = runCountPrefs.getInt("numRun", 0);
        boolean rated = runCountPrefs.getBoolean("rated", false);
        if(appRunCount < 20)
            appRunCount++;
        runCountPrefs.edit().putInt("numRun", appRunCount).commit();

        // The prompt appears only on runs 3, 7 and 15, and never again once the dialog's callback
        // has stored "rated".
        if(!rated) {
            if (appRunCount == 3 || appRunCount == 7 || appRunCount == 15)
                showRateDialog();
        }

		privateButton = (ImageView) findViewById(R.id.buttonPrivate);
		forwardButton = (ImageView) findViewById(R.id.buttonForward);
		homeButton = (ImageView) findViewById(R.id.buttonHome);
		bookmarksButton = (ImageView) findViewById(R.id.buttonOpenBookmarks);
		tabsButton = (ImageView) findViewById(R.id.buttonOpenTabs);
		newTabButton = (ImageView) findViewById(R.id.buttonNewTab);

		// Starts IncognitoActivity on top of this one; this activity's tabs stay in place.
		privateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pandoraButton) {
				Intent pandora = new Intent();
				pandora.setClass(activity, IncognitoActivity.class);
				startActivity(pandora);
				Utils.showToast(activity, getResources().getString(
						R.string.action_incognito));
			}
		});

		// A new tab is created with a null URL and shown, and the home frame is made visible over
		// its blank page.
		newTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addTab(null, true);
				homeFrame.setVisibility(View.VISIBLE);
                Utils.showToast(activity, "New Tab");
			}
		});
		forwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (currentTab != null && currentTab.canGoForward()) {
					currentTab.goForward();

				}
			}
		});
		// Loads homeUrl in the current tab, then shows the home frame and empties the URL bar so
		// it does not display that URL.
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (currentTab != null) {
					currentTab.loadUrl(homeUrl);
					homeFrame.setVisibility(View.VISIBLE);
					urlBar.setText("");
				}
			}
		});
		// Opens HistoryActivity with request code 2. onActivityResult loads the URL it returns.
		bookmarksButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openHistory();
			}
		});
		tabsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTabsDialog();
			}
		});

	}

	private void showRateDialog() {
        // Passes the dialog texts, a colour and the number 4 to a.a.b.a, together with a callback.
        // The callback receives an int rating, and any value above 1 stores "rated" = true, which
        // stops further prompts from onCreate.
        a.a.b.a(this, "Rate Us", "Tell others what you think about this app", "Continue", "Please take a moment and rate us on Google Play", "click here", "Cancel", "Thanks for the feedback", Color.parseColor("#4fb5e0"), 4, new a.a.b.a_2() {
            @Override
            public void a(int rating) {
                if (rating > 1){
                    runCountPrefs = getSharedPreferences("appRunCount", MODE_PRIVATE);
                    runCountPrefs.edit().putBoolean("rated", true).commit();
                }
            }
        });
    }

	/**
	 * Builds the whole screen and rebinds every static field. It also runs again from onResume and
	 * onNewIntent when no tab is current. It clears tabs and tabIds and calls restoreSessions, so
	 * a second call replaces the tab list instead of adding to it.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private synchronized void setupLayout() {

		setContentView(R.layout.activity_main);

		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.numberColor, typedValue, true);
		numberColor = typedValue.data;

		// Each time this runs, "home" is forced to about:blank and "restoreclosed" to false, and
		// both are committed. restoreSessions, called further down, therefore reads the value
		// written here.
		settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE);
		settingsEditor = settingsPrefs.edit();
		settingsEditor.putString("home", "about:blank");
        settingsEditor.putBoolean("restoreclosed", false);
		settingsEditor.commit();

		// appContext and activity are static aliases of this instance. Tabs, adapters and
		// MessageHandler use them, so each run refreshes them to point at the live activity.
		appContext = BrowserActivity.this;
		// The lists are static and may still hold tabs from an earlier instance. Clearing them
		// keeps indexes aligned with the freshly created tabListView.
		if (tabIds != null)
			tabIds.clear();
		else
			tabIds = new ArrayList<Integer>();
		if (tabs != null)
			tabs.clear();
		else
			tabs = new ArrayList<BrowserTab>();
		activity = BrowserActivity.this;
		tabHandler = new TabHandler(BrowserActivity.this);

		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		fullFrame = (FrameLayout) findViewById(R.id.full_frame);
		navButtons = (LinearLayout) findViewById(R.id.navButtons);
		progressWrapper = (LinearLayout) findViewById(R.id.progressWrapper);
		videoFrame = (FrameLayout) findViewById(R.id.video_frame);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		homeFrame = (LinearLayout) findViewById(R.id.home_frame);


		progressBar = (ProgressBar) findViewById(R.id.activity_bar);
		progressBar.setVisibility(View.GONE);

		tabListView = (ListView) findViewById(R.id.left_drawer);

		defaultFavicon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_webpage);

		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setActionBar(toolbar);
		actionBar = getActionBar();
		// The value is stored as given; nothing in this class converts it from dp to pixels.
		toolbarHeight = 48;
		homeUrl = "about:blank";
		tabAdapter = new TabAdapter(BrowserActivity.this,
				R.layout.tab_list_item, tabs);
		tabListView.setAdapter(tabAdapter);
		// Bookmarks come from the two text files read by loadBookmarks. addBookmark appends to
		// both the files and this list.
		bookmarks = loadBookmarks();
		// A handle is reused only while it is still open, because onPause closes it without
		// setting the field to null.
		if (historyDatabase == null) {
			historyDatabase = new HistoryDatabase(this);
		} else if (!historyDatabase.isDatabaseOpen()) {
			historyDatabase = new HistoryDatabase(this);
		}
		database = historyDatabase.getReadableDatabase();
		// customize the action bar

		actionBar.setDisplayShowTitleEnabled(false);
		// The custom search view replaces the title. It is set twice: the second call, with an
		// inflated copy and match-parent params, is the one the URL bar is looked up in below.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.search);

		View inflatedView = LayoutInflater.from(this).inflate(R.layout.search,
				null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(inflatedView, params);

		topButton = (ImageView) findViewById(R.id.button_top);
		topButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTab != null)
					currentTab.scrollToTop();
			}
		});
		urlBar = (AutoCompleteTextView) actionBar.getCustomView().findViewById(
				R.id.search);
		// Bounds are fixed at 24dp so the three icons occupy the same space when
		// setCompoundDrawables swaps them.
		clearIcon = getResources().getDrawable(R.drawable.cancel_in_search);
		clearIcon.setBounds(0, 0, Utils.dpToPx(appContext, 24), Utils.dpToPx(appContext, 24));
		refreshIcon = getResources().getDrawable(R.drawable.refresh_in_search);
		refreshIcon.setBounds(0, 0, Utils.dpToPx(appContext, 24), Utils.dpToPx(appContext, 24));
		copyIcon = getResources().getDrawable(R.drawable.copy_in_search);
		copyIcon.setBounds(0, 0, Utils.dpToPx(appContext, 24), Utils.dpToPx(appContext, 24));
		currentIcon = refreshIcon;
		urlBar.setCompoundDrawables(null, null, refreshIcon, null);
		// Hardware or soft Enter hides the keyboard, sends the text through searchOrNavigate and
		// takes focus off the page. Any other key returns false so the EditText processes it
		// normally.
		urlBar.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(urlBar.getWindowToken(), 0);
					searchOrNavigate(urlBar.getText().toString());
					if (currentTab != null)
						currentTab.clearFocus();
					return true;
				default:
					break;
				}
				return false;
			}
		});

		// On losing focus, the right icon goes back to stop (clear) while the page loads, or to
		// refresh once progress reaches 100, and the text is reset to the tab's URL, dropping any
		// unsent edit. On gaining focus, the copy icon is shown. showClearIcon and showRefreshIcon
		// do nothing while the bar is focused, so the copy icon stays during editing.
		urlBar.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && currentTab != null) {
					if (currentTab.getProgress() < 100) {
						showClearIcon();
					} else {
						showRefreshIcon();
					}
					BrowserActivity.this.updateUrlBar(currentTab.getUrl());
				} else if (hasFocus) {
					currentIcon = copyIcon;
					urlBar.setCompoundDrawables(null, null, copyIcon, null);
				}
			}
		});

		// Covers keyboards that report an IME action instead of a key event. Any of the listed
		// actions, or an Enter key event, counts as submitting.
		urlBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(urlBar.getWindowToken(), 0);
					searchOrNavigate(urlBar.getText().toString());
					if (currentTab != null)
						currentTab.clearFocus();
					return true;
				}
				return false;
			}
		});
		// Index 2 of getCompoundDrawables is the right drawable. A touch counts as hitting it when
		// x > width - paddingRight - icon width. Example: width 600, padding 16, intrinsic width
		// 72 gives a hit for x > 512. On ACTION_UP, a focused bar copies its text and an unfocused
		// one reloads or stops. Returning true consumes every event in that zone, so the caret
		// does not move there.
		urlBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int DRAWABLE_RIGHT = 2;
				if (urlBar.getCompoundDrawables()[DRAWABLE_RIGHT] != null
						&& event.getX() > urlBar.getWidth()
								- urlBar.getPaddingRight()
								- currentIcon.getIntrinsicWidth()) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (urlBar.hasFocus()) {
							// copy the text to clipboard
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("label",
									urlBar.getText().toString());
							clipboard.setPrimaryClip(clip);
							Utils.showToast(appContext, appContext
									.getResources().getString(
											R.string.message_text_copied));
						} else {
							reloadOrStop();
						}
					}
					return true;
				}
				return false;
			}
		});

		// setup the URL bar's behavior
		Thread urlBarThread = new Thread(new Runnable() {
			@Override
			public void run() {
				setupUrlBar(urlBar);
			}
		});
		// run() runs setupUrlBar on the calling thread before the next statement, so the adapter
		// and listeners are in place before restoreSessions creates tabs.
		urlBarThread.run();

		pressToSearch = (TextView) findViewById(R.id.press_to_search);
		// The search hint on the home frame hides the home frame, focuses and empties the URL bar,
		// and asks for the soft keyboard.
		pressToSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				homeFrame.setVisibility(View.GONE);
				urlBar.requestFocus();
				urlBar.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(urlBar, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		// Settings have to be applied before restoreSessions, because addTab passes cookieManager
		// to each new tab and applySettings is what sets it.
		applySettings();
		restoreSessions();

		// Favicons are kept in the legacy icon database only on releases before KitKat.
		// clearBrowserData clears it under a similar version check.
		if (sdkVersion < Build.VERSION_CODES.KITKAT) {
			WebIconDatabase.getInstance().open(
					getDir("icons", MODE_PRIVATE).getPath());
		}

        newsList = (ListView) findViewById(R.id.listNews);
        ViewGroup newsHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.list_header, newsList, false);
        // The header is added as not selectable, and it occupies position 0. That is why the item
        // click handler in showNews subtracts 1.
        newsList.addHeaderView(newsHeader, null, false);
        loadNewsFeed();

        ImageView countryButton = (ImageView) findViewById(R.id.country_select);
        countryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryDialog();
            }
        });

        ImageView buttonYoutube = (ImageView) findViewById(R.id.button_youtube);
        ImageView buttonFacebook = (ImageView) findViewById(R.id.button_facebook);
        ImageView buttonTwitter = (ImageView) findViewById(R.id.button_twitter);
        ImageView buttonWikipedia = (ImageView) findViewById(R.id.button_wikipedia);
        ImageView buttonYahoo = (ImageView) findViewById(R.id.button_yahoo);
        ImageView buttonMsn = (ImageView) findViewById(R.id.button_msn);
        ImageView buttonAmazon = (ImageView) findViewById(R.id.button_amazon);
        ImageView buttonMoreApps = (ImageView) findViewById(R.id.button_more_apps);

        // The site shortcuts hide the home frame and load directly in the current tab. They assume
        // currentTab is set, which restoreSessions ensures by always adding at least one tab.
        buttonYoutube.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFrame.setVisibility(View.GONE);
                currentTab.loadUrl("https://www.youtube.com");
            }
        });
        buttonFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFrame.setVisibility(View.GONE);
                currentTab.loadUrl("https://www.facebook.com");
            }
        });
        buttonTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFrame.setVisibility(View.GONE);
                currentTab.loadUrl("https://www.twitter.com");
            }
        });
        buttonWikipedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFrame.setVisibility(View.GONE);
                currentTab.loadUrl("https://www.wikipedia.com");
            }
        });
        buttonYahoo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFrame.setVisibility(View.GONE);
                currentTab.loadUrl("https://www.yahoo.com");
            }
        });
        buttonMsn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFrame.setVisibility(View.GONE);
                currentTab.loadUrl("https://www.msn.com");
            }
        });
        buttonAmazon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFrame.setVisibility(View.GONE);
                currentTab.loadUrl("https://www.amazon.com");
            }
        });

        Appnext.init(this);

        appnextConfig = new InterstitialConfig();
        appnextConfig.backButtonCanClose = true;
        // Preloads the interstitial shown by the More Apps button. When it closes, AdManager
        // reloads and clears its pending flag, so the next onPause saves tab state again.
        appnextInterstitial = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID", appnextConfig);
        appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                AdManager.load();
                AdManager.setAdPending(false);
            }
        });
        appnextInterstitial.loadAd();


        // Builds and preloads the fallback interstitial. Only onDismissed does anything: like the
        // Appnext close callback, it reloads AdManager and clears the pending flag.
        appBrainAdRequest = InterstitialBuilder.create().setAdId(AdId.HOME_SCREEN).setListener(new InterstitialListener() {
            @Override
            public void onDismissed(boolean wasClicked) {
                AdManager.load();
                AdManager.setAdPending(false);
            }

            @Override
            public void onPresented() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(InterstitialError error) {

            }
        }).preload(activity);

        // Shows whichever interstitial is ready, preferring Appnext and falling back to the
        // AppBrain request. The ad is marked pending first, so onPause only pauses the tab and
        // skips saveState.
        buttonMoreApps.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appnextInterstitial.isAdLoaded()){
                    AdManager.load();
                    AdManager.setAdPending(true);
                    appnextInterstitial.showAd();
                }else {
                    AdManager.load();
                    AdManager.setAdPending(true);
                    appBrainAdRequest.show(activity);
                }
            }
        });
	}

	/**
	 * Fetches the feed for one URL on a background thread and fills the home frame's news list on
	 * the UI thread. Only strings[0] is used.
	 */
	class NewsLoadTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>{

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... strings) {
            return fetchFeed(strings);
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> newsItems) {
            showNews(newsItems);
        }

        protected ArrayList<HashMap<String, String>> fetchFeed(String... newsFeedUrl) {
            return new NewsFetcher().fetchNews(newsFeedUrl[0]);
        }

        /**
         * Runs on the UI thread and always hides the spinner. A non-empty result replaces
         * newsItems and sets the click handler. An empty result shows a toast and drops the
         * adapter, so the next successful load builds a new one even if countryChanged is set.
         */
        protected void showNews(ArrayList<HashMap<String, String>> newsItems){
            CircularProgressView progressView = (CircularProgressView) findViewById(R.id.circle_progress);
            progressView.setVisibility(View.GONE);
            if(!newsItems.isEmpty()){
                // After a country change the existing adapter is refilled in place. On first load, or once
                // an emptied list has dropped it, a new adapter is created around the shared newsItems list.
                BrowserActivity.this.newsItems.clear();
                BrowserActivity.this.newsItems.addAll(newsItems);
                if (countryChanged && newsAdapter != null) {
                    newsAdapter.notifyDataSetChanged();
                } else {
                    newsAdapter = new NewsAdapter(activity, BrowserActivity.this.newsItems);
                    newsList.setAdapter(newsAdapter);
                }
                countryChanged = false;
                newsList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the header, so item n of newsItems sits at position n + 1.
                        // Example: a tap at position 3 opens newsItems.get(2).
                        if (position != 0) {
                            String newsUrl = BrowserActivity.this.newsItems.get(position - 1).get("url");
                            homeFrame.setVisibility(View.GONE);
                            currentTab.loadUrl(newsUrl);
                        }
                    }
                });
            }else {
                Toast.makeText(getApplicationContext(), "No news found", Toast.LENGTH_SHORT).show();
                newsList.setAdapter(null);
                newsAdapter = null;
            }


        }

    }

	/**
	 * Chooses a feed URL from the stored country code and starts NewsLoadTask. Without a network
	 * it only hides the spinner, shows a toast and clears the list.
	 */
	private void loadNewsFeed() {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (isNetworkAvailable) {
            homepagePrefs = getSharedPreferences("homepagePrefs", MODE_PRIVATE);
            // When nothing is stored, the device locale's country is used, for example "DE" when
            // the default locale is de_DE.
            String country = Locale.getDefault().getCountry();
            countryCode = homepagePrefs.getString("countryCode", country);
            switch (countryCode) {
                // default shares a branch with "WD": any code not listed, including an empty
                // locale country, falls through to the "WD" feed.
                default:
                case "WD":
                    feedUrl = "https://rss.app/feeds/8CrLeiAqR4JdIOOr.xml";
                    break;
                case "AE":
                    feedUrl = "https://rss.app/feeds/FcC76juSMvtPhJ2k.xml";
                    break;
                case "AU":
                    feedUrl = "https://rss.app/feeds/BTeFQYcKuvNsBa4y.xml";
                    break;
                case "BR":
                    feedUrl = "https://rss.app/feeds/NY7I4PYcbRZm2dbo.xml";
                    break;
                case "CA":
                    feedUrl = "https://rss.app/feeds/z5dzsLgabuTJOJBY.xml";
                    break;
                case "CO":
                    feedUrl = "https://rss.app/feeds/aQ39KEiO6rN05iBd.xml";
                    break;
                case "CZ":
                    feedUrl = "https://rss.app/feeds/YDMhJabgMRro9CWM.xml";
                    break;
                case "DE":
                    feedUrl = "https://rss.app/feeds/JZCN82ODqSUA2mHU.xml";
                    break;
                case "EG":
                    feedUrl = "https://rss.app/feeds/YK2l2LxCV25PxpEs.xml";
                    break;
                case "FR":
                    feedUrl = "https://rss.app/feeds/3fC4JIJkruT6R0ih.xml";
                    break;
                case "GB":
                    feedUrl = "https://rss.app/feeds/BCac1dsgksrVE1PT.xml";
                    break;
                case "GR":
                    feedUrl = "https://rss.app/feeds/SNcxVQBk7kRhSjAm.xml";
                    break;
                case "HK":
                    feedUrl = "https://rss.app/feeds/qXmlTFMpzwvNUhYb.xml";
                    break;
                case "ID":
                    feedUrl = "https://rss.app/feeds/B7PBwuuD4KBTGwQg.xml";
                    break;
                case "IN":
                    feedUrl = "https://rss.app/feeds/Z7ZNN38g0qPgA5Ov.xml";
                    break;
                case "IT":
                    feedUrl = "https://rss.app/feeds/eEDBijiQUCqYavoG.xml";
                    break;
                case "JP":
                    feedUrl = "https://rss.app/feeds/WE9VhH1dqyi0Z3VP.xml";
                    break;
                case "KR":
                    feedUrl = "https://rss.app/feeds/OIOFgHW1ErntLB9k.xml";
                    break;
                case "MX":
                    feedUrl = "https://rss.app/feeds/W7RZypZlSFkhflcn.xml";
                    break;
                case "MY":
                    feedUrl = "https://rss.app/feeds/VTFsPlCpnlNiGac8.xml";
                    break;
                case "NL":
                    feedUrl = "https://rss.app/feeds/1mB9oKATLDWXg7Dx.xml";
                    break;
                case "NZ":
                    feedUrl = "https://rss.app/feeds/GH2H2oCcByvTlzZN.xml";
                    break;
                case "PH":
                    feedUrl = "https://rss.app/feeds/WUjHeIWKMDVcszvv.xml";
                    break;
                case "PL":
                    feedUrl = "https://rss.app/feeds/k1G1nUQAbnoOIkdo.xml";
                    break;
                case "RO":
                    feedUrl = "https://rss.app/feeds/gGBzMvc50s6UCyGL.xml";
                    break;
                case "RS":
                    feedUrl = "https://rss.app/feeds/W7g9cPDSSd0bJ8SI.xml";
                    break;
                case "RU":
                    feedUrl = "https://rss.app/feeds/ETBOcRFSZ8Iq8irX.xml";
                    break;
                case "SA":
                    feedUrl = "https://rss.app/feeds/G1ZXmhWh63yToea8.xml";
                    break;
                case "SE":
                    feedUrl = "https://rss.app/feeds/jCz2KdZqRhaKLliP.xml";
                    break;
                case "SG":
                    feedUrl = "https://rss.app/feeds/yrWSW33wnRoOPBOz.xml";
                    break;
                case "TH":
                    feedUrl = "https://rss.app/feeds/yXxljkHdQnRCq2wg.xml";
                    break;
                case "TR":
                    feedUrl = "https://rss.app/feeds/Bl9uUZtXMO5WeA7T.xml";
                    break;
                case "TW":
                    feedUrl = "https://rss.app/feeds/UkAb5c33YEXFa4EV.xml";
                    break;
                case "UA":
                    feedUrl = "https://rss.app/feeds/9yQnqi3xgBTDU4Vh.xml";
                    break;
                case "US":
                    feedUrl = "https://rss.app/feeds/3xFWH9lMYY2qPxHE.xml";
                    break;
                case "VE":
                    feedUrl = "https://rss.app/feeds/L0olQIioRp6r78wN.xml";
                    break;
                case "VT":
                    feedUrl = "https://rss.app/feeds/swpbzDBWAp5KoR2b.xml";
                    break;
                case "ZA":
                    feedUrl = "https://rss.app/feeds/38R5NMFkxnqlBLc1.xml";
                    break;
            }
            Log.v("mycountry", feedUrl);
            new NewsLoadTask().execute(feedUrl);
        }else {
            CircularProgressView progressView = (CircularProgressView) findViewById(R.id.circle_progress);
            progressView.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            newsList.setAdapter(null);
            newsAdapter = null;
        }
    }

	public synchronized void restoreSessions() {
		tabCounter = 0;

		String url = null;
		if (getIntent() != null) {
			url = getIntent().getDataString();
			if (url != null && url.startsWith("file://")) {
				Utils.showToast(BrowserActivity.this,
						getResources().getString(R.string.message_blocked_local));
				url = null;
			}
		}

        boolean added = false;

		// setupLayout writes false to this key just before calling here, so in that call the
		// single addTab(url, true) branch runs.
		if (settingsPrefs.getBoolean("restoreclosed", false)) {

			String memory = settingsPrefs.getString("memory", "");
			// The saved list is only cleared in the editor and not committed here; it is committed
			// the next time onPause writes through settingsEditor.
			settingsEditor.putString("memory", "");
			String[] array = BrowserActivity.splitSessions(memory);
			for (int n = 0; n < array.length; n++) {
				if (array[n].length() > 0) {
					addTab(array[n], true);
                    added = true;
				}
			}
			if (url != null) {
				addTab(url, true);
			}
			else if (!added){
				addTab(null, true);
			}
		} else {
			addTab(url, true);
		}
	}

	/**
	 * Splits the string onPause builds, where every URL is followed by the literal
	 * "|$|SEPARATOR|$|"; the regex escapes | and $. Example: "a|$|SEPARATOR|$|b|$|SEPARATOR|$|"
	 * gives ["a", "b"], because split drops trailing empty strings. An empty input gives [""],
	 * which the caller skips by length.
	 */
	public static String[] splitSessions(String savedMemory) {
		String splitter = "\\|\\$\\|SEPARATOR\\|\\$\\|";
		return savedMemory.split(splitter);
	}

	/**
	 * Reads the "settings" preferences into fields and the window. It runs from setupLayout and
	 * again on every onResume, so changes made in another screen take effect when the user
	 * returns.
	 */
	public void applySettings() {
		if (settingsPrefs == null)
			settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE);
		fullscreenEnabled = settingsPrefs.getBoolean("fullscreen", true);

		boolean hideStatus = settingsPrefs.getBoolean("hidestatus", false);
		if (hideStatus) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int searchChoice = settingsPrefs.getInt("search", 1);
		switch (searchChoice) {
		default:
			break;
		case 0:
			searchUrl = settingsPrefs.getString("searchurl",
					"https://www.google.com/search?q=");
			if (!searchUrl.startsWith("http://")
					&& !searchUrl.startsWith("https://"))
				searchUrl = "https://www.google.com/search?q=";
			break;
		case 1:
			searchUrl = "https://www.google.com/search?q=";
			break;
		case 2:
			searchUrl = "http://www.androidsearchresult.com/search.pg?aff=olb&keyword=";
			break;
		case 3:
			searchUrl = "http://www.bing.com/search?q=";
			break;
		case 4:
			searchUrl = "http://search.yahoo.com/search?p=";
			break;
		case 5:
			searchUrl = "https://startpage.com/do/search?language=english&query=";
			break;
		case 6:
			searchUrl = "https://startpage.com/do/m/mobilesearch?language=english&query=";
			break;
		case 7:
			searchUrl = "https://duckduckgo.com/?t=lightning&q=";
			break;
		case 8:
			searchUrl = "https://duckduckgo.com/lite/?t=lightning&q=";
			break;
		case 9:
			searchUrl = "http://www.baidu.com/s?wd=";
			break;
		case 10:
			searchUrl = "http://yandex.ru/yandsearch?lr=21411&text=";
			break;
		}

		// CookieSyncManager.createInstance has to be called before cookies are used on older
		// releases. The accept flag defaults to true.
		cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(this);
		cookieManager.setAcceptCookie(settingsPrefs.getBoolean("cookies", true));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Catches an Enter that reaches the activity instead of the bar's listeners. The event is
		// still passed to super.
		if (keyCode == KeyEvent.KEYCODE_ENTER && urlBar.hasFocus()) {
			searchOrNavigate(urlBar.getText().toString());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_add_bookmark:
			if (!currentTab.getUrl().startsWith("file://")) {
				addBookmark(BrowserActivity.this, currentTab.getTitle(), currentTab.getUrl());
			}
			return true;
		case R.id.action_clearC:
			clearCookies();
			return true;
		case R.id.action_clearH:

			clearHistory();
			return true;
		case R.id.action_clearCache:
			clearCache();
			return true;
		case R.id.action_share:
			// Sharing is skipped while the home frame is visible, because the tab then shows the
			// blank home page rather than a real page.
			if (homeFrame.getVisibility() != LinearLayout.VISIBLE
					&& !currentTab.getUrl().startsWith("file://")) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, currentTab.getTitle());
				share.putExtra(Intent.EXTRA_TEXT, currentTab.getUrl());
				startActivity(Intent.createChooser(share, getResources()
						.getString(R.string.dialog_title_share)));
			}
			return true;
		case R.id.action_find:
			showFindDialog();
			return true;
		case R.id.action_about:
			Intent about = new Intent(this, AboutActivity.class);
			// Request code 2 is shared with HistoryActivity. onActivityResult loads an "url" extra
			// from either screen when the result is RESULT_OK.
			startActivityForResult(about, 2);
			return true;
		case android.R.id.home:
			if (!currentTab.getUrl().startsWith("file://")) {
				addBookmark(BrowserActivity.this, currentTab.getTitle(),
						currentTab.getUrl());
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * One-shot find: the entered text goes to currentTab.findText and the dialog closes. Tapping
	 * outside cancels it.
	 */
	private void showFindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.DialogTheme);
		LayoutInflater inflater = getLayoutInflater();
		View findView = inflater.inflate(R.layout.dialog_find, null);
		builder.setView(findView);
		final EditText findInput = (EditText) findView
				.findViewById(R.id.button_3_1);
		TextView findBtn = (TextView) findView.findViewById(R.id.button_3_2);
		final AlertDialog dialog = builder.create();

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);

		findBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String finding = findInput.getText().toString();
				if (currentTab != null)
					currentTab.findText(finding);
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creates a tab for url (null for a blank tab) and appends it to tabs and tabIds. With shown
	 * true, the new last row is checked and showTab makes the tab current; otherwise it waits in
	 * the list. Only the tab created while tabCounter is 0 gets initialize() here; onResume
	 * initializes the current tab again.
	 */
	private synchronized void addTab(String url, boolean shown) {
		openedFromIntent = false;
		BrowserTab tab = new BrowserTab(activity, url, cookieManager);
		if (tabCounter == 0){
            tab.initialize();
        }
		tabIds.add(tabCounter);
		tabCounter++;
		tabs.add(tab);
		tabAdapter.notifyDataSetChanged();

		if (shown) {
			tabListView.setItemChecked(tabs.size() - 1, true);
			showTab(tab);
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (settingsPrefs.getBoolean("cache", false)) {
				if (currentTab != null) {
					currentTab.clearCache(true);
					Log.i("Lightning", "Cache Cleared");
				}
			}

			currentTab = null;

			for (int n = 0; n < tabs.size(); n++) {
				if (tabs.get(n) != null) {
					tabs.get(n).destroy();
				}
			}
			tabs.clear();

			tabAdapter.notifyDataSetChanged();
			finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first restores an action bar that fullscreen video hid.
		if (!actionBar.isShowing()) {
			actionBar.show();
			mainLayout.setPadding(0, 0, 0, 0);
		}
		if (currentTab != null) {
			// On a page with no history, Back only leaves fullscreen video: hideCustomView returns
			// early when no custom view is active. With history, the previous entry is inspected
			// before goBack so the home frame is already showing when about:blank returns.
			if (currentTab.isWebPageShown()) {
				if (!currentTab.canGoBack()) {
					hideCustomView();
				} else {
					WebBackForwardList currentList = currentTab
							.getBackForwardList();
					// Example: list [about:blank, page1] with the current index at 1 reads index
					// 0, about:blank, so the home frame is shown and the bar is cleared.
					String newUrl = currentList.getItemAtIndex(
							currentList.getCurrentIndex() - 1).getUrl();
					if (newUrl.contentEquals("about:blank")) {
						homeFrame.setVisibility(View.VISIBLE);
						urlBar.setText("");
					}
					currentTab.goBack();
				}
			} else {
				// When the tab is not showing a web page, Back closes the checked tab. closeTab
				// may move the task to the back or finish the activity if it was the last tab.
				homeFrame.setVisibility(View.GONE);
				closeTab(tabListView.getCheckedItemPosition());
			}
		} else {
			Log.e("Webpage error", "Something went wrong");
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Lightning", "onPause");
        // While an interstitial is pending, the tab is only paused and its state is not saved. In
        // every other case saveState runs before pause.
        if (currentTab != null) {
            AdManager.load();
            if (AdManager.isAdPending()) {
                currentTab.pause();
            } else {
                currentTab.saveState();
                currentTab.pause();
            }
        }
		// Both handles are closed on every pause. onResume and updateHistory reopen them, so
		// nothing may assume the database stays open across a pause. The lock waits for a
		// running updateHistory.
		synchronized (BrowserActivity.class) {
			if (database != null && database.isOpen())
				database.close();
			if (historyDatabase != null && historyDatabase.isDatabaseOpen())
				historyDatabase.close();
		}
		// Saves each tab's non-null URL followed by the separator, the format splitSessions reads
		// back. Example: two tabs give "u1|$|SEPARATOR|$|u2|$|SEPARATOR|$|".
		if (BrowserActivity.settingsPrefs.getBoolean("restoreclosed", false)) {

			String memory = "";
			for (int n = 0; n < tabs.size(); n++) {
				if (tabs.get(n).getUrl() != null) {
					memory = memory + tabs.get(n).getUrl()
							+ "|$|SEPARATOR|$|";
				}
			}
			BrowserActivity.settingsEditor.putString("memory", memory);
			BrowserActivity.settingsEditor.commit();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("Lightning", "onDestroy");
		// Takes the same lock as onPause and updateHistory, so a running history write finishes
		// before its handles are closed.
		synchronized (BrowserActivity.class) {
			if (database != null && database.isOpen()) {
				database.close();
			}
			if (historyDatabase != null && historyDatabase.isDatabaseOpen()) {
				historyDatabase.close();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPostResume() {
		Log.i("Lightning", "onPostResume");
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		Log.i("Lightning", "onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i("Lightning", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("Lightning", "onStop");
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("Lightning", "onResume");
		// Refreshes the sessions first and reloads suggestions, because history or bookmarks may
		// have changed in another activity.
		SessionManager.resume();
		if (suggestionAdapter != null) {
			suggestionAdapter.reload();
			suggestionAdapter.refresh();
		}
		if (actionBar != null) {
			if (!actionBar.isShowing()) {
				actionBar.show();
				mainLayout.setPadding(0, 0, 0, 0);
			}
		}
		// If a tab is still current, it is re-initialized and shown, and the history handles
		// closed by onPause are reopened. With no current tab, the whole layout, and with it the
		// tabs, is rebuilt.
		if (currentTab != null) {
			currentTab.initialize();
			currentTab.show();
			if (historyDatabase == null) {
				historyDatabase = new HistoryDatabase(this);
			} else if (!historyDatabase.isDatabaseOpen()) {
				historyDatabase = new HistoryDatabase(this);
			}
			database = historyDatabase.getReadableDatabase();
		} else {
			setupLayout();
		}
		applySettings();
        // Points every tab's callbacks at this instance, because a tab created by an earlier
        // instance would otherwise report to it.
        if (tabs != null) {
            for (int n = 0; n < tabs.size(); n++) {
                if (tabs.get(n) != null) {
                    tabs.get(n).setCallbacks(this);
                } else
                    tabs.remove(n);
            }
        } else {
            setupLayout();
        }
	}

	void searchOrNavigate(String input) {
		if (input.equals(""))
			return;
		homeFrame.setVisibility(View.GONE);
		String httpString = "http://";
		String ftpString = "ftp://";
		String launchUrl = BrowserActivity.searchUrl;
		String keyword = input.trim();
		currentTab.stopLoading();
		if (keyword.startsWith("www.")) {
			keyword = httpString + keyword;
		} else if (keyword.startsWith("ftp.")) {
			keyword = ftpString + keyword;
		}

		boolean isUrl = keyword.contains(".");
		boolean isIp = TextUtils.isDigitsOnly(keyword.replace(".", ""));

		if (isIp && keyword.replace(".", "").length() < 4)
			isIp = false;
		else if (isIp && !keyword.contains("."))
			isIp = false;

		boolean isAbout = keyword.contains("about:");

		boolean isSearch = false;
		boolean hasProtocol = keyword.startsWith(ftpString)
				|| keyword.startsWith(httpString) || keyword
				.startsWith("file://") || keyword.startsWith("https://") || isIp;

		if ((keyword.contains(" ") || !isUrl) && !isAbout) {
			isSearch = true;
		}

		if (isIp) {
			if (!keyword.startsWith("http://")
					|| !keyword.startsWith("https://")) {
				keyword = httpString + keyword;
			}
		}

		if (isSearch) {
			// UTF-8 is always supported, so the catch only keeps the checked-exception signature.
			try {
				keyword = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			currentTab.loadUrl(launchUrl + keyword);
		} else if (!hasProtocol) {
			currentTab.loadUrl(httpString + keyword);
		} else {
			currentTab.loadUrl(keyword);
		}
	}

	@Override
	public void updateUrlBar(String url) {
		if (url == null)
			return;
		String editUrl = url.replaceFirst(
				"http://", "");
		if (editUrl.startsWith("file://"))
			editUrl = "";
		if (editUrl.contains("homepage.example"))
			editUrl = "";
		if (editUrl.contains("about:blank"))
			editUrl = "";
		urlBar.setText(editUrl);
	}

	@Override
	public void updateProgress(int n) {
		if (!progressBar.isShown()) {
			progressBar.setVisibility(View.VISIBLE);
		}
		progressBar.setProgress(n);
		if (n == 100) {
			progressBar.setVisibility(View.INVISIBLE);
			showRefreshIcon();
		} else
			showClearIcon();
	}

	@Override
	public void updateHistory(final String title, final String url) {
		Runnable update = new Runnable() {
			@Override
			public void run() {
				// onPause and onDestroy close the shared handles under the same lock, so not mid-update.
				synchronized (BrowserActivity.class) {
				Cursor cursor = null;
				try {
					// appendEscapedSQLString quotes the URL and doubles any single quote. Example:
					// it's.com becomes url = 'it''s.com'.
					StringBuilder sb = new StringBuilder("url = ");
					DatabaseUtils.appendEscapedSQLString(sb, url);
					if(historyDatabase == null) {
                        historyDatabase = new HistoryDatabase(appContext);
                        database = historyDatabase.getReadableDatabase();
                    }else if (!historyDatabase.isDatabaseOpen()) {
						historyDatabase = new HistoryDatabase(appContext);
						database = historyDatabase.getReadableDatabase();
					}else if (database == null) {
						database = historyDatabase.getReadableDatabase();
					}else if (!database.isOpen()) {
                        database = historyDatabase.getReadableDatabase();
                    }
					cursor = database.query(
							"history", new String[] { "id",
									"url",
									"title" },
							sb.toString(), null, null, null, null);
					if (!cursor.moveToFirst()) {
						Bookmark newItem = new Bookmark(url, title);
						historyDatabase.addHistoryItem(newItem);
					} else {
						historyDatabase.deleteHistoryItem(url);
						Bookmark newItem = new Bookmark(url, title);
						historyDatabase.addHistoryItem(newItem);
					}
				} catch (IllegalStateException e) {
					// These failures are logged and dropped, so a lost history write never reaches
					// the page-load callback that started it.
					Log.e("Lightning", "IllegalStateException in updateHistory");
				} catch (NullPointerException e) {
					Log.e("Lightning", "NullPointerException in updateHistory");
				} catch (SQLiteException e) {
					Log.e("Lightning", "SQLiteException in updateHistory");
				} finally {
					if (cursor != null)
						cursor.close();
				}
				}
			}
		};
		if (url != null && !url.startsWith("file://"))
			new Thread(update).start();
	}

	/**
	 * Sets up URL-bar autocomplete with a SuggestionAdapter. A picked row whose url text starts
	 * with the "suggestion" string is a search suggestion, so its title is sent. Any other row
	 * sends its URL, which is also shown in the bar.
	 */
	private void setupUrlBar(final AutoCompleteTextView urlBar) {
		// Suggestions start after one typed character. The dropdown spans the anchor.
		urlBar.setThreshold(1);
		urlBar.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		urlBar.setDropDownAnchor(R.id.progressWrapper);
		urlBar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					String url = ((TextView) view.findViewById(R.id.url))
							.getText().toString();

					if (url.startsWith(appContext.getString(R.string.suggestion))) {
						url = ((TextView) view.findViewById(R.id.title))
								.getText().toString();
					} else {
						urlBar.setText(url);
					}
					searchOrNavigate(url);
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(urlBar.getWindowToken(), 0);
					if (currentTab != null)
						currentTab.clearFocus();
				} catch (NullPointerException e) {
					Log.e("Browser Error: ",
							"NullPointerException on item click");
				}

			}
		});

		// Selecting all on focus lets typing replace the current URL in one step.
		urlBar.setSelectAllOnFocus(true);

		suggestionAdapter = new SuggestionAdapter(appContext, false);
		urlBar.setAdapter(suggestionAdapter);
	}

	/**
	 * Reads bookmarks from two parallel text files, URLs in "bookurl" and titles in "bookmarks",
	 * pairing line n with line n. Reading stops at the end of the shorter file. A missing file
	 * throws a FileNotFoundException, which is swallowed, giving an empty list. The result is
	 * sorted by title without regard to case.
	 */
	private List<Bookmark> loadBookmarks() {
		List<Bookmark> mList = new ArrayList<Bookmark>();
		File bookUrl = new File(getApplicationContext().getFilesDir(),
				"bookurl");
		File bookTitle = new File(getApplicationContext().getFilesDir(),
				"bookmarks");
		BufferedReader readUrl = null;
		BufferedReader readTitle = null;
		try {
			readUrl = new BufferedReader(new FileReader(bookUrl));
			readTitle = new BufferedReader(new FileReader(bookTitle));
			String lineUrl = null;
			String lineTitle = null;
			while ((lineUrl = readUrl.readLine()) != null) {
				lineTitle = readTitle.readLine();
				if (lineTitle == null)
					break;
				Bookmark book = new Bookmark(lineUrl, lineTitle);
				mList.add(book);
			}
			readTitle.close();
			readUrl.close();
		} catch (IOException ignored) {

		}
		Collections.sort(mList, new BookmarkComparator());
		return mList;
	}

	private void openHistory() {
		Intent history = new Intent(this, HistoryActivity.class);
		startActivityForResult(history, 2);
	}

	/**
	 * Appends one bookmark unless its URL already appears as a line of "bookurl". Both files are
	 * opened for appending and get one line each, which keeps their lines paired for
	 * loadBookmarks. If "bookurl" does not exist yet, the duplicate check throws, the exception is
	 * swallowed and the write still creates the files.
	 */
	public void addBookmark(Context c, String title, String url) {
		File file1 = new File(c.getFilesDir(), "bookmarks");
		File file2 = new File(c.getFilesDir(), "bookurl");
		Bookmark bm = new Bookmark(url, title);
		BufferedReader readUrl = null;

		try {
			readUrl = new BufferedReader(new FileReader(file2));
			String lineUrl = null;

			while ((lineUrl = readUrl.readLine()) != null) {

				if (lineUrl.contentEquals(url)) {
					readUrl.close();
					return;
				}
			}
			readUrl.close();
		} catch (IOException ignored) {} catch(NullPointerException ignored) {}

		try {
			BufferedWriter bw1 = new BufferedWriter(new FileWriter(file1, true));
			BufferedWriter bw2 = new BufferedWriter(new FileWriter(file2, true));

			bw1.write(title);
			bw2.write(url);
			bw1.newLine();
			bw2.newLine();
			bw1.close();
			bw2.close();
			// The in-memory list is kept sorted the same way as loadBookmarks, so it matches a
			// reload from the files.
			bookmarks.add(bm);
			Collections.sort(bookmarks, new BookmarkComparator());
		} catch (IOException ignored) {} catch (NullPointerException ignored) {}
		// Refreshes suggestions so the new bookmark can appear in the URL bar's dropdown.
		suggestionAdapter.refresh();
	}

	@Override
	public void refreshTabs() {
		tabAdapter.notifyDataSetChanged();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		fileChooserCallback = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent intent) {
		if (reqCode == 1) {
			if (fileChooserCallback == null)
				return;
			Uri result = (intent == null || resCode != RESULT_OK) ? null
					: intent.getData();
			fileChooserCallback.onReceiveValue(result);
			fileChooserCallback = null;
		} else if (reqCode == 2) {
			if (resCode == RESULT_OK) {
				String url = intent.getStringExtra("url");
				currentTab.getWebView().loadUrl(url);
				homeFrame.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	public void requestNodeHref() {
		if (tabHandler == null)
			tabHandler = new TabHandler(appContext);
		final Message m2 = tabHandler.obtainMessage();
		if (m2 != null) {
			m2.setTarget(tabHandler);
		}
		currentTab.getWebView().requestFocusNodeHref(m2);
	}

	@Override
	public void showCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) {
		if (view == null) {
			return;
		}

		// if a view already exists then immediately terminate the new one
		if (customView != null && callback != null) {
			callback.onCustomViewHidden();
			return;
		}

		view.setKeepScreenOn(true);
		actionBar.hide();
		mainLayout.setPadding(0, 0, 0, 0);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		customView = view;
		mainLayout
				.setBackgroundColor(getResources().getColor(R.color.black));
		progressWrapper.setVisibility(View.GONE);
		fullFrame.setVisibility(View.GONE);
		navButtons.setVisibility(View.GONE);
		videoFrame.setVisibility(View.VISIBLE);
		videoFrame.addView(view);
		customViewCallback = callback;
	}

	@Override
	public void hideCustomView() {
		if (customView == null || customViewCallback == null
				|| currentTab == null) {
			return;
		}
		videoFrame.setVisibility(View.GONE);
		progressWrapper.setVisibility(View.VISIBLE);
		fullFrame.setVisibility(View.VISIBLE);
		navButtons.setVisibility(View.VISIBLE);
		mainLayout
				.setBackgroundColor(getResources().getColor(R.color.gray_light));
		actionBar.show();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		customView.setKeepScreenOn(false);
		videoFrame.removeView(customView);

		// the callback is only notified before KitKat
		if (sdkVersion < Build.VERSION_CODES.KITKAT) {
			try {
				customViewCallback.onCustomViewHidden();
			} catch (Throwable ignored) {
			}
		}
		customView = null;
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		// Decoded on first request and cached in a static field, so each later video reuses one
		// bitmap.
		if (defaultVideoPoster == null) {
			defaultVideoPoster = BitmapFactory.decodeResource(getResources(),
					android.R.drawable.ic_media_play);
		}
		return defaultVideoPoster;
	}

	@Override
	public View getVideoLoadingView() {
		// The loading view is inflated once and reused.
		if (videoLoadingView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);

			videoLoadingView = inflater.inflate(R.layout.video_loading_progress,
					null);
		}
		return videoLoadingView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateWindow(boolean isUserGesture, Message resultMsg) {

		if (resultMsg == null)
			return;
		addTab("", true);
		((WebView.WebViewTransport) resultMsg.obj).setWebView(currentTab
				.getWebView());
		resultMsg.sendToTarget();
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void hideNavigation() {
		if (actionBar.isShowing() && fullscreenEnabled) {
			actionBar.hide();
		}
	}

	@Override
	public void showNavigation() {
		if (!actionBar.isShowing() && fullscreenEnabled) {
			actionBar.show();
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void showLinkDialog(final String url) {
		WebView.HitTestResult result = null;
		if (currentTab.getWebView() != null) {
			result = currentTab.getWebView().getHitTestResult();
		}
		if (url == null && result != null && result.getExtra() != null) {
			final String newUrl = result.getExtra();
			if (result.getType() != WebView.HitTestResult.IMAGE_TYPE
					&& result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity, R.style.DialogTheme);
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.custom_dialog_1, null);
				TextView inputTitle = (TextView) view
						.findViewById(R.id.customTitle);
				TextView newTab = (TextView) view.findViewById(R.id.button_1_1);
				TextView background = (TextView) view
						.findViewById(R.id.button_1_2);
				TextView copyUrl = (TextView) view
						.findViewById(R.id.button_1_3);
				inputTitle.setText(newUrl);
				newTab.setText(R.string.action_new_tab);
				background.setText(R.string.action_open);
				copyUrl.setText(R.string.action_copy);
				builder.setView(view);
				final AlertDialog dialog = builder.create();
				dialog.show();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				dialog.getWindow().setAttributes(lp);
				dialog.setCanceledOnTouchOutside(true);

				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				newTab.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						addTab(newUrl, false);

						dialog.dismiss();
					}
				});

				background.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						currentTab.loadUrl(newUrl);
						dialog.dismiss();
					}
				});

				copyUrl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("label", newUrl);
						clipboard.setPrimaryClip(clip);
						dialog.dismiss();
					}
				});
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity, R.style.DialogTheme);
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.custom_dialog_1, null);
				TextView inputTitle = (TextView) view
						.findViewById(R.id.customTitle);
				TextView newTab = (TextView) view.findViewById(R.id.button_1_1);
				TextView background = (TextView) view
						.findViewById(R.id.button_1_2);
				TextView saveImage = (TextView) view
						.findViewById(R.id.button_1_3);
				String newTitle = newUrl.replace("http://", "");
				inputTitle.setText(newTitle);
				newTab.setText(R.string.action_new_tab);
				background.setText(R.string.action_open);
				saveImage.setText(R.string.action_download);
				builder.setView(view);
				final AlertDialog dialog = builder.create();
				dialog.show();
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				dialog.getWindow().setAttributes(lp);
				dialog.setCanceledOnTouchOutside(true);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				newTab.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						addTab(newUrl, false);

						dialog.dismiss();
					}
				});

				background.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						currentTab.loadUrl(newUrl);
						dialog.dismiss();
					}
				});

				saveImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// On these releases the write permission is checked first. When it is
						// missing, it is requested and this tap downloads nothing, so the user has
						// to choose Download again after granting it.
						if (sdkVersion > Build.VERSION_CODES.FROYO) {
							int hasWRITE_EXTERNAL_STORAGE = checkPermission(
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Process.myPid(), Process.myUid());

							if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
								requestPermissions(
										new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
										1);
							}else{
								Utils.downloadFile(activity, newUrl, currentTab.getUserAgent(), "attachment", false);
							}
						}
						dialog.dismiss();
					}
				});
			}
		} else {
			// A caller-supplied url takes this path. A null hit result is treated as a plain link,
			// giving the Copy option rather than Download.
			if (url != null) {
				if (result == null
						|| (result.getType() != WebView.HitTestResult.IMAGE_TYPE
						&& result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity, R.style.DialogTheme);
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.custom_dialog_1, null);
					TextView inputTitle = (TextView) view
							.findViewById(R.id.customTitle);
					TextView newTab = (TextView) view
							.findViewById(R.id.button_1_1);
					TextView background = (TextView) view
							.findViewById(R.id.button_1_2);
					TextView copyUrl = (TextView) view
							.findViewById(R.id.button_1_3);
					inputTitle.setText(url);
					newTab.setText(R.string.action_new_tab);
					background.setText(R.string.action_open);
					copyUrl.setText(R.string.action_copy);
					builder.setView(view);
					final AlertDialog dialog = builder.create();
					dialog.show();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					dialog.getWindow().setAttributes(lp);
					dialog.setCanceledOnTouchOutside(true);

					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					newTab.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							addTab(url, false);

							dialog.dismiss();
						}
					});

					background.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							currentTab.loadUrl(url);
							dialog.dismiss();
						}
					});

					copyUrl.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("label", url);
							clipboard.setPrimaryClip(clip);
							dialog.dismiss();
						}
					});
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity, R.style.DialogTheme);
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.custom_dialog_1, null);
					TextView inputTitle = (TextView) view
							.findViewById(R.id.customTitle);
					TextView newTab = (TextView) view
							.findViewById(R.id.button_1_1);
					TextView background = (TextView) view
							.findViewById(R.id.button_1_2);
					TextView saveImage = (TextView) view
							.findViewById(R.id.button_1_3);
					String newTitle = url.replace("http://", "");
					inputTitle.setText(newTitle);
					newTab.setText(R.string.action_new_tab);
					background.setText(R.string.action_open);
					saveImage.setText(R.string.action_download);
					builder.setView(view);
					final AlertDialog dialog = builder.create();
					dialog.show();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					dialog.getWindow().setAttributes(lp);
					dialog.setCanceledOnTouchOutside(true);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));

					newTab.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							addTab(url, false);

							dialog.dismiss();
						}
					});

					background.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							currentTab.loadUrl(url);
							dialog.dismiss();
						}
					});

					saveImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (sdkVersion > Build.VERSION_CODES.FROYO) {
								int hasWRITE_EXTERNAL_STORAGE = checkPermission(
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Process.myPid(), Process.myUid());

								if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(
											new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
											1);
								}else{
									Utils.downloadFile(activity, url, currentTab.getUserAgent(), "attachment", false);
								}
							}
							dialog.dismiss();
						}
					});
				}
			}
		}
	}

	/**
	 * Has no effect while the bar is focused, so the copy icon shown on focus is not replaced
	 * during a load. The same applies to showRefreshIcon.
	 */
	public void showClearIcon() {
		if (!urlBar.hasFocus()) {
			currentIcon = clearIcon;
			urlBar.setCompoundDrawables(null, null, clearIcon, null);
		}
	}

	public void showRefreshIcon() {
		if (!urlBar.hasFocus()) {
			currentIcon = refreshIcon;
			urlBar.setCompoundDrawables(null, null, refreshIcon, null);
		}
	}

	/**
	 * Below 100 progress the icon means stop; at 100 it means reload. This matches the icon
	 * updateProgress chose.
	 */
	public void reloadOrStop() {
		if (currentTab != null) {
			if (currentTab.getProgress() < 100) {
				currentTab.stopLoading();
			} else {
				currentTab.reload();
			}
		}
	}

	/**
	 * The dialog reuses tabAdapter, the same adapter as tabListView, so closing a tab from its
	 * rows updates both lists.
	 */
	private void showTabsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.DialogTheme);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_tabs, null);
		ListView listTabs = (ListView) view.findViewById(R.id.myTabs);
		ImageView addTabBtn = (ImageView) view.findViewById(R.id.addTab);
		listTabs.setAdapter(tabAdapter);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);

		addTabBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				addTab(null, true);
                Utils.showToast(activity, "New Tab");
				homeFrame.setVisibility(View.VISIBLE);
			}
		});

		listTabs.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dialog.dismiss();
				openedFromIntent = false;
				switchTab(position);

			}
		});
	}

	private synchronized void closeTab(final int position) {
		if (position >= tabs.size()) {
			return;
		}
		int currentPosition = tabListView.getCheckedItemPosition();
		final BrowserTab deleted = tabs.get(position);
		if (deleted == null)
			return;
		// Taken before destroy, because the tab cannot be queried afterwards.
		boolean isShown = deleted.canGoBack();
		if (currentPosition > position) {
			tabIds.remove(position);
			tabs.remove(position);
			tabListView.setItemChecked(currentPosition - 1, true);
			deleted.destroy();
		} else if (tabs.size() > (position + 1)) {
			tabIds.remove(position);
			showTab(tabs.get(position + 1));
			tabs.remove(position);
			tabListView.setItemChecked(position, true);
			deleted.destroy();
		} else if (tabs.size() > 1) {
			tabIds.remove(position);
			showTab(tabs.get(position - 1));
			tabs.remove(position);
			tabListView.setItemChecked(position - 1, true);
			deleted.destroy();
		} else if (currentTab.getUrl().startsWith("file://")
				|| currentTab.getUrl().equals(homeUrl)) {
			moveTaskToBack(true);
		} else {
			tabIds.remove(position);
			tabs.remove(position);
			if (settingsPrefs.getBoolean("cache", false)) {
				if (currentTab != null) {
					currentTab.clearCache(true);
				}
			}
			if (deleted != null) {
				deleted.saveState();
				deleted.destroy();
			}
			currentTab = null;
			tabAdapter.notifyDataSetChanged();
			finish();
		}
		tabAdapter.notifyDataSetChanged();
		if (openedFromIntent && isShown) {
			openedFromIntent = false;
		}
	}

    /**
     * Lists countries in display order and maps the picked name to the code loadNewsFeed switches
     * on, with "WD" for "World" and for any unmatched name. The code is stored and countryChanged
     * is set before the feed reloads, so showNews refills the existing adapter.
     */
    private void showCountryDialog(){
        String [] countryArray = {"World", "United Arab Emirates", "Australia", "Czech Republic",
                "Brazil", "Canada", "Sweden", "Colombia", "Germany", "Egypt", "France",
                "United Kingdom", "Greece", "Hong Kong", "Indonesia", "India", "Italy", "Japan",
                "South Korea", "Mexico", "Malaysia", "Netherlands", "New Zealand", "Philippines",
                "Poland", "Romania", "Serbia", "Russia", "Saudi Arabia", "Singapore", "Thailand",
                "Turkey", "Taiwan", "Ukraine", "Vietnam", "United States", "Venezuela", "South Africa"};

        List<String> country = new ArrayList<String>();
        for (int i=0; i<countryArray.length; i++) {
            country.add(countryArray[i]);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_country, null);
        ListView countryTabs = (ListView) view.findViewById(R.id.myCountries);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.country_list_item,
                R.id.country_name, country);
        countryTabs.setAdapter(arrayAdapter);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        countryTabs.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String item = (String) parent.getItemAtPosition(position);
                String selectedCountryCode;
                switch(item){
                    case "United Arab Emirates":
                        selectedCountryCode = "AE";
                        break;
                    case "Australia":
                        selectedCountryCode = "AU";
                        break;
                    case "Brazil":
                        selectedCountryCode = "BR";
                        break;
                    case "Canada":
                        selectedCountryCode = "CA";
                        break;
                    case "Colombia":
                        selectedCountryCode = "CO";
                        break;
                    case "Czech Republic":
                        selectedCountryCode = "CZ";
                        break;
                    case "Germany":
                        selectedCountryCode = "DE";
                        break;
                    case "Egypt":
                        selectedCountryCode = "EG";
                        break;
                    case "France":
                        selectedCountryCode = "FR";
                        break;
                    case "United Kingdom":
                        selectedCountryCode = "GB";
                        break;
                    case "Greece":
                        selectedCountryCode = "GR";
                        break;
                    case "Hong Kong":
                        selectedCountryCode = "HK";
                        break;
                    case "Indonesia":
                        selectedCountryCode = "ID";
                        break;
                    case "India":
                        selectedCountryCode = "IN";
                        break;
                    case "Italy":
                        selectedCountryCode = "IT";
                        break;
                    case "Japan":
                        selectedCountryCode = "JP";
                        break;
                    case "South Korea":
                        selectedCountryCode = "KR";
                        break;
                    case "Mexico":
                        selectedCountryCode = "MX";
                        break;
                    case "Malaysia":
                        selectedCountryCode = "MY";
                        break;
                    case "Netherlands":
                        selectedCountryCode = "NL";
                        break;
                    case "New Zealand":
                        selectedCountryCode = "NZ";
                        break;
                    case "Philippines":
                        selectedCountryCode = "PH";
                        break;
                    case "Poland":
                        selectedCountryCode = "PL";
                        break;
                    case "Romania":
                        selectedCountryCode = "RO";
                        break;
                    case "Serbia":
                        selectedCountryCode = "RS";
                        break;
                    case "Russia":
                        selectedCountryCode = "RU";
                        break;
                    case "Saudi Arabia":
                        selectedCountryCode = "SA";
                        break;
                    case "Sweden":
                        selectedCountryCode = "SE";
                        break;
                    case "Singapore":
                        selectedCountryCode = "SG";
                        break;
                    case "Thailand":
                        selectedCountryCode = "TH";
                        break;
                    case "Turkey":
                        selectedCountryCode = "TR";
                        break;
                    case "Taiwan":
                        selectedCountryCode = "TW";
                        break;
                    case "Ukraine":
                        selectedCountryCode = "UA";
                        break;
                    case "United States":
                        selectedCountryCode = "US";
                        break;
                    case "Venezuela":
                        selectedCountryCode = "VE";
                        break;
                    case "Vietnam":
                        selectedCountryCode = "VT";
                        break;
                    case "South Africa":
                        selectedCountryCode = "ZA";
                        break;
                    case "World":
                        selectedCountryCode = "WD";
                        break;
                    default:
                        selectedCountryCode = "WD";
                }
                homepagePrefs = getSharedPreferences("homepagePrefs", MODE_PRIVATE);
                homepagePrefs.edit().putString("countryCode", selectedCountryCode).commit();

                countryChanged = true;
                loadNewsFeed();

                dialog.dismiss();
            }
        });

    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (currentTab == null) {
			setupLayout();
		}

		int origin = 0;
		String url = null;
		if (intent != null)
			url = intent.getDataString();
		if (intent != null && intent.getExtras() != null)
			origin = intent.getExtras().getInt(
					this.getPackageName() + ".Origin");
		if (origin == 1) {

			currentTab.loadUrl(url);
		} else if (url != null) {

			if (url.startsWith("file://")) {
				Utils.showToast(
						BrowserActivity.this,
						getResources().getString(
								R.string.message_blocked_local));
				url = null;
			}
			addTab(url, true);

			openedFromIntent = true;
		}
	}

	/**
	 * Checks the row before showing it, so tabListView's checked position, which closeTab uses,
	 * matches the current tab.
	 */
	private void switchTab(int position) {
		tabListView.setItemChecked(position, true);
		showTab(tabs.get(position));

	}

	/**
	 * Makes newTab current. The old tab is paused, the URL bar and progress are synced, and the
	 * home frame shows only for about:blank. The previous WebView is removed from contentFrame
	 * before the new one is added, so the frame holds only the current tab's view.
	 */
	private synchronized void showTab(BrowserTab newTab) {
		if (newTab == null)
			return;
		if (currentTab != null) {
			currentTab.pause();

		}
		currentTab = newTab;
		if (currentTab.getWebView() != null) {
			updateUrlBar(currentTab.getUrl());
			updateProgress(currentTab.getProgress());
			String url = currentTab.getUrl();
			if (url != null && url.equals("about:blank"))
				homeFrame.setVisibility(LinearLayout.VISIBLE);
			else
				homeFrame.setVisibility(LinearLayout.GONE);
		} else {
			updateUrlBar("");
			updateProgress(0);
		}

		contentFrame.removeAllViews();

		currentTab.show();

		contentFrame.addView(newTab.getWebView());

	}

	/**
	 * Clearing runs off the UI thread. clearBrowserData posts message 1 so the toast appears on
	 * the main thread.
	 */
	void clearHistory() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				clearBrowserData();
			}
		}).start();
	}

	/**
	 * Closes the history helper before deleting the "historyManager" database, then clears form
	 * data and HTTP auth data. On releases before Jelly Bean MR2 it also clears saved passwords
	 * and icons. Sessions and the cache directory are removed next.
	 */
	public void clearBrowserData() {
		historyDatabase.close();
		this.deleteDatabase("historyManager");
		WebViewDatabase wvd = WebViewDatabase.getInstance(this);
		wvd.clearFormData();
		wvd.clearHttpAuthUsernamePassword();
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			wvd.clearUsernamePassword();
			WebIconDatabase.getInstance().removeAllIcons();
		}
		SessionManager.clearSessions(true);
		clearCacheDir(this);
		messageHandler.sendEmptyMessage(1);
	}

	/**
	 * Deletes the app cache directory and everything in it. Any exception is swallowed, so a
	 * failure only leaves files behind.
	 */
	void clearCacheDir(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteFile(dir);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Deletes depth-first: the children go before the directory, and the first child that fails to
	 * delete stops the walk with false. A plain file goes straight to delete().
	 */
	boolean deleteFile(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String aChildren : children) {
				boolean success = deleteFile(new File(dir, aChildren));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Runs off the UI thread. removeAllCookies posts message 2 so the confirmation toast shows on
	 * the main thread.
	 */
	void clearCookies() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				removeAllCookies();
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	public void removeAllCookies() {
		CookieManager c = CookieManager.getInstance();
		CookieSyncManager.createInstance(this);
		c.removeAllCookie();
		messageHandler.sendEmptyMessage(2);
	}

	/**
	 * A WebView's cache belongs to the whole app, so clearing it through a temporary view clears
	 * it for every tab. The view is then destroyed.
	 */
	public void clearCache() {
		@SuppressWarnings("deprecation")
		WebView web = new WebView(this);
		web.clearCache(true);
		web.destroy();
		Utils.showToast(appContext, getResources().getString(
				R.string.message_cache_cleared));
	}

	/**
	 * Binds each BrowserTab to a row with its title, favicon and a delete button. The list passed
	 * in is the shared tabs list, so notifyDataSetChanged after any add or remove keeps rows in
	 * step.
	 */
	public class TabAdapter extends ArrayAdapter<BrowserTab> {
		List<BrowserTab> tabList = null;
		int layoutResID;
		Context context;

		public TabAdapter(Context context, int layoutResourceID,
				List<BrowserTab> list) {
			super(context, layoutResourceID, list);
			layoutResID = layoutResourceID;
			this.context = context;
			tabList = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewHolder holder;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResID, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) row.findViewById(R.id.text1);
				holder.faviconView = (ImageView) row.findViewById(R.id.favicon1);
				holder.deleteView = (ImageView) row.findViewById(R.id.delete1);
				// This tag is set only when a row is first inflated, so in a recycled row it can
				// hold an older position. The click listener below uses the position captured in
				// getView.
				holder.deleteView.setTag(position);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// The listener is set again on every bind, because recycled rows would otherwise close
			// the tab at the position they were first inflated for.
			holder.deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeTab(position);
				}
			});

			BrowserTab tab = tabList.get(position);
			holder.titleView.setText(tab.getTitle());
			Bitmap favicon = tab.getFavicon();
			holder.faviconView.setImageBitmap(favicon);

			return row;
		}

		class ViewHolder {
			TextView titleView;
			ImageView faviconView;
			ImageView deleteView;
		}
	}

	/**
	 * Orders bookmarks by title, lowercased in the default locale, so "apple" and "Apple" sort
	 * together.
	 */
	public class BookmarkComparator implements Comparator<Bookmark> {

		@Override
		public int compare(Bookmark bm1, Bookmark bm2) {
			return compareBookmarks(bm1, bm2);
		}

		public int compareBookmarks(Bookmark bm1, Bookmark bm2) {
			String title1 = bm1.getTitle().toLowerCase(Locale.getDefault());
			String title2 = bm2.getTitle().toLowerCase(Locale.getDefault());
			return title1.compareTo(title2);
		}
	}

	/**
	 * Shows toasts for the background clearing jobs: 1 after history is cleared, 2 after cookies
	 * are cleared. Other codes are ignored.
	 */
	static class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.showToast(appContext, appContext.getResources().getString(
						R.string.message_clear_history));
				break;
			case 2:
				Utils.showToast(appContext, appContext.getResources().getString(
						R.string.message_cookies_cleared));
				break;
			}
			super.handleMessage(msg);
		}
	}
}
