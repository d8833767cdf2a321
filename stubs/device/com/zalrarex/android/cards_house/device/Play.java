/*
 * Plays the app as a person would, from MainActivity: mvn -q test -Dtest=Play -Dplay=<script>.
 * The script has one command a line: size W H (first line only), tap X Y, drag X1 Y1 X2 Y2,
 * back, wait MS, shot NAME (target/play/NAME.png). Activities that the app starts are built and
 * resumed with their intents; ones that finish are destroyed and the one below resumes. One line
 * is printed per command: the current activity and what was started or finished.
 */
package com.zalrarex.android.cards_house.device;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class Play {

	/** The activities, the one on top last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	@Test
	public void play() throws Exception {
		String script = System.getProperty("play");
		if (script == null)
			throw new IllegalArgumentException("give the script: -Dplay=<file>");
		List<String> lines = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
		if (!lines.isEmpty() && lines.get(0).trim().startsWith("size")) {
			String[] size = lines.remove(0).trim().split("\\s+");
			RuntimeEnvironment.setQualifiers("w" + size[1] + "dp-h" + size[2] + "dp-mdpi");
		}
		Device.prepare();
		stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		String followed = follow();
		System.out.println("start: " + name(top()) + followed);
		for (String line : lines) {
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty() || word[0].startsWith("#"))
				continue;
			if (stack.isEmpty()) {
				System.out.println(line.trim() + ": the app has left");
				continue;
			}
			switch (word[0]) {
			case "tap":
				touch(MotionEvent.ACTION_DOWN, num(word[1]), num(word[2]));
				touch(MotionEvent.ACTION_UP, num(word[1]), num(word[2]));
				break;
			case "drag":
				float x1 = num(word[1]), y1 = num(word[2]), x2 = num(word[3]), y2 = num(word[4]);
				touch(MotionEvent.ACTION_DOWN, x1, y1);
				for (int i = 1; i <= 10; i++) {
					touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
					Device.waitFor(20);
				}
				touch(MotionEvent.ACTION_UP, x2, y2);
				break;
			case "back":
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "wait":
				Device.waitFor(Long.parseLong(word[1]));
				break;
			case "shot":
				Device.writeScreen(top(), new File("target/play/" + word[1] + ".png"));
				break;
			default:
				throw new IllegalArgumentException("unknown command: " + line);
			}
			followed = follow();
			System.out.println(line.trim() + ": " + name(top()) + followed);
		}
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).pause().stop().destroy();
	}

	private static float num(String word) {
		return Float.parseFloat(word);
	}

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private static String name(Activity activity) {
		return activity == null ? "none" : activity.getClass().getSimpleName();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		top().dispatchTouchEvent(event);
		event.recycle();
		Device.idle();
	}

	/** Follows the activities started and finished since the last command. */
	@SuppressWarnings("unchecked")
	private String follow() throws ClassNotFoundException {
		StringBuilder said = new StringBuilder();
		boolean changed = true;
		while (changed) {
			changed = false;
			Device.idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				if (below != null && !below.get().isFinishing())
					below.pause();
				stack.add(Robolectric.buildActivity(type, intent).setup());
				if (below != null && !below.get().isFinishing())
					below.stop();
				said.append(" started ").append(type.getSimpleName());
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> controller = stack.get(i);
				if (controller.get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i);
					if (wasTop)
						controller.pause().stop();
					controller.destroy();
					said.append(" finished ").append(name(controller.get()));
					if (wasTop && !stack.isEmpty()) {
						// What the screen below showed before it was left is no shot of it now.
						ShadowDeviceSurfaceView.getFrame(top().getWindow().getDecorView(), true);
						stack.get(stack.size() - 1).restart().resume();
					}
					changed = true;
				}
			}
		}
		return said.toString();
	}
}
