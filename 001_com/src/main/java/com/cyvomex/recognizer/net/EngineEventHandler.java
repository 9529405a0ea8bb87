package com.cyvomex.recognizer.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.ArrayList;

final class EngineEventHandler extends Handler {
  final SpeechHttpClient engine;

  public EngineEventHandler(SpeechHttpClient paramSpeechHttpClient, Looper paramLooper)
  {
    super(paramLooper);
    this.engine = paramSpeechHttpClient;
  }

  /**
   * Runs on the looper passed in. Messages are dropped while no listener is set.
   */
  public final void handleMessage(Message msg)
  {
    OnEngineListener localOnEngineListener = engine.listener;
    if (null == localOnEngineListener) {
      return;
    }

    Bundle bbundle = msg.getData();
    // A missing TYPE reads as 0 and matches no branch, so the message is ignored.
    int event = bbundle.getInt("TYPE");

    // TYPE 2 carries a result with FLAG, ID and CONTENT. 1 means start and 3 means end.
    if (event == 2) {
      int flag = bbundle.getInt("FLAG");
      String svcLogId = bbundle.getString("ID");
      @SuppressWarnings("unchecked")
	ArrayList<String> results = (ArrayList<String>)bbundle.getSerializable("CONTENT");
      localOnEngineListener.onEngineResult(results, flag, svcLogId);
    }
    else if (event == 1) {
      localOnEngineListener.onEngineStart();
    } else if (event == 3)
      localOnEngineListener.onEngineEnd();
  }
}
