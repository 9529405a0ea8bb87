/*
 * Uploads all pending engine data in one post marked last: it copies pendingData while holding its
 * lock, posts it, and reports a non-200 status through notifyResult with the engine's current
 * results, then cancels and notifies the end.
 */
package com.cyvomex.recognizer.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class FinalUploadTask implements Runnable {
	final SpeechHttpClient engine;

	FinalUploadTask(SpeechHttpClient engine) {
		this.engine = engine;
	}

	public final void run() {
		SpeechHttpClient.prepareChunk(this.engine);
		SpeechHttpClient.prepareUpload(this.engine);

		SpeechHttpClient.logState();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		engine.notifyStart();

		synchronized (this.engine.pendingData) {
			buffer.reset();
			try {
				buffer.write(this.engine.pendingData
						.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		int result = engine.post(buffer, true);
		if (200 != result) {
			engine.notifyResult(engine.results, result, engine.svcLogId);
		}

		engine.cancel();
		engine.notifyEnd();
		SpeechHttpClient.logState();
	}
}
