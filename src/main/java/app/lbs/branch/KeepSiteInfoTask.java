/*
 * Downloads the full branch list from the data source on a background thread and parses it with
 * `KeepSiteXmlHandler`. The results go into `keepSites` and `statusText`. On the UI thread,
 * listeners are called when parsing succeeded and the HTTP status was 200. Otherwise they are
 * dropped without any message to the user. `keepSites` stays null until a successful parse, so it
 * is read only from a listener callback.
 */
package app.lbs.branch;

import android.content.Context;
import android.os.AsyncTask;

import e.a.d.sync.ResultCallback;
import app.net.HttpClient;
import app.util.ConstantClass;
import common.text.StringHelper;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class KeepSiteInfoTask extends AsyncTask<Void, Void, Boolean> {
    public WeakReference<Context> contextRef;
    public ArrayList<ResultCallback> refreshListeners;
    public String url;

    public int statusCode;
    public String statusText;
    public List<Branch> keepSites;

    public KeepSiteInfoTask(Context context) {
        contextRef = new WeakReference<Context>(context);
        refreshListeners = new ArrayList<ResultCallback>();
        StringBuilder sb = new StringBuilder();
        sb.append(ConstantClass.dataSource)
                .append("LBSInfolModel:KeepsiteInfo");
        url = sb.toString();
        // Logs the request URL under the "KeepSiteInfo" label.
        StringHelper.appendAndLog(StringHelper.newBuilder("request="), url, "KeepSiteInfo");
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            HttpClient client = new HttpClient();
            InputStream responseStream = client.request(contextRef.get(), url);
            statusCode = client.responseCode;
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            KeepSiteXmlHandler xmlHandler = new KeepSiteXmlHandler();
            InputSource is = new InputSource(responseStream);
            is.setEncoding("UTF-8");
            sp.parse(is, xmlHandler);

            // The stream is closed only on the success path; after an exception it stays open.
            responseStream.close();

            keepSites = xmlHandler.items;
            statusText = xmlHandler.statusText;
            // Throws if the handler left `items` null, which the catch turns into a false result.
            keepSites.size();
        } catch (Exception e) {
            ConstantClass.logDebug(
                    "de",
                    StringHelper.newBuilder("KeepSiteInfoSynchronizeTask exception...")
                            .append(e.toString()).toString());
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // After cancellation, nothing is called or cleared.
        if (!isCancelled()) {
            if (result) {
                if (statusCode == 200) {
                    for (ResultCallback observer : refreshListeners) {
                        observer.onResult();
                    }
                } else {
                    // A non-200 response clears the listeners and shows no toast.
                    refreshListeners.clear();
                }
            } else {
                refreshListeners.clear();
            }
        }
    }
}
