/*
 * Forwards each engine callback from the network client to the translator's listener unchanged,
 * and does nothing when that listener is null. The field is read at each call, so a listener
 * assigned after construction is still used.
 */
package com.cyvomex.translator;

import com.cyvomex.recognizer.OnEngineListener;

import java.util.List;

/** 数据返回时的接口回调 */
final class TranslatorEngineListener implements OnEngineListener {
	
	final Translator translator;
	
	TranslatorEngineListener(final Translator translator) {
		this.translator = translator;
	}

	public final void onEngineResult(List result, final int errCode, final String errMsg) {
		if (translator.listener != null) {
			translator.listener.onEngineResult(result, errCode, errMsg);
		}
	}

	public final void onEngineStart() {
		if (translator.listener != null) {
			translator.listener.onEngineStart();
		}
	}

	public final void onEngineEnd() {
		if (translator.listener != null) {
			translator.listener.onEngineEnd();
		}
	}

}
