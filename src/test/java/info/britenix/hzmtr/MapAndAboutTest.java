/*
 * Checks three things. The location listener keeps only GPS and network fixes. The map page
 * follows the language setting. The About screen behaves differently with and without a loaded
 * city.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import info.britenix.hzmtr.activities.AboutUsActivity;
import info.britenix.hzmtr.activities.BriteNixLoading;
import info.britenix.hzmtr.activities.MetroMap;
import info.britenix.hzmtr.activities.MyLocation;

import org.junit.Test;

public class MapAndAboutTest extends AppTestCase {
	@Test
	public void locationTakesGpsAndNetworkFixesOnly() throws Exception {
		startApp();
		// The application object is MyLocation. startApp's simulated GPS fix set it to 30.25,
		// 120.16.
		MyLocation location = (MyLocation) app;
		assertEquals(30.25, location.latitude, 0.001);
		// A fix of any type other than GPS or network is ignored, so the latitude stays 30.25.
		location.myListener.onReceiveLocation(new BDLocation(31.0, 121.0, 167));
		assertEquals(30.25, location.latitude, 0.001);
		// A network fix is taken, so the longitude moves to 121.0.
		location.myListener.onReceiveLocation(new BDLocation(31.0, 121.0, BDLocation.TypeNetWorkLocation));
		assertEquals(121.0, location.lontitude, 0.001);
	}

	@Test
	public void mapShowsTheSimplifiedOrTraditionalPage() throws Exception {
		MetroMap map = open(MetroMap.class, startApp());
		// With no language set, the simplified page for city 11 loads.
		assertTrue(page(map).endsWith("/11/11_b/route_map_v5.htm"));
		assertEquals("杭州", ((TextView) map.findViewById(R.id.metroname)).getText().toString());

		// "ZHT" under language_key selects the _zht page after the app starts again.
		app.getSharedPreferences("SettingInfo", 0).edit().putString("language_key", "ZHT").commit();
		map = open(MetroMap.class, startApp());
		assertTrue(page(map).endsWith("/11/11_b/route_map_v5_zht.htm"));
	}

	private static String page(MetroMap map) {
		return shadowOf((WebView) map.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void aboutClosesOnBackOrSendsToStartWithoutACity() throws Exception {
		// Without startApp no city is loaded, so About finishes at once and sends the user to the
		// start screen.
		AboutUsActivity about = open(AboutUsActivity.class, new Intent());
		assertTrue(about.isFinishing());
		assertEquals(BriteNixLoading.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		startApp();
		about = open(AboutUsActivity.class, new Intent());
		// Once a city is loaded, About stays open until its back button closes it.
		about.findViewById(R.id.btnBack_about).performClick();
		assertTrue(about.isFinishing());
	}
}
