/*
 * Callbacks that report when a recognition session starts and ends, and its result or error.
 */
package com.cyvomex.recognizer;

import java.util.List;

public interface OnEngineListener {
	
	void onEngineResult(List result,int errCode,String errMsg);
	
	void onEngineStart();
	
	void onEngineEnd();
}
