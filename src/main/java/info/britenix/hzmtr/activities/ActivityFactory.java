/*
 * Holds one static reference per screen class, each starting as null, as a shared place to reach
 * those activity instances.
 */
package info.britenix.hzmtr.activities;

public class ActivityFactory {
	public static BriteNixLoading        britenixLoading       = null;
	public static StationMapActivity   stationMap          = null;
	public static MetroMap             metroMap            = null;
	public static Setting              setting             = null;
	public static SearchStarAndEndActivity searchStarAndEnd = null;
}
