/*
 * Records 16 kHz mono 16-bit microphone audio on a worker thread and feeds it to a
 * RecordDataListener. start checks the listener, builds an AudioRecord and calls onStart before
 * launching RecordingTask, which reads frames, runs them through the detector and releases the
 * recorder. stop only clears the recording flag that the worker polls.
 */
package com.cyvomex.recognizer.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 录音接口
 */
public class AudioRecorder {

	private int sampleRate = 16000; //采样率
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO; //单声道
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int audioSource = MediaRecorder.AudioSource.MIC;

	/**
	 * In bytes: 128000 at 16000 two-byte samples per second holds 4 seconds; raised to the
	 * platform minimum when that is larger.
	 */
	private int bufferSize = 128000;

	RecordDataListener listener = null;

	public boolean longMode = false;

	AudioRecord audioRecord = null;

	final int notifyPeriod = 3200;// 200ms 通知1次

	final int threshold = 1700;

    final int bufferHint=9600;

    private Runnable recordTask=new RecordingTask(this);

	private Thread thread = null;

	public final void setListener(RecordDataListener listener) {
		this.listener = listener;
	}

	VoiceActivityDetector detector = new VoiceActivityDetector();
	
	public final void setDetectorParameter(int p,int v){
		detector.setParameter(p, v);
	}

	/**
	 * Volatile because the worker thread polls it while start and stop change it on the caller's
	 * thread.
	 */
	volatile boolean recording = false;

	public AudioRecorder() {

	}


	/**
	 * Returns false with a warning when no listener is set or the recorder does not reach
	 * STATE_INITIALIZED, leaving audioRecord null in that case.
	 */
	private boolean initializeRecord() {

		try {
			if (listener == null) {
				Log.w("record ExtAudioRecorder", "Error RecordDataListener = null");
				return false;
			}

			// 实例化录音对象
			int minBuffersize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

			if(bufferSize<minBuffersize )
			{
				bufferSize=minBuffersize;
				Log.w("record ExtAudioRecorder", "Increasing buffer size to " + Integer.toString(bufferSize));
			}

			// 实例化录音对象
			audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
			
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord = null;
				throw new Exception("AudioRecord initialization failed");
			}

		    audioRecord.setPositionNotificationPeriod(notifyPeriod);
			Log.w("record ExtAudioRecorder", "initializeRecord");
			return true;

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.w("record ExtAudioRecorder", AudioRecorder.class.getName() + e.getMessage());
			} else {
				Log.w("record ExtAudioRecorder", AudioRecorder.class.getName() + "Unknown error occured while initializing recording");
			}
			return false;
		}

	}

	// 获取PCM数据
	public final boolean start() {
		// A worker still draining after stop() ends its session and releases its recorder first.
		if (!recording && thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Each failure path below resets it to false before returning.
		recording = true;

		if (listener!=null && !listener.isReady()) {
			recording = false;
			return false;
		}

		if (!initializeRecord()) {
			recording = false;
			return false;
		}
		if (listener!=null) {
			listener.onStart();
		}

		// A new thread per start, while the single RecordingTask and its buffer are reused.
		thread = new Thread(recordTask);
		thread.start();
		return true;
	}

	/**
	 * The worker keeps reading up to 15 more frames, then releases the recorder and calls onEnd.
	 */
	public final void stop() {
		recording = false;

	}

	/**
	 * When true, the detector also needs 75 counted frames instead of its default.
	 */
	public final void setLongMode(boolean isLong) {
		longMode = isLong;
		detector.setLongMode(isLong);
	}

	// 是否支持自动断句
	boolean endOnSilence = true;

	public final void setEndOnSilence(boolean val) {
		endOnSilence = val;
	}

}
