/*
 * Runs the app from its real entry point rather than naming a screen. It looks up the package's
 * launch intent, builds that activity and waits up to 30 seconds for the activity it starts. That
 * activity must be MetroMap, which is then built and printed as a flat list of its visible texts
 * and web pages.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import info.britenix.hzmtr.activities.MetroMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches the manifest's launcher activity, waits until the metro map
 * shows, and prints what is on screen.
 */
public class StartApp extends AppTestCase {
	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity loading = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName());
		Intent next = waitForActivity(loading, 30000);
		assertEquals(MetroMap.class.getName(), next.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(MetroMap.class, next).setup().get();
		System.out.println("On screen: " + map.getClass().getSimpleName());
		print(map.getWindow().getDecorView(), "  ");
	}

	/**
	 * Walks the view tree depth first and prints only WebViews, with their last loaded URL, and
	 * TextViews, which include their subclasses. Other leaf views print nothing. The indent is
	 * passed on unchanged, so nesting does not show in the output.
	 */
	private static void print(View view, String indent) {
		if (view instanceof WebView) {
			System.out.println(indent + "WebView " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
