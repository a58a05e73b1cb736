/*
 * Holds, for the whole process, the stations of one city and the lines that pass through each
 * station; load fills it and the other methods only read it. load runs three queries in order:
 * line colors by LineID, then stations, then station–line pairs. The second and third steps rely
 * on the maps built by the ones before. Fresh maps are built and swapped in only after all three
 * queries finish, so a load that throws partway keeps the previous data. Before any load the maps
 * are empty, so lookups return null and searches return an empty list.
 */
package info.britenix.hzmtr.util;

import android.database.Cursor;
import android.graphics.Color;

import info.britenix.hzmtr.models.Line;
import info.britenix.hzmtr.models.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 站点管理器: the stations and lines of the city read by CityManager.
 */
public class StationManager {
	private static StationManager mSingleton;

	/**
	 * A LinkedHashMap keeps the StationID order of the query, so searchStations returns matches in
	 * that order.
	 */
	private Map<String, Station> mStations = new LinkedHashMap<String, Station>();
	/**
	 * Maps a StationID to the lines through that station. One Line instance is shared by every
	 * station on that line.
	 */
	private Map<String, ArrayList<Line>> mStationLines = new HashMap<String, ArrayList<Line>>();

	private StationManager() {}

	public static StationManager getSingleton() {
		if (mSingleton == null) {
			mSingleton = new StationManager();
		}
		return mSingleton;
	}

	/**
	 * Reads the stations and their lines from an open city database.
	 */
	public void load(DBAdapter db) {
		Map<String, Station> stations = new LinkedHashMap<String, Station>();
		Map<String, ArrayList<Line>> stationLines = new HashMap<String, ArrayList<Line>>();
		Map<String, Line> lines = new HashMap<String, Line>();
		Cursor cur = db.queryLines();
		while (cur.moveToNext()) {
			// Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
			// which aborts load before the swap.
			lines.put(cur.getString(0), new Line(Color.parseColor(cur.getString(1))));
		}
		cur.close();
		cur = db.queryStations();
		while (cur.moveToNext()) {
			Station station = new Station();
			station.setStationID(cur.getString(0));
			station.setNames(cur.getString(1), cur.getString(2));
			stations.put(station.getStationID(), station);
			// Each station starts with an empty list, so the pair loop below can append to it
			// without creating one.
			stationLines.put(station.getStationID(), new ArrayList<Line>());
		}
		cur.close();
		cur = db.queryLineStations();
		while (cur.moveToNext()) {
			stationLines.get(cur.getString(0)).add(lines.get(cur.getString(1)));
		}
		cur.close();
		// Both fields are replaced together, so readers never see stations from one load and lines
		// from another.
		mStations = stations;
		mStationLines = stationLines;
	}

	public Station getStationByID(String stationID) {
		return mStations.get(stationID);
	}

	public ArrayList<Line> getAllMainLinesByStationId(String stationID) {
		// Returns the stored list itself, so a caller that edits it changes this manager's data.
		return mStationLines.get(stationID);
	}

	/**
	 * Stations whose name holds the text.
	 */
	public ArrayList<Station> searchStations(String text) {
		ArrayList<Station> result = new ArrayList<Station>();
		for (Station station : mStations.values()) {
			if (station.nameContains(text)) {
				result.add(station);
			}
		}
		return result;
	}

	/**
	 * The stations of the ids that are known, in the given order.
	 */
	public ArrayList<Station> getStationsByIDs(List<String> stationIDs) {
		ArrayList<Station> result = new ArrayList<Station>();
		for (String id : stationIDs) {
			// Unknown IDs are skipped and duplicates repeat. For example, ["a", "x", "a"] with "x"
			// unknown gives [A, A].
			if (mStations.containsKey(id)) {
				result.add(mStations.get(id));
			}
		}
		return result;
	}
}
