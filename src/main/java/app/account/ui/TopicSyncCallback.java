/*
 * Runs after a LoginFragment login task completes and, when that task reports a successful login,
 * finishes the sign-in. It notifies the host's callback, may register for push messages on a
 * background thread, and under FCM moves the topic subscription from the previously saved account
 * to the current channel while also subscribing to a topic for all registered users. It then hides
 * the keyboard. Unless the channel is marked selected in the history accounts, it shows a use
 * statement in a non-cancelable dialog whose agree and refuse buttons go to separate listeners;
 * otherwise it shows the greeting and pops one back-stack entry.
 */
package app.account.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.model.AccountItem;
import app.push.PushRegistrar;
import e.a.d.sync.ResultCallback;
import app.util.ConstantClass;
import app.util.CryptoUtil;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import jaltetix.mobilegip.hylib_mhu.R;

/**
 * 訂閱頻道
 */
public class TopicSyncCallback implements ResultCallback {
    public final LoginFragment host;
    public final String channel;

    public TopicSyncCallback(LoginFragment host, String channel) {
        this.host = host;
        this.channel = channel;
    }

    @Override
    public void onResult() {
        LoginFragment host = this.host;
        // When the login did not succeed, nothing at all happens.
        if (host.loginTask.loggedIn) {
            if (host.callback != null)
                host.callback.onLoginSuccess();
            // 訂閱頻道
            if (!TextUtils.isEmpty(ConstantClass.openGcm) && "true".equals(ConstantClass.openGcm)) {
                new Thread() {
                    @Override
                    public void run() {
                        PushRegistrar.register(host.getActivity(), channel);
                    }
                }.start();
            }
            if (ConstantClass.openFcm) {
                String tmpStr;
                // 取消訂閱
                if (!TextUtils.isEmpty(host.savedAccount) && !host.savedAccount.equals(channel)) {
                    // A topic name is the specified_channel prefix plus the account, lowercased.
                    // With enableFCMUserIdEncrypt set, the account is first lowercased and passed
                    // through CryptoUtil.encodeId, and then the whole name is lowercased again.
                    tmpStr = (host.getActivity().getString(R.string.specified_channel) + host.savedAccount).toLowerCase();
                    boolean enableFCMUserIdEncrypt = host.getActivity().getResources().getBoolean(R.bool.enableFCMUserIdEncrypt);
                    if (enableFCMUserIdEncrypt) {
                        String tmp = CryptoUtil.encodeId(host.savedAccount.toLowerCase().getBytes());
                        tmpStr = (host.getActivity().getString(R.string.specified_channel) + tmp).toLowerCase();
                    }
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(tmpStr);
                }

                String allChannel = host.getActivity().getString(R.string.all_registered_channel);
                FirebaseMessaging.getInstance().subscribeToTopic(allChannel);

                // The current channel's topic is built the same way as the unsubscribed one, so
                // both sides of the switch use matching names.
                tmpStr = (host.getActivity().getString(R.string.specified_channel) + channel).toLowerCase();
                boolean enableFCMUserIdEncrypt = host.getActivity().getResources().getBoolean(R.bool.enableFCMUserIdEncrypt);
                if (enableFCMUserIdEncrypt) {
                    String tmp = CryptoUtil.encodeId(channel.toLowerCase().getBytes());
                    tmpStr = (host.getActivity().getString(R.string.specified_channel) + tmp).toLowerCase();
                }

                FirebaseMessaging.getInstance().subscribeToTopic(tmpStr);
                FirebaseInstanceId.getInstance().i();
            }

            LoginFragment.hideKeyboard(host);
            int size = host.historyAccounts.size();
            boolean accountSelected = false;
            // Without history accounts or a channel, the account counts as not selected.
            if (!(host.historyAccounts == null || size == 0 || TextUtils.isEmpty(channel))) {
                boolean selected = false;
                for (int i = 0; i < size; i++) {
                    AccountItem accountItem = host.historyAccounts.get(i);
                    // The loop has no early exit, so if the channel appears more than once, the
                    // last matching entry decides.
                    if (accountItem.account.equals(channel)) {
                        selected = accountItem.selected;
                    }
                }
                accountSelected = selected;
            }
            if (!accountSelected) {
                if (host.getActivity().getResources().getBoolean(R.bool.showUseStatement)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
                    // The dialog cannot be dismissed with back or an outside touch, so agree and
                    // refuse are the only ways out.
                    builder.setCancelable(false);
                    final ProgressDialog dialog = new ProgressDialog(host.getActivity());
                    dialog.setMessage("Loading...");
                    WebView webView = new WebView(host.getActivity());
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    // The statement page is a bundled HTML asset under the configured assets
                    // folder, and the progress dialog is passed to LoadingWebViewClient together
                    // with the host.
                    webView.loadUrl("file:///android_asset/" + ConstantClass.assetsFolder + "/html/cp_personal.html");
                    webView.setWebViewClient(new LoadingWebViewClient(host, dialog));
                    builder.setView(webView);
                    builder.setPositiveButton(R.string.common_agree, new UseStatementAgreeListener(host, channel)).setNeutralButton(R.string.common_refuse, new LogoutConfirmListener(host));

                    builder.show();
                    dialog.show();
                } else {
                    // When the statement is turned off by the showUseStatement resource, the
                    // greeting is shown directly, and one back-stack entry is popped if any exist.
                    host.showGreeting();
                    if (host.getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                        host.getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            } else {
                // An account already marked selected skips the statement and goes the same way.
                host.showGreeting();
                if (host.getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    host.getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

}
