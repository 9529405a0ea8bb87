/*
 * Drives the demo activity end to end. TestAudio.feed supplies the microphone, a click on start
 * begins recognition, and waits run the main looper until the text and the start button come back.
 * A TextWatcher logs every status change, so tests can assert the sequence shown to the user.
 * Tests read activity fields such as transInput, ttsInput, pcmBuffer and recordedStream to check
 * what was recognized, translated and recorded. The static AudioRecord source is cleared after
 * each test.
 */
package test.testapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static test.testapi.TestAudio.feed;
import static test.testapi.TestAudio.settle;
import static test.testapi.TestAudio.waitFor;

import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyvomex.engine.Codecs2;
import com.cyvomex.recognizer.net.SpeechHosts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Speech recognition through the demo screen, against the speech server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

	ApiTestActivity activity;
	List<String> statuses = new ArrayList<>();

	@Before
	public void openDemo() {
		activity = Robolectric.buildActivity(ApiTestActivity.class).setup().get();
		// afterTextChanged fires on every setText, including a change to empty, so statuses holds
		// the full status history.
		activity.statusText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				statuses.add(s.toString());
			}
		});
	}

	@After
	public void clearSource() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Clicks start, then waits until recognized text is in transInput and the start button is
	 * visible again.
	 */
	void recognize() throws InterruptedException {
		activity.findViewById(R.id.start_button).performClick();
		waitFor(() -> activity.transInput.length() > 0 && activity.startButton.getVisibility() == View.VISIBLE);
	}

	@Test
	public void startButtonRecognizesAndTranslatesSpeech() throws Exception {
		((EditText) activity.findViewById(R.id.speed_edit)).setText("."); // no number: the speed stays
		// Feeds 60 loud frames with no pause, followed by silence that ends the utterance.
		feed(60, 0);
		recognize();

		// The status shows two messages and ends empty.
		assertEquals(List.of("正在录音", "获取内容", ""), statuses);
		String heard = activity.transInput.getText().toString();
		assertTrue(heard, heard.startsWith("语音1."));
		// In CH->EN mode the translation is the recognized text after an English label.
		assertEquals("English: " + heard, activity.ttsInput.getText().toString());
		// The test expects the activity to write its PCM buffer to this file, and waits until the
		// file size matches the buffer.
		File pcm = new File(Environment.getExternalStorageDirectory(), "zts api demo/pcm/wave.pcm");
		waitFor(() -> pcm.length() == activity.pcmBuffer.size());
		assertEquals(activity.pcmBuffer.size(), pcm.length());
	}

	@Test
	public void engineSwitchOffRecognizesWithoutTranslation() throws Exception {
		((CheckBox) activity.findViewById(R.id.engine_switch)).setChecked(false);
		feed(60, 0);
		recognize();

		// With the engine switch off, transInput is still filled but no translation is made.
		assertTrue(activity.transInput.getText().toString().startsWith("语音"));
		assertEquals("", activity.ttsInput.getText().toString());
	}

	@Test
	public void langButtonFlipsLabelAndEngine() throws Exception {
		Button lang = activity.findViewById(R.id.lang_button);
		// The first click flips the direction to EN->CH, so recognition returns English and the
		// translation carries a Chinese label; a second click flips it back.
		lang.performClick();
		assertEquals("EN->CH", lang.getText().toString());
		feed(60, 0);
		recognize();

		String heard = activity.transInput.getText().toString();
		assertTrue(heard, heard.startsWith("speech "));
		assertEquals("中文：" + heard, activity.ttsInput.getText().toString());
		lang.performClick();
		assertEquals("CH->EN", lang.getText().toString());
	}

	@Test
	public void continuousSwitchSendsCsrAndRecordsLonger() throws Exception {
		RecordingServer server = new RecordingServer();
		try {
			// Points the dialog at RecordingServer so that its queries can be read.
			activity.recognizerDialog.setHttpPort(server.port());
			feed(60, 0);
			recognize();
			// The byte count of the short-mode recording, used as the baseline for continuous
			// mode.
			int shortRecording = activity.pcmBuffer.size();
			assertTrue(server.queries.get(0).contains("csr=0"));

			((CheckBox) activity.findViewById(R.id.continuous_switch)).setChecked(true);
			// The queries, buffer and text are reset so the second run is measured alone, and
			// recognize can wait for fresh text.
			server.queries.clear();
			activity.pcmBuffer.reset();
			activity.transInput.setText("");
			feed(60, 0);
			recognize();
			// csr=1 shows the switch reached the request; the byte check below expects 40 more
			// frames × 640 bytes = 25600 bytes.
			assertTrue(server.queries.get(0).contains("csr=1"));
			// long mode waits for 75 quiet frames instead of 35
			assertEquals(shortRecording + 40 * 640, activity.pcmBuffer.size());

			((CheckBox) activity.findViewById(R.id.continuous_switch)).setChecked(false);
			// Turning the switch off again must send csr=0.
			server.queries.clear();
			activity.transInput.setText("");
			feed(60, 0);
			recognize();
			assertTrue(server.queries.get(0).contains("csr=0"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void quietInputShowsTheError() throws Exception {
		// No loud frames at all: the status ends on the -2 error and the start button comes back.
		feed(0, 0);
		activity.findViewById(R.id.start_button).performClick();
		waitFor(() -> statuses.contains("(-2)网络错误！"));

		assertEquals("(-2)网络错误！", activity.statusText.getText().toString());
		assertEquals(View.VISIBLE, activity.startButton.getVisibility());
	}

	@Test
	public void stopButtonEndsRecordingWithoutResult() throws Exception {
		// 1000 loud frames at 20 ms each would last about 20 s, so recording is still running when
		// stop is clicked.
		feed(1000, 20);
		activity.findViewById(R.id.start_button).performClick();
		waitFor(() -> statuses.contains("正在录音"));
		settle(1500);
		activity.findViewById(R.id.stop_button).performClick();
		// After the stop click at most 20 more frames may arrive, and no text or status appears.
		int recorded = activity.pcmBuffer.size();
		settle(3000);

		assertTrue(activity.pcmBuffer.size() <= recorded + 20 * 640);
		assertEquals("", activity.transInput.getText().toString());
		assertEquals("", activity.statusText.getText().toString());
		assertEquals(View.VISIBLE, activity.startButton.getVisibility());
	}

	@Test
	public void startRightAfterStopRecordsAfreshAndFreesTheOldEncoder() throws Exception {
		// Opening and closing an encoder shows which handle is free first; after one stopped
		// session and one new session, the same handle must be free again.
		Codecs2 codec = Codecs2.getInstance();
		int free = codec.open(8); // the first free encoder
		codec.close(free);
		feed(1000, 20);
		activity.findViewById(R.id.start_button).performClick();
		waitFor(() -> statuses.contains("正在录音"));
		settle(500);
		activity.findViewById(R.id.stop_button).performClick();
		feed(60, 20);
		recognize(); // while the stopped recording still drains

		assertTrue(activity.transInput.getText().toString().startsWith("语音"));
		int after = codec.open(8);
		codec.close(after);
		assertEquals(free, after);
	}

	@Test
	public void typedHostIsTriedWhenTheFirstCannotBeReached() throws Exception {
		// A copy of the shared host list, restored in finally so later tests see the original.
		List<Object> hosts = new ArrayList<>(SpeechHosts.hostList);
		SpeechHosts.hostList.clear();
		SpeechHosts.hostList.add("unreachable.example");
		try {
			((EditText) activity.findViewById(R.id.host_edit)).setText("speech-server.example");
			// The unreachable host is tried first, and the check below shows the typed host has
			// been added to the shared list.
			feed(60, 0);
			recognize();

			// only the typed host can have answered
			assertTrue(SpeechHosts.hostList.contains("speech-server.example"));
			assertTrue(activity.transInput.getText().toString().startsWith("语音"));
		} finally {
			SpeechHosts.hostList.clear();
			SpeechHosts.hostList.addAll(hosts);
		}
	}

	@Test
	public void playRecordAudioPlaysTheRecording() throws Exception {
		feed(60, 0);
		recognize();
		// recordedStream is set once recognition ends, so the test waits for it before playing.
		waitFor(() -> activity.recordedStream != null);
		int[] played = { 0 };
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		activity.findViewById(R.id.play_record_audio).performClick();
		// Playback must reach the buffer size minus one 640-byte frame.
		waitFor(() -> played[0] >= activity.pcmBuffer.size() - 640);

		// the recognizer keeps all frames but the first
		assertEquals(activity.pcmBuffer.size() - 640, played[0]);
	}
}
