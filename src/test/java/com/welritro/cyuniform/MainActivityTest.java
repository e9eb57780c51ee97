/*
 * Checks what MainActivity shows on a plain start: a menu list of five entries, the About Us
 * title, and an AboutUsFragment in the content frame.
 */
package com.welritro.cyuniform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithMenuAndAboutUs() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs queued main-looper work, so the fragment transactions and title changes posted
		// during setup have taken effect before the checks.
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(5, menu.getAdapter().getCount());
		assertEquals("About Us", activity.getTitle().toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutUsFragment);
	}
}
