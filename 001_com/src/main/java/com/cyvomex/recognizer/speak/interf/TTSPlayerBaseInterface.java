/*
 * A minimal speech player contract: speak a text, stop, and report whether it is playing.
 */
package com.cyvomex.recognizer.speak.interf;

public interface TTSPlayerBaseInterface {

	void play(String speak);

	void stop();

	boolean isPlayying();
}
