package com.nq.mdm.antivirusplugin;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.nq.mdm.antivirusplugin.support.AppHost;
import com.nq.mdm.antivirusplugin.ui.ScanAcvitity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: MyApplication (made by Robolectric from the manifest), then the
 * launcher ScanAcvitity created, started and resumed, with the stand-ins on this machine. Prints
 * the texts on screen and writes <build dir>/screenshots/launch-1.png; -Dclick=<id name> (or "more",
 * the menu item) clicks a view and writes launch-2.png.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		AppHost host = new AppHost();
		try {
			ScanAcvitity activity = Robolectric.buildActivity(ScanAcvitity.class).setup().get();
			host.settle(1500);
			System.out.println("== screen after launch: " + AppHost.texts(activity.getWindow().getDecorView()));
			System.out.println("   png: " + AppHost.screenshot(activity, "launch-1.png"));

			String click = System.getProperty("click");
			if (click != null && click.length() > 0) {
				int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
				View view = activity.findViewById(id);
				if (view != null) {
					view.performClick();
				} else {
					shadowOf(activity).clickMenuItem(id);
				}
				host.settle(3000);
				System.out.println("== after clicking " + click + ": " + AppHost.texts(activity.getWindow().getDecorView()));
				System.out.println("   png: " + AppHost.screenshot(activity, "launch-2.png"));
			}
		} finally {
			host.stop();
		}
	}
}
