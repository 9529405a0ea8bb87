package test.testapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.BooleanSupplier;

/** Test helpers: audio for Robolectric's AudioRecord, and waiting while the main looper runs. */
public final class TestAudio {

	/**
	 * Speech-like input: loudFrames 320-sample frames of a loud tone, then silence. Each read
	 * takes pauseMs, so slow input gives a recording that lasts.
	 */
	public static void feed(int loudFrames, int pauseMs) {
		int[] read = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				boolean loud = read[0]++ < loudFrames;
				for (int i = 0; i < size; i++) {
					data[offset + i] = loud ? (short) (10000 * Math.sin(i * 0.3)) : 0;
				}
				try {
					Thread.sleep(pauseMs);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for ms. */
	public static void settle(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end);
	}
}
