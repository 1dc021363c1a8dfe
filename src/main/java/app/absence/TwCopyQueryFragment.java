/*
 * Sets up the certificate-number query page. onCreate reads the needLogin and text arguments,
 * fetches the user session and loads five sample strings from resources. onCreateView inflates the
 * layout, sets the main tab title and decides whether the buttons get listeners. Each listener is
 * given this fragment, so it can reach its public fields, such as the sample texts.
 */
package app.absence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

/**
 * Query page for certificate numbers. The submit, clear and five sample buttons get listeners
 * when login is not required or the user is logged in.
 */
public class TwCopyQueryFragment extends Fragment {
    public Context context;
    public String title;
    public String queryText;
    public String sample1_text;
    public String sample2_text;
    public String sample3_text;
    public String sample4_text;
    public String sample5_text;
    private String studentClassApi = ConstantClass.studentClassApi;
    private String teacherClassApi = ConstantClass.teacherClassApi;

    public Bundle bundle;
    public String needLogin;
    public UserSession userSession;
    public String text;
    public String sampleUrl;

    public View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantClass.logDebug("AllCodeTWCopyQuery台灣公認證書", "onCreate");

        //讀取Arguments
        bundle = getArguments();

        final String assetsFolder = ConstantClass.assetsFolder;
        needLogin = bundle.getString("needLogin");
        text = bundle.getString("text");

        // Only the session object is fetched here. Its user id and session id are checked later,
        // when the view is created.
        userSession = UserSession.getInstance();

        // The fragment must be attached in onCreate, since the sample strings are read through the
        // activity.
        context = getActivity();
        sample1_text = context.getString(R.string.all_code_china_copy_query_sample_3_1);
        sample2_text = context.getString(R.string.all_code_china_copy_query_sample_3_2);
        sample3_text = context.getString(R.string.all_code_china_copy_query_sample_3_3);
        sample4_text = context.getString(R.string.all_code_china_copy_query_sample_3_4);
        sample5_text = context.getString(R.string.all_code_china_copy_query_sample_3_5);
        title = "依公證書字號查詢";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // container must not be null. Any views already in it are removed before the page's layout
        // is inflated unattached.
        container.removeAllViews();
        ConstantClass.logDebug("AllCodeTWCopyQuery", "onCreateView");
        //放入畫面
        view = inflater.inflate(R.layout.sef_searchpage_all_cod_tw_copy_query, container, false);
        MainTabActivity.setTitleText(text);

        // Only the exact string "true" requires login. A null or any other value, or a logged-in
        // session, takes the branch that sets the listeners.
        if (needLogin != null && needLogin.equals("true")
                && !(userSession != null && userSession.userId != null && userSession.getSessionId() != null)) {
            // Login is required and missing: no button gets a listener.
            ConstantClass.logDebug("mydebug", "needs to log in");
        } else {
            ConstantClass.logDebug("mydebug", "user login OK or does't need to log in");

            Button submit,clear, sample1, sample2, sample3, sample4, sample5;

            // Each of the seven ids must exist in this layout, or findViewById returns null and
            // the setOnClickListener call below throws.
            submit = (Button) view.findViewById(R.id.submit);
            clear = (Button) view.findViewById(R.id.clear);
            sample1 = (Button) view.findViewById(R.id.sample1);
            sample2 = (Button) view.findViewById(R.id.sample2);
            sample3 = (Button) view.findViewById(R.id.sample3);
            sample4 = (Button) view.findViewById(R.id.sample4);
            sample5 = (Button) view.findViewById(R.id.sample5);

            submit.setOnClickListener(new TwCopySubmitListener(this));
            clear.setOnClickListener(new ClearButtonListener(this));
            sample1.setOnClickListener(new SampleButton1Listener(this));
            sample2.setOnClickListener(new SampleButton2Listener(this));
            sample3.setOnClickListener(new SampleButton3Listener(this));
            sample4.setOnClickListener(new SampleButton4Listener(this));
            sample5.setOnClickListener(new SampleButton5Listener(this));
        }

        return view;
    }

}
