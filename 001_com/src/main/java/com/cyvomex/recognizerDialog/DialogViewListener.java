/*
 * Reacts to the dialog's view buttons. Cancel ends the engine session for the caller and closes
 * the dialog. Record stops recording while the recognizer is processing and starts it otherwise.
 * List clicks do nothing.
 */
package com.cyvomex.recognizerDialog;

import com.cyvomex.recognizer.speak.interf.OnRecognizerViewListener;

/** 界面交互监听实现 */
final class DialogViewListener implements OnRecognizerViewListener {
	
	final UnisayRecognizerDialog dialog;
	
	DialogViewListener(final UnisayRecognizerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onRecognizerViewCancel() {
		if 	(dialog.engineListener != null) {
			dialog.engineListener.onEngineEnd();
		}
		dialog.close();
	}

	@Override
	public final void onRecognizerViewRecord() {
		if (dialog.recognizer.isProcessing()) {
			dialog.recorder.stop();
		} else {
			dialog.recorder.start();
			dialog.isShowing = true;
		}
	}

	@Override
	public final void onRecognizerViewListClick(String str) {
	}
	
}
