/*
 * Supplies station rows for two screens, chosen by the constructor. On the search screen, tapping
 * a row writes the station name into an EditText and a button opens the station map. On the
 * Favorite screen, tapping a row opens the map and closes the activity. Each row shows the name
 * and the bitmaps of the station's main lines from StationManager, filled from the right end of
 * seven image slots. In favorite mode a null list is replaced by one placeholder station with ID
 * "-1", which getView detects to show the favnotify notice instead.
 */
package info.britenix.hzmtr.adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.activities.Favorite;
import info.britenix.hzmtr.activities.SearchStarAndEndActivity;
import info.britenix.hzmtr.models.Line;
import info.britenix.hzmtr.models.Station;
import info.britenix.hzmtr.util.StationManager;

import java.util.ArrayList;

public class StationAutoCompleteAdapter extends BaseAdapter {
	private ArrayList<Station> mStations;
	private Context mContext;
	/**
	 * Set only by the search constructor; the favorite constructor leaves it null, and only
	 * search-mode rows use it.
	 */
	private EditText mParentText;
	private StationManager mSM;
	/**
	 * Selects the getView branch; true only after the three-argument constructor.
	 */
	private boolean isFavoriteActivity	=	false;

	public StationAutoCompleteAdapter(Context context, ArrayList<Station> items, EditText tv, StationManager staManager) {
		mStations = items;
		mContext = context;
		mParentText = tv;
		mSM = staManager;
	}
	
	public StationAutoCompleteAdapter(Context context, ArrayList<Station> items,StationManager staManager) {
		mStations = items;
		mContext = context;
		isFavoriteActivity	=	true;
		mSM = staManager;
		// The placeholder keeps getCount at 1 so the notice row is drawn.
		if(mStations == null){
			mStations = new ArrayList<Station>();
			Station station	=	new Station();
			station.setStationID("-1");
			mStations.add(station);
		}
	}

	@Override
	public int getCount() {
		return (mStations == null) ? 0 : mStations.size();
	}

	@Override
	public Station getItem(int position) {
		Station result = null;
		// Returns null for a position at or past the end instead of throwing.
		if (mStations.size() > position)
			result = mStations.get(position);
		return result;
	}

	@Override
	public long getItemId(int position) {
		Station station = getItem(position);
		long result = -1;

		if (station != null)
			result = Long.parseLong(station.getStationID());
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(!isFavoriteActivity){
			
			// Each row is inflated fresh, so the width changes made below never carry over to
			// another station.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_item, null);
			Station station = getItem(position);
			TextView tv = (TextView) convertView
					.findViewById(R.id.search_item_name);
			tv.setText(station.getName(mContext));

			ArrayList<Line> lines = mSM.getAllMainLinesByStationId(station
					.getStationID());
			// Add line image
			int[] resIDs = { R.id.line1, R.id.line2, R.id.line3, R.id.line4,
					R.id.line5, R.id.line6, R.id.line7 };
			for (int i = 0; i < lines.size(); i++) {
				Line line = lines.get(i);
				ImageView iv = (ImageView) convertView
						.findViewById(resIDs[resIDs.length - lines.size() + i]);
				iv.setImageBitmap(line.getBitmap());
			}
			// With fewer than three lines, slots line1 to line3 are never filled, so for names of
			// six or more characters their widths are set to 0 and they take no space.
			if (lines.size() < 3 && station.getName(mContext).length() >= 6) {
				ImageView iv = (ImageView) convertView
						.findViewById(R.id.line1);
				ViewGroup.LayoutParams para = iv.getLayoutParams();
				para.width = 0;
				iv.setLayoutParams(para);
				iv = (ImageView) convertView.findViewById(R.id.line2);
				para = iv.getLayoutParams();
				para.width = 0;
				iv.setLayoutParams(para);
				iv = (ImageView) convertView.findViewById(R.id.line3);
				para = iv.getLayoutParams();
				para.width = 0;
				iv.setLayoutParams(para);
			}
			
			Button btnOpen =	(Button)convertView.findViewById(R.id.search_bt_goto_poi);
			// The button carries its station as a tag, so the listener knows which station to
			// open.
			btnOpen.setTag(station);
			btnOpen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Station clicked = (Station) arg0.getTag();
					// Requires the Context to be a SearchStarAndEndActivity.
					SearchStarAndEndActivity activity = (SearchStarAndEndActivity)mContext;
					activity.openStationMap(clicked);	
				}
			});			

			convertView.setTag(station);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Station clicked = (Station) arg0.getTag();
					// Only fills the text field; no map is opened.
					mParentText.setText(clicked.getName(mContext));
				}
			});
			return convertView;
			
		}else{

			// Checks only the first entry: a list that starts with the "-1" placeholder is drawn
			// as the notice for every row.
			if(!mStations.get(0).getStationID().equals("-1")){
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fav_station_item, null);
				Station station = getItem(position);
				TextView tv = (TextView) convertView
						.findViewById(R.id.search_item_name);
				tv.setText(station.getName(mContext));

				ArrayList<Line> lines = mSM.getAllMainLinesByStationId(station
						.getStationID());
				// Add line image
				int[] resIDs = { R.id.line1, R.id.line2, R.id.line3, R.id.line4,
						R.id.line5, R.id.line6, R.id.line7 };
				for (int i = 0; i < lines.size(); i++) {
					Line line = lines.get(i);
					ImageView iv = (ImageView) convertView
							.findViewById(resIDs[resIDs.length - lines.size() + i]);
					iv.setImageBitmap(line.getBitmap());
				}
				if (lines.size() < 3 && station.getName(mContext).length() >= 6) {
					ImageView iv = (ImageView) convertView
							.findViewById(R.id.line1);
					ViewGroup.LayoutParams para = iv.getLayoutParams();
					para.width = 0;
					iv.setLayoutParams(para);
					iv = (ImageView) convertView.findViewById(R.id.line2);
					para = iv.getLayoutParams();
					para.width = 0;
					iv.setLayoutParams(para);
					iv = (ImageView) convertView.findViewById(R.id.line3);
					para = iv.getLayoutParams();
					para.width = 0;
					iv.setLayoutParams(para);
				}

				convertView.setTag(station);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Station clicked = (Station) arg0.getTag();
						Favorite activity = (Favorite)mContext;
						activity.openStationMap(clicked);	
						// Opens the map first, then closes the Favorite screen.
						activity.finish();						
					}
				});
				
				convertView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
	
					@Override
					public void onCreateContextMenu(ContextMenu arg0, View arg1,
							ContextMenu.ContextMenuInfo arg2) {
					}
				});
			}else{
				
				// The notice layout is inflated only when no view is passed in.
				if(convertView == null){
					convertView	=	LayoutInflater.from(mContext).inflate(R.layout.poi_empty, null);    			
				}
				TextView txtView = (TextView) convertView.findViewById(R.id.tvAddCommentInvitation);
				txtView.setText(mContext.getResources().getString(R.string.favnotify));
				
			}			
			
		}
		
		
		return convertView;
	}

}
