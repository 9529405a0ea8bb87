package test.testapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

	/** Speech-like input: the first frames loud, the rest quiet. */
	static void feed(int loudFrames) {
		int[] read = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				boolean loud = read[0]++ < loudFrames;
				for (int i = 0; i < size; i++) {
					data[offset + i] = loud ? (short) (10000 * Math.sin(i * 0.3)) : 0;
				}
				return size;
			}
		});
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void clearSource() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void startButtonRecognizesAndTranslates() throws Exception {
		ApiTestActivity activity = Robolectric.buildActivity(ApiTestActivity.class).setup().get();
		feed(60);
		activity.findViewById(R.id.start_button).performClick();
		waitFor(() -> activity.ttsInput.length() > 0);
		System.out.println("trans=" + activity.transInput.getText() + " tts=" + activity.ttsInput.getText()
				+ " status=" + activity.statusText.getText());
	}
}
