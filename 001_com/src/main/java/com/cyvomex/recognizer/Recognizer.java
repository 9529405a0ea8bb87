/*
 * Streams 320-sample audio frames to a speech server. open resets per-session state and starts the
 * HTTP client stream on resultStream. write encodes each frame natively and appends the encoded
 * bytes to that shared stream. close stops the encoder and calls the client's start2. Raw PCM is
 * also kept in audioStream for getSpxData. With VAD on, encoded frames are held back until more
 * than maxBadFrames non-voice frames arrive in a row; then the newest part of the buffer is sent,
 * and later frames go straight through. Engine, host and port settings live in fields so that
 * replacement clients are configured the same way.
 */
package com.cyvomex.recognizer;

import android.content.Context;
import android.util.Log;

import com.cyvomex.engine.Codecs2;
import com.cyvomex.engine.EngineEncoder;
import com.cyvomex.recognizer.record.VoiceActivityDetector;
import com.cyvomex.recognizer.interf.RecognizerInterface;
import com.cyvomex.recognizer.net.SpeechHosts;
import com.cyvomex.recognizer.net.SpeechHttpClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Recognizer implements RecognizerInterface{
	
	OnEngineListener listener = null;	
	
	private Codecs spxCodec = null;
	private Codecs2 codec2 = null;
	
	private EngineEncoder encoder = null;
	
	/**
	 * Output buffer that is reused for every frame; 640 bytes matches 320 samples at 2 bytes each.
	 */
	private byte encData[] = new byte[640];
	
	/**
	 * processing tracks the engine session (start and end callbacks), while running gates write,
	 * close and setVadEnabled.
	 */
	boolean processing = false;
	boolean running = false;
	
	
	/**
	 * Mode 1 or 2 selects csr=1 or csr=2, and any other value gives csr=0; all parameters are
	 * pushed to the current client at once.
	 */
	public void setToContinuous(int mode){
		if(mode == 1){
			continuousParam = "csr=1";
		}
		else if(mode == 2){
			continuousParam = "csr=2";
		}
		else {
			continuousParam = "csr=0";
		}
		
		client.setParams(this.taskParam, this.langParam, this.ioParam,this.continuousParam,this.scParam);
		
	}

	private PhoneInfo phoneInfo = PhoneInfo.getInstance();
	
	Context context = null;
	
	/**
	 * Encoded output shared with the client's stream, so each write to it is synchronized on the
	 * stream.
	 */
	ByteArrayOutputStream resultStream = new ByteArrayOutputStream(20480);
	
	/**
	 * Raw little-endian PCM of every frame sent since the last open.
	 */
	private ByteArrayOutputStream audioStream = new ByteArrayOutputStream(0x10000);
	private int byteCount = 0;
	
	String taskParam = "t=sr";
	String langParam = "i=ch";
	String ioParam = "io=chen";
	String continuousParam = "csr=0";
	
	private String host ="speech.example";
	Integer port = RecognizerConfig.DEFAULT_PORT;
	
	String scParam  = "sc=opu";
	
	SpeechHttpClient activeClient = null;
	 /**
	  * Position in SpeechHosts.hostList of the host being tried; the engine listener advances it
	  * on failure.
	  */
	 int hostIndex = 0; 
	 String extraInfo = "";
	 
	
		private VoiceActivityDetector vad = new VoiceActivityDetector();
		/**
		 * Cloned encoded frames held while bufferingPrefix is true; they are cleared only by open.
		 */
		private List voiceFrames = new ArrayList();
		private int muteCount = 0;
		private boolean bufferingPrefix = true;
		/**
		 * Makes processFrame drop the first frame after open, or after a failover restart, once it
		 * has been encoded.
		 */
		boolean skipNextFrame = false;
		private boolean vadEnabled = true;

		/**
		 * Clears every buffer and VAD counter, then connects to the first host in the list. A
		 * finished client is replaced by a new one with the stored parameters. running is set only
		 * after both the stream and the encoder start, so write rejects frames after a failed
		 * open.
		 */
		public boolean open() {
			hostIndex = 0;
			resultStream.reset();
			audioStream.reset();

			vad.reset();
			bufferingPrefix = true;
			muteCount = 0;
			voiceFrames.clear();

			if (client.isFinished()) {
				client.destroy();
				client = new SpeechHttpClient(context);
				client.setParams(taskParam, langParam, ioParam, continuousParam,
						scParam);
				client.setModeParam(extraInfo);
			}
			String selectHost = (String) SpeechHosts.hostList.get(hostIndex);
			client.setHost(selectHost);
			client.setPort(port.intValue());
			client.setListener(innerListener);

			// The host set by setHost is overwritten above by the list entry, so the list decides
			// where open connects.
			if (!client.startStream(resultStream, false))
				return false;
			if (!encoder.open())
				return false;
			processing = true;
			skipNextFrame = true;
			running = true;

			return true;

		}

		public void close() {
			if (running) {
				running = false;
				client.start2();
				encoder.close();
			}
		}

		/**
		 * The setting cannot change during a session, so one recording uses a single mode.
		 */
		public final void setVadEnabled(boolean vadEnabled) {
			if (running == false)
				this.vadEnabled = vadEnabled;
		}

		/**
		 * Returns false for frames that are not exactly 320 samples, for a failed encode and for
		 * frames still held in the VAD buffer. It returns true when bytes were written or the
		 * frame was skipped. The VAD and muteCount update before encoding, so even a skipped frame
		 * counts toward silence.
		 */
		private boolean processFrame(short data[]) {
			if (data.length != 320)
				return false;

			boolean isVoice = vad.processFrame(data);
			if (isVoice)
				muteCount = 0;
			else
				muteCount++;
			// A result of 0 also covers an encoder that was never opened, because
			// EngineEncoder.encode returns 0 without a handle.
			int encodeLen = encoder.encode(data, encData);
			if (encodeLen == 0)
				return false;

			if (skipNextFrame) {
				skipNextFrame = false;
				return true;
			}
			// Raw audio is saved only after the skip check, so audioStream excludes the dropped
			// first frame.
			byte newdata[] = shortToByte(data);
			audioStream.write(newdata, 0, newdata.length);
			byteCount += newdata.length;
			if (vadEnabled) {
				if (bufferingPrefix) {
					// encData is reused for every frame, so keep a copy
					voiceFrames.add(encData.clone());

					// Flushes at most the last maxBadFrames + 10 buffered frames. For example,
					// with maxBadFrames 20 and 40 frames buffered, bufferStart is 10 and frames 10
					// to 39 are written.
					if (muteCount > VoiceActivityDetector.maxBadFrames) {
						Log.e("size:", String.valueOf(voiceFrames.size()));
						int bufferStart = 0;
						if (voiceFrames.size() > VoiceActivityDetector.maxBadFrames + 10)
							bufferStart = voiceFrames.size() - VoiceActivityDetector.maxBadFrames
									- 10;
						for (int i = bufferStart; i < voiceFrames.size(); i++) {
							Log.e("i", String.valueOf(i));
							synchronized (resultStream) {
								resultStream.write((byte[]) voiceFrames.get(i),
										0, encodeLen);
							}
						}

						// From here on frames go directly to resultStream in the branch below.
						bufferingPrefix = false;
						return true;
					}
				} else {
					synchronized (resultStream) {
						resultStream.write(encData, 0, encodeLen);
						return true;
					}
				}
			} else {
				synchronized (resultStream) {
					resultStream.write(encData, 0, encodeLen);
					return true;
				}
			}
			// Reached only while frames are still being buffered, so the frame has been kept but
			// not sent.
			return false;
		}

		public boolean write(short data[]) {
			if (running == false)
				return false;
			return processFrame(data);
		}

		/**
		 * Converts all raw PCM gathered since open with the Speex codec.
		 */
		public final Object getSpxData() {
			byte nowData[] = audioStream.toByteArray();
			nowData = spxCodec.WaveToSpx(nowData);
			return nowData;
		}

		/**
		 * Decodes the byte array with the platform default charset; null is ignored.
		 */
		public final void setHost(Object value) {
			if (value != null) {
				host = new String((byte[]) value);
				client.setHost(host);
			}

		}

		/**
		 * The value becomes the server port, used by the current client and by every client
		 * created on failover.
		 */
		public final void setSampleRate(Integer value) {
			if (value != null) {
				port = value;
				client.setPort(port.intValue());
			}

		}

		public void setUserInfo(String user) {
			phoneInfo.setUserInfo(user);
		}
	
	
	/**
	 * innerListener is a field initializer, so it already exists when the client is built here.
	 * The client starts with the default host and the default parameter fields.
	 */
	public Recognizer(Context context,OnEngineListener listener){
		
		phoneInfo.initData(context);
		
		this.context = context;
		
		spxCodec = Codecs.getInstanse();
		codec2 = Codecs2.getInstance();
		
		encoder = new EngineEncoder();
		
		client = new SpeechHttpClient(context);
		client.setListener(innerListener);
		client.setHost(host);
		client.setParams(taskParam, langParam, ioParam, continuousParam,
				scParam);
		this.listener = listener;
		activeClient = client;
		running = false;
	}
	

	/**
	 * Stored as well, so that clients rebuilt by open or on failover receive it.
	 */
	public final void setExtraInfo(String nowExtraInfo) {
		extraInfo = nowExtraInfo;
		client.setModeParam(extraInfo);
	}

	
	
	public final void setEngineParams(String t, String i, String io) {
		client.setParams(t, i, io, continuousParam, scParam);
		taskParam = t;
		langParam = i;
		ioParam = io;
		if (!t.equals("") && !t.equals("")) {

		}
	}

	public final void setConnectTimeout(Integer timeout) {
		client.setConnectTimeout(timeout);
	}

	public final void setReadTimeout(Integer timeout) {
		client.setReadTimeout(timeout);
	}
	
	/**
	 * Returns null for null or empty input. Otherwise each short becomes low byte then high byte,
	 * so 0x1234 becomes 0x34, 0x12.
	 */
	private static byte[] shortToByte(short[] shorts) {
		byte[] dataBuf = null;
		if (shorts == null)
			return null;
		int len = shorts.length;
		int countLen = 0;
		// short[] to little-endian byte[]
		if (len != 0) {
			dataBuf = new byte[len + len];
			for (int i = 0; i < len; i++) {
				short s = shorts[i];
				byte c0 = (byte) ((s) & 0xFF);
				byte c1 = (byte) ((s >> 8) & 0xFF);
				dataBuf[countLen++] = c0;
				dataBuf[countLen++] = c1;
			}
		}

		return dataBuf;
	}

	
	/**
	 * Every client gets this listener, so server callbacks pass through the failover logic before
	 * reaching the caller.
	 */
	OnEngineListener innerListener = new RecognizerEngineListener(this);

	
	/**
	 * Replaced by open when finished, and by the engine listener on each failover.
	 */
	SpeechHttpClient client = null;
	
	/**
	 * Updates the client first, then the stored fields that new clients copy.
	 */
	private void applyEngineParams(String taskParam,String langParam,String ioParam){
		
		client.setParams(taskParam, langParam,ioParam, continuousParam,scParam);
		
		this.taskParam = taskParam;
		this.langParam = langParam;
		this.ioParam = ioParam;
		
		if(!taskParam.equals("") && !taskParam.equals("")){
			
		}
		
	}
	
	/**
	 * Destroys the client without clearing running; a later open builds a new client only if
	 * isFinished reports true.
	 */
	public void cancel(){
		client.destroy();
		activeClient = client;
		
	}
	
	public boolean isProcessing(){
		return processing;
	}
	
	/**
	 * Presets that differ only in task (sr or s2t), input language and io direction.
	 */
	public void setToChineseEngine(){
		applyEngineParams("t=sr", "i=ch", "io=chen");
	}
	public void setToEnglishEngine(){
		applyEngineParams("t=sr", "i=en", "io=ench");
	}
	public void setToCH2ENEngine(){
		applyEngineParams("t=s2t", "i=ch", "io=chen");
	}
	public void setToEN2CHEngine(){
		applyEngineParams("t=s2t", "i=en", "io=ench");
	}



	
}
