/*
 * Gives Chinese or English speech streams for a text and a gender, and plays a given stream.
 */
package com.cyvomex.recognizer.speak.interf;

import java.io.InputStream;

public interface TTSPlayerInterface {

	InputStream getTTSChineseStream(String speak, int gender);

	InputStream getTTSEnglishStream(String speak, int gender);

	void play(InputStream inputStream);
}
