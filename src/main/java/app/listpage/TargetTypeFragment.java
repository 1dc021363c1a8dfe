/*
 * Shows the web page given by the "targetUrl" argument in a WebView, optionally only after the
 * user logs in. onCreate reads the arguments, and onCreateView inflates the layout. It then either
 * calls loadWebPage directly or defers it to the login dialog's callback. loadWebPage configures
 * the WebView, its clients and the toolbar buttons, and the action bar gets one "上一頁" item that
 * calls goBack on the WebView.
 */
package app.listpage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import app.menu.BaseFragment;
import app.core.account.session.UserSession;
import app.util.ConstantClass;

public class TargetTypeFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;
    public String url;
    public String text = null;
    public String themeBackground;
    public View rootView = null;
    public ProgressBar progressBar;
    public WebView webView;
    /**
     * Only the exact string "true" turns the login requirement on.
     */
    public String needLogin;

    /**
     * Needs rootView, so it may only run after onCreateView has inflated the layout; the login
     * callback calls it later against that same rootView.
     */
    public final void loadWebPage() {
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
        this.progressBar.setVisibility(View.VISIBLE);
        Bundle arguments = getArguments();
        String displayTool = arguments.getString("displayTool");
        // The prev/next/refresh toolbar stays visible only for displayTool "WebviewWithToolbar"; a
        // missing value hides it.
        boolean needToolBar = displayTool != null && displayTool.equals("WebviewWithToolbar");
        if (!needToolBar) {
            ((LinearLayout) this.rootView.findViewById(R.id.webToolbar)).setVisibility(View.GONE);
        }
        this.webView = (WebView) this.rootView.findViewById(R.id.web);
        WebSettings setting = this.webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        // A wide viewport with overview mode lays pages out at their own width and zooms out to
        // fit the screen.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);
        String targetUrl = this.url;
        ConstantClass.logDebug("targetUrl", targetUrl);
        this.webView.setWebViewClient(new PageLoadClient(this));
        this.webView.setDownloadListener(new DownloadHandler(this));
        this.webView.setWebChromeClient(new ChromeClient(this));
        this.webView.loadUrl(targetUrl);
        // A missing targetUrl is reported to the user with a toast.
        if (this.url == null) {
            ConstantClass.showToast(getActivity(), getResources().getText(R.string.system_error_web_path_null));
        }
        boolean hasThemeBackground = this.themeBackground != null ? this.themeBackground.length() > 0 : false;
        ImageView imgPrev = (ImageView) this.rootView.findViewById(R.id.imgWebviewPrevPage);
        ImageView imgNext = (ImageView) this.rootView.findViewById(R.id.imgWebviewNextPage);
        ImageView imgRefresh = (ImageView) this.rootView.findViewById(R.id.imgWebviewRefresh);
        // Alpha 150 of 255 draws the toolbar icons partly transparent.
        imgPrev.setAlpha(150);
        imgNext.setAlpha(150);
        imgRefresh.setAlpha(150);
        imgPrev.setOnClickListener(new PrevPageClickListener(this));
        imgNext.setOnClickListener(new NextPageClickListener(this));
        imgRefresh.setOnClickListener(new RefreshClickListener(this));
        // The background image is applied only when a name is set, the drawable loads and the
        // layout has an iv_background view.
        if (this.themeBackground != null) {
            Drawable d = ConstantClass.loadDrawable(getActivity(), this.themeBackground);
            if (d != null) {
                View bgView = this.rootView.findViewById(R.id.iv_background);
                if (bgView != null) {
                    ((ImageView) bgView).setImageDrawable(d);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantClass.logDebug("TargetTypeUrl", "onCreate");
        Bundle arg = getArguments();
        this.url = arg.getString("targetUrl");
        // Adds the current language as an xlan parameter, e.g. "icuitem?id=5" with language "en"
        // becomes "icuitem?id=5&xlan=en". Other URLs and a null language leave the URL unchanged.
        if (this.url != null && this.url.contains("icuitem") && ConstantClass.currentLanguage != null) {
            this.url += "&xlan=" + ConstantClass.currentLanguage;
        }
        this.text = arg.getString("text");
        this.needLogin = arg.getString("needLogin");
        this.themeBackground = arg.getString("themeBackground");
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first removes items added by other screens, so only this fragment's back item
        // shows.
        menu.clear();
        MenuItem addItem = menu.add(0, 1, 0, "上一頁");
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainTabActivity.setTitleText(this.text);
        ConstantClass.setMainTitle(getActivity(), this.text, null);
        // Removes any views still in the container before this page's layout is inflated into it.
        container.removeAllViews();
        this.rootView = inflater.inflate(R.layout.targettype_html, container, false);
        if (this.needLogin != null && this.needLogin.equals("true")) {
            UserSession session = UserSession.getInstance();
            // The user counts as logged in only when a session exists with both a user id and a
            // password.
            boolean isLogIn = (session == null || session.userId == null || session.getPassword() == null) ? false : true;
            if (isLogIn) {
                ConstantClass.logDebug("TargetTypeUrl", "user login OK");
                loadWebPage();
            } else {
                ConstantClass.logDebug("TargetTypeUrl", "needs to log in");
                // The page loads only when the login dialog calls onDone; until then the returned
                // view has no WebView set up.
                ConstantClass.showLoginDialog(getActivity(), new ConstantClass.Callback() {
                    @Override
                    public void onDone() {
                        TargetTypeFragment.this.loadWebPage();
                    }
                }, false, null);
            }
        } else {
            ConstantClass.logDebug("TargetTypeUrl", "does't need to log in");
            loadWebPage();
        }
        return this.rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean flag = false;
        switch (item.getItemId()) {
            case 1:
                // Item 1 steps back in the page history when there is one; the method returns
                // false for every item.
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                }
                return false;
            default:
                return flag;
        }
    }
}
