/*
 * Runs once a keyword message request has finished. Copies into private shared prefs the string
 * values whose keys start with webpac.AppLogin.
 */
package app.gip.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import app.core.handler.DataHandler;
import app.gip.data.message.KeywordMessageTask;
import e.a.d.sync.ResultCallback;
import jaltetix.phone.gip.GipApplication;

/** Stores the webpac.AppLogin.* texts in prefs "paramsOfService" for GipApplication.getServiceParam. */
public class AppLoginMessageListener implements ResultCallback {
    public final GipApplication application;
    public final KeywordMessageTask task;

    public AppLoginMessageListener(GipApplication application, KeywordMessageTask task) {
        this.application = application;
        this.task = task;
    }

    @Override
    public void onResult() {
        SharedPreferences.Editor editor = application.getSharedPreferences("paramsOfService", Context.MODE_PRIVATE).edit();
        // The cast relies on MessageTask.createHandler, which KeywordMessageTask inherits and
        // which sets a DataHandler.
        for (Map.Entry<String, Object> entry : ((DataHandler) task.handler).values.entrySet()) {
            // The instanceof check skips maps, lists and the null values that come from null
            // elements.
            if (entry.getKey().startsWith("webpac.AppLogin.") && entry.getValue() instanceof String)
                editor.putString(entry.getKey(), (String) entry.getValue());
        }
        // Keys already stored but absent from this answer are kept, because the editor never
        // clears. The write is asynchronous.
        editor.apply();
    }
}
