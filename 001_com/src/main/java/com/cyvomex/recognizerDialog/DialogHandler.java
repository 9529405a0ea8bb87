/*
 * Runs on the looper it was given and turns Bundle messages from the recorder callbacks into view
 * updates. It picks the action by the int stored under TYPE.
 */
package com.cyvomex.recognizerDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DialogHandler extends Handler {
	final UnisayRecognizerDialog dialog;
	
	/**
	 * 构造
	 * @param looper
	 */
	public DialogHandler(final UnisayRecognizerDialog dialog, final Looper looper) {
		super(looper);
		this.dialog = dialog;
	}

	public final void handleMessage(Message message) {
		Bundle data = message.getData();
		int type = data.getInt("TYPE");
		if (type == -1) {
			// For type -1 the error code travels as a string under CONTENT. A non-numeric string
			// makes parseInt throw NumberFormatException.
			String content = data.getString("CONTENT");
			int code = Integer.parseInt(content);
			dialog.viewListener.onRecorderError(code);
		} else if (type == -2) {
			dialog.viewListener.onRecordBegin();
		} else if (type == -3) {
			dialog.viewListener.onRecordEnd();
		} else if (type == -5) {
			dialog.viewListener.onWaitBegin();
		} else if (type == -5) {
			dialog.viewListener.onWaitEnd();
		}
	}

}
