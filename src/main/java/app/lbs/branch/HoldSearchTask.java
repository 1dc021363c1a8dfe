/*
 * Builds a hold-lookup URL from the book id, adding the signed-in user's id and password only when
 * a session with a user id exists. The background step reads the HTTP status and parses the XML
 * response into ids with `HoldXmlHandler`. It then looks each id up through `KeepSiteDao` and
 * collects the matches in `keepSites`. On the UI thread, listeners are called only when the work
 * succeeded and the status was 200. Otherwise they are cleared and an error toast shows the
 * status. Callers add listeners before execution and read `keepSites` from the callback.
 */
package app.lbs.branch;

import android.content.Context;
import android.os.AsyncTask;

import e.a.d.sync.ResultCallback;
import app.net.HttpClient;
import app.core.account.session.UserSession;
import app.util.ConstantClass;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Finds which branches hold a book. It fetches ids as XML, resolves each against the local
 * KeepSiteInfo table, then notifies listeners on the UI thread.
 */
public class HoldSearchTask extends AsyncTask<Void, Void, Boolean> {
    public WeakReference<Context> contextRef;
    public ArrayList<ResultCallback> listeners;
    public String url;
    /**
     * Stays 0 if the request throws before a response code is read, so the error toast then
     * receives 0.
     */
    public int statusCode;
    
    public List<Branch> keepSites;
    
    public HoldSearchTask(Context context, String id) {
        contextRef = new WeakReference<Context>(context);
        listeners = new ArrayList<ResultCallback>();
        keepSites = new ArrayList<Branch>();
        UserSession us = UserSession.getInstance();
        // Without a session or user id, the anonymous form of the URL is used and no credentials
        // are sent.
        if (us != null && us.userId != null) {
            url = ConstantClass.dataSource + "BookSearchModel:GetAtLibHoldByBid"
                    + "&id=" + encodeQueryValue(us.userId) + "&pw=" + encodeQueryValue(us.getPassword())
                    + "&parameter=id:" + encodeQueryValue(id);
        } else {
            url = ConstantClass.dataSource + "BookSearchModel:GetAtLibHoldByBid&parameter=id:"
                    + encodeQueryValue(id);
        }
    }

    /**
     * Returns null for null input, which string concatenation in the constructor writes as the
     * text "null". The UTF-8 charset is always present in Java, so the catch does not fire in
     * practice.
     */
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
        boolean result = true;
        try {
            HttpClient httpClinet = new HttpClient();
            InputStream responseStream = httpClinet.request(contextRef.get(), url);
            statusCode = httpClinet.responseCode;
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            SAXParser parser = saxFactory.newSAXParser();
            HoldXmlHandler handler = new HoldXmlHandler();
            InputSource inputsource = new InputSource(responseStream);
            // Forces UTF-8 decoding of the byte stream, overriding any encoding the parser would
            // otherwise detect.
            inputsource.setEncoding("UTF-8");
            parser.parse(inputsource, handler);
            String keepsiteId = "";
            responseStream.close();
            // Ids with no matching local row are skipped, so `keepSites` can be shorter than the
            // id list, or empty.
            if (handler.ids != null) {
                for (int index = 0; index < handler.ids.size(); index++) {
                    keepsiteId = handler.ids.get(index);
                    // A new DAO is created for each id because `findKeepSite` closes the database
                    // in its finally block, which leaves a DAO usable for only one query.
                    Branch keepsite = new KeepSiteDao(contextRef.get()).findKeepSite(keepsiteId);
                    if (keepsite != null) {
                        keepSites.add(keepsite);
                    }
                }
            }
            keepSites.size();
        } catch (Exception e) {
            ConstantClass.logDebug("de", new StringBuilder("GetAtLibHoldByBidSyncTask exception...")
                    .append(e.toString()).toString());
            result = false;
        }
        return result;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // A cancelled task neither notifies listeners nor shows a toast.
        if (!isCancelled()) {
            if (result) {
                if (statusCode == 200) {
                    for (ResultCallback observer : listeners) {
                        observer.onResult();
                    }
                } else {
                    // Clearing drops every registered callback, so no listener hears about this
                    // failure.
                    listeners.clear();
                    ConstantClass.showErrorToast(statusCode);
                }
            } else {
                listeners.clear();
                ConstantClass.showErrorToast(statusCode);
            }
        }
    }

}
