/*
 * Sends synthetic touches and back key presses to an activity's window, and reports which activity
 * the app launched, for tests on a 360 x 640 mdpi screen. Each touch is dispatched and recycled,
 * and then Device.idle() runs so the app handles it before the next event; tap and drag are both
 * built from that one step. started and startedIntent take the next intent from the application's
 * started-activity queue, so each launch is read once.
 */
package com.zalrarex.android.cards_house.main;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.device.Device;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** A finger and the back key on a 360 x 640 screen, as the Play runner uses them. */
public class Screen {

	/**
	 * At mdpi one dp is one pixel, so the tests' coordinates are in pixels.
	 */
	public static final String QUALIFIERS = "w360dp-h640dp-mdpi";

	public static void tap(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	public static void drag(Activity activity, float x1, float y1, float x2, float y2) {
		touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
		// Ten even moves land exactly on the end point; for example, 100 to 300 goes 120, 140 …
		// 300, so the UP arrives where the last MOVE did.
		for (int i = 1; i <= 10; i++)
			touch(activity, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		touch(activity, MotionEvent.ACTION_UP, x2, y2);
	}

	public static void back(Activity activity) {
		// A back press is sent as both a key-down and a key-up, as a real key produces them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// a person sees what back opened before tapping it
		Device.waitFor(200);
	}

	/** The next activity the app started, or null. */
	public static String started() {
		Intent intent = startedIntent();
		// Returns null when nothing was launched; otherwise the short class name with its dots
		// removed, as in "KingActivity".
		return intent == null ? null : intent.getComponent().getShortClassName().replace(".", "");
	}

	public static Intent startedIntent() {
		// Robolectric removes the intent from the queue as it returns it, so a second call sees
		// the next launch or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same, and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		// Handled synchronously, so the event can go back to the pool right after dispatch.
		event.recycle();
		Device.idle();
	}
}
