/*
 * Front end for downloaded speech: it configures the shared TtsDownloader settings (default host,
 * task "t=t2s", Chinese, current speed), plays through a VoicePlayer, and routes player callbacks
 * via PlayerCallback into a TtsMessageHandler on the main looper, which calls the listener.
 * mTaskId counts play and stop requests so callbacks of an older task can be recognised.
 */
package com.cyvomex.recognizer.speak;

import android.content.Context;

import com.cyvomex.recognizer.net.TtsDownloader;
import com.cyvomex.recognizer.speak.interf.OnPlayerListener;
import com.cyvomex.recognizer.speak.interf.TTSPlayerBaseInterface;
import com.cyvomex.recognizer.speak.interf.TTSPlayerInterface;

import java.io.InputStream;

public class TTSPlayer
  implements TTSPlayerBaseInterface, TTSPlayerInterface
{
  /**
   * Static, so a new player starts at the last speed any player set.
   */
  private static float speedLevel = 0.75F;

  private static final String MSG_TYPE = "TYPE";
  private static final String MSG_FLAG = "FLAG";
  private TtsDownloader mTtsDownloader = new TtsDownloader();
  private VoicePlayer mPlayer;
  int mTaskId = 0;
  TtsMessageHandler mThreadMsgHandler;
  OnTTSPlayerListener mOnTTSPlayerListener;
  private OnPlayerListener mPlayerListener = new PlayerCallback(this);

  public TTSPlayer(Context context, OnTTSPlayerListener listenerCallback)
  {
    this.mPlayer = new VoicePlayer(context);
    this.mThreadMsgHandler = new TtsMessageHandler(this, context.getMainLooper());
    this.mTtsDownloader.setHost("tts-server.example");
    this.mTtsDownloader.setTaskParam("t=t2s");
    this.mTtsDownloader.setLanguage("i=ch");
    this.mTtsDownloader.setSpeed(speedLevel);
    this.mOnTTSPlayerListener = listenerCallback;
    this.mPlayer.setListener(this.mPlayerListener);
  }

  public void setTTSVoiceSpeedLevel(float speed) {
    speedLevel = speed;
    this.mTtsDownloader.setSpeed(speedLevel);
  }
  public void setTTSHost(String host) {
    // Null or empty input falls back to the default host.
    if ((host == null) || (host.length() <= 0)) {
      this.mTtsDownloader.setHost("tts-server.example");
      return;
    }

    this.mTtsDownloader.setHost(host);
  }
  /**
   * Fetches on the calling thread, trying hosts in turn; the language and gender set here stay in
   * force for later fetches.
   */
  public InputStream getTTSChineseStream(String speak, int gender) {
    this.mTtsDownloader.setLanguage("i=ch");
    this.mTtsDownloader.setGender(GenderParams.toParam(gender));

    return this.mTtsDownloader.fetchStream(speak);
  }
  public InputStream getTTSEnglishStream(String speak, int gender) {
    this.mTtsDownloader.setLanguage("i=en");
    this.mTtsDownloader.setGender(GenderParams.toParam(gender));

    return this.mTtsDownloader.fetchStream(speak);
  }
  /**
   * Uses whichever language and gender were set last.
   */
  public InputStream getTTSInputStream(String speak) {
    return this.mTtsDownloader.fetchStream(speak);
  }

  public void setGender(int gender) {
    this.mTtsDownloader.setGender(GenderParams.toParam(gender));
  }

  public void setLanguageToChinese()
  {
    this.mTtsDownloader.setLanguage("i=ch");
  }
  public void setLanguageToEnglish() {
    this.mTtsDownloader.setLanguage("i=en");
  }

  public void play(InputStream inputStream)
  {
    // Stream playback leaves mTaskId unchanged.
    this.mPlayer.play(inputStream);
  }
  public void play(String speak) {
    // Bumped before the play thread starts, which captures the id for its fetch.
    this.mTaskId += 1;
    this.mPlayer.play(speak);
  }

  public boolean isPlayying() {
    return this.mPlayer.isPlaying();
  }

  public void stop() {
    // Bumping the id makes PlayerCallback drop the stopped task's fetched stream and its stop and
    // load-end events.
    this.mTaskId += 1;
    this.mPlayer.stop();
  }

  public void setHost(String server) {
  }
}
