/*
 * Delivers engine events to the engine's listener on the given looper's thread, choosing by the
 * bundle's TYPE: 2 passes the CONTENT list, FLAG and ID to onEngineResult, 1 calls onEngineStart,
 * 3 onEngineEnd, and other types are ignored.
 */
package com.cyvomex.recognizer.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.ArrayList;

final class EngineEventHandler extends Handler {
  final SpeechHttpClient engine;

  public EngineEventHandler(SpeechHttpClient engine, Looper looper)
  {
    super(looper);
    this.engine = engine;
  }

  public final void handleMessage(Message msg)
  {
    // The listener is read per message, so events arriving while it is null are dropped, not
    // queued.
    OnEngineListener listener = engine.listener;
    if (null == listener) {
      return;
    }

    Bundle bundle = msg.getData();
    int event = bundle.getInt("TYPE");

    if (event == 2) {
      int flag = bundle.getInt("FLAG");
      String svcLogId = bundle.getString("ID");
      @SuppressWarnings("unchecked")
	ArrayList<String> results = (ArrayList<String>)bundle.getSerializable("CONTENT");
      listener.onEngineResult(results, flag, svcLogId);
    }
    else if (event == 1) {
      listener.onEngineStart();
    } else if (event == 3)
      listener.onEngineEnd();
  }
}
