package com.cyvomex.recognizer.speak.interf;

/** UI界面交互的监听接口 */
public interface OnRecognizerViewListener {
	/** 点击取消按钮 */
	void onRecognizerViewCancel();

	/** 点击录音按钮 */
	void onRecognizerViewRecord();
	
	/** 结果列表项目单击事件后的回调 */
	void onRecognizerViewListClick(String str);
}
