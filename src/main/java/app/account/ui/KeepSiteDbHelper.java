/*
 * Opens the KeepSite.db SQLite database at version 1. onCreate and onUpgrade leave the database
 * untouched, so this helper creates no tables itself and a higher version would migrate nothing.
 */
package app.account.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the library branches; KeepSiteDao creates its KeepSiteInfo table.
 */
public class KeepSiteDbHelper extends SQLiteOpenHelper {

    public KeepSiteDbHelper(Context context) {
        super(context, "KeepSite.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
