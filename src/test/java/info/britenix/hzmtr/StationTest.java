/*
 * Tests of the station screens after a normal start. They cover searching stations by name with
 * their line colours, toggling a station favourite and opening its guide form, and listing saved
 * stations and routes. They also check that the language chosen in Setting is used from the next
 * start. row() builds a list row straight from its adapter, and lineColor() reads a line icon's
 * colour from that row.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.britenix.hzmtr.activities.AddCommentActivity;
import info.britenix.hzmtr.activities.Favorite;
import info.britenix.hzmtr.activities.MetroMap;
import info.britenix.hzmtr.activities.SearchStarAndEndActivity;
import info.britenix.hzmtr.activities.Setting;
import info.britenix.hzmtr.activities.StationMapActivity;
import info.britenix.hzmtr.util.StationManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StationTest extends AppTestCase {
	/**
	 * The row view is built from the adapter with no view to reuse. The tests then click the row
	 * view itself.
	 */
	private static View row(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	/**
	 * Reads the top-left pixel of the icon's bitmap as the line colour. A slot with no drawable
	 * would throw here, so empty slots are checked with assertNull instead.
	 */
	private static int lineColor(View row, int slot) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(slot)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void searchListsMatchingStationsWithTheirLinesAndOpensOne() throws Exception {
		startApp();
		SearchStarAndEndActivity search = open(SearchStarAndEndActivity.class, new Intent());
		EditText start = (EditText) search.findViewById(R.id.edit_str);
		start.setText("江");
		ListView results = (ListView) search.findViewById(R.id.search_list_Result);
		// "江" matches three stations. 近江, in row 0, shows two lines in slots line6 and line7, and
		// row 2 shows one line in slot line7.
		assertEquals(3, results.getAdapter().getCount());
		View jinjiang = row(search, R.id.search_list_Result, 0);
		assertEquals("近江", ((TextView) jinjiang.findViewById(R.id.search_item_name)).getText().toString());
		assertEquals(Color.parseColor("#E2231A"), lineColor(jinjiang, R.id.line6));
		assertEquals(Color.parseColor("#8FC31F"), lineColor(jinjiang, R.id.line7));
		assertNull(((ImageView) jinjiang.findViewById(R.id.line5)).getDrawable());
		View jiangling = row(search, R.id.search_list_Result, 2);
		assertEquals(Color.parseColor("#8FC31F"), lineColor(jiangling, R.id.line7));
		assertNull(((ImageView) jiangling.findViewById(R.id.line6)).getDrawable());

		// Tapping a result fills the start field with the full name, which narrows the results to
		// that one station.
		jinjiang.performClick();
		assertEquals("近江", start.getText().toString());
		assertEquals(1, results.getAdapter().getCount());
		row(search, R.id.search_list_Result, 0).findViewById(R.id.search_bt_goto_poi).performClick();
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(StationMapActivity.class.getName(), opened.getComponent().getClassName());
		// The station opened from 近江's row carries station id 4.
		assertEquals(4, opened.getIntExtra("station_id", 0));
	}

	@Test
	public void stationScreenTogglesTheFavouriteAndOpensItsGuide() throws Exception {
		startApp();
		StationMapActivity station = open(StationMapActivity.class, new Intent().putExtra("station_id", 3));
		assertEquals("凤起路", ((TextView) station.findViewById(R.id.tv_station_name)).getText().toString());
		station.findViewById(R.id.imgFav).performClick();
		// Favourite stations are stored as id strings under KEY_STATIONS. The two icons swap
		// visibility with each toggle.
		assertEquals(Arrays.asList("3"), Favorite.readList(app, Favorite.KEY_STATIONS));
		assertEquals(View.VISIBLE, station.findViewById(R.id.imgunFav).getVisibility());
		station.findViewById(R.id.imgunFav).performClick();
		assertTrue(Favorite.readList(app, Favorite.KEY_STATIONS).isEmpty());
		assertEquals(View.VISIBLE, station.findViewById(R.id.imgFav).getVisibility());

		station.findViewById(R.id.btnAddComment).performClick();
		Intent guide = shadowOf(station).getNextStartedActivity();
		assertEquals(AddCommentActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(3, guide.getIntExtra("station_id", 0));
	}

	@Test
	public void favouritesShowTheNoticeOrTheSavedStationsAndRoutes() throws Exception {
		startApp();
		Favorite empty = open(Favorite.class, new Intent());
		String notice = app.getString(R.string.favnotify);
		// With nothing saved, each list shows a single row holding the favnotify notice.
		for (int list : new int[] { R.id.station, R.id.route }) {
			assertEquals(1, ((ListView) empty.findViewById(list)).getAdapter().getCount());
			assertEquals(notice, ((TextView) row(empty, list, 0).findViewById(R.id.tvAddCommentInvitation)).getText().toString());
		}

		Favorite.writeList(app, Favorite.KEY_STATIONS, Arrays.asList("3", "5"));
		Favorite.writeList(app, Favorite.KEY_ROUTES, Arrays.asList("湖滨到近江_1_4"));
		Favorite saved = open(Favorite.class, new Intent());
		assertEquals(2, ((ListView) saved.findViewById(R.id.station)).getAdapter().getCount());
		View route = row(saved, R.id.route, 0);
		// A saved route's row shows the text before its first underscore. The whole stored string
		// is passed on as the "route" extra.
		assertEquals("湖滨到近江", ((TextView) route.findViewById(R.id.tv_route)).getText().toString());
		route.performClick();
		Intent map = shadowOf(saved).getNextStartedActivity();
		assertEquals(MetroMap.class.getName(), map.getComponent().getClassName());
		assertEquals("湖滨到近江_1_4", map.getStringExtra("route"));
		assertEquals("湖滨到近江", ((TextView) open(MetroMap.class, map).findViewById(R.id.metroname)).getText().toString());

		// Row 1 holds station "5". Opening it also finishes the Favorite screen.
		row(saved, R.id.station, 1).performClick();
		Intent station = shadowOf(saved).getNextStartedActivity();
		assertEquals(5, station.getIntExtra("station_id", 0));
		assertTrue(saved.isFinishing());
	}

	@Test
	public void languageSettingIsAppliedAtTheNextStart() throws Exception {
		Setting setting = open(Setting.class, new Intent());
		setting.findViewById(R.id.select_lag).performClick();
		// Item 1 of the language dialog stores "ZHT" in the SettingInfo preferences.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("ZHT", app.getSharedPreferences("SettingInfo", 0).getString("language_key", null));
		assertEquals("繁體中文", ((TextView) setting.findViewById(R.id.txtLanguage)).getText().toString());

		MetroMap map = open(MetroMap.class, startApp());
		// After a fresh start the same station 3 reads 鳳起路 in the chosen script.
		assertEquals("鳳起路", StationManager.getSingleton().getStationByID("3").getName(map));
	}
}
