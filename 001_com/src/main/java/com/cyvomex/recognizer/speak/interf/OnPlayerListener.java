package com.cyvomex.recognizer.speak.interf;

import java.io.InputStream;

/**
 * VoicePlayer's source of Speex data for a text, and its playback events.
 */
public interface OnPlayerListener {

	InputStream getPlayWaveData(String text);

	void onPlayStart();

	void onPlayStop();

	void onPlayLoadDataStart();

	void onPlayLoadDataEnd();
}
