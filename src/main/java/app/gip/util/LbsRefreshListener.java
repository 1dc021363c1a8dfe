/*
 * Runs when the start-up branch download ends. Swaps every KeepSiteInfo row for the downloaded
 * branches within one SQLite transaction.
 */
package app.gip.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.lbs.branch.Branch;
import app.lbs.branch.KeepSiteDao;
import e.a.d.sync.ResultCallback;
import jaltetix.phone.gip.IndexCheck;

/**
 * Stores the branches downloaded at start-up into the KeepSiteInfo table, replacing the old rows.
 */
public class LbsRefreshListener implements ResultCallback {
    public final IndexCheck activity;

    public LbsRefreshListener(IndexCheck activity) {
        this.activity = activity;
    }

    @Override
    public void onResult() {
        // Null means no branch list was read, so the stored rows stay as they are. An empty list,
        // by contrast, empties the table.
        if (activity.lbsTask.keepSites == null) {
            return;
        }
        SQLiteDatabase db = new KeepSiteDao(activity).database;
        try {
            // The delete and the inserts share one transaction, so an exception part-way through
            // keeps the old rows.
            db.beginTransaction();
            db.delete("KeepSiteInfo", null, null);
            for (Branch b : activity.lbsTask.keepSites) {
                ContentValues values = new ContentValues();
                values.put("name", b.name);
                values.put("district", b.district);
                values.put("strokeCount", b.strokeCount);
                values.put("keepsiteId", b.keepsiteId);
                values.put("longitude", b.longitude);
                values.put("latitude", b.latitude);
                values.put("address", b.address);
                values.put("tel", b.tel);
                values.put("period", b.period);
                db.insert("KeepSiteInfo", null, values);
            }
            // This is reached only after every insert. Without it, endTransaction rolls all of
            // them back.
            db.setTransactionSuccessful();
        } finally {
            // Ends the transaction and closes the database even when an insert throws.
            db.endTransaction();
            db.close();
        }
    }
}
