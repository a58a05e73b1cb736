/*
 * Shows one station, found by the int station_id extra, and adds it to or removes it from the
 * favourite station list that Favorite stores. Of the two buttons imgFav and imgunFav only one is
 * visible at a time; after each change showFavorite rereads the stored list and sets both. The
 * comment button passes the same id on to AddCommentActivity.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.models.Station;
import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.StationManager;

import java.util.List;

/**
 * One station: its name, adding or removing it as a favourite, and its guide form.
 */
public class StationMapActivity extends Activity {
	private Station mStation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stationmap);
		if (CityManager.getSingleton().getCityName(this) == null) {
			startActivity(new Intent(this, BriteNixLoading.class));
			finish();
			return;
		}
		// -1 when the extra is missing; the int is turned back into the string form StationManager
		// looks up, e.g. 42 becomes "42".
		final int staID = getIntent().getIntExtra("station_id", -1);
		mStation = StationManager.getSingleton().getStationByID(String.valueOf(staID));
		((TextView) findViewById(R.id.tv_station_name)).setText(mStation.getName(this));

		findViewById(R.id.imgFav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> ids = Favorite.readList(StationMapActivity.this, Favorite.KEY_STATIONS);
				// Checked so a repeated tap cannot store the same id twice.
				if (!ids.contains(mStation.getStationID())) {
					ids.add(mStation.getStationID());
				}
				Favorite.writeList(StationMapActivity.this, Favorite.KEY_STATIONS, ids);
				// Rereads storage instead of flipping the buttons locally, so they match what was
				// saved.
				showFavorite();
			}
		});
		findViewById(R.id.imgunFav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> ids = Favorite.readList(StationMapActivity.this, Favorite.KEY_STATIONS);
				// remove(Object) drops the first matching id; an id not in the list leaves it
				// unchanged.
				ids.remove(mStation.getStationID());
				Favorite.writeList(StationMapActivity.this, Favorite.KEY_STATIONS, ids);
				showFavorite();
			}
		});
		findViewById(R.id.btnAddComment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationMapActivity.this, AddCommentActivity.class);
				intent.putExtra("station_id", staID);
				startActivity(intent);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Sets the starting button state for this station.
		showFavorite();
	}

	/**
	 * Shows the add button for a station that is not a favourite, else the remove button.
	 */
	private void showFavorite() {
		// One fresh read of the stored ids decides both buttons.
		boolean isFavorite = Favorite.readList(this, Favorite.KEY_STATIONS).contains(mStation.getStationID());
		findViewById(R.id.imgFav).setVisibility(isFavorite ? View.GONE : View.VISIBLE);
		findViewById(R.id.imgunFav).setVisibility(isFavorite ? View.VISIBLE : View.GONE);
	}
}
