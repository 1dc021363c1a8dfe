/*
 * Self-borrow entry page. On view creation a LibraryCardTask fetches the text for "module:method"
 * with the current session, and BorrowResultCallback receives this fragment to show it. A barcode
 * from the scan button (via an external scanner app and onActivityResult) or from the query button
 * (typed text) goes to openBook. openBook opens BookDetailFragment in borrow mode with a
 * BorrowBookDetail action for that barcode.
 */
package app.account.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.account.session.UserSession;
import app.util.ConstantClass;
import e.a.d.sync.LibraryCardTask;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.MainTabActivity;

/**
 * Self-borrow entry (hylib module "BorrowScanner"): shows the server's notice for module:method,
 * then a scanned or typed book barcode opens that book's detail in borrow mode (forBorrowDIY),
 * where the borrow is sent.
 */
public class BorrowEntryFragment extends Fragment {

    public String title;
    public String action;
    public LibraryCardTask borrowTask;
    public TextView contentText;
    public EditText barcodeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("text");
        // With module "A" and method "B" the action is "A:B". A missing argument appears as the
        // text "null".
        action = args.getString("module") + ":" + args.getString("method");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainTabActivity.setTitleText(title);
        ConstantClass.setMainTitle(getActivity(), title, null);
        View view = inflater.inflate(R.layout.hylib_borrow_scanner, container, false);
        contentText = (TextView) view.findViewById(R.id.contentText);
        barcodeEdit = (EditText) view.findViewById(R.id.barcodeEdit);
        view.findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the scan intent action of the ZXing barcode scanner app.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                // Starts the scanner only if some installed app can handle the intent. Otherwise a
                // toast asks the user to download a scanner from Google Play.
                if (getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    startActivityForResult(intent, ConstantClass.defaultRequestCode);
                } else {
                    Toast.makeText(getActivity(), "請上Google Play下載條碼掃描器程式", Toast.LENGTH_LONG).show();
                }
            }
        });
        view.findViewById(R.id.queryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is ignored without any message.
                if (barcodeEdit.getText().length() > 0) {
                    openBook(barcodeEdit.getText().toString());
                }
            }
        });

        // The task is created at every onCreateView, so the notice is fetched again each time the
        // view is rebuilt.
        borrowTask = new LibraryCardTask(getActivity(), UserSession.getInstance(), action);
        borrowTask.callbacks.add(new BorrowResultCallback(this));
        borrowTask.execute();
        return view;
    }

    public void openBook(String barcode) {
        Bundle bundle = new Bundle();
        bundle.putString("text", title);
        bundle.putString("module", "BookSearchModel");
        bundle.putString("method", "GetBookDetail");
        // The barcode is appended to the action as given, and is also passed separately as
        // "barcode".
        bundle.putString("action", "ReaderOperationsModel:BorrowBookDetail&parameter=barcode:" + barcode);
        // "forBorrowDIY" is the flag that puts the detail page into borrow mode.
        bundle.putBoolean("forBorrowDIY", true);
        bundle.putString("barcode", barcode);
        BookDetailFragment detail = new BookDetailFragment();
        detail.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.realtabcontent, detail);
        // Pushed on the back stack so Back returns to this entry page.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned result is handled exactly like a typed barcode; a cancelled scan returns no
        // data and is ignored.
        if (requestCode == ConstantClass.defaultRequestCode && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            openBook(data.getStringExtra("SCAN_RESULT"));
        }
    }
}
