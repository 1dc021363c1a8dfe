/*
 * Creates a local SQLite database file with three all-text tables: bus stops, nearest-stop details
 * and estimated arrival times, at schema version 1.
 */
package app.absence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local bus database: routes, stops and estimated arrival times.
 */
public class BusDbHelper extends SQLiteOpenHelper {

	public BusDbHelper(Context context) {
		super(context, "KaohsiungBus.db", null, 1);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so the three
	 * tables are created once per install.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is declared text, so numbers such as latitude, longitude and seqNo are
		// stored as strings and must be parsed by whoever reads them.
		db.execSQL("create table KaohsiungBusSTOP(ID text, ProviderId text, nameZh text, gxcode text, "
				+ "ddesc text, departureZh text, destinationZh text)");
		db.execSQL("create table KaohsiungBusnearestSTOP(Id text, routeId text, nameZh text, seqNo text, "
				+ "pgp text, terminal text, districtId text, GoBack text, latitude text, longitude text, "
				+ "EXTVoiceNO text)");
		db.execSQL("create table KaohsiungBusEstimateTime(Id text, StopID text, SID text, StopName text, "
				+ "GoBack text, seqNo text, Value text, comeTime text, IVRNO text, carId text, EXTVoiceNo text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
