/*
 * Lists the saved favourite stations and routes, and offers static readList and writeList that
 * other screens use to read and change those lists. On creation it first checks that a city is
 * loaded; if not, it hands off to the loading screen and stops. Otherwise it turns the stored
 * station ids into Station objects through StationManager and gives both lists to their adapters.
 * openStationMap and openMetroMap are public entry points that open the station screen or the map
 * screen for a picked entry.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.adapters.FavoriteRoutesAdapter;
import info.britenix.hzmtr.adapters.StationAutoCompleteAdapter;
import info.britenix.hzmtr.models.Station;
import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.StationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favourite stations and routes, kept in the "Favorite" preferences as ids and route strings
 * joined by ";".
 */
public class Favorite extends Activity {
	public static final String KEY_STATIONS = "stations";
	public static final String KEY_ROUTES = "routes";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite);
		// A null city name sends the user to the loading screen; the return keeps the rest of
		// setup from running after finish().
		if (CityManager.getSingleton().getCityName(this) == null) {
			startActivity(new Intent(this, BriteNixLoading.class));
			finish();
			return;
		}
		StationManager sm = StationManager.getSingleton();
		ArrayList<Station> stations = sm.getStationsByIDs(readList(this, KEY_STATIONS));
		ArrayList<String> routes = readList(this, KEY_ROUTES);
		// The adapters show their notice row for a null list.
		((ListView) findViewById(R.id.station)).setAdapter(
				new StationAutoCompleteAdapter(this, stations.isEmpty() ? null : stations, sm));
		((ListView) findViewById(R.id.route)).setAdapter(
				new FavoriteRoutesAdapter(this, routes.isEmpty() ? null : routes));
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void openStationMap(Station station) {
		Intent intent = new Intent(this, StationMapActivity.class);
		// The id is kept as a string but sent as an int, so parseInt throws NumberFormatException
		// for a non-numeric id.
		intent.putExtra("station_id", Integer.parseInt(station.getStationID()));
		startActivity(intent);
	}

	public void openMetroMap(String route) {
		Intent intent = new Intent(this, MetroMap.class);
		intent.putExtra("route", route);
		startActivity(intent);
	}

	public static ArrayList<String> readList(Context context, String key) {
		// A missing key yields "", which gives an empty list here, not the one-element list [""]
		// that "".split(";") would give; "3;7" gives ["3", "7"].
		String saved = context.getSharedPreferences("Favorite", MODE_PRIVATE).getString(key, "");
		// A new ArrayList each call, so callers can add to or remove from it freely before writing
		// it back.
		ArrayList<String> list = new ArrayList<String>();
		if (saved.length() > 0) {
			list.addAll(Arrays.asList(saved.split(";")));
		}
		return list;
	}

	/**
	 * commit writes synchronously, so a readList right after sees the change; an empty list is
	 * stored as "", which readList reads back as empty.
	 */
	public static void writeList(Context context, String key, List<String> list) {
		context.getSharedPreferences("Favorite", MODE_PRIVATE).edit()
				.putString(key, TextUtils.join(";", list)).commit();
	}
}
