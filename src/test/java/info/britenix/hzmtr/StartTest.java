/*
 * Tests of what BriteNixLoading does on start. On a first run it copies and extracts city 11's
 * data and then opens the map. If the copy fails, it shows an error and its monitor thread keeps
 * sleeping without opening anything. On a later run the data is already current and is not copied
 * again.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import info.britenix.hzmtr.activities.BriteNixLoading;
import info.britenix.hzmtr.activities.MetroMap;
import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.Constants;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {
	@Test
	public void firstRunCopiesAndExtractsTheCityThenOpensTheMap() throws Exception {
		BriteNixLoading loading = Robolectric.buildActivity(BriteNixLoading.class).setup().get();
		Intent map = waitForActivity(loading, 15000);
		assertEquals(MetroMap.class.getName(), map.getComponent().getClassName());
		File data = new File(Constants.getDataPath(app));
		// The zip is copied into the data path and extracted into folder 11, which holds the route
		// data and the map page.
		assertTrue(new File(data, "11.zip").exists());
		assertTrue(new File(data, "11/11.rgd").exists());
		assertTrue(new File(data, "11/11_b/route_map_v5_zht.htm").exists());
		assertEquals("杭州", CityManager.getSingleton().getCityName(loading));
		// On this first run the latitude extra is -1.0, not the 0 default, so the extra is set.
		assertEquals(-1.0, map.getDoubleExtra("latitude", 0), 0);
		// Copying told the user, and Back is swallowed with a notice.
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(app.getString(R.string.copyfilebacknotify), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCopyShowsTheErrorAndWaitsWithoutSpinning() throws Exception {
		// A folder where the zip goes makes the copy fail.
		assertTrue(new File(Constants.getDataPath(app), "11.zip").mkdirs());
		BriteNixLoading loading = Robolectric.buildActivity(BriteNixLoading.class).setup().get();
		waitUntil(() -> "Error occured while preparing data.".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(6000);
		// The monitor thread is found by its class-name suffix. If no such thread is running,
		// get() throws and the test fails.
		Thread monitor = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().endsWith("CopyEndMonitorThread")).findFirst().get();
		boolean waits = false;
		// The check polls up to 20 times, 10 ms apart, for TIMED_WAITING. A sleeping loop can be
		// caught briefly RUNNABLE between its sleeps.
		for (int i = 0; i < 20 && !waits; i++) {
			waits = monitor.getState() == Thread.State.TIMED_WAITING;
			Thread.sleep(10);
		}
		assertTrue("the monitor sleeps while it waits for the data", waits);
		// No next activity within 100 ms means the loading screen never moved on.
		assertNull(waitForActivity(loading, 100));
	}

	@Test
	public void secondRunFindsCurrentDataAndDoesNotCopy() throws Exception {
		startApp();
		File zip = new File(Constants.getDataPath(app), "11.zip");
		// The zip from the first run is deleted. A second run that copied would bring it back, so
		// its absence shows that no copy was made.
		assertTrue(zip.delete());
		Intent map = startApp();
		assertFalse(zip.exists());
		assertEquals(30.25, map.getDoubleExtra("latitude", 0), 0.001);
		assertEquals(120.16, map.getDoubleExtra("longitude", 0), 0.001);
	}
}
