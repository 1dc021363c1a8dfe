/*
 * Starts a login with the credentials typed into a LoginFragment2 and, once the load finishes,
 * acts on the parsed reply. onClick copies the account and password into the fragment, creates a
 * fresh LoadTask and registers LoginSynchronizeTask as its listener before running it. The
 * callback parses the fragment's xmlParser into loginResult. On success it stores or deletes the
 * remembered-credentials file depending on the keep-login checkbox, fills the shared UserSession
 * and switches to the logged-in layout; otherwise it shows a failure dialog. The fragment's
 * tmpFilePath and tmpFileName must already be set, which loadSavedLogin does.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import app.listpage.ListPageFragment;
import app.net.CipherUtil;
import e.a.d.sync.ResultCallback;
import app.util.ConstantClass;
import app.util.CryptoUtil;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * 登入按鈕事件
 */
public class LoginButtonListener2 implements View.OnClickListener {

    public final LoginFragment2 loginFragment;

    public LoginButtonListener2(LoginFragment2 loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View view) {
        LoginFragment2 fragment = loginFragment;
        fragment.account = ((EditText) fragment.rootView.findViewById(R.id.account)).getText().toString();
        fragment.password = ((EditText) fragment.rootView.findViewById(R.id.pw)).getText().toString();
        // The previous result is dropped before the new task starts, and the callback overwrites
        // it with the fresh parse.
        fragment.loginResult = null;
        fragment.loginTask = loginFragment.new LoadTask();
        ListPageFragment.LoadTask task = loginFragment.loginTask;
        LoginSynchronizeTask syncTask = new LoginSynchronizeTask();
        // The callback is registered before execute(), so the task already holds it when it
        // starts.
        task.listeners.add(syncTask);
        if (loginFragment.loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            loginFragment.loginTask.execute();
        }
    }

    /**
     * 登入完成後處理結果
     */
    private class LoginSynchronizeTask implements ResultCallback {
        @Override
        public void onResult() {
            LoginFragment2 fragment = loginFragment;
            fragment.loginResult = fragment.xmlParser.parse();
            Map<String, String> map = loginFragment.loginResult;
            // Login counts as successful only when the parsed map exists and its "logined" value
            // is "true".
            if ((map != null) && map.get("logined").equals("true")) {
                if (loginFragment.keepLoginCheck.isChecked()) {
                    try {
                        // The text "account,password" is encrypted with CryptoUtil and then
                        // encoded by CipherUtil, and that text is what gets written;
                        // loadSavedLogin later splits the recovered text at the first comma.
                        byte[] bytes = CipherUtil.encode(CryptoUtil.encrypt((loginFragment.account + "," + loginFragment.password).getBytes()));
                        String encoded = new String(bytes);
                        File file = new File(loginFragment.tmpFilePath);
                        // Any earlier file is removed before the app-private file of the same name
                        // is written.
                        if (file.exists()) {
                            file.delete();
                            ConstantClass.logDebug("de", "tmpFile delete in LoginSynchronizeTask");
                        }
                        FileOutputStream stream = loginFragment.getActivity().openFileOutput(loginFragment.tmpFileName, Context.MODE_PRIVATE);
                        stream.write(encoded.getBytes());
                        stream.close();
                        ConstantClass.logDebug("de", "tmpFile replace in LoginSynchronizeTask");
                    } catch (Exception e2) {
                        ConstantClass.logDebug("de", e2.toString());
                    }
                } else {
                    // When the keep-login box is unchecked, any previously remembered credentials
                    // are deleted.
                    File file = new File(loginFragment.tmpFilePath);
                    if (file.exists()) {
                        file.delete();
                        ConstantClass.logDebug("de", "tmpFile delete in LoginSynchronizeTask");
                    }
                }
                loginFragment.loginFormLayout.setVisibility(View.GONE);
                loginFragment.loggedInLayout.setVisibility(View.VISIBLE);
                // The session keeps the typed account and password plus the name and tokenId
                // returned by the server; LoginFragment2 uses these to build URLs for later
                // requests.
                loginFragment.userSession.userId = loginFragment.account;
                loginFragment.userSession.password = loginFragment.password;
                loginFragment.userSession.userName = loginFragment.loginResult.get("name");
                loginFragment.userSession.tokenId = loginFragment.loginResult.get("tokenId");
                loginFragment.userNameView.setText(loginFragment.userSession.userName);
            } else {
                new AlertDialog.Builder(loginFragment.getActivity()).setMessage("登入失敗").setPositiveButton(R.string.common_confirm, null).show();
            }
        }
    }
}
