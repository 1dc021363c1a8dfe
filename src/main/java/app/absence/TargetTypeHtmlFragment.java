/*
 * Shows a web page in a WebView whose address is an API base plus the logged-in reader's id.
 * onCreate reads "needLogin" and "text" and takes the shared UserSession. onCreateView inflates
 * the layout, sets the title and calls loadPage at once. When login is required and no session is
 * present, it shows the login dialog instead and calls loadPage from its onDone callback.
 */
package app.absence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import app.core.account.session.UserSession;
import app.util.ConstantClass;

public class TargetTypeHtmlFragment extends Fragment {

    //needLogin = "true"，則判斷是否需要登入
    public String needLogin;
    public String text;
    public UserSession session;

    public String url;
    public WebView webView;
    public View rootView;

    /**
     * loadPage uses this base for ids whose trimmed length is 8; the next field serves every other
     * length, including an empty id.
     */
    public String urlForEightChar = ConstantClass.studentClassApi;
    public String urlForOtherLength = ConstantClass.teacherClassApi;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantClass.logDebug("TargetTypeHyLibStudentClass", "onCreate");
        // The arguments must be present, since they are read without a null check.
        Bundle arguments = this.getArguments();
        String assetsFolder = ConstantClass.assetsFolder;
        needLogin = arguments.getString("needLogin");
        text = arguments.getString("text");
        session = UserSession.getInstance();
        this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container must not be null; its old views are removed first.
        container.removeAllViews();
        ConstantClass.logDebug("TargetTypeHyLibStudentClass", "onCreateView");
        rootView = inflater.inflate(R.layout.targettype_html, container, false);
        //set page title
        MainTabActivity.setTitleText(text);

        if ((needLogin != null) && needLogin.equals("true")) {
            if(session != null && session.userId != null && session.getSessionId() != null){
                ConstantClass.logDebug("mydebug", "user login OK");
                this.loadPage();
            } else {
                ConstantClass.logDebug("mydebug", "needs to log in");
                // loadPage runs only after the dialog reports done, so the page waits for login.
                ConstantClass.showLoginDialog(getActivity(), new ConstantClass.Callback() {
                    @Override
                    public void onDone() {
                        loadPage();
                    }
                }, false, null);
            }
        } else {
            ConstantClass.logDebug("mydebug", "does't need to log in");
            // Without required login the page loads even with no reader logged in (no id).
            loadPage();
        }


        return rootView;
    }
    /**
     * Needs rootView. No logged-in reader counts as an empty id. The length test uses the trimmed
     * id, but the untrimmed id is appended. Example: an 8-character id uses urlForEightChar, and a
     * 10-character id uses urlForOtherLength.
     */
    public final void loadPage() {
        String idNumber = session.userId != null ? session.userId : "";
        //依證號長度選擇網址
        if (idNumber.trim().length() == 8) {
            url = urlForEightChar + idNumber;
        } else {
            url = urlForOtherLength + idNumber;
        }
        //set webView
        webView = (WebView) rootView.findViewById(R.id.web);
        // The client is set before loadUrl so that it handles this load.
        webView.setWebViewClient(new HtmlWebViewClient(this));
        webSettings(webView.getSettings());
        ConstantClass.logDebug("targetUrl", url);
        webView.loadUrl(url);
        if (url == null) {
            ConstantClass.showToast(getActivity(), getResources().getText(R.string.system_error_web_path_null));
        }
    }
    // Enable JavaScript and zoom
    private void webSettings(WebSettings ws) {
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        // A wide viewport with overview mode lays the page out at its own width and then scales it
        // to fit the screen.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
    }
}
