package com.cyvomex.recognizerDialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvomex.recognizer.OnEngineListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void dialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] read = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				boolean loud = read[0]++ < 60;
				for (int i = 0; i < size; i++) data[offset + i] = loud ? (short) (10000 * Math.sin(i * 0.3)) : 0;
				return size;
			}
		});
		final Object[] got = new Object[1];
		RecognizerDialog dialog = new RecognizerDialog(activity, "", new OnEngineListener() {
			public void onEngineResult(List result, int code, String msg) { System.out.println("RESULT " + result + " " + code); got[0] = result; }
			public void onEngineStart() { System.out.println("START"); }
			public void onEngineEnd() { System.out.println("END"); }
		});
		dialog.setToCH2ENEngine();
		dialog.show();
		for (int i = 0; i < 300 && got[0] == null; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
		System.out.println("got " + got[0]);
	}
}
