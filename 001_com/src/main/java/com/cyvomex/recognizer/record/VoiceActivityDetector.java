/*
 * Tracks frame peaks to give a volume level and decide when recording should end. The first ten
 * frames set a threshold, later frames are counted as quiet or noisy against it, and isSpeechEnd
 * combines that count with elapsed time. The static limits are shared by every instance.
 */
package com.cyvomex.recognizer.record;

/**
 * 自动端点检测
 *
 */
public final class VoiceActivityDetector {

	// / 语音强度判别的大值，默认：6000
	private static int maxLevel = 6000;
	// / 语音强度最小值，默认400
	private static int minLevel = 400;
	// / 默认的最小语音帧数，默认35帧
	private static int defaultThreshold = 35;
	// / 最大允许错误帧数量
	public static int maxBadFrames = 10;
	private int frameCount=0;
	// / 录音最短时间（毫秒。防止发声停顿导致录音结束
	public static int minRecordTime = 1500;
	// / 语音结束的背景噪音判别强度
	public int threshold = minLevel;
	// / 最大允许的背景噪音数量，超过此值，认为背景噪音太大，重新计数
	public int maxNoiseCount = 70;
	// / 最小语音帧数，例如，语音帧小于此值认为不可用
	// / 语音帧数量 > 75帧，认为是长语音
	public int minSpeechFrames = defaultThreshold;
	// / 错过的帧数，开始启用检测那些帧
	public int leadingFrames = 10;
	// / 能量总和
	public int energySum = 0;
	// / 当前强度
	private int level = 0;
	// / 语音帧数
	private int speechFrames = 0;
	private int badFrameCount=0;
	// / 录音过程中持续时间
	private int elapsedMs = 0;
	// 长语音模式
	private boolean longMode = false;
	// 是否背景太吵
	private boolean noisy=false;
	
	/**
	 * Long mode needs 75 counted frames and lifts the 30-second cap, leaving only the 60-second
	 * one.
	 */
	public final void setLongMode(boolean isLong) {
		this.longMode = isLong;
		minSpeechFrames = isLong ? 75 : defaultThreshold;
	}

	/**
	 * Unknown keys are ignored; a new minLevel applies from the next reset, a new defaultThreshold
	 * from the next setLongMode(false).
	 */
	public static void setParameter(int p,int value){
		switch(p){
		case 1: maxLevel=value;break;
		case 2: minLevel=value;break;
		case 3: defaultThreshold=value;break;
		case 4: minRecordTime=value;break;
		case 5: maxBadFrames=value;break;
		}
	}


	// 复位
	public final void reset() {
		speechFrames = 0;
		elapsedMs = 0;
		noisy=false;
		energySum = 0;
		threshold = minLevel;
		frameCount=0;
		badFrameCount=0;
	}

	public final boolean isNoisy() {
		if (noisy)return false;
		return false;
	}
	// 获取音源结束
	public final boolean isSpeechEnd() {
		
		// speechFrames counts consecutive frames with at most maxNoiseCount loud samples; more
		// than minSpeechFrames of them end recording once minRecordTime has passed or more than
		// maxBadFrames noisy frames were seen.
		if (speechFrames > minSpeechFrames && (elapsedMs>=minRecordTime|| badFrameCount>maxBadFrames)) {
			return true;
		}
		if(elapsedMs>1000*30 && !longMode) return true;
		if(elapsedMs>1000*60) return true;
		return false;
	}
	public final int getLevel() {

		return level;
	}

	public final boolean processFrame(short[] samples) {

		frameCount++;
		elapsedMs+= 20;
				

		short max = 0;
		int over = 0;
		short t;
		for (short val : samples) {
			t = val < 0 ? (short) -val : val;
			if (t > threshold) {
				over++;
			}
			if (t > max) {
				max = t;
			}
		}

		// Peak divided by 16, so a peak of 1600 gives level 100.
		level = max >> 4;

		//开始取前10帧声音的能量
		if (frameCount <= 11) {
			if( frameCount < 11) {
				if(max > 2 * maxLevel) max = (short)(2 * maxLevel);
				energySum += max;

			}else{//取满0.2秒的数据，产生声阈值
				// Integer average first: peaks summing to 5000 give 500, times 1.2 is 600, then
				// clamped to minLevel..maxLevel.
				threshold = (int)((energySum/10)*1.2);
				if(threshold > maxLevel) threshold = maxLevel;
				
				else if (threshold < minLevel) threshold = minLevel;
				
			}
		}

		// More than maxNoiseCount of the 320 samples above threshold marks the frame noisy and
		// restarts the quiet count.
		if (over > maxNoiseCount) {
			speechFrames = 0;
			noisy=true;
			badFrameCount++;
			return false;

		} else {
			speechFrames++;
			return true;
		}

	}

}
