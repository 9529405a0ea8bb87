/*
 * Lifecycle of a recognizer: open it, feed 16-bit sample buffers through write, then close or
 * cancel, with engine, continuous mode and user info set through setters.
 */
package com.cyvomex.recognizer.interf;

public interface RecognizerInterface {
	public boolean open();
	public void close();
	public boolean write(short[] buffer);
	public void cancel();
	public boolean isProcessing();
	public void setToChineseEngine();
	public void setToEnglishEngine();
	public void setToCH2ENEngine();
	public void setToEN2CHEngine();
	public void setToContinuous(int con);
	public void setUserInfo(String info);
}
