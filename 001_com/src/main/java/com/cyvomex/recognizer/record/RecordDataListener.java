package com.cyvomex.recognizer.record;

/**
 * 录音监听
 *
 */
public interface RecordDataListener {

	/**
	 * 准备好了
	 * @return
	 */
	public boolean isReady();
	
	/**
	 * 录音即将开始
	 */
	public boolean  onStart();
	
	/**
	 * 录音数据返回
	 * @param data
	 * @param size
	 */
	public void onAudioData(short[] data ,int size);

	/**
	 * 返回音量强度
	 * @param volume
	 */
	public void onVolume(int volume);
	
	/**
	 * 录音结束
	 */
	public void onEnd();
}
