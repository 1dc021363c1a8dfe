/*
 * Drives the library login screen. onCreateView fills hints and texts from service parameters,
 * restores an encrypted saved account and password from tmp.data, encrypts stored nicknames once,
 * and loads saved and history accounts from shared preferences. The account field shows a masked
 * form of the account while selectedAccount keeps the real value, and each place that sets the
 * account from a pick (the list adapter and onResume) follows that same split. Buttons and
 * sections hand off to listener classes that receive this fragment. A running LoginTask is
 * cancelled when the fragment stops or is destroyed.
 */
package app.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

import app.util.ConstantClass;
import app.util.CryptoUtil;
import app.net.CipherUtil;
import app.core.account.session.UserSession;
import e.a.d.sync.LoginTask;
import app.model.AccountItem;
import common.text.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {	

	/**
     * The fragment argument representing the text
     * that should be set as the content text.
     */
	public static final String ARG_TEXT = "text";
	
	/**
	 * The view for this fragment.
	 */
	public View rootView;

	public LinearLayout loginSection,pickAccountSection, accountEventSection, applySection;

	public TextView descriptionText;

	public Switch saveAccountSwitch;

	public RecyclerView accountList;

	public Button selectAccountButton, addAccountButton,cancelButton, loginButton, forgetPwdButton;

	public LoginTask loginTask;
	public boolean backHome;
	
	public EditText accountInput, passwordInput;

	public static boolean loginEnabled;

	public Bundle args;

	public boolean isPick = false;

	public LoginCallback callback;

	public String messageText;

	//上一頁名稱(供記錄用)
	public String previousPage;

	public List<AccountItem> accounts, historyAccounts;

	public AccountListAdapter accountAdapter;

	public String savedAccount, savedPassword, selectedAccount;

	public String pendingAccount;

	public boolean multiAccountEnabled,applySectionEnabled;
	
	public LoginFragment() {
	}
		
	/**
	 * Hides the keyboard through the decor view's window token, so it works whichever view holds
	 * focus; the fragment must be attached to an activity.
	 */
	public static void hideKeyboard(LoginFragment frag)
	{
		InputMethodManager imm = (InputMethodManager) frag.getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow (frag.getActivity().getWindow().getDecorView().getWindowToken(), 0);
	}
	
	/**
	 * 清空返回堆疊
	 */
	public static void popAllBackStack(LoginFragment frag){

		//清除back stack裡面所有項目
		for (int i=0;i<frag.getActivity().getSupportFragmentManager().getBackStackEntryCount();i++){
			// popBackStack is asynchronous, so the entry count does not fall during the loop; this
			// queues one pop for each entry present when the loop starts.
			frag.getActivity().getSupportFragmentManager().popBackStack();
		}
	}
	
	/**
	 * 依設定將帳號第4至9碼以*遮蔽
	 */
	public final String maskAccount(String account){
		// Option 0 leaves the account unchanged. Option 1 masks the 4th to 9th characters (indexes
		// 3 to 8), or up to the end for shorter accounts, so "A123456789" becomes "A12******9" and
		// "ABCDE" becomes "ABC**". Null, empty and shorter-than-4 accounts, and any other option
		// value, come back unchanged.
		if (getActivity().getResources().getInteger(R.integer.inputHiddenCodeOption) == 0){
			
		}else if (getActivity().getResources().getInteger(R.integer.inputHiddenCodeOption) == 1){
			if (!TextUtils.isEmpty(account) && account.length() >= 4) {
				int end = 9;
				if (account.length() <= 9) {
					end = account.length();
	            }
				StringBuilder sb = new StringBuilder(account);
				int i=4;
				for(;i<=end;i++) {
					sb.setCharAt(i - 1, '*');
	            }
				account = sb.toString();
	        }
		}
		return account;
	}

	/**
	 * 顯示使用者訊息
	 */
	public final void showGreeting(){
		// The dialog appears only when the session has a non-empty message, and the tab badge is
		// updated only for a positive count.
		if (UserSession.getInstance().message != null && UserSession.getInstance().message.length() > 0){
			new AlertDialog.Builder(getActivity())
					.setMessage(StringHelper.newBuilder("Hello ~ ").append(UserSession.getInstance().userName)
							.append("\n").append(UserSession.getInstance().message).toString())
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						// No action is needed here because the dialog closes itself when the
						// button is clicked.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			if (UserSession.getInstance().badgeCount > 0){
				MainTabActivity.updateTabBadge(UserSession.getInstance().badgeCount, true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 載入Intent訊息
		if (getArguments() != null){
			args = getArguments();
			// backHome defaults to false when the arguments omit it.
			backHome = args.getBoolean("backHome", false);
			messageText = getArguments().getString(ARG_TEXT);

			previousPage = getArguments().getString("PREVIOUS_PAGE");
		}
		// These resource flags decide in onCreateView whether the multi-account and apply sections
		// are made visible.
		multiAccountEnabled = getActivity().getResources().getBoolean(R.bool.enableMultiAccountModule);
		applySectionEnabled = getActivity().getResources().getBoolean(R.bool.enableApplySection);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_target_type_hy_lib_login, container, false);

		
		ConstantClass.setMainTitle(getActivity(), "\u4f7f\u7528\u8005\u767b\u5165", null);
		MainTabActivity host = (MainTabActivity) getActivity();
        if (host != null && host.getSupportActionBar() != null) {
            // The navigation icon is cleared only when the host, its action bar, the shared
            // toolbar and the navigation toggle all exist.
            if (null != MainTabActivity.toolbar && null != host.navigationToggle) {
            	MainTabActivity.toolbar.setNavigationIcon(null);
            }
        }
        MainTabActivity.setTabViewVisible (true);
		
		loginSection = (LinearLayout) rootView.findViewById(R.id.linear_login_section);
		accountEventSection = (LinearLayout) rootView.findViewById(R.id.linear_account_event_section);
		pickAccountSection = (LinearLayout) rootView.findViewById(R.id.linear_pick_account_section);
		accountInput = (EditText) rootView.findViewById(R.id.edit_account);
		passwordInput = (EditText) rootView.findViewById(R.id.edit_pwd);
		descriptionText = (TextView) rootView.findViewById(R.id.text_login_description);
		saveAccountSwitch = (Switch) rootView.findViewById(R.id.switch_save_account);
		accountList = (RecyclerView) rootView.findViewById(R.id.rcl_accounts);
		forgetPwdButton = (Button) rootView.findViewById(R.id.text_forget_pwd);

		//加入app構築串接的字串
		accountInput.setHint(GipApplication.instance.getServiceParam("webpac.AppLogin.idHint"));
		passwordInput.setHint(GipApplication.instance.getServiceParam("webpac.AppLogin.pwdHint"));
		forgetPwdButton.setText(GipApplication.instance.getServiceParam("webpac.AppLogin.btnLink.Message"));
		//若使用自訂顏色則使用顏色檔提供的色碼，否則使用顏色檔提供的色碼
		descriptionText.setText(GipApplication.instance.getServiceParam("webpac.AppLogin.Message"));
		if (getResources().getBoolean(R.bool.enableLoginDescriptionCustomColor)){
			descriptionText.setTextColor(getResources().getColor(R.color.custom_login_description_color));
		}else{
			descriptionText.setTextColor(getResources().getColor(R.color.custom_navigation_bar_color));
		}

	    if(getActivity().getResources().getBoolean(R.bool.enableForgetPwd)){
	    	forgetPwdButton.setVisibility(View.VISIBLE);
	    }
	    forgetPwdButton.setOnClickListener(new ForgotPasswordClickListener(this));


	    //若有儲存資料，則解碼並顯示帳號密碼
		savedAccount=  "";
		savedPassword=  "";
		File f = getActivity().getFilesDir();
		if(!f.exists()){
			f.mkdirs();
		}
		// tmp.data holds encrypted text that is split on commas: the first piece is the account
		// and the second is the password.
		String path = f.getAbsolutePath()+"/tmp.data";
		File tmp = new File(path);
		if(tmp.exists()){
			
			byte[] in = CryptoUtil.readFile(tmp);
			
			String info;
			try {
				// Any failure here, such as a decrypt error or fewer than two pieces, is caught.
				// Values assigned before the failure stay, the switch stays unchecked, and neither
				// field is focused.
				info = new String(CryptoUtil.decrypt(in));
				String[] accountInfo = info.split(",");
				savedAccount = accountInfo[0];
				savedPassword = accountInfo[1];
				selectedAccount=savedAccount;
				// Only the masked form goes into the field; selectedAccount keeps the real account
				// for login.
				String showAccount=maskAccount(savedAccount);
				accountInput.setText(showAccount);
				passwordInput.setText(savedPassword);
				saveAccountSwitch.setChecked(true);
				//若有登入成功資料，將焦點放在Password上，否則放在Identify上
				focusInput(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			focusInput(0);
		}

		//根據不同的鍵盤模式
		if(getActivity().getResources().getInteger(R.integer.inputHiddenCodeOption)==2){
			//TYPE_TEXT_VARIATION_PASSWORD  129
			accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			accountInput.setOnFocusChangeListener(new FieldFocusListener(this));
		}

		selectAccountButton = (Button) rootView.findViewById(R.id.btn_select_account);
		selectAccountButton.setOnClickListener(new ExpandToggleClickListener(this));

        addAccountButton = (Button) rootView.findViewById(R.id.btn_add_account);
        addAccountButton.setOnClickListener(new LoginAddAccountClickListener(this));
		
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel_login);
		cancelButton.setOnClickListener(new BackButtonListener(this));

		loginButton = (Button) rootView.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new LoginButtonListener(this));

		applySection = (LinearLayout) rootView.findViewById(R.id.linear_apply_section);
		applySection.setOnClickListener(new FragmentSwapListener(this));

		if(multiAccountEnabled) {
			accountEventSection.setVisibility(View.VISIBLE);
		}
		if(applySectionEnabled){
			applySection.setVisibility(View.VISIBLE);
		}

		
		//暱稱Encode
		SharedPreferences spSetting = getActivity().getSharedPreferences("jaltetix.phone.hylib.nicknames", Context.MODE_PRIVATE);

		// Runs once: each plain nickname key and value in "nicknames" is encrypted, encoded with
		// CipherUtil and written back, and then the flag is cleared. Each value must be a string
		// or the cast throws. On a JSONException nothing is saved and the flag stays true, so the
		// step runs again next time.
		boolean isFirstTimeEncode = spSetting.getBoolean("isFirstTimeEncode", true);
		if(isFirstTimeEncode) {
			try{
				String nicknames = spSetting.getString("nicknames", new JSONObject().toString());
				JSONObject nickNameObject = new JSONObject(nicknames);

				// get account key
				Iterator<String> it = nickNameObject.keys();
				Map<String, String> encryptedNicknames = new HashMap<>();
				while (it.hasNext()) {
					String name = it.next();
					// get nickname
					String nickname = (String)nickNameObject.get(name);
					// encrypt & set
					encryptedNicknames.put(
							new String(CipherUtil.encode(CryptoUtil.encrypt(name.getBytes()))),
							new String(CipherUtil.encode(CryptoUtil.encrypt(nickname.getBytes()))));
				}

				String nicknamesJsonString = new JSONObject(encryptedNicknames).toString();
				// save
				SharedPreferences.Editor nicknameEditor = spSetting.edit();
				nicknameEditor.putString("nicknames", nicknamesJsonString);
				nicknameEditor.commit();
				
				// The flag is committed only after the encoded nicknames are committed, so a false
				// flag means the encoded data was written first.
				nicknameEditor.putBoolean("isFirstTimeEncode", false);
				nicknameEditor.commit();
				
			}catch(JSONException err){
			}
		}
		
		//--------------------------多帳號--------------------------
		accountList = (RecyclerView) rootView.findViewById(R.id.rcl_accounts);
		final LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		this.accountList.setLayoutManager(manager);
		this.accountAdapter = new AccountListAdapter();
		this.accountList.setAdapter(this.accountAdapter);
		// The adapter's click handler reaches this fragment through this listener, so it has to be
		// an AccountSelectListener.
		this.accountAdapter.listener = new AccountSelectListener(this);
		if(this.accounts == null) {
			this.accounts = new ArrayList<AccountItem>();
		}
		// Clearing first stops the list from filling up twice when the view is created again for
		// the same fragment.
		this.accounts.clear();
		SharedPreferences spNickNames = getActivity().getSharedPreferences("jaltetix.phone.hylib.nicknames", Context.MODE_PRIVATE);

		if(spNickNames != null) {
			try {
				// accountItems maps each key to a JSON object for one AccountItem. A JSONException
				// stops the reading, but items already added are kept.
				String accountItemsString = spNickNames
						.getString("accountItems", new JSONObject().toString());
				JSONObject jsonObject = new JSONObject(accountItemsString);
				Iterator<String> keys = jsonObject.keys();
				while(keys.hasNext()) {
					String accountKey = keys.next();
					JSONObject itemObject = (JSONObject) jsonObject.get(accountKey);
					AccountItem item = new AccountItem(itemObject);
					accounts.add(item);
				}
			} catch (JSONException err) {
			}
		}
		// Sorting relies on AccountItem's own natural ordering.
		Collections.sort(accounts);

		//--------------------------多帳號--------------------------
		if(this.historyAccounts == null) {
			this.historyAccounts = new ArrayList<AccountItem>();
		}
		this.historyAccounts.clear();
		// History accounts come from a separate preferences file that uses the same accountItems
		// layout.
		SharedPreferences spUseStatements = getActivity().getSharedPreferences("jaltetix.phone.hylib.use_statements", Context.MODE_PRIVATE);

		if(spUseStatements != null) {
			try {
				String accountItemsString = spUseStatements
						.getString("accountItems", new JSONObject().toString());
				JSONObject jsonObject = new JSONObject(accountItemsString);
				Iterator<String> keys = jsonObject.keys();
				while(keys.hasNext()) {
					String accountKey = keys.next();
					JSONObject itemObject = (JSONObject) jsonObject.get(accountKey);
					AccountItem item = new AccountItem(itemObject);
					historyAccounts.add(item);
				}
			} catch (JSONException err) {
			}
		}
		Collections.sort(historyAccounts);
		// Tells the adapter to redraw, because it reads accounts directly.
		this.accountAdapter.notifyDataSetChanged();
        return rootView;
	}
    
    /**
     * 輸入焦點
     * @param focusItemIndex
     */
    public final void focusInput (int focusItemIndex){
    	// Index 0 focuses the account field, 1 focuses the password field, and any other value
    	// does nothing. The keyboard is shown from a posted runnable so that it runs after the
    	// view is laid out. The activity check covers the fragment being detached by the time the
    	// runnable runs.
    	if (focusItemIndex == 0){
    		if (this.accountInput != null){
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				accountInput.requestFocus();
				accountInput.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(accountInput, 0);
						}
					}
				});
	        }
    	}else if (focusItemIndex == 1){
    		if (this.passwordInput != null){
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				passwordInput.requestFocus();
				passwordInput.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(passwordInput, 0);
						}
					}
				});
	        }
    	}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stop the login task if it's running cause result is no longer needed
		if (this.loginTask != null && this.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(true) may interrupt the task's thread, and AsyncTask then calls onCancelled
			// instead of onPostExecute.
			this.loginTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending account is applied once, shown masked unless the field has focus, and then
		// cleared so a later resume does not apply it again.
		if(!TextUtils.isEmpty(this.pendingAccount)) {
			this.selectedAccount = this.pendingAccount;
			String selected = this.selectedAccount;
			if(!this.accountInput.hasFocus()) {
				selected = maskAccount(this.pendingAccount);
			}
			this.accountInput.setText(selected);
		}
		this.pendingAccount = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		MainTabActivity.setTabViewVisible (true);

		// Cancelling here as well means a login started on this screen delivers no result after
		// the screen leaves view.
		if(this.loginTask != null && this.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.loginTask.cancel(true);
		}
	}

	public interface LoginCallback {
		/**
		 * The default is a no-op, so implementers override it only if they need it.
		 */
		default void onLoginSuccess() {
		}
	}


	public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> implements View.OnClickListener {
		public AccountClickListener listener = null;

		public AccountListAdapter() {
		}

		@Override
		public void onClick(View v) {
			if(this.listener != null) {
				// The tag is the adapter position set in onBindViewHolder.
				int index = (int) v.getTag();
				// This cast needs the listener to be an AccountSelectListener; any other type
				// throws ClassCastException.
				LoginFragment fragment = ((AccountSelectListener) this.listener).fragment;
				String account = fragment.accounts.get(index).account;
				fragment.selectedAccount = account;
				String shown = account;
				if(!fragment.accountInput.hasFocus()) {
					shown = fragment.maskAccount(account);
				}
				fragment.accountInput.setText(shown);
				// Picking an account switches from the account list back to the login form and
				// moves focus to the password field.
				fragment.pickAccountSection.setVisibility(View.GONE);
				fragment.loginSection.setVisibility(View.VISIBLE);
				fragment.isPick = false;
				fragment.focusInput(1);
			}
		}

		@Override
		public int getItemCount() {
			// Reads the fragment's accounts list, so notifyDataSetChanged must be called after
			// that list changes.
			return accounts != null ? accounts.size() : 0;
		}

		@Override
		public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.account_item_login_layout, parent, false);
			AccountViewHolder holder = new AccountViewHolder(view);
			view.setOnClickListener(this);
			return holder;
		}

		@Override
		public void onBindViewHolder(AccountViewHolder holder, int position) {
			// Both the row and its delete icon are tagged with the position, so the shared click
			// handler can find the item.
			holder.itemView.setTag(position);
			AccountItem item = accounts.get(position);
			holder.nicknameView.setText(item.nickname);

			String account = item.account;
			account = maskAccount(account);
			holder.accountView.setText(account);

			holder.deleteView.setTag(position);
			// Delete icons are always hidden in this list.
			holder.deleteView.setVisibility(View.GONE);
		}

		public class AccountViewHolder extends RecyclerView.ViewHolder{
			public TextView nicknameView;
			public TextView accountView;
			public ImageView deleteView;

			public AccountViewHolder(View itemView) {
				super(itemView);
				this.nicknameView = (TextView) itemView.findViewById(R.id.nicknameTV);
				this.accountView = (TextView) itemView.findViewById(R.id.accountTV);
				this.deleteView = (ImageView) itemView.findViewById(R.id.deleteIV);
			}
		}

	}

	public interface AccountListener {

	}

	public interface AccountClickListener {

	}
}
