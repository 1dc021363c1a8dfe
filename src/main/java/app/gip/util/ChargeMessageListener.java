/*
 * Copies the pick-up charge text from a finished MessageTask's parsed values into
 * GipApplication.name.
 */
package app.gip.util;

import app.core.handler.DataHandler;
import app.gip.data.message.MessageTask;
import e.a.d.sync.ResultCallback;
import jaltetix.phone.gip.GipApplication;

/** Keeps the pick-up charge text in GipApplication.name, which the record detail shows. */
public class ChargeMessageListener implements ResultCallback {
    public static final String KEY = "webpac.personal.pickOtherLib.charge";
    public final GipApplication application;
    public final MessageTask task;

    public ChargeMessageListener(GipApplication application, MessageTask task) {
        this.application = application;
        this.task = task;
    }

    @Override
    public void onResult() {
        // If the key is missing, null or not text, application.name keeps its previous value.
        Object text = ((DataHandler) task.handler).values.get(KEY);
        if (text instanceof String)
            application.name = (String) text;
    }
}
