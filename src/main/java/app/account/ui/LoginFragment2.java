/*
 * Shows either a login form or, for a signed-in user, a list page with the user's name, a logout
 * button and items loaded through ListPageFragment. onCreateView wires up the views and prefills
 * remembered credentials via loadSavedLogin. If the shared UserSession already has a password, it
 * switches straight to the logged-in layout and calls loadData. Login itself is driven by
 * LoginButtonListener2, which reads and writes this fragment's public fields such as account,
 * password, loginResult, loginTask and tmpFilePath. Downloads through this fragment's
 * downloadBytes add account and password parameters, and pending tasks are cancelled on stop and
 * on destroy.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.listpage.ListPageFragment;
import app.core.account.session.UserSession;
import common.text.StringHelper;
import app.util.ConstantClass;
import app.util.CryptoUtil;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 登入清單項目
 */
public class LoginFragment2 extends ListPageFragment {

	/** "登入後顯示的版面" */
	public LinearLayout loggedInLayout;
	/** "登入表單" */
	public LinearLayout loginFormLayout;
	public Button logoutButton;
	public UserSession userSession;
	/** key = "logined" 的內容為 "true" 即登入成功 */
	public Map<String, String> loginResult;
	/**
	 * Holds the current login task; each click on the login button creates a new one, and
	 * cancelTasks stops it if it is still running.
	 */
	public LoadTask loginTask;
	/**
	 * Holds the task started by a confirmed long-press delete; cancelTasks stops it as well.
	 */
	public LoginSyncTask deleteTask;
	/**
	 * Holds the raw text of the account field, set on each login click; downloadBytes uses it
	 * together with password while the session has no password.
	 */
	public String account;
	public String password;
	public TextView userNameView;

	public CheckBox keepLoginCheck;
	/** = "{@link LoginFragment2#getActivity}.getFilesDir.getAbsolutePath +
	 *      "/" + {@link #tmpFileName}" */
	public String tmpFilePath;
	/**
	 * Set to "tmp.data" by loadSavedLogin; LoginButtonListener2 writes the remembered credentials
	 * under this name.
	 */
	public String tmpFileName;

	public TextView forgetPwView;
	public TextView signUpView;
	public TextView introView;

	public static final int defaultMode;

	static {
		defaultMode = 0;
	}

