package app.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The list pages' database: table lp_article, one row per node id.
 */
public class ListDbHelper extends SQLiteOpenHelper {

	public ListDbHelper(Context context) {
		super(context, "listpage.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE lp_article (nodeId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
