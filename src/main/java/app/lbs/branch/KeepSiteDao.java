/*
 * Stores branch records in a local SQLite table and reads them back as `Branch` objects. The
 * constructor opens a writable database and creates the `KeepSiteInfo` table if absent.
 * `searchKeepSites` returns a filtered or full ordered list, and `findKeepSite` returns one branch
 * by id. Both map rows through `readKeepSite`. Both close the database in finally, so each
 * instance serves exactly one query and callers create a new DAO per lookup.
 */
package app.lbs.branch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.account.ui.KeepSiteDbHelper;

import java.util.ArrayList;
import java.util.List;

public class KeepSiteDao {

    public SQLiteDatabase database;

    public KeepSiteDao(Context context) {
        KeepSiteDbHelper dbHelper = new KeepSiteDbHelper(context);
        database = dbHelper.getWritableDatabase();
        database.execSQL("create table if not exists KeepSiteInfo("
                + "name varchar(50) not null, "
                + "district varchar(200),"
                + "strokeCount int, "
                + "keepsiteId varchar(50) not null, "
                + "longitude varchar(50), "
                + "latitude varchar(50), "
                + "address varchar(50), "
                + "tel varchar(50), "
                + "period varchar(50) "
                + ");");
    }

    /**
     * A null or blank key returns every row, ordered by stroke count then name. Otherwise it
     * returns rows whose name or address contains the key.
     */
    public List<Branch> searchKeepSites(String keySearch) {
        List<Branch> list = new ArrayList<Branch>();
        Cursor cursor = null;
        try {
            // This unfiltered query always runs and is closed right away when a key is given.
            cursor = database.query("KeepSiteInfo", null, null, null, null, null, "strokeCount, name");
            if (keySearch != null && keySearch.trim().length() > 0) {
                // The key is bound as an argument but not escaped, so `%` or `_` typed by the user
                // act as LIKE wildcards.
                String pattern = "%" + keySearch + "%";
                cursor.close();
                cursor = database.query("KeepSiteInfo", null,
                        "name like ? or address like ?",
                        new String[] { pattern, pattern }, null, null, "strokeCount, name");
            }
            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    Branch keepSite = readKeepSite(cursor);
                    list.add(keepSite);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Closing here ends this DAO's usefulness; another query on it would fail.
            database.close();
            SQLiteDatabase.releaseMemory();
        }
        return list;
    }

    /**
     * Returns null when no row matches or on error. If several rows share the id, the loop keeps
     * the last one read.
     */
    public Branch findKeepSite(String id) {
        Branch keepSite = null;
        Cursor cursor = null;
        try {
            cursor = database.query("KeepSiteInfo", null, "keepsiteId=?", new String[] { id }, null,
                    null, null);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    keepSite = readKeepSite(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
            SQLiteDatabase.releaseMemory();
        }
        return keepSite;
    }

    /**
     * Reads the row under the cursor's current position without moving it; the callers advance the
     * cursor.
     */
    public final Branch readKeepSite(Cursor cursor) {
        Branch keepSite = new Branch();
        keepSite.address = cursor.getString(cursor.getColumnIndex("address"));
        keepSite.district = cursor.getString(cursor.getColumnIndex("district"));
        keepSite.keepsiteId = cursor.getString(cursor.getColumnIndex("keepsiteId"));
        keepSite.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        keepSite.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        keepSite.name = cursor.getString(cursor.getColumnIndex("name"));
        keepSite.period = cursor.getString(cursor.getColumnIndex("period"));
        // Stroke count is read as an integer and stored as its decimal string, which
        // `KeepSiteAdapter` parses back.
        keepSite.strokeCount = String.valueOf(cursor
                .getInt(cursor.getColumnIndex("strokeCount")));
        keepSite.tel = cursor.getString(cursor.getColumnIndex("tel"));
        return keepSite;
    }

}
