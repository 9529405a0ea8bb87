package com.cyvomex.recognizerDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows one frame of a bitmap sequence, centred. In loop mode the frames follow each other every
 * interval; otherwise the frame stays until showBitmapIndex picks another.
 */
public class AnimationView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap[] frames = null;
	private int interval = 100;
	/** Set from the recording thread through showBitmapIndex. */
	private volatile int index = 0;

	private final Runnable nextFrame = new Runnable() {
		public void run() {
			if (frames != null && frames.length > 0) {
				index = (index + 1) % frames.length;
				invalidate();
				handler.postDelayed(this, interval);
			}
		}
	};

	public AnimationView(Context context) {
		super(context);
	}

	/**
	 * Shows frames from the first one; null clears the view.
	 */
	public void setBitmap(Bitmap[] frames, boolean loop, int intervalMs) {
		handler.removeCallbacks(nextFrame);
		this.frames = frames;
		this.interval = intervalMs;
		index = 0;
		if (loop && frames != null) {
			handler.postDelayed(nextFrame, intervalMs);
		}
		invalidate();
	}

	/**
	 * May be called from any thread: the view is redrawn on the main thread.
	 */
	public void showBitmapIndex(int i) {
		index = i;
		postInvalidate();
	}

	/** The frame on show, or null. */
	public Bitmap getBitmap() {
		Bitmap[] shown = frames;
		int i = index;
		if (shown == null || i < 0 || i >= shown.length) {
			return null;
		}
		return shown[i];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f,
					(getHeight() - bitmap.getHeight()) / 2f, null);
		}
	}
}
