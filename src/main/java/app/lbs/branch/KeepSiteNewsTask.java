/*
 * Fetches the news list for one branch while a progress dialog is shown. With no network, the
 * request is skipped and progress value 0 is published. Its UI handler shows a disconnect toast,
 * hides the main tab progress and turns off error toasts. `doInBackground` still returns true with
 * the status left at 0, so `onPostExecute` clears the listeners silently. On a real 200 response,
 * listeners are called and read `libraryNews`.
 */
package app.lbs.branch;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import e.a.d.sync.ResultCallback;
import app.net.HttpClient;
import app.util.ConstantClass;
import common.text.StringHelper;
import jaltetix.mobilegip.hylib_mhu.R;
import jaltetix.phone.gip.GipApplication;
import jaltetix.phone.gip.MainTabActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class KeepSiteNewsTask extends AsyncTask<Void, Integer, Boolean> {

    public List<ResultCallback> listeners;
    public WeakReference<Context> contextRef;
    public String url;
    public List<Book> libraryNews;
    public ProgressDialog progressDialog;
    /**
     * Set to false only by the offline path, so the later failure branch skips its toast.
     */
    public boolean showErrors = true;
    public int statusCode;

    public KeepSiteNewsTask(Context context, String keepSiteId) {
        contextRef = new WeakReference<Context>(context);
        listeners = new ArrayList<ResultCallback>();
        libraryNews = new ArrayList<Book>();
        StringBuilder sb = new StringBuilder();
        sb.append(ConstantClass.dataSource)
                .append("LBSInfolModel:TPLibraryNewsList&parameter=ksFlag:Y&parameter=keepsiteId:")
                .append(encodeQueryValue(keepSiteId));
        url = sb.toString();
        // Built from the context at construction, so the task is created while that context is
        // alive.
        progressDialog = new ProgressDialog(contextRef.get());
    }

    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        if (ConstantClass.isNetworkAvailable(contextRef.get())) {
            try {
                HttpClient client = new HttpClient();
                InputStream responseStream = client.request(contextRef.get(), url);
                statusCode = client.responseCode;
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Namespace awareness makes SAX fill `localName`, which `LibraryNewsXmlHandler`
                // matches on.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                LibraryNewsXmlHandler xmlHandler = new LibraryNewsXmlHandler();
                InputSource is = new InputSource(responseStream);
                is.setEncoding("UTF-8");
                sp.parse(is, xmlHandler);

                responseStream.close();

                libraryNews = xmlHandler.items;
                libraryNews.size();

            } catch (Exception e) {
                ConstantClass.logDebug(
                        "de",
                        StringHelper.newBuilder("KeepSiteInfoSynchronizeTask exception...")
                                .append(e.toString()).toString());
                return false;
            }
        }
        else {
            // This update is posted to the UI thread before the result, so its handler runs and
            // sets `showErrors` before `onPostExecute` reads it.
            publishProgress(0);
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // The dialog is dismissed on every outcome, and there is no cancellation check here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result) {
            // Offline example: the result is true but the status is 0, so this falls to the else
            // branch with `showErrors` already false.
            if (statusCode == 200) {
                for (ResultCallback observer : listeners) {
                    observer.onResult();
                }
            } else {
                listeners.clear();
                if (showErrors) ConstantClass.showErrorToast(statusCode);
            }
        } else {
            listeners.clear();
            if (showErrors) ConstantClass.showErrorToast(statusCode);
        }
    }

    @Override
    public void onPreExecute() {
        // Title and message are set just before showing, using the context still held by the weak
        // reference.
        progressDialog.setTitle(R.string.common_wait);
        progressDialog.setMessage(contextRef.get().getString(R.string.common_processing));
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Only value 0, meaning no network, is handled.
        if (values[0] == 0) {
            String msg = contextRef.get().getResources()
                    .getText(R.string.common_networkDisconnectkMsg).toString();
            String tag = ConstantClass.tag;
            GipApplication application = GipApplication.instance;
            if (application != null) {
                // Uses the application context for the toast and skips it if no application
                // instance is set.
                Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
            }
            showErrors = false;
            // The main tab screen has its own progress indicator, which is hidden here for the
            // offline case.
            if (contextRef.get() instanceof MainTabActivity) {
                MainTabActivity.setProgressVisible(false);
            }
        }
    }

}
