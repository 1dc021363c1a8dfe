/*
 * Shows a query page whose buttons are wired only when the login rule allows it. onCreate reads
 * "needLogin" and "text" from the arguments, takes the shared UserSession and loads the sample
 * text. onCreateView then inflates the layout and sets the page title. It then calls
 * setContentView to attach the submit, clear and sample listeners, each of which receives this
 * fragment.
 */
package app.absence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import app.core.account.session.UserSession;
import app.util.ConstantClass;

/**
 * 依公證書字號查詢
 */
public class CopyQueryFragment extends Fragment{

	public Bundle arguments;
	public String needLogin;
    public String contentText;
    public String pageTitle;
    public View rootView;

    public UserSession session;
    public Context activity;
    public String sampleText;

    public CopyQueryFragment() {
        String studentClassApi = ConstantClass.studentClassApi;
        String teacherClassApi = ConstantClass.teacherClassApi;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstantClass.logDebug("AllCodeChinaCopyQuery依文書驗證號查詢", "onCreate");
        // The arguments must be set before onCreate, since they are read without a null check.
        arguments = this.getArguments();
        String assetsFolder = ConstantClass.assetsFolder;
        needLogin = arguments.getString("needLogin");
        contentText = arguments.getString("text");
        session = UserSession.getInstance();
        // The fragment must be attached to an activity at this point, because the sample string is
        // read through it.
        activity = this.getActivity();
        sampleText = activity.getString(R.string.all_code_china_copy_query_sample_2_1);
        pageTitle = "依公證書字號查詢";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container holds before the new layout goes into it; the container
        // must not be null.
        container.removeAllViews();
        ConstantClass.logDebug("AllCodeChinaCopyQuery公證書字號查詢", "onCreateView");
        rootView = inflater.inflate(R.layout.sef_searchpage_all_cod_china_copy_query, container, false);

        //set page title
        MainTabActivity.setTitleText(contentText);

        // Buttons get listeners when login is not required or the session is logged in. When
        // "needLogin" is "true" and no one is logged in, the layout is returned without listeners.
        if ((needLogin != null) && needLogin.equals("true")) {
            if(session != null && session.userId != null && session.getSessionId() != null){
                ConstantClass.logDebug("mydebug", "user login OK");
                setContentView();
            } else {
                ConstantClass.logDebug("mydebug", "needs to log in");
            }
        } else {
            ConstantClass.logDebug("mydebug", "does't need to log in");
            setContentView();
        }

        return rootView;
    }

    /**
     * Needs rootView from onCreateView, and the layout must contain the submit, clear and sample
     * buttons.
     */
    private void setContentView() {
        Button submit = (Button) rootView.findViewById(R.id.submit);
        Button clear = (Button) rootView.findViewById(R.id.clear);
        Button sample = (Button) rootView.findViewById(R.id.sample);
        submit.setOnClickListener(new SubmitClickListener(this));
        clear.setOnClickListener(new ClearButtonListener(this));
        sample.setOnClickListener(new SampleButtonListener(this));
    }
}
