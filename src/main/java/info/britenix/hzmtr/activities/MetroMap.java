/*
 * Shows the metro map as a local HTML page in a WebView, titled with a route name or the city
 * name, and wires a row of buttons to the other main screens. Like the other screens, it first
 * sends the user to the loading screen when no city is loaded.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.Constants;

import java.util.Locale;

/**
 * The metro map page extracted from the city data; with a "route" extra its name is shown.
 */
public class MetroMap extends Activity {
	private CityManager mCM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.metromap);
		mCM = CityManager.getSingleton();
		if (mCM.getCityName(this) == null) {
			startActivity(new Intent(this, BriteNixLoading.class));
			finish();
			return;
		}
		// Exact Locale equality: only zh_TW picks the traditional page; zh_HK, zh or any other
		// locale gets the default one.
		String page = Locale.TRADITIONAL_CHINESE.equals(getResources().getConfiguration().locale)
				? "route_map_v5_zht.htm" : "route_map_v5.htm";
		WebView map = (WebView) findViewById(R.id.webView1);
		// The page is read from the city data unpacked into the app's files directory.
		map.loadUrl("file://" + Constants.getDataPath(this) + "/11/11_b/" + page);

		String route = getIntent().getStringExtra("route");
		TextView title = (TextView) findViewById(R.id.metroname);
		// A route extra such as "A_B" shows only "A"; one with no underscore is shown whole.
		title.setText(route != null ? route.split("_")[0] : mCM.getCityName(this));

		// buttons and screens are paired by index, so both arrays must keep the same order and
		// length.
		int[] buttons = { R.id.search_img, R.id.fav_img, R.id.set_img, R.id.forum_entrance, R.id.about_us };
		final Class<?>[] screens = { SearchStarAndEndActivity.class, Favorite.class, Setting.class,
				ForumActivity.class, AboutUsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Copied into a final local because the anonymous listener cannot read the loop
			// variable.
			final Class<?> screen = screens[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MetroMap.this, screen));
				}
			});
		}
	}
}
