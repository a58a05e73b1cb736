/*
 * Holds a station's string id and its simplified and traditional names, returning the one that
 * suits the locale and matching search text against both.
 */
package info.britenix.hzmtr.models;

import android.content.Context;

/**
 * 站点信息类
 */
public class Station {
	private String stationID;
	private String nameChs;
	private String nameZht;

	public String getStationID() {
		return stationID;
	}
	public void setStationID(String stationID) {
		this.stationID = stationID;
	}
	public String getName(Context context) {
		return City.localName(context, nameChs, nameZht);
	}
	public void setNames(String nameChs, String nameZht) {
		this.nameChs = nameChs;
		this.nameZht = nameZht;
	}
	/**
	 * True when either name holds the text.
	 */
	public boolean nameContains(String text) {
		// Plain case-sensitive substring match; both names must be set, or a null name throws
		// NullPointerException.
		return nameChs.contains(text) || nameZht.contains(text);
	}
}
