/*
 * Receives translator results for ApiTestActivity and replaces the TTS input text with the first
 * result item, so the translation can be spoken next; start and end events are ignored.
 */
package test.testapi;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.List;

final class EngineResultListener implements OnEngineListener {

	final ApiTestActivity activity;

	EngineResultListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public final void onEngineResult(List result, int errCode, String errMsg) {
		if (result.size() > 0) {
			activity.ttsInput.setText(result.get(0).toString());
		}
	}

	public final void onEngineStart() {
	}

	public final void onEngineEnd() {
	}

}
