/*
 * Sits between the recognizer and the dialog's caller. Each engine callback is passed on to the
 * caller's engineListener, and results are also turned into view updates on viewListener. Nothing
 * is forwarded or shown when the caller gave no engineListener.
 */
package com.cyvomex.recognizerDialog;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.List;

/** 引擎数据返回接口回调实现 */
final class DialogEngineListener implements OnEngineListener {
	
	final UnisayRecognizerDialog dialog;
	
	DialogEngineListener(final UnisayRecognizerDialog dialog) {
		this.dialog = dialog;
	}

	/** 引擎处理结束后的返回的推荐语句 */
	public final void onEngineResult(List result, final int errCode,final String errMsg) {
		String[] strings;
		
		if (dialog.engineListener == null) return;

		// An empty result with code 0 is shown as error -1 and still passed on. An empty result
		// with any other code falls through to the branches below.
		if (result == null || result.size() <= 0) {
			if (errCode ==0) {
				dialog.viewListener.onRecognizerError(-1);
				dialog.engineListener.onEngineResult(result,errCode,errMsg);
				return;
			}
		}
		
		if ((result != null && result.size() > 0) && (errCode == 0 || errCode == -2)) {
			// Only the first entry is used, split on runs of tabs. Two or more parts go to the
			// list view instead of the caller, while a single part goes to the caller.
			strings = ((String)result.get(0)).split("\t+");
			
			if (strings.length > 1) {
				dialog.viewListener.setListView(strings);
			} else {
				dialog.engineListener.onEngineResult(result,errCode,errMsg);
			}
			dialog.viewListener.onWaitEnd();
		} else if (errCode == 1) {
			dialog.engineListener.onEngineResult(result,errCode,errMsg);
		} else if (errCode == -1) {
			dialog.engineListener.onEngineResult(result,errCode,errMsg);
		} else {
			dialog.viewListener.onRecognizerError(errCode);
			dialog.engineListener.onEngineResult(result,errCode,errMsg);
		}
	}

	public final void onEngineStart() {
		if (dialog.engineListener != null) {
			dialog.engineListener.onEngineStart();
		}
	}

	public final void onEngineEnd() {
		if (dialog.engineListener != null) {
			dialog.engineListener.onEngineEnd();
		}
	}

}
