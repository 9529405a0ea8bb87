/*
 * Exercises TTSPlayer, LocaleTTS and Translator under Robolectric. setUp builds a player whose
 * listener logs each callback into events, and sums every byte written to an AudioTrack into
 * played. Tests therefore compare both the order of events and the length of the audio. The static
 * host list is copied before each test and restored after it, along with the speed level 0.75,
 * because later tests read both.
 */
package com.cyvomex.recognizer.speak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static test.testapi.TestAudio.settle;
import static test.testapi.TestAudio.waitFor;

import android.speech.tts.TextToSpeech;

import com.cyvomex.recognizer.OnEngineListener;
import com.cyvomex.recognizer.net.SpeechHosts;
import com.cyvomex.translator.Translator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import test.testapi.RecordingServer;

/** TTSPlayer, TtsDownloader, LocaleTTS and Translator against the speech server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TtsTest {

	final List<String> events = new ArrayList<>();
	/**
	 * JUnit creates a new instance for each test, so this is a copy of the shared list taken just
	 * before that test; restoreHosts puts it back.
	 */
	final List<Object> hosts = new ArrayList<>(SpeechHosts.hostList);
	int[] played = { 0 };
	TTSPlayer player;

	@Before
	public void setUp() {
		player = new TTSPlayer(RuntimeEnvironment.getApplication(), new OnTTSPlayerListener() {
			public void onTtsPlayError(int error) {
				events.add("error " + error);
			}

			public void onTtsPlayLoadDataStart() {
				events.add("load start");
			}

			public void onTtsPlayLoadDataEnd() {
				events.add("load end");
			}

			public void onTtsPlayStart() {
				events.add("play start");
			}

			public void onTtsPlayEnd() {
				events.add("play end");
			}
		});
		// The listener adds the length of every AudioTrack write, so played holds the total PCM
		// bytes of all playback.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
	}

	@After
	public void restoreHosts() {
		SpeechHosts.hostList.clear();
		SpeechHosts.hostList.addAll(hosts);
		player.setTTSVoiceSpeedLevel(0.75f);
	}

	@Test
	public void sameTextPlaysTwice() throws Exception {
		// The first play loads the text and then plays it, giving exactly four events in order.
		player.play("twice");
		waitFor(() -> events.contains("play end"));
		assertEquals(List.of("load start", "load end", "play start", "play end"), events);
		int once = played[0];

		player.play("twice"); // served from the cache
		// Eight events means the second round also sent its four callbacks; double the byte count
		// shows the same audio played again in full.
		waitFor(() -> events.size() == 8);
		assertEquals(2 * once, played[0]);
	}

	@Test
	public void hostsAreTriedInOrderUntilOneAnswers() throws Exception {
		// Only an unreachable host is left in the list. setTTSHost puts the new host into the
		// shared list, as the remove below relies on, and the stream then arrives with more than
		// 1400 bytes.
		SpeechHosts.hostList.clear();
		SpeechHosts.hostList.add("unreachable.example");
		player.setTTSHost("tts-server.example");
		assertTrue(player.getTTSEnglishStream("order", 1).available() > 1400);

		// With only the unreachable host left, loading fails: error -1 comes between load start
		// and load end, and nothing reaches the AudioTrack.
		SpeechHosts.hostList.remove("tts-server.example");
		player.play("nobody answers");
		waitFor(() -> events.contains("error -1"));
		// settle runs the looper a little longer so that any late callbacks are in events before
		// the assert.
		settle(100);
		assertEquals(List.of("load start", "error -1", "load end"), events);
		assertEquals(0, played[0]);
	}

	int length(InputStream stream) throws Exception {
		return stream.readAllBytes().length;
	}

	@Test
	public void speedIsClampedToTwo() throws Exception {
		// Speed 2 must give shorter audio than speed 1, and level 3 must give the same length as
		// 2, which shows that levels above 2 are clamped.
		player.setTTSVoiceSpeedLevel(1);
		int normal = length(player.getTTSChineseStream("速度", 2));
		player.setTTSVoiceSpeedLevel(2);
		int fast = length(player.getTTSChineseStream("速度", 2));
		player.setTTSVoiceSpeedLevel(3);

		assertTrue(fast < normal);
		assertEquals(fast, length(player.getTTSChineseStream("速度", 2)));
	}

	@Test
	public void playsAStreamUntilStopped() throws Exception {
		InputStream stream = player.getTTSChineseStream("一段很长的话", 1);
		// This second listener calls stop on the first write it sees, so playback halts after that
		// write.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> player.stop());
		player.play(stream);
		// played is checked as well, so the wait cannot end before playback has begun.
		waitFor(() -> !player.isPlayying() && played[0] > 0);

		// the player stops after the chunk in hand
		assertEquals(2000, played[0]);
	}

	@Test
	public void localeTtsSpeaksOnlyAvailableLocales() {
		// Only Chinese is registered as available, so the English checks below must fail.
		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
		LocaleTTS tts = LocaleTTS.getInstance();
		tts.initData(RuntimeEnvironment.getApplication());
		// Runs the main looper so that work posted during initData is handled before the language
		// checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();

		assertTrue(tts.isSpeechCN());
		assertFalse(tts.isSpeechEN());
		assertTrue(tts.playChinese("你好"));
		assertEquals("你好", shadowOf(engine).getLastSpokenText());
		assertFalse(tts.playEnglish("hello"));
		tts.setSpeechRate(1.5f);
		tts.stop();
		assertTrue(shadowOf(engine).isStopped());
		// unInitData shuts the engine down, and afterwards isPlaying reports false.
		tts.unInitData();
		assertTrue(shadowOf(engine).isShutdown());
		assertFalse(tts.isPlaying());
	}

	@Test
	public void localeTtsBeforeItsEngineAndAfterARebuild() {
		// A fresh LocaleTTS without initData has no engine, so it reports Chinese as unavailable.
		assertFalse(new LocaleTTS().isSpeechCN()); // no engine yet

		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
		LocaleTTS tts = new LocaleTTS();
		tts.initData(RuntimeEnvironment.getApplication());
		// onInit is called by hand to mark the engine ready.
		tts.onInit(TextToSpeech.SUCCESS);
		assertTrue(tts.playChinese("一"));
		ShadowTextToSpeech.getLastTextToSpeechInstance().shutdown(); // the engine dies
		assertFalse(tts.playChinese("二")); // and is rebuilt
		TextToSpeech rebuilt = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The rebuilt engine needs its own onInit; after that, Chinese plays and the engine's
		// language is set to Chinese.
		tts.onInit(TextToSpeech.SUCCESS);

		assertTrue(tts.playChinese("三"));
		assertEquals(Locale.CHINESE, shadowOf(rebuilt).getCurrentLanguage());
	}

	@Test
	public void translatorFinalFormAnswers() throws Exception {
		List<String> answers = new ArrayList<>();
		Translator translator = new Translator(RuntimeEnvironment.getApplication(), new OnEngineListener() {
			public void onEngineResult(List result, int code, String id) {
				answers.add(code + " " + result);
			}

			public void onEngineStart() {
			}

			public void onEngineEnd() {
			}
		});
		// Empty text is refused at once with false, while "hello" is accepted and its result
		// arrives later through the listener.
		assertFalse(translator.transCH2EN("", true));
		assertTrue(translator.transEN2CH("hello", true));
		waitFor(() -> !answers.isEmpty());
		// Code 0, with the translated text as the only list item.
		assertEquals(List.of("0 [中文：hello]"), answers);

		RecordingServer server = new RecordingServer();
		try {
			// proxyAll sends the translator's request to this server, which answers 500 with no
			// body. The call returns false, and the listener gets code 500 with an empty list.
			server.proxyAll();
			server.status = 500;
			answers.clear();
			assertFalse(translator.transEN2CH("hello", true));
			waitFor(() -> !answers.isEmpty());
			assertEquals(List.of("500 []"), answers);
		} finally {
			server.stop();
		}
	}
}
