package info.britenix.hzmtr;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import info.britenix.hzmtr.activities.BriteNixLoading;
import info.britenix.hzmtr.activities.MetroMap;
import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.StationManager;
import info.britenix.hzmtr.util.UserInfoManager;
import info.britenix.hzmtr.util.SinaWeiboManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers for the tests: a fresh process's singletons, the start screen run to the metro map, and
 * waiting for the app's background threads.
 */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {
	/** Leaves org.apache.http to the test class path, whose httpclient does https, not android-all's. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Robolectric then loads org.apache.http from the ordinary class path instead of
			// through its own instrumenting class loader.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http").build();
		}
	}

	protected Context app;

	@Before
	public void freshProcess() throws Exception {
		// Clears each singleton so every test starts as a new process would. Otherwise a logged-in
		// user or loaded city from an earlier test carries over.
		for (Class<?> c : new Class<?>[] { CityManager.class, StationManager.class, UserInfoManager.class,
				SinaWeiboManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only static fields typed as their own class are cleared, so other static state
				// is left as is.
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the start screen until it opens the metro map, and returns that intent. */
	protected Intent startApp() throws Exception {
		ActivityController<BriteNixLoading> loading = Robolectric.buildActivity(BriteNixLoading.class).setup();
		// MapAndAboutTest expects this fix's latitude of 30.25 to be the one the app keeps.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.16);
		// Stamped with the current time rather than left at zero.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Background work can take seconds. After 15000 ms this gives null, which the assert below
		// reports.
		Intent next = waitForActivity(loading.get(), 15000);
		assertNotNull("the metro map opens", next);
		return next;
	}

	/** Waits for the activity's next started screen, running the main looper meanwhile. */
	protected static Intent waitForActivity(Activity activity, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Runs queued main-thread work first, since the next screen may be started from there.
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Lets background threads progress between looper runs.
			Thread.sleep(50);
		}
		return null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for background replies. */
	protected static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s without failing, so callers assert the outcome afterwards.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass changes the caller's intent too, so afterwards it names this screen.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}
}
