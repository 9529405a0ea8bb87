/*
 * Callback contract through which a recognizer reports microphone volume, recording start and end,
 * server-wait phases, recorder and recognition error codes, and candidate strings for a view.
 */
package com.cyvomex.recognizer.interf;

public interface NewRecognizerViewListenerInterface {
	
	/**
	 * 获取语音音量值
	 */
	public void onVoiceValue(int voicevalue);
	
	/**
	 * 录音开始
	 */
	public void onRecordBegin();
	
	/**
	 * 录音结束
	 */
	public void onRecordEnd();
	
	/**
	 * 录音机错误
	 */
	public void onRecorderError(int i);
	
	/**
	 * 连接服务器开始
	 */
	public void onWaitBegin();
	
	/**
	 * 连接服务器结束
	 */
	public void onWaitEnd();
	
	/**
	 * 识别错误
	 */
	public void onRecognizerError(int i);
	/**
	 * 候选条删选
	 */
	public void setListView(String[] str);
}
