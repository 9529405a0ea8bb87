/*
 * A player contract: play a text or a stream, stop, and report whether it is playing.
 */
package com.cyvomex.recognizer.speak.interf;

import java.io.InputStream;

public interface OnVoicePlayerListener {

	void play(String text);

	void play(InputStream spx);

	void stop();

	boolean isPlaying();
}
