/*
 * Implements the player's callbacks with empty bodies, so playback errors and progress events
 * leave the screen unchanged.
 */
package test.testapi;

import com.cyvomex.recognizer.speak.OnTTSPlayerListener;

final class TtsListener implements OnTTSPlayerListener {

	final ApiTestActivity activity;

	TtsListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public void onTtsPlayError(int error) {
	}

	public void onTtsPlayLoadDataStart() {
	}

	public void onTtsPlayLoadDataEnd() {
	}

	public void onTtsPlayStart() {
	}

	public void onTtsPlayEnd() {
	}

}
