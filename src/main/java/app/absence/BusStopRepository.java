/*
 * Reads and writes the bus tables in the SQLite database opened by BusDbHelper. Rows travel as
 * maps keyed by column name. Each save method copies every map of a list into ContentValues and
 * inserts them inside one transaction. Each find method queries, copies cursor columns into new
 * maps or a string, then closes the cursor and the database. BusListFragment calls
 * saveEstimateTimes from its background load, while the two lookups take a route id or a location.
 */
package app.absence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusStopRepository {
    /**
     * Every method opens its database through this helper.
     */
    public BusDbHelper helper;

    public BusStopRepository(Context context) {
        helper = new BusDbHelper(context);
    }

    /**
     * Returns the ID column of the first KSBUS_RELATED row whose routeId equals id, or an empty
     * string when no row matches or the read fails. For example, id "12" is bound to the ?
     * placeholder and yields that row's ID.
     */
    public String findRouteId(String id) {
        String routeId = "";
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "routeId=? ";
        String[] args = {id};
        Cursor cursor = db.query("KSBUS_RELATED", new String[]{"ID"}, query, args, null, null, null);
        try {
            // moveToFirst is false on an empty result, which leaves the empty default.
            if (cursor.moveToFirst()) {
                routeId = cursor.getString(cursor.getColumnIndex("ID"));
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null)
                cursor.close();
            // The database is closed after each lookup, so the next call opens it again through
            // the helper.
            db.close();
            SQLiteDatabase.releaseMemory();
        }
        return routeId;
    }

    /**
     * Inserts one KaohsiungBusSTOP row per map, and each map must hold non-null values for all
     * seven keys. A missing value throws at toString, so the catch skips setTransactionSuccessful
     * and endTransaction rolls back every row of this call. For example, if there are three maps
     * and the second lacks "gxcode", none of the three is kept.
     */
    public void saveStops(List<Map<String, Object>> stopList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            // values is reused for each row and cleared after its insert.
            for (int i = 0; i < stopList.size(); i++) {
                values.put("ID", stopList.get(i).get("ID").toString());
                values.put("ProviderId", stopList.get(i).get("ProviderId").toString());
                values.put("nameZh", stopList.get(i).get("nameZh").toString());
                values.put("gxcode", stopList.get(i).get("gxcode").toString());
                values.put("ddesc", stopList.get(i).get("ddesc").toString());
                values.put("departureZh", stopList.get(i).get("departureZh").toString());
                values.put("destinationZh", stopList.get(i).get("destinationZh").toString());

                // insert reports a failure by returning -1 rather than throwing, so a row rejected
                // by the table does not undo the others.
                db.insert("KaohsiungBusSTOP", null, values);
                values.clear();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Follows the same transaction rule as saveStops, for KaohsiungBusnearestSTOP with eleven
     * required keys. These rows are what findNearbyStops later searches.
     */
    public void saveNearbyStops(List<Map<String, Object>> nearbyList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (int i = 0; i < nearbyList.size(); i++) {
                values.put("Id", nearbyList.get(i).get("Id").toString());
                values.put("routeId", nearbyList.get(i).get("routeId").toString());
                values.put("nameZh", nearbyList.get(i).get("nameZh").toString());
                values.put("seqNo", nearbyList.get(i).get("seqNo").toString());
                values.put("pgp", nearbyList.get(i).get("pgp").toString());
                values.put("terminal", nearbyList.get(i).get("terminal").toString());
                values.put("districtId", nearbyList.get(i).get("districtId").toString());
                values.put("GoBack", nearbyList.get(i).get("GoBack").toString());
                values.put("latitude", nearbyList.get(i).get("latitude").toString());
                values.put("longitude", nearbyList.get(i).get("longitude").toString());
                values.put("EXTVoiceNO", nearbyList.get(i).get("EXTVoiceNO").toString());

                db.insert("KaohsiungBusnearestSTOP", null, values);
                values.clear();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Returns stops inside a box around the location: latitude within latitudeSpan and longitude
     * within longitudeSpan. For example, latitude 22.63 with latitudeSpan "0.005" matches rows from
     * 22.625 to 22.635. Both thresholds are pasted into the SQL text, so they must be numeric
     * strings. The method returns an empty list when nothing matches or on error.
     */
    public List<Map<String, Object>> findNearbyStops(Location location, String latitudeSpan, String longitudeSpan) {
        // The list is returned even when the query fails, holding whatever rows were copied before
        // the error.
        List<Map<String, Object>> busStopList = new ArrayList();

        SQLiteDatabase db = helper.getReadableDatabase();

        String latitude = Double.toString(location.getLatitude());
        String longitude = Double.toString(location.getLongitude());

        // The box test compares absolute differences, so it is symmetric around the location on
        // both axes.
        String selection = "ABS(" + latitude + "-latitude)<=" + latitudeSpan + " AND ABS(" + longitude + "-longitude)<=" + longitudeSpan;

        // Grouping by nameZh and routeId returns one row per stop name and route. SQLite takes the
        // other columns of each group from one of its rows.
        Cursor cursor = db.query("KaohsiungBusnearestSTOP", null, selection, null, "nameZh, routeId", null, null);
        try {
            // moveToFirst positions on the first row, and the loop steps forward once per row for
            // getCount rows. An empty result returns the empty list.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    Map<String, Object> busStopMap = new HashMap<>();
                    // Each column is read back as a string, however it is stored.
                    String Id = cursor.getString(cursor.getColumnIndex("Id"));
                    String routeId = cursor.getString(cursor.getColumnIndex("routeId"));
                    String nameZh = cursor.getString(cursor.getColumnIndex("nameZh"));
                    String seqNo = cursor.getString(cursor.getColumnIndex("seqNo"));
                    String pgp = cursor.getString(cursor.getColumnIndex("pgp"));
                    String terminal = cursor.getString(cursor.getColumnIndex("terminal"));
                    String districtId = cursor.getString(cursor.getColumnIndex("districtId"));
                    String GoBack = cursor.getString(cursor.getColumnIndex("GoBack"));
                    String lat = cursor.getString(cursor.getColumnIndex("latitude"));
                    String lon = cursor.getString(cursor.getColumnIndex("longitude"));
                    String ext = cursor.getString(cursor.getColumnIndex("EXTVoiceNO"));
                    busStopMap.put("Id", Id);
                    busStopMap.put("routeId", routeId);
                    busStopMap.put("nameZh", nameZh);
                    busStopMap.put("seqNo", seqNo);
                    busStopMap.put("pgp", pgp);
                    busStopMap.put("terminal", terminal);
                    busStopMap.put("districtId", districtId);
                    busStopMap.put("GoBack", GoBack);
                    busStopMap.put("latitude", lat);
                    busStopMap.put("longitude", lon);
                    busStopMap.put("EXTVoiceNO", ext);
                    busStopList.add(busStopMap);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
            SQLiteDatabase.releaseMemory();
        }
        return busStopList;
    }

    /**
     * Follows the same transaction rule as saveStops, for KaohsiungBusEstimateTime with eleven
     * required keys. BusListFragment passes the parser's estimate times here from its background
     * task.
     */
    public void saveEstimateTimes(List<Map<String, Object>> estimateTimesList) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            db.beginTransaction();
            for (int i = 0; i < estimateTimesList.size(); i++) {
                values.put("Id", estimateTimesList.get(i).get("Id").toString());
                values.put("StopID", estimateTimesList.get(i).get("StopID").toString());
                values.put("SID", estimateTimesList.get(i).get("SID").toString());
                values.put("StopName", estimateTimesList.get(i).get("StopName").toString());
                values.put("GoBack", estimateTimesList.get(i).get("GoBack").toString());
                values.put("seqNo", estimateTimesList.get(i).get("seqNo").toString());
                values.put("Value", estimateTimesList.get(i).get("Value").toString());
                values.put("comeTime", estimateTimesList.get(i).get("comeTime").toString());
                values.put("IVRNO", estimateTimesList.get(i).get("IVRNO").toString());
                values.put("carId", estimateTimesList.get(i).get("carId").toString());
                values.put("EXTVoiceNo", estimateTimesList.get(i).get("EXTVoiceNo").toString());
                db.insert("KaohsiungBusEstimateTime", null, values);
                values.clear();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            SQLiteDatabase.releaseMemory();
        }
    }
}