	public View.OnClickListener logoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Logs the session out, clears the fields and shows the form again. loadSavedLogin
			// then refills the fields when remembered credentials exist, so the clearing only
			// sticks when none were kept.
			if (userSession != null) userSession.logout();
            ((EditText) rootView.findViewById(R.id.account)).setText("");
            ((EditText) rootView.findViewById(R.id.pw)).setText("");
			loginFormLayout.setVisibility(View.VISIBLE);
			loggedInLayout.setVisibility(View.GONE);
			loadSavedLogin();
		}
	};

	/**
	 * 啟動點擊的Tag網址的事件
	 */
    public View.OnClickListener linkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each link view carries its target URL as its tag, set in onCreateView from string
			// resources; a view without a non-empty tag does nothing.
			String url = (String) view.getTag();
			if ((url != null) && (url.length() > 0)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		}
	};

	/**
	 * Sends a request to the website address plus a relative URL in the background, discards the
	 * response, and then reloads the list with loadData on the UI thread.
	 */
	public class LoginSyncTask extends AsyncTask<Void, Void, Void> {
		public String url;

		public LoginSyncTask(String str) {
			url = str;
		}

		@Override
		protected Void doInBackground(Void[] arrayOfVoid) {
			try {
				// Calls the superclass download directly, skipping this fragment's override, so no
				// account or password parameters are added to this request.
				byte[] bytes = LoginFragment2.super.downloadBytes(LoginFragment2.this.getString(R.string.website) + url);
				new String(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void paramVoid) {
			// The reload runs only after the request has returned, so the list is fetched again
			// after the server has handled it.
			loadData();
			super.onPostExecute(paramVoid);
		}
	}

	public final void cancelTasks() {
		// Only tasks that exist and have not finished are cancelled, and a running task may be
		// interrupted.
		if ((loginTask != null) && (loginTask.getStatus() != AsyncTask.Status.FINISHED)) {
			loginTask.cancel(true);
		}
		if ((deleteTask != null) && (deleteTask.getStatus() != AsyncTask.Status.FINISHED)) {
			deleteTask.cancel(true);
		}
	}

    @Override
    public byte[] downloadBytes(String str) throws Exception {
        byte[] arrayOfByte = null;
        if ((this.userSession != null) && (this.userSession.getPassword() != null)) {
            // With a logged-in session, the URL continues from StringHelper.startParams with the
            // URL-encoded userSession.userId and then the value of getPasswordParam as the
            // password.
            str = StringHelper.startParams(str, "&account=").append(URLEncoder.encode(this.userSession.userId)).append("&password=").append(this.userSession.getPasswordParam()).toString();
            arrayOfByte = super.downloadBytes(str);
        } else {
            // Before login completes, the typed account and password are sent instead, each
            // URL-encoded; for example, an account "a b" is sent as "a+b".
            String url = StringHelper.startParams(str, "&account=").append(URLEncoder.encode(this.account)).append("&password=").append(URLEncoder.encode(this.password)).toString();
            return super.downloadBytes(url);
        }
        return arrayOfByte;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any views already in the container are removed before the new layout is inflated.
		container.removeAllViews();
		this.userSession = UserSession.getInstance();
		this.rootView = inflater.inflate(R.layout.nsc_user_info_function, container, false);
		// 登入後顯示的
		this.loggedInLayout = ((LinearLayout) this.rootView.findViewById(R.id.lp_hylib_layout));
        this.userNameView = ((TextView) this.rootView.findViewById(R.id.userName));
		this.logoutButton = ((Button) this.rootView.findViewById(R.id.logoutBtn));
		this.logoutButton.setOnClickListener(this.logoutListener);
		// 登入表單
		this.loginFormLayout = ((LinearLayout) this.rootView.findViewById(R.id.loginPageLayout));
        this.forgetPwView = ((TextView) this.rootView.findViewById(R.id.hylib_login_forget_pw));
        // Each link view's tag holds the URL that linkClickListener opens.
        this.forgetPwView.setTag(getString(R.string.website_forget_pw));
        this.forgetPwView.setOnClickListener(this.linkClickListener);
        this.signUpView = ((TextView) this.rootView.findViewById(R.id.hylib_login_sign_up));
        this.signUpView.setTag(getString(R.string.website_sign_up));
        this.signUpView.setOnClickListener(this.linkClickListener);
        this.introView = ((TextView) this.rootView.findViewById(R.id.hylib_login_intro));
        this.introView.setTag(getString(R.string.website_indro));
        this.introView.setOnClickListener(this.linkClickListener);
		this.keepLoginCheck = ((CheckBox) this.rootView.findViewById(R.id.keepCb));
		Button loginButton = (Button) this.rootView.findViewById(R.id.loginBtn);
		// The login button hands this fragment to LoginButtonListener2, which fills in account,
		// password and the result fields.
		loginButton.setOnClickListener(new LoginButtonListener2(this));
		// Called before the session check, so tmpFileName and tmpFilePath are set before any login
		// can complete.
		loadSavedLogin();
		String title = this.title;
		if ((title != null) && (title.length() > 0)) {
            MainTabActivity.setTitleText(this.title);
		}
        // A session with a stored password counts as already logged in, so the form is hidden and
        // the list is loaded at once.
        if ((this.userSession != null) && (this.userSession.getPassword() != null)) {
            this.loginFormLayout.setVisibility(View.GONE);
            this.loggedInLayout.setVisibility(View.VISIBLE);
            this.userNameView.setText(this.userSession.userName);
            loadData();
        }
		return this.rootView;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The title comes from the "text" argument, the same key bindListView sets on the bundles
        // it opens; onCreateView shows it only when it is non-empty.
        title = args.getString("text");
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// Pending tasks are cancelled on destroy as well as on stop.
		cancelTasks();
	}

	/**
	 * 若勾選了{@link LoginFragment2#keepLoginCheck}，
	 * {@link LoginFragment2#loginFormLayout} 的帳號密碼會顯示上次儲存的資訊。
	 */
	public final void loadSavedLogin() {
		this.tmpFileName = "tmp.data";
		// The path points into the app's private files directory, which is where openFileOutput in
		// LoginButtonListener2 writes.
		this.tmpFilePath = getActivity().getFilesDir().getAbsolutePath() + "/" + this.tmpFileName;
		File file = new File(this.tmpFilePath);
		if (file.exists()) {
			byte[] bytesFromFile = CryptoUtil.readFile(file);
			try {
				String decrypt = new String(CryptoUtil.decrypt(bytesFromFile));
				// A limit of 2 splits at the first comma only, so "user,pa,ss" gives account
				// "user" and password "pa,ss". Text with no comma makes split[1] throw; the catch
				// absorbs this after the account field is already set, and the box stays
				// unchecked.
				String[] split = decrypt.split(",", 2);
                ((EditText) this.rootView.findViewById(R.id.account)).setText(split[0]);
                ((EditText) this.rootView.findViewById(R.id.pw)).setText(split[1]);
				this.keepLoginCheck.setChecked(true);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelTasks();
	}

	@Override
	public void bindListView() {
		super.bindListView();
		ListView localListView = (ListView) this.rootView.findViewById(R.id.listView);
		localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// Clicks are ignored while the parser holds no items.
				if (LoginFragment2.this.xmlParser.getItems().isEmpty()) {
					return;
				}
				Bundle bundle = new Bundle();
				Map<String, String> stringStringMap = (Map) LoginFragment2.this.xmlParser.getItems().get(position);
                for (String key : stringStringMap.keySet()) {
                    String str = stringStringMap.get(key);
                    // For the "targetId" entry, the session tokenId is appended as a tokenId
                    // parameter, so the opened target receives the session token.
                    if ("targetId".equals(key))
                        str = StringHelper.startParams(str, "&tokenId=").append(LoginFragment2.this.userSession.tokenId).toString();
                    bundle.putString(key, str);
                }
				Object attributes = LoginFragment2.this.xmlParser.getItemAttributes().get(position);
				// A non-empty title attribute becomes the "text" argument, the key that onCreate
				// reads as the title.
				String title = (String) ((Map) attributes).get("title");
				if ((title != null) && (title.length() > 0)) {
					bundle.putString("text", title);
				}
				ConstantClass.openTarget(LoginFragment2.this.getActivity(), bundle);
			}
		});
        localListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Long-pressing asks for confirmation, and only the "是" button starts the delete.
                new AlertDialog.Builder(getActivity()).setMessage("是否刪除訊息?").setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Map<String, Object> attributes = (Map<String, Object>) xmlParser.getItemAttributes().get(position);
                        HashMap<String, Object> itemAction = (HashMap<String, Object>) attributes.get("itemAction");
                        // The delete URL comes from the item's "itemAction" attribute map;
                        // LoginSyncTask appends it to the website address.
                        String url = (String) itemAction.get("url");
                        deleteTask = new LoginSyncTask(url);
                        deleteTask.execute(new Void[0]);
                    }
                }).show();
                // Returning true consumes the long press, so a normal item click is not fired as
                // well.
                return true;
            }
        });
	}
}
