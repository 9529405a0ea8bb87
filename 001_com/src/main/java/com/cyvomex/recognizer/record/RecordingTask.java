/*
 * Worker loop of AudioRecorder: reads 20 ms frames, reports volume and samples to the listener,
 * and ends on detected speech end or a short tail after recording is cleared, then releases the
 * recorder and calls onEnd.
 */
package com.cyvomex.recognizer.record;

import android.util.Log;

//录音线程
 final class RecordingTask implements Runnable {
	 
	 final AudioRecorder recorder;
	 
	 RecordingTask(AudioRecorder rec)
	 { 
		 recorder=rec;
		 // 320 samples, 640 bytes, are 20 ms at 16 kHz, matching the 20 ms the detector adds per
		 // frame.
		 buffer=new short[640 / 2];
	 }
		 
	 short[] buffer ;
	 
	// 取值录音
	
	public void run() {
		
		recorder.audioRecord.startRecording();
		recorder.detector.reset();

		// 丢弃一些采样
		for (int i = 0; i < 2; i++) {
			recorder.audioRecord.read(buffer, 0, buffer.length);
		}
		// 继续录音0.3m逐步完全结束
		int releaseCount = 15;

		int n=buffer.length;
		// After stop, 15 more frames, about 300 ms, are read; releaseCount drops before the read,
		// so short reads still end the tail.
		while (recorder.recording || releaseCount > 0) {

			if (!recorder.recording) {
				releaseCount--;
			}

			if (recorder.audioRecord.read(buffer, 0, n) != n) {
				continue;
			}


			// Uses the previous frame's level since processFrame runs afterwards; 3 is added and
			// the result capped at 100.
			int level=recorder.detector.getLevel()+3;
			if(level>100) level=100;
			if(recorder.listener!=null) recorder.listener.onVolume(level);

			// 分析音频输入,检查那些是语音
			if (recorder.detector.processFrame(buffer)) {
				// 检查是不是太吵
				recorder.detector.isNoisy();
			}
			recorder.listener.onAudioData(buffer, n);


			// 检测浮动数据到临结束
			if (recorder.endOnSilence && recorder.detector.isSpeechEnd()) {
				break;
			}

		}
		
		if(recorder.listener!=null) recorder.listener.onVolume(0);
		
		Log.w("record ExtAudioRecorder", "unInitializeRecord");
		if (recorder.audioRecord != null) {
			// 停止并释放对象
			recorder.audioRecord.stop();
			recorder.audioRecord.release();
			recorder.audioRecord = null;
		}

		if(recorder.listener!=null) recorder.listener.onEnd();

	}

}
