/*
 * Fetches the library news list starting from a given begin date. A progress dialog is prepared in
 * the constructor, shown in `onPreExecute` and dismissed in `onPostExecute`. The background step
 * parses the XML with `LibraryNewsXmlHandler` and replaces `libraryNews` with the parsed items.
 * Listeners are called on a 200 status. Otherwise they are cleared and an error toast shows the
 * status, which is 0 if no response code was read.
 */
package app.lbs.branch;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import e.a.d.sync.ResultCallback;
import app.net.HttpClient;
import app.util.ConstantClass;
import common.text.StringHelper;
import jaltetix.mobilegip.hylib_mhu.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class LibraryNewsListTask extends AsyncTask<Void, Void, Boolean> {

    public List<ResultCallback> listeners;
    public WeakReference<Context> contextRef;
    public String url;
    public List<Book> libraryNews;
    public ProgressDialog progressDialog;
    public int statusCode;

    /**
     * Unlike the weak reference, the dialog keeps a strong hold on the context for the task's
     * lifetime.
     */
    public LibraryNewsListTask(Context context, String beginDate) {
        contextRef = new WeakReference<Context>(context);
        listeners = new ArrayList<ResultCallback>();
        libraryNews = new ArrayList<Book>();
        StringBuilder sb = new StringBuilder();
        sb.append(ConstantClass.dataSource)
                .append("LBSInfolModel:TPLibraryNewsList&parameter=beginDate:")
                .append(encodeQueryValue(beginDate));
        url = sb.toString();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.common_wait);
        progressDialog.setMessage(context.getString(R.string.common_processing));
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
        try {
            HttpClient client = new HttpClient();
            InputStream responseStream = client.request(contextRef.get(), url);
            statusCode = client.responseCode;
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness is needed because the handler compares `localName`, which can be
            // empty otherwise.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            LibraryNewsXmlHandler xmlHandler = new LibraryNewsXmlHandler();
            InputSource is = new InputSource(responseStream);
            is.setEncoding("UTF-8");
            sp.parse(is, xmlHandler);

            responseStream.close();
            
            // Replaces the initial empty list. On failure, the empty list remains.
            libraryNews = xmlHandler.items;
            libraryNews.size();
        } catch (Exception e) {
            ConstantClass.logDebug("de", StringHelper.newBuilder("GetLibraryNewsListTask exception...")
                    .append(e.toString()).toString());
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Dismissed first so the dialog closes whatever the outcome; there is no cancellation
        // check.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result) {
            if (statusCode == 200) {
                for (ResultCallback observer : listeners) {
                    observer.onResult();
                }
            } else {
                listeners.clear();
                // Shows a toast for the HTTP status, or for 0 when the request threw before a code
                // was read.
                ConstantClass.showErrorToast(statusCode);
            }
        } else {
            listeners.clear();
            ConstantClass.showErrorToast(statusCode);
        }
    }

    @Override
    public void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }
}
