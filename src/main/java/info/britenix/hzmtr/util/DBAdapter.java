/*
 * Opens one city's SQLite database read-only and returns raw cursors over its City, Station, Line
 * and LineStation tables. open must run before any query, and close releases the handle. Each
 * caller closes the cursors it receives. The path is built from the data folder and the city ID.
 */
package info.britenix.hzmtr.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 城市数据库: <dataPath>/<cityId>/<cityId>.rgd
 */
public class DBAdapter {
	private Context mContext;
	private SQLiteDatabase mDb;

	public DBAdapter(Context context) {
		mContext = context;
	}

	public void open(String cityId) {
		String path = Constants.getDataPath(mContext) + "/" + cityId + "/" + cityId + ".rgd";
		// The handle is opened with OPEN_READONLY, so any attempt to write through it throws
		// instead of changing the shipped file.
		mDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
	}

	public void close() {
		mDb.close();
	}

	public Cursor queryCityInfo(String cityId) {
		return mDb.rawQuery("SELECT * FROM City WHERE CityID = ?", new String[] { cityId });
	}

	public Cursor queryStations() {
		return mDb.rawQuery("SELECT StationID, Name, NameZht FROM Station ORDER BY StationID", null);
	}

	public Cursor queryLines() {
		return mDb.rawQuery("SELECT LineID, Color FROM Line", null);
	}

	/**
	 * The lines of each station, in line order.
	 */
	public Cursor queryLineStations() {
		// Sorting by StationID groups each station's rows together, so a reader can append lines
		// to each station in LineID order.
		return mDb.rawQuery("SELECT StationID, LineID FROM LineStation ORDER BY StationID, LineID", null);
	}
}
