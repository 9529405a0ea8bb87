package com.cyvomex.recognizer.net;

import java.io.ByteArrayOutputStream;

/**
 * Uploads buffered audio in chunks on a worker thread while isFinished() stays true. It reports -2
 * at the end if no result was delivered.
 */
final class ChunkUploadTask implements Runnable {
  final SpeechHttpClient engine;

  ChunkUploadTask(SpeechHttpClient engine)
  {
    this.engine = engine;
  }

  public final void run() {
    boolean finishedUploadResult = false;
    SpeechHttpClient.prepareUpload(this.engine);
    SpeechHttpClient.logState();

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    int dataReadSoFar = 0;
    int remainingBytes = 1;
    engine.post(buffer, finishedUploadResult);

    while (engine.isFinished()) {
      // Sleep 300 ms only when the last pass found no new bytes. remainingBytes starts at 1, so
      // the first pass never sleeps.
      if (remainingBytes == 0) {
        try {
          Thread.sleep(300L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      boolean isLast = engine.lastPart;
      synchronized (engine.pendingData) {
        int dataSizeAvailable = engine.pendingData.size();
        remainingBytes = dataSizeAvailable - dataReadSoFar;

        // Nothing is posted until more than 2000 bytes are buffered. If lastPart is set at that
        // point, the cookie is cleared and the engine cancelled.
        if (dataSizeAvailable <= 2000) {
          if (isLast) {
            engine.cookie = "";
            engine.cancel();
          }
          continue;
        }
        // wait for a larger chunk unless this is the last one
        if ((remainingBytes <= SpeechHttpClient.threshold) && (!isLast))
          continue;

        buffer.reset();
        // Copies only the bytes not sent yet. For example, with 5000 buffered and 3000 sent, it
        // copies 2000 bytes from offset 3000.
        buffer.write(engine.pendingData.toByteArray(), dataReadSoFar, remainingBytes);
        dataReadSoFar += remainingBytes;
      }

      SpeechHttpClient.prepareChunk(engine);
      int result = engine.post(buffer, isLast);
      if (200 == result) {
        if (isLast) {
          finishedUploadResult = true;
          engine.cancel();
        }

      } else {
        engine.cookie = "";
        if (engine.lastPart) {
          finishedUploadResult = true;
          engine.notifyResult(null, result, engine.svcLogId);
          engine.cancel();
        } else {
          // On a failed post while lastPart is unset, the pending data is rewound and the offset
          // reset, so the next post resends from byte 0.
          SpeechHttpClient.rewindPending(engine);
          dataReadSoFar = 0;
          SpeechHttpClient.logState();
        }
      }
    }

    if (!finishedUploadResult) {
      engine.notifyResult(null, -2, engine.svcLogId);
    }
    engine.cancel();
    engine.notifyEnd();
    SpeechHttpClient.logState();
  }
}
