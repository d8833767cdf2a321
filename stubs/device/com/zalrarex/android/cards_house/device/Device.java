/*
 * Stand-in for the rest of the device under Robolectric: the media player plays any track (an
 * hour long), and time passes for the app's render threads and its main looper alike.
 */
package com.zalrarex.android.cards_house.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class Device {

	public static void prepare() {
		// An hour long, so that a looping track doesn't come round (each loop of Robolectric's
		// player doubles its events on the main looper).
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/** Lets ms pass: the render threads run in real time, the main looper is idled along. */
	public static void waitFor(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + ms;
		long before = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			long now = System.currentTimeMillis();
			looper.idleFor(Duration.ofMillis(now - before));
			before = now;
		} while (System.currentTimeMillis() < end);
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes what the activity's surface shows as a PNG. */
	public static void writeScreen(Activity activity, File file) throws IOException {
		Bitmap screen = ShadowDeviceSurfaceView.getFrame(activity.getWindow().getDecorView());
		for (int i = 0; screen == null && i < 300; i++) {
			waitFor(10);
			screen = ShadowDeviceSurfaceView.getFrame(activity.getWindow().getDecorView());
		}
		if (screen == null)
			throw new IOException("nothing was posted to the screen yet");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
