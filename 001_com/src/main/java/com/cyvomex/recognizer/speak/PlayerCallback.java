/*
 * Turns VoicePlayer callbacks into messages on TTSPlayer's handler, tagged by TYPE: 1 start, 2
 * stop, 3 load start, 4 load end, -1 error. getPlayWaveData records the player's task id before
 * fetching; since play and stop bump that id, a fetched stream, stop or load-end event from a
 * superseded task is dropped, while start and load-start events are not checked.
 */
package com.cyvomex.recognizer.speak;

import android.os.Bundle;
import android.os.Message;

import com.cyvomex.recognizer.speak.interf.OnPlayerListener;

import java.io.InputStream;

final class PlayerCallback
  implements OnPlayerListener
{
  final TTSPlayer player;
  private int capturedTaskId;

  PlayerCallback(TTSPlayer player)
  {
    this.player = player;
    this.capturedTaskId = 0;
  }

  public final InputStream getPlayWaveData(String waveFid) {
    // Captured before the slow fetch: if it is 3 and stop() runs meanwhile, the id becomes 4 and
    // the stream is discarded without an error message.
    this.capturedTaskId = this.player.mTaskId;
    InputStream ins = this.player.getTTSInputStream(waveFid);
    if (this.capturedTaskId != this.player.mTaskId) {
      return null;
    }
    if (null == ins)
    {
      Message msg = this.player.mThreadMsgHandler.obtainMessage();
      Bundle bundle = new Bundle();
      // A failed fetch of the current task reports error flag -1.
      bundle.putInt("TYPE", -1);
      bundle.putInt("FLAG", -1);
      msg.setData(bundle);
      msg.sendToTarget();

      return null;
    }

    return ins;
  }

  public final void onPlayStart()
  {
    Message msg = this.player.mThreadMsgHandler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("TYPE", 1);
    msg.setData(bundle);
    msg.sendToTarget();
  }

  public final void onPlayStop()
  {
    if (this.capturedTaskId != this.player.mTaskId) {
      return;
    }

    Message msg = this.player.mThreadMsgHandler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("TYPE", 2);
    msg.setData(bundle);
    msg.sendToTarget();
  }

  public final void onPlayLoadDataStart()
  {
    Message msg = this.player.mThreadMsgHandler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("TYPE", 3);
    msg.setData(bundle);
    msg.sendToTarget();
  }

  public final void onPlayLoadDataEnd()
  {
    if (this.capturedTaskId != this.player.mTaskId) {
      return;
    }

    Message msg = this.player.mThreadMsgHandler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("TYPE", 4);
    msg.setData(bundle);
    msg.sendToTarget();
  }
}
