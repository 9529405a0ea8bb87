package com.cyvomex.recognizer.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Sends the whole pending buffer as one final request.
 */
final class FinalUploadTask implements Runnable {
	final SpeechHttpClient engine;

	FinalUploadTask(SpeechHttpClient paramSpeechHttpClient) {
		this.engine = paramSpeechHttpClient;
	}

	public final void run() {
		SpeechHttpClient.prepareChunk(this.engine);
		SpeechHttpClient.prepareUpload(this.engine);

		SpeechHttpClient.logState();
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		engine.notifyStart();

		// Copies under the buffer's lock so writers cannot change it while it is copied.
		synchronized (this.engine.pendingData) {
			localByteArrayOutputStream.reset();
			try {
				localByteArrayOutputStream.write(this.engine.pendingData
						.toByteArray());
			} catch (IOException localIOException) {
				localIOException.printStackTrace();
			}
		}

		int result = engine.post(localByteArrayOutputStream, true);
		// Only a non-200 status is reported here, together with the current results.
		if (200 != result) {
			engine.notifyResult(engine.results, result, engine.svcLogId);
		}

		engine.cancel();
		engine.notifyEnd();
		SpeechHttpClient.logState();
	}
}
