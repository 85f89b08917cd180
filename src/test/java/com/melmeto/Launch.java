/*
 * Runs the launcher's full start-up and prints the short class name of the first activity it
 * starts; nothing is asserted, so it fails only when no activity was started and next is null.
 */
package com.melmeto;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the launcher activity under Robolectric (the host) and prints
 * which screen it opened. Run only on request (mvn test -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		// setup() takes the activity through create, start and resume, where the launcher is
		// expected to choose its next screen.
		Intent next = shadowOf(Robolectric.buildActivity(AppLauncherUi.class).setup().get()).getNextStartedActivity();
		System.out.println("AppLauncherUi opened " + next.getComponent().getShortClassName());
	}
}
