/*
 * Drives the demo's translate, play and clear buttons under Robolectric. Every AudioTrack write
 * adds to played, so play() measures how many PCM bytes a text yields at a given speed, and fewer
 * bytes means faster speech. The translation tests read ttsInput for the result. Through
 * RecordingServer's proxy they also see which host each request went to.
 */
package test.testapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static test.testapi.TestAudio.settle;
import static test.testapi.TestAudio.waitFor;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;

/** The demo's translate, play and clear buttons, against the speech server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TranslationSpeechTest {

	ApiTestActivity activity;
	int[] played = { 0 };

	@Before
	public void openDemo() {
		activity = Robolectric.buildActivity(ApiTestActivity.class).setup().get();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
	}

	@Test
	public void translateButtonFollowsTheDirection() throws Exception {
		activity.transInput.setText("你好");
		activity.findViewById(R.id.translate_button).performClick();
		waitFor(() -> activity.ttsInput.length() > 0);
		// CH->EN puts an English label before the text; after the direction flips, the label is
		// Chinese.
		assertEquals("English: 你好", activity.ttsInput.getText().toString());

		activity.findViewById(R.id.lang_button).performClick();
		activity.transInput.setText("hello");
		activity.findViewById(R.id.translate_button).performClick();
		waitFor(() -> activity.ttsInput.getText().toString().startsWith("中"));
		assertEquals("中文：hello", activity.ttsInput.getText().toString());
	}

	@Test
	public void translationSentWhileAnotherIsPendingGoesToTheTranslationServer() throws Exception {
		RecordingServer server = new RecordingServer();
		try {
			// proxyAll makes the test server receive both requests; waiting for one recorded host
			// makes sure the first is in flight before the second click.
			server.proxyAll();
			server.delayMs = 1000;
			activity.transInput.setText("one");
			activity.findViewById(R.id.translate_button).performClick();
			waitFor(() -> server.hosts.size() == 1);
			activity.transInput.setText("two");
			activity.findViewById(R.id.translate_button).performClick();
			waitFor(() -> activity.ttsInput.length() > 0);

			// The text shown is the server's answer, and both requests named the same host.
			assertEquals("heard", activity.ttsInput.getText().toString());
			assertEquals(List.of("translate-server.example", "translate-server.example"), server.hosts);
		} finally {
			server.stop();
		}
	}

	/** PCM bytes that play_button gives for text at speed. */
	int play(String text, String speed) throws InterruptedException {
		activity.ttsInput.setText(text);
		((EditText) activity.findViewById(R.id.speed_edit)).setText(speed);
		// played is reset before each click; settle then lets the rest of the audio arrive after
		// the first write.
		played[0] = 0;
		activity.findViewById(R.id.play_button).performClick();
		waitFor(() -> played[0] > 0);
		settle(300);
		return played[0];
	}

	@Test
	public void playButtonSpeaksInTheTargetLanguageAtTheGivenSpeed() throws Exception {
		int english = play("hello", "1");
		assertTrue(english > 0);
		// Speed 2 gives fewer bytes than speed 1.
		int fast = play("hello", "2");
		assertTrue(fast < english);
		assertEquals(fast, play("hello", ".")); // no number: the speed stays

		// After the flip, the same text is spoken in the other language at speed 1.
		activity.findViewById(R.id.lang_button).performClick();
		// the stand-in speaks Chinese slower than English
		assertTrue(play("hello", "1") > english);
	}

	@Test
	public void clearButtonEmptiesBothFields() {
		activity.transInput.setText("a");
		activity.ttsInput.setText("b");
		// One click empties both text fields.
		activity.findViewById(R.id.clear_button).performClick();

		assertEquals("", activity.transInput.getText().toString());
		assertEquals("", activity.ttsInput.getText().toString());
	}
}
