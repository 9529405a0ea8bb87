/*
 * Receives recorder events and drives the recognizer with them: it opens the recognizer when asked
 * if ready, feeds it each audio block and closes it at the end. Start and end are posted through
 * the dialog's handler so those view updates run on the handler's looper. Volume changes call the
 * view directly on the calling thread.
 */
package com.cyvomex.recognizerDialog;

import android.os.Bundle;
import android.os.Message;

import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.record.RecordDataListener;

/** 录音数据接口回调实现 */
final class DialogRecorderListener implements RecordDataListener {
	
	final UnisayRecognizerDialog dialog;
	
	DialogRecorderListener(final UnisayRecognizerDialog dialog) {
		this.dialog = dialog;
	}
	
	/** 打开识别引擎，返回是否成功 */
	public final boolean isReady() {
		return dialog.recognizer.open();
	}

	/** 录音开始 */
	public final boolean onStart() {
		Message msg = dialog.handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("TYPE", -2);
		data.putString("CONTENT", null);
		msg.setData(data);
		msg.sendToTarget();
		return true;
	}

	/** 录音结束 */
	public final void onEnd() {
		dialog.recognizer.close();
		Message msg = dialog.handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("TYPE", -3);
		data.putString("CONTENT", null);
		msg.setData(data);
		msg.sendToTarget();
	}

	/** 录音音强变化时的回调 */
	public final void onVolume(int volume) {
		dialog.viewListener.onVoiceValue(volume);
	}

	/** 录音数据回调 */
	public final void onAudioData(short[] data, int length) {
		if (dialog.engineListener != null) {
			try {
				((OnEngineListenerPlus)dialog.engineListener).onRecordData(data, length);
			} catch (Exception e) {
				// 监听类不是OnEngineListenerPlus时忽略
			}
		}
		// Audio reaches the recognizer even when the optional listener call failed or was skipped.
		dialog.recognizer.write(data);
	}

}
