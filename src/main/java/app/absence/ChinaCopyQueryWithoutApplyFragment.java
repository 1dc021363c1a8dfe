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
 * Query page whose title comes from the "text" argument. It attaches the submit, clear and sample
 * listeners when login is not required or the user is logged in.
 */
public class ChinaCopyQueryWithoutApplyFragment  extends Fragment {
	public View view;
	public UserSession session;

	public String needLogin;
	public Context context;

	public Bundle arguments;

	public String targetUrl;

	public String text;

	public String sampleText;
	
	public ChinaCopyQueryWithoutApplyFragment() {
		String studentClassApi = ConstantClass.studentClassApi;
		String teacherClassApi = ConstantClass.teacherClassApi;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ConstantClass.logDebug("AllCodeChinaCopyQueryWithoutApply尚未向海基會申辦文書驗證 依公證書字號查詢",	"onCreate");
		
		// get other fragment's arguments
		arguments = getArguments();
		String traget = ConstantClass.argumentTraget;
		// This needs an arguments bundle from the caller, or the reads throw. Only the exact
		// string "true" for needLogin counts as requiring login.
		needLogin = arguments.getString("needLogin");
		text = arguments.getString("text");

		session = UserSession.getInstance();

		context = getActivity();
		// The sample listener passes this resource URL and sampleText on to the sample page.
		targetUrl = context.getString(R.string.all_code_china_copy_query_sample_2_1);
		
		sampleText = "依公證書字號查詢";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Removes views left by earlier pages before this layout is inflated.
		container.removeAllViews();
		ConstantClass.logDebug("AllCodeChinaCopyQueryWithoutApply",	"onCreateView");
		view = inflater.inflate(R.layout.sef_searchpage_all_cod_china_copy_query_without_apply, container, false);
		
		MainTabActivity.setTitleText(this.text);
		
		// When login is required and the user has not logged in, nothing beyond logging happens and
		// the buttons receive no listeners.
		if (needLogin != null && needLogin.equals("true")
				&& !(session != null && session.userId != null && session.getSessionId() != null)) {
			ConstantClass.logDebug("mydebug", "needs to log in");
		}
		else {
			// Login not required, or the user is logged in
			ConstantClass.logDebug("mydebug", "user login OK or does't need to log in");

			
			Button submitButton = (Button)  view.findViewById(R.id.submit);
			Button clearButton = (Button)  view.findViewById(R.id.clear);
			Button sampleButton = (Button)  view.findViewById(R.id.sample);
			
			submitButton.setOnClickListener(new WithoutApplySubmitListener(this));
			clearButton.setOnClickListener(new WithoutApplyClearListener(this));
			sampleButton.setOnClickListener(new WithoutApplySampleListener(this));
			
		}

		return view;
	}

}
