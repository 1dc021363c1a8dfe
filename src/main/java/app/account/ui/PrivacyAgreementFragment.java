/*
 * Shows a bundled HTML page from the app's assets in a WebView created in code rather than
 * inflated from a layout.
 */
package app.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.util.ConstantClass;

/**
 * The personal-data statement opened from the apply section of the login page.
 */
public class PrivacyAgreementFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl("file:///android_asset/" + ConstantClass.assetsFolder + "/html/cp_personal.html");
        return webView;
    }
}
