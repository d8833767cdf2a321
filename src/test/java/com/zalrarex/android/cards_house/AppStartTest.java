/*
 * Starts MainActivity under Robolectric on a 360 by 640 dp mdpi screen, with the surface view
 * replaced by ShadowDeviceSurfaceView, and checks that the frame read back from the window is a
 * real picture rather than a blank fill.
 */
package com.zalrarex.android.cards_house;

import android.graphics.Bitmap;

import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app starts as a phone starts it: MainActivity builds its database and draws the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {

	@Test
	public void theMainMenuIsDrawnAtTheStart() {
		Device.prepare();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The frame is read only after this wait, so whatever drawing follows setup has had time
		// to reach the shadowed surface.
		Device.waitFor(1500);
		Bitmap frame = ShadowDeviceSurfaceView.getFrame(controller.get().getWindow().getDecorView());
		assertNotNull(frame);
		Set<Integer> colours = new HashSet<Integer>();
		// Samples every eighth pixel along both axes, so a 360 by 640 frame gives 45 × 80 = 3600
		// samples.
		for (int y = 0; y < frame.getHeight(); y += 8)
			for (int x = 0; x < frame.getWidth(); x += 8)
				colours.add(frame.getPixel(x, y));
		// More than 20 distinct colours rules out an empty or single-colour frame.
		assertTrue(colours.size() > 20);
		controller.pause().stop().destroy();
	}
}
