/*
 * Builds the reader info page. When a session id already exists, it shows the logged-in layout
 * filled by reloadData; otherwise it shows a login panel and an apply panel. onCreate keeps the
 * module and method arguments, then fixes the inherited action, method and module to the
 * ReaderInfoModel userInfoFunctions call. onCreateView wires the buttons to listener classes that
 * receive this fragment, then refills account and password from an encrypted tmp.data file in the
 * app's files directory. onStop and onDestroy cancel unfinished library card and login tasks.
 */
package app.account.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import app.util.ConstantClass;
import app.util.CryptoUtil;
import app.core.account.session.UserSession;
import e.a.d.sync.LibraryCardTask;
import e.a.d.sync.LoginTask;
import jaltetix.mobilegip.hylib_mhu.R;

public class UserInfoFragment extends BookListFragment {


    public View rootView;
    public ScrollView userInfoScroll;
    public RelativeLayout hylibLayout;

    public String logoImageUrl;
    public RelativeLayout loginPageLayout;
    public RelativeLayout applyPageLayout;

    public Button applyButton;

    public TextView applyInfoText;

    /**
     * 是否保持登入用 checkbox
     */
    public CheckBox keepCheckBox;

    /**
     * 已儲存的帳號密碼完整路徑
     */
    public String tmpFilePath;

    /**
     * 已儲存的帳號密碼檔名
     */
    public String tmpFileName;

    public LibraryCardTask libraryCardTask;
    public LoginTask loginTask;


    public String methodName;
    public String moduleName;
    public String sessionToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; a fragment created without them fails on the first
        // getString.
        Bundle bundle = getArguments();

        moduleName = bundle.getString("module");
        methodName = bundle.getString("method");

        // These fixed values override whatever the arguments held, while moduleName and methodName
        // keep the argument values.
        action = "ReaderInfoModel:userInfoFunctions";
        method = "userInfoFunctions";
        module = "ReaderInfoModel";


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstantClass.setMainTitle(getActivity(), title, null);
        // The container must not be null, and any views it already holds are removed before
        // inflating.
        container.removeAllViews();

        session = UserSession.getInstance();

        rootView = inflater.inflate(R.layout.hylib_user_info_function, container, false);
        contentView = rootView;
        userInfoScroll = (ScrollView) rootView.findViewById(R.id.user_info_layout);

        hylibLayout = (RelativeLayout) rootView.findViewById(R.id.lp_hylib_layout);

        loginPageLayout = (RelativeLayout) rootView.findViewById(R.id.loginPageLayout);
        applyPageLayout = (RelativeLayout) rootView.findViewById(R.id.applyPageLayout);
        applyInfoText = (TextView) rootView.findViewById(R.id.applyInfoContent);
        applyInfoText.setMovementMethod(new ScrollingMovementMethod());

        applyButton = (Button) rootView.findViewById(R.id.applyBtn);
        // The apply button is hidden only when this resource equals "false", ignoring case.
        if (getActivity()!=null && getActivity().getResources().getString(R.string.show_online_apply_card).equalsIgnoreCase("false")) {
            applyButton.setVisibility(View.GONE);
        }

        ImageView logoImageView = (ImageView) rootView.findViewById(R.id.logoImageView);
        logoImageView.setBackgroundResource(R.drawable.logo_name);

        //login page
        Button applyLibraryCard = (Button) rootView.findViewById(R.id.applyBtn);
        // This is the same applyBtn view as applyButton, so it gets its listener even while
        // hidden.
        applyLibraryCard.setOnClickListener(new ToggleVisibilityClickListener(this));

        // 做登入
        Button login = (Button) rootView.findViewById(R.id.loginBtn);
        login.setOnClickListener(new LoginClickListener(this));

        //apply page
        Button applyAgree = (Button) rootView.findViewById(R.id.applyAgreeBtn);
        applyAgree.setOnClickListener(new FormSubmitClickListener(this));

        Button applyCancel = (Button) rootView.findViewById(R.id.applyCancelBtn);
        applyCancel.setOnClickListener(new ShowPanelClickListener(this));

        //saveLogInfo
        tmpFileName = "tmp.data";
        tmpFilePath = getActivity().getFilesDir().getAbsolutePath() + "/" + tmpFileName;
        // 是否保持登入
        keepCheckBox = (CheckBox) rootView.findViewById(R.id.keepCb);
        File file = new File(tmpFilePath);
        if (file.exists()) {
            byte[] readInput = CryptoUtil.readFile(file);

            try {
                byte[] decrypted = CryptoUtil.decrypt(readInput);
                // The decrypted text is split at commas: "A123,pw" fills account "A123" and
                // password "pw" and checks the box. Any exception is only printed; with no comma
                // the account is filled, the password is not and the box stays unchecked.
                String[] content = new String(decrypted).split(",");
                ((EditText) rootView.findViewById(R.id.account)).setText(content[0]);
                ((EditText) rootView.findViewById(R.id.pw)).setText(content[1]);

                keepCheckBox.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The forgot-password link appears only when its website string is non-empty.
        if (getActivity().getString(R.string.website_forget_pw) != null &&getActivity().getString(R.string.website_forget_pw).length() > 0) {
            final TextView forgetPW = (TextView) rootView.findViewById(R.id.forgetPW);
            forgetPW.setVisibility(View.VISIBLE);
            forgetPW.setOnClickListener(new ForgotPasswordClickListener(this));
        }


        Button cancelCard = (Button) rootView.findViewById(R.id.cancelBtn);
        // The layout may lack a cancel button, so the listener is attached only when one is found.
        if (cancelCard!=null) {
            cancelCard.setOnClickListener(new ForgetFieldsClearListener(this));
        }


        // With a live session the login panel is hidden and data loads at once; otherwise the page
        // waits for a login.
        if (session != null &&session.getSessionId()!=null) {
            userInfoScroll.setVisibility(View.GONE);
            hylibLayout.setVisibility(View.VISIBLE);
            reloadData();

        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelLoader();

    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLoader();
    }

    /**
     * Shared by onStop and onDestroy; tasks that never started or already finished are skipped.
     */
    private void cancelLoader() {
        if (libraryCardTask!=null && libraryCardTask.getStatus() != AsyncTask.Status.FINISHED) {
            libraryCardTask.cancel(true);
        }

        if (loginTask!=null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            loginTask.cancel(true);
        }


    }

    /**
     * Left empty without calling super, so this page adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }


}
