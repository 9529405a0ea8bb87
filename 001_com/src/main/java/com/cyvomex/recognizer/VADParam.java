/*
 * Numeric identifiers for five VAD settings: maximum mute value, mute threshold, maximum mute
 * count, minimum recording time and minimum voice count.
 */
package com.cyvomex.recognizer;

public class VADParam {


	/**
	 * 参数编号：最大静音值
	 */
	public static final int MAX_MUTE_VALUE=1;


	
	/**
	 * 参数编号：静音阈值，绝对值小于该值的音频视为zero
	 */
	public static final int MIN_MUTE_VALUE=2;
	
	/**
	 * 参数编号：最大静音计数
	 */
	public static final int MAX_MUTE_COUNT=3;
	
	/**
	 * 参数编号：最短录音时间
	 */
	public static final int MIN_RECORD_TIME=4;
	
	/**
	 * 参数编号：最少有效语音数
	 */
	public static final int MIN_VOICE_COUNT=5;
	
}
