/*
 * Language options screen. onCreate() reads the needLogin and text arguments. onCreateView()
 * inflates language_setup, puts text in the main tab title and, outside the login case, sets the
 * switch and the label from the zh preference. Switch changes go to LanguageSwitchListener, which
 * reads this fragment's context and statusText fields.
 */
package app.net;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.core.account.session.UserSession;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

/**
 * Shows the zh switch only when needLogin is not "true". In the login branch, languageSwitch and statusText
 * stay null.
 */
public class LanguageSetupFragment extends androidx.fragment.app.Fragment
{
	public View rootView;
	public String needLogin;
	public String text;
	public UserSession userSession;
	public Switch languageSwitch;
	public Context context;
	public TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.util.ConstantClass.logDebug("LanguageSetup", "onCreate");
		final Bundle fragmentArgs = getArguments();

		// getArguments() must return a Bundle; a missing key gives null, and a null needLogin
		// takes the switch branch below.
		needLogin = fragmentArgs.getString("needLogin");
		text = fragmentArgs.getString("text");
		userSession = UserSession.getInstance();
		this.context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Clears whatever the container already shows; the new view is inflated unattached and
		// returned for the fragment manager to add.
		container.removeAllViews();
		app.util.ConstantClass.logDebug("LanguageSetup", "onCreateView");

		rootView = inflater.inflate(R.layout.language_setup, container, false);

		MainTabActivity.setTitleText(text);

		if (needLogin != null && needLogin.equals("true")) {
			// The login branch only logs whether a session with both a user id and a session id
			// exists; it sets up no views.
			if (userSession != null && userSession.userId != null && userSession.getSessionId() != null) {
				app.util.ConstantClass.logDebug("mydebug", "user login OK");
			} else {
				app.util.ConstantClass.logDebug("mydebug", "needs to log in");
			}
		} else {
			app.util.ConstantClass.logDebug("mydebug", "does't need to log in");
			languageSwitch = rootView.findViewById(R.id.switch1);
			android.content.SharedPreferences sharedPreferences
					= context.getSharedPreferences("supports_languages",
					android.content.Context.MODE_PRIVATE);
			// Only the stored value "1" checks the switch; the default "" used before any save
			// shows 繁體.
			String enabled_zh = sharedPreferences.getString("zh", "");
			statusText = rootView.findViewById(R.id.textView2);

			if (enabled_zh.equals("1")) {
				languageSwitch.setChecked(true);
				statusText.setText("簡體");
			} else {
				languageSwitch.setChecked(false);
				statusText.setText("繁體");
			}

			languageSwitch.setOnCheckedChangeListener(new LanguageSwitchListener(this));
		}
		return rootView;
	}
}
