/*
 * Searches stations by name as the user types into either the start or the end field, showing
 * matches in one shared result list. Each edit builds a new StationAutoCompleteAdapter over
 * StationManager.searchStations, passing the field that changed; blank text clears the list.
 * openStationMap is public and opens the screen of a picked station.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.adapters.StationAutoCompleteAdapter;
import info.britenix.hzmtr.models.Station;
import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.StationManager;

/**
 * Station search: typing in the start or end field lists the stations whose name holds the text.
 */
public class SearchStarAndEndActivity extends Activity {
	private ListView mResultList;
	private StationManager mSM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_star_end_pag);
		// Without a loaded city there is nothing to search, so the loading screen takes over and
		// setup stops here.
		if (CityManager.getSingleton().getCityName(this) == null) {
			startActivity(new Intent(this, BriteNixLoading.class));
			finish();
			return;
		}
		mSM = StationManager.getSingleton();
		mResultList = (ListView) findViewById(R.id.search_list_Result);
		watch((EditText) findViewById(R.id.edit_str));
		watch((EditText) findViewById(R.id.edit_end));
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Both fields share mResultList, so the list shows matches for whichever field was edited
	 * last.
	 */
	private void watch(final EditText field) {
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so typing only spaces clears the list instead of searching.
				String text = s.toString().trim();
				// A null adapter empties the ListView.
				mResultList.setAdapter(text.length() == 0 ? null : new StationAutoCompleteAdapter(
						SearchStarAndEndActivity.this, mSM.searchStations(text), field, mSM));
			}
		});
	}

	public void openStationMap(Station station) {
		Intent intent = new Intent(this, StationMapActivity.class);
		// parseInt throws NumberFormatException when the station's id is not numeric.
		intent.putExtra("station_id", Integer.parseInt(station.getStationID()));
		startActivity(intent);
	}
}
