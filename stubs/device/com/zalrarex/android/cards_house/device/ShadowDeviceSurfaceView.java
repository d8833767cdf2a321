/*
 * Stand-in for the device's surface, for Robolectric (the app's host here). Robolectric's own
 * SurfaceView holder gives no canvas and never reports the surface, so the app's render threads
 * would draw nothing. This shadow's holder draws on a Bitmap of the view's size (the display's
 * size before layout), keeps the last posted frame, and reports surfaceCreated/Changed when the
 * view is attached to its window and surfaceDestroyed when it is detached, as a phone does.
 */
package com.zalrarex.android.cards_house.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowView {

	@RealObject
	private SurfaceView realView;

	private final DeviceHolder holder = new DeviceHolder();

	/**
	 * The frame that the first SurfaceView under the given view posted last, or null. With forget
	 * set, the frame is dropped instead, so that the next one read is posted afresh.
	 */
	public static Bitmap getFrame(View view) {
		return getFrame(view, false);
	}

	public static Bitmap getFrame(View view, boolean forget) {
		if (view instanceof SurfaceView) {
			DeviceHolder holder = ((ShadowDeviceSurfaceView) Shadow.extract(view)).holder;
			Bitmap frame = holder.frame;
			if (forget)
				holder.frame = null;
			return frame;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Bitmap frame = getFrame(((ViewGroup) view).getChildAt(i), forget);
				if (frame != null)
					return frame;
			}
		return null;
	}

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		holder.created = true;
		Rect frame = holder.getSurfaceFrame();
		for (SurfaceHolder.Callback callback : holder.callbacks)
			callback.surfaceCreated(holder);
		for (SurfaceHolder.Callback callback : holder.callbacks)
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, frame.width(), frame.height());
	}

	@Implementation
	protected void onDetachedFromWindow() {
		holder.created = false;
		for (SurfaceHolder.Callback callback : holder.callbacks)
			callback.surfaceDestroyed(holder);
	}

	private class DeviceHolder implements SurfaceHolder {
		final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		final ReentrantLock lock = new ReentrantLock();
		volatile boolean created;
		volatile Bitmap frame;
		Bitmap buffer;
		Canvas canvas;

		@Override
		public void addCallback(Callback callback) {
			if (!callbacks.contains(callback))
				callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		/** As on a phone, the canvas is held by one thread at a time until it is posted. */
		@Override
		public Canvas lockCanvas() {
			lock.lock();
			Rect frame = getSurfaceFrame();
			if (buffer == null || buffer.getWidth() != frame.width() || buffer.getHeight() != frame.height()) {
				buffer = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(buffer);
			}
			canvas.save();
			return canvas;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas posted) {
			try {
				canvas.restoreToCount(1);
				frame = buffer.copy(Bitmap.Config.ARGB_8888, false);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			int width = realView.getWidth();
			int height = realView.getHeight();
			if (width <= 0 || height <= 0) {
				DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
				width = metrics.widthPixels;
				height = metrics.heightPixels;
			}
			return new Rect(0, 0, width, height);
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
