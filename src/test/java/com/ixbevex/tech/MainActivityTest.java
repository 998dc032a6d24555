/*
 * Checks that launching MainActivity registers it with AndroidUtils and stores an install date
 * only when none exists. It also checks that AndroidUtils.runOnUiThread defers runnables to the
 * main looper.
 */
package com.ixbevex.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixbevex.tech.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startSetsUpAndroidUtilsAndQueuesRunnables() throws Exception
	{
		MainActivity activity = TestApp.start();
		assertSame(activity, AndroidUtils.getActivityContext());
		SharedPreferences prefs = activity.getSharedPreferences("2xl_prefs", Context.MODE_PRIVATE);
		assertNotNull(prefs.getString("install_date", null));
		prefs.edit().putString("install_date", "2000-01-01 00:00:00").commit();
		// A second launch, after TestApp.start clears the preferences AndroidUtils keeps, must
		// keep the stored date rather than overwrite it.
		TestApp.start();
		assertEquals("2000-01-01 00:00:00", prefs.getString("install_date", null));

		boolean[] ran = new boolean[1];
		// The runnable does not run inline; it waits until the main looper is idled.
		AndroidUtils.runOnUiThread(() -> ran[0] = true);
		assertFalse(ran[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran[0]);
	}
}
