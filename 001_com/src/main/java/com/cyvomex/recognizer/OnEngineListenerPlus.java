package com.cyvomex.recognizer;

/**
 * An OnEngineListener that also receives every recorded frame.
 */
public interface OnEngineListenerPlus extends OnEngineListener {

	void onRecordData(short[] data, int len);
}
