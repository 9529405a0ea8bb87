package com.cyvomex.recognizerDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DialogHandler extends Handler {
	final UnisayRecognizerDialog dialog;
	
	/**
	 * 构造
	 * @param l
	 */
	public DialogHandler(final UnisayRecognizerDialog dialog, final Looper l) {
		super(l);
		this.dialog = dialog;
	}

	public final void handleMessage(Message message) {
		Bundle data = message.getData();
		// TYPE comes from DialogRecorderListener as -2 or -3. A message without TYPE reads as 0
		// and is ignored.
		int TYPE = data.getInt("TYPE");
		if (TYPE == -1) {
			String CONTENT = data.getString("CONTENT");
			// CONTENT must be a decimal integer string. null or any other text makes parseInt
			// throw on the main thread.
			int code = Integer.parseInt(CONTENT);
			dialog.viewListener.onRecorderError(code);
		} else if (TYPE == -2) {
			dialog.viewListener.onRecordBegin();
		} else if (TYPE == -3) {
			dialog.viewListener.onRecordEnd();
		} else if (TYPE == -5) {
			dialog.viewListener.onWaitBegin();
		} else if (TYPE == -5) {
			dialog.viewListener.onWaitEnd();
		}
	}

}
