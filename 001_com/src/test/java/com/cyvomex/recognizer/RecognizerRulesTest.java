/*
 * Drives Recognizer and UnisayRecognizerDialog under Robolectric and checks what reaches the
 * listeners. TestAudio feeds microphone frames and RecordingServer answers the HTTP requests. Both
 * anonymous listeners append strings to one events list, so each test can assert the order of the
 * callbacks. After each test, restore resets the static AudioRecord source and SpeechHttpClient's
 * threshold and read timeout. Those settings outlive a test and would otherwise carry into the
 * next one.
 */
package com.cyvomex.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static test.testapi.TestAudio.feed;
import static test.testapi.TestAudio.waitFor;

import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;
import com.cyvomex.recognizer.net.SpeechHttpClient;
import com.cyvomex.recognizerDialog.UnisayRecognizerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

import test.testapi.RecordingServer;

/** The rules under recognition: the VAD's buffered flush, chunk sizes, timeouts and result codes. */
@RunWith(RobolectricTestRunner.class)
public class RecognizerRulesTest {

	/** What the dialog tells its listeners, in order. */
	final List<String> events = new ArrayList<>();

	/**
	 * Only results and the end callback are logged; a null result list prints as "null" in the
	 * string.
	 */
	final OnEngineListener engineListener = new OnEngineListener() {
		public void onEngineResult(List result, int code, String id) {
			events.add("result " + code + " " + result);
		}

		public void onEngineStart() {
		}

		public void onEngineEnd() {
			events.add("end");
		}
	};

	/**
	 * Only errors and candidate lists are logged; candidates are joined with '|' so one pattern
	 * can match them all.
	 */
	final NewRecognizerViewListenerInterface viewListener = new NewRecognizerViewListenerInterface() {
		public void onVoiceValue(int value) {
		}

		public void onRecordBegin() {
		}

		public void onRecordEnd() {
		}

		public void onRecorderError(int code) {
			events.add("recorder error " + code);
		}

		public void onWaitBegin() {
		}

		public void onWaitEnd() {
		}

		public void onRecognizerError(int code) {
			events.add("error " + code);
		}

		public void setListView(String[] candidates) {
			events.add("list " + String.join("|", candidates));
		}
	};

	@After
	public void restore() {
		ShadowAudioRecord.clearSource();
		// These are the values the tests run against by default; putting them back keeps the
		// static settings from leaking into the next test.
		SpeechHttpClient.setThreshold(1700);
		SpeechHttpClient.setReadTimeout(20000);
	}

	/**
	 * Builds one 320-sample frame, either silence or a sine of amplitude 10000 that the tests
	 * treat as loud.
	 */
	static short[] frame(boolean loud) {
		short[] frame = new short[320];
		for (int i = 0; loud && i < frame.length; i++) {
			frame[i] = (short) (10000 * Math.sin(i * 0.3));
		}
		return frame;
	}

	@Test
	public void vadSendsOnlyTheLastFramesHeldBeforeSpeech() throws Exception {
		Recognizer recognizer = new Recognizer(RuntimeEnvironment.getApplication(), engineListener);
		assertTrue(recognizer.open());
		recognizer.write(frame(false)); // the first frame after open is dropped
		for (int i = 0; i < 40; i++) {
			recognizer.write(frame(false));
		}
		for (int i = 0; i < 10; i++) {
			recognizer.write(frame(true));
		}
		// Ten loud frames in a row are not yet enough to start speech, so nothing has been
		// encoded.
		assertEquals(0, recognizer.resultStream.size());

		// the 11th loud frame in a row: of the 51 held, the last 20 go out
		recognizer.write(frame(true));
		// Each encoded frame is 70 bytes (Speex wideband at quality 8), so 20 held frames give 20
		// × 70 = 1400 bytes.
		assertEquals(20 * 70, recognizer.resultStream.size());
		// Once speech has begun, each further loud frame adds exactly one encoded frame.
		recognizer.write(frame(true));
		assertEquals(21 * 70, recognizer.resultStream.size());
		recognizer.close();
		// close ends the session; the end callback comes through the main looper, which waitFor
		// runs.
		waitFor(() -> events.contains("end"));
	}

	/**
	 * Points the dialog at the test server's port, or at 8080 when no server is given.
	 */
	UnisayRecognizerDialog dialog(RecordingServer server) {
		UnisayRecognizerDialog dialog = new UnisayRecognizerDialog(RuntimeEnvironment.getApplication(), "",
				engineListener, viewListener);
		dialog.setHttpPort(server == null ? 8080 : server.port());
		return dialog;
	}

	@Test
	public void chunksWaitForTheMinimumPostSize() throws Exception {
		RecordingServer server = new RecordingServer();
		try {
			UnisayRecognizerDialog dialog = dialog(server);
			// Feeds 150 loud frames at 10 ms each. The loop skips the first request and counts
			// only the z=0 queries, and each of those must carry more than the 3000-byte minimum.
			dialog.setMinPostSize(3000);
			feed(150, 10);
			dialog.show();
			waitFor(() -> events.contains("end"));

			// The first event is the server's answer, delivered with code 0.
			assertEquals("result 0 [heard]", events.get(0));
			int chunks = 0;
			for (int i = 1; i < server.queries.size(); i++) {
				if (server.queries.get(i).contains("z=0")) {
					chunks++;
					assertTrue(server.bodySizes.get(i) + " bytes", server.bodySizes.get(i) > 3000);
				}
			}
			assertTrue(chunks > 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void readTimeoutEndsInConnectionError() throws Exception {
		RecordingServer server = new RecordingServer();
		// The server holds its z=1 answer for 3 s while the client reads for only 300 ms, so the
		// read times out.
		server.delayMs = 3000;
		try {
			UnisayRecognizerDialog dialog = dialog(server);
			dialog.setReadTimeout(300);
			feed(60, 0);
			dialog.show();
			waitFor(() -> events.contains("error -3"));

			// A timeout reports error -3 to the view first, then a result with code -3 and no
			// list.
			assertEquals("error -3", events.get(0));
			assertEquals("result -3 null", events.get(1));
		} finally {
			server.stop();
		}
	}

	@Test
	public void emptyAnswerAsksToSpeakAgain() throws Exception {
		RecordingServer server = new RecordingServer();
		// An empty body yields error -1, then an empty result with code 0, then end.
		server.answer = "";
		try {
			feed(60, 0);
			dialog(server).show();
			waitFor(() -> events.contains("end"));

			assertEquals(List.of("error -1", "result 0 []", "end"), events);
		} finally {
			server.stop();
		}
	}

	@Test
	public void listModeHandsCandidatesToTheView() throws Exception {
		// In list mode the first event must be one candidate list of three entries matching the
		// pattern below, and only end may follow it.
		UnisayRecognizerDialog dialog = dialog(null);
		dialog.setListViewShow(true);
		feed(60, 0);
		dialog.show();
		waitFor(() -> events.contains("end"));

		assertTrue(events.toString(), events.get(0).matches("list speech [0-9.]+ s level \\d+ dB\\|speech \\d+ frames\\|level \\d+"));
		assertEquals(List.of("end"), events.subList(1, events.size()));
	}
}
