/*
 * Lists saved route strings in the Favorite screen, showing the text before the first underscore
 * and opening the metro map for a route on tap. A null list is replaced by a single entry holding
 * the favnotify string, and getView shows any item equal to that string as the empty-state notice.
 */
package info.britenix.hzmtr.adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.activities.Favorite;

import java.util.ArrayList;

public class FavoriteRoutesAdapter extends BaseAdapter {
	private ArrayList<String> mRoutes;
	private Context mContext;

	public FavoriteRoutesAdapter(Context context, ArrayList<String> routesItems) {
		mContext = context;
		mRoutes = routesItems;
		
		// The notice entry makes getCount return 1 rather than 0, so the list shows the message
		// instead of nothing.
		if(mRoutes == null){
			mRoutes = new ArrayList<String>();
			mRoutes.add(mContext.getResources().getString(R.string.favnotify));
		}
	}

	@Override
	public int getCount() {
		return (mRoutes == null) ? 0 : mRoutes.size();
	}

	@Override
	public String getItem(int position) {		
		return mRoutes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String routeItem	=	getItem(position);
		
		// Matching is by text, so a route string equal to the notice would be drawn as the notice.
		if(!routeItem.equals(mContext.getResources().getString(R.string.favnotify))){
			
			// Route rows are inflated fresh on each call, ignoring convertView.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fav_route_item, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_route);
			
			// Shows the text before the first underscore: "A_B" shows "A", and a string without an
			// underscore shows whole.
			tv.setText(routeItem.split("_")[0]);
			
			// The full string, suffix included, is what the click handler passes to openMetroMap.
			convertView.setTag(routeItem);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String clicked = (String) arg0.getTag();
					// Requires the Context to be a Favorite activity.
					Favorite activity = (Favorite)mContext;
					activity.openMetroMap(clicked);	
				}
			});
			convertView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
				}
			});
			
		}else{
			
			if(convertView == null){
				convertView	=	LayoutInflater.from(mContext).inflate(R.layout.poi_empty, null);    			
			}
			TextView txtView = (TextView) convertView.findViewById(R.id.tvAddCommentInvitation);
			txtView.setText(mContext.getResources().getString(R.string.favnotify));

		}
		
		return convertView;
	}


}
