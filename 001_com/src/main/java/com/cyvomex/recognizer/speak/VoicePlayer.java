/*
 * Plays speech through an AudioTrack set up for 16 kHz mono 16-bit PCM, with each play call
 * starting a new thread that runs mRunnablePlay, a PlayerTask built with this player. A play call
 * names its source by setting either mPlaytext or mSpx and nulling the other. mIsPlaying gates new
 * requests: play is ignored while it is set, and stop only clears it.
 */
package com.cyvomex.recognizer.speak;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.cyvomex.recognizer.Codecs;
import com.cyvomex.recognizer.speak.interf.OnPlayerListener;
import com.cyvomex.recognizer.speak.interf.OnVoicePlayerListener;

import java.io.InputStream;

public class VoicePlayer
  implements OnVoicePlayerListener
{
  private int PLAY_RATE = 16000;
  AudioTrack mPlayer = null;
  boolean mIsPlaying = false;
  String mPlaytext = null;
  Codecs mDecoder = null;
  private Runnable mRunnablePlay = new PlayerTask(this);
  InputStream mSpx = null;
  OnPlayerListener mListener = null;
  public boolean isPlaying() {
    return this.mIsPlaying;
  }

  public void setListener(OnPlayerListener listener) {
    this.mListener = listener;
  }

  public VoicePlayer(Context context) {
    this.mDecoder = Codecs.getInstanse();
    // Falls back to a new decoder when no shared one exists.
    if (null == this.mDecoder)
      this.mDecoder = new Codecs();
  }

  final void unInitialize()
  {
    // With no track, only the flag is reset.
    if (this.mPlayer != null) {
      this.mPlayer.stop();
      this.mPlayer.release();
      this.mPlayer = null;
    }
    this.mIsPlaying = false;
  }

  final boolean initialize()
  {
    // The smallest buffer the platform allows for this format is used as the streaming buffer
    // size.
    int minBufsize = AudioTrack.getMinBufferSize(this.PLAY_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
        AudioFormat.ENCODING_PCM_16BIT);

    this.mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, this.PLAY_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
        AudioFormat.ENCODING_PCM_16BIT, minBufsize, AudioTrack.MODE_STREAM);

    if (null == this.mPlayer) {
      return false;
    }
    return true;
  }

  final void debug(String content) {
    Log.d("VoicePlayer", content);
  }

  public void play(String target)
  {
    if (this.mIsPlaying)
    {
      return;
    }
    if (null == target) {
      return;
    }

    this.mSpx = null;
    stop();
    this.mPlaytext = target;
    new Thread(this.mRunnablePlay).start();
  }

  public void play(InputStream ins) {
    if (this.mIsPlaying) {
      return;
    }
    if (null == ins) {
      return;
    }

    this.mSpx = ins;
    this.mPlaytext = null;
    stop();
    new Thread(this.mRunnablePlay).start();
  }

  public void stop()
  {
    // Only the flag changes here; the track is left alone until unInitialize.
    if (this.mIsPlaying) {
      this.mIsPlaying = false;
    }
  }
}
