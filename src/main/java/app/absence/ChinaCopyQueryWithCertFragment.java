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
 * Search page whose title comes from the "text" argument. Its submit, clear and sample buttons get
 * listeners when login is not required or the user is logged in.
 */
public class ChinaCopyQueryWithCertFragment  extends Fragment {
	public View view;
	public UserSession session;

	public String needLogin;
	public Context context;

	public Bundle arguments;

	public String targetUrl;

	public String text;

	public String 	sampleText;

	public ChinaCopyQueryWithCertFragment() {
		String studentClassApi = ConstantClass.studentClassApi;
		String teacherClassApi = ConstantClass.teacherClassApi;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ConstantClass.logDebug("AllCodeChinaCopyQueryWithCert依文書驗證號查詢",	"onCreate");
		
		// get other fragment's arguments
		arguments = getArguments();
		String traget = ConstantClass.argumentTraget;
		// The fragment must be created with an arguments bundle, or these reads throw. needLogin
		// matches only the exact string "true".
		needLogin = arguments.getString("needLogin");
		text = arguments.getString("text");

		session = UserSession.getInstance();

		context = getActivity();
		// The sample listener later reads this resource URL and sampleText from the fragment.
		targetUrl = context.getString(R.string.all_code_china_copy_query_sample_1);
		
		sampleText = "依文書驗證號查詢";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The container is emptied first so earlier pages in the tab container do not stay under
		// this one.
		container.removeAllViews();
		ConstantClass.logDebug("AllCodeChinaCopyQueryWithCert",	"onCreateView");
		view = inflater.inflate(R.layout.sef_searchpage_all_cod_china_copy_query_with_cert, container, false);
		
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
			
			submitButton.setOnClickListener(new WithCertSubmitListener(this));
			clearButton.setOnClickListener(new ClearClickListener(this));
			sampleButton.setOnClickListener(new SampleClickListener(this));
			
		}

		return view;
	}
}
