/*
 * Shows the QR code option page: a greeting, the library card text loaded by a LibraryCardTask, a
 * button that opens the QR code target and, with the multi-account module on, logout and
 * switch-account controls. onCreate reads needLogin and the title from the arguments. onCreateView
 * inflates the layout and binds it, except when needLogin is "true" and there is no session id;
 * then it opens LoginFragment, or, while LoginFragment.loginEnabled is set, only clears that flag.
 * openLoginPage tags the arguments so the login page's back button can return here.
 */
package app.account.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.ConstantClass;
import common.text.StringHelper;
import app.core.account.session.UserSession;
import e.a.d.sync.LibraryCardTask;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

public class QrCodeOptionFragment extends Fragment {

    public static final int DEFAULT_ID = 0;

    public TextView txv_user_name;
    public TextView txv_qrcode_option_prompt;
    public TextView txt_library_card_content;
    public LinearLayout logoutButtonLayout;
    public ImageView logoImage;

    public Button switchAccountButton;
    public Button generateQrCodeButton;

    public View view;
    public String title;
    public UserSession us;
    public String needLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments needLogin stays null and the page binds at once.
        if(getArguments()!=null) {
            Bundle bundle = getArguments();
            this.needLogin = bundle.getString("needLogin");
            // The "text" argument wins; "title" is read only when "text" is absent.
            if ((this.title = bundle.getString("text")) == null) {
                this.title = bundle.getString("title");//for 登入
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_target_type_hy_lib_qrcode_option, container, false);
        ConstantClass.setMainTitle(getActivity(), title, null);
        us = UserSession.getInstance();
        // Only the exact string "true" turns the login check on.
        if(this.needLogin!=null && this.needLogin.equals("true")) {
            if (us != null && us.getSessionId()!=null) {
                bindViews();
            } else if (LoginFragment.loginEnabled) {
                // Re-created while its login page is left for another tab: no new login page.
                LoginFragment.loginEnabled = false;
            } else {
                openLoginPage();
            }
        } else {
            bindViews();
        }

        return view;
    }

    public final void bindViews() {
        txv_user_name = (TextView) view.findViewById(R.id.text_user_name);
        // The greeting uses userName, or userId when userName is null or empty: userName "" and
        // userId "A123" give "A123 您好". A session instance must exist here, as it is read without
        // a null check.
        String accountSource = !TextUtils.isEmpty(UserSession.getInstance().userName) ? UserSession.getInstance().userName : UserSession.getInstance().userId;
        String userNick = StringHelper.concat(accountSource ," 您好");
        txv_user_name.setText(userNick);

        txv_qrcode_option_prompt = (TextView) view.findViewById(R.id.text_qrcode_option_prompt);
        txt_library_card_content = (TextView) view.findViewById(R.id.txt_library_card_content);

        logoImage = (ImageView)view.findViewById(R.id.logo);
        // The logo keeps its layout visibility unless this flag is true.
        if(getResources().getBoolean(R.bool.showMobileBorrowLogo)) {
            logoImage.setVisibility(View.VISIBLE);
        }

        generateQrCodeButton = (Button) view.findViewById(R.id.btn_gen_qrcode);
        generateQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments bundle is changed in place, so these keys stay in it and also
                // reach the login page that openLoginPage opens with the same bundle.
                Bundle b = getArguments();
                b.putInt("timeLimitInSecond", 600);

                b.putString("targetType", "hylib");
                b.putString("module", "MyQRCode");

                ConstantClass.openTarget(getActivity(), b);
            }
        });


        switchAccountButton = (Button) view.findViewById(R.id.btn_switch_account);
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginPage();
            }
        });


        logoutButtonLayout = (LinearLayout) view.findViewById(R.id.logout_button_layout);
        logoutButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout runs on the UI thread between showing and dismissing the dialog; then the
                // home tab is selected.
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "登出中", "請稍後...");

                if(us!=null) {
                    us.logout();
                }
                progressDialog.dismiss();
                MainTabActivity.selectHomeTab();
            }
        });


        //圖書館證字號
        String endpoint = getActivity().getResources().getString(R.string.library_card_txt_api);
        LibraryCardTask libraryCardTask = new LibraryCardTask(getActivity(), null, endpoint);
        LibraryCardListener libraryCardListener = new LibraryCardListener(this, libraryCardTask);
        // The listener is added before execute() so it is in place when the task reports back.
        libraryCardTask.callbacks.add(libraryCardListener);
        libraryCardTask.execute();


        boolean enableMultiAccountModule = getActivity().getResources().getBoolean(R.bool.enableMultiAccountModule);
        // Both branches set all three views, so the layout's defaults never decide them.
        if(enableMultiAccountModule) {
            logoutButtonLayout.setVisibility(View.VISIBLE);
            txv_qrcode_option_prompt.setText(getString(R.string.hylib_qrcode_option_prompt_for_accounts));
            switchAccountButton.setVisibility(View.VISIBLE);
        } else {
            logoutButtonLayout.setVisibility(View.GONE);
            txv_qrcode_option_prompt.setText(getString(R.string.hylib_qrcode_option_prompt));
            switchAccountButton.setVisibility(View.GONE);
        }
    }

    public final void openLoginPage(){
        final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The login page replaces this one and goes on the back stack; PREVIOUS_PAGE carries the
        // same value BackButtonListener compares previousPage with.
        final Bundle bundle = getArguments();//for 登入後 back 回來
        bundle.putString("PREVIOUS_PAGE", "TargetTypeHyLibQrcodeOption");//for 登入後 back 回來
        Fragment f = new LoginFragment();
        f.setArguments(bundle);
        fragmentTransaction.replace(R.id.realtabcontent, f);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
