/*
 * Runs the TTS listener calls on the looper it was given, mapping each message's TYPE to one
 * listener method: 3 load start, 4 load end, 1 play start, 2 play end, and -1 an error with the
 * FLAG value; other types, and any message while no listener is set, are ignored.
 */
package com.cyvomex.recognizer.speak;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TtsMessageHandler extends Handler
{
  final TTSPlayer player;

  public TtsMessageHandler(TTSPlayer player, Looper looper)
  {
    super(looper);
    this.player = player;
  }

  public final void handleMessage(Message msg)
  {
    if (null == this.player.mOnTTSPlayerListener) {
      return;
    }

    Bundle bundle = msg.getData();
    int event = bundle.getInt("TYPE");
    if (3 == event) {
      this.player.mOnTTSPlayerListener.onTtsPlayLoadDataStart();
    } else if (4 == event) {
      this.player.mOnTTSPlayerListener.onTtsPlayLoadDataEnd();
    } else if (1 == event) {
      this.player.mOnTTSPlayerListener.onTtsPlayStart();
    } else if (2 == event) {
      this.player.mOnTTSPlayerListener.onTtsPlayEnd();
    } else if (-1 == event) {
      int flag = bundle.getInt("FLAG");
      this.player.mOnTTSPlayerListener.onTtsPlayError(flag);
    }
  }
}
