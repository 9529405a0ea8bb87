package com.cyvomex.recognizer.speak;

/**
 * Progress of a TTSPlayer request, delivered on the main looper.
 */
public interface OnTTSPlayerListener {

	void onTtsPlayError(int error);

	void onTtsPlayLoadDataStart();

	void onTtsPlayLoadDataEnd();

	void onTtsPlayStart();

	void onTtsPlayEnd();
}
