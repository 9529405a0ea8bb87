/*
 * Control surface for a recognizer dialog: engine language and translation direction, continuous
 * mode, candidate-list visibility, voice-detection and upload parameters, user information, an
 * arbitrary held object, and showing, closing or stopping.
 */
package com.cyvomex.recognizer.interf;

public interface RecognizerDialogInterface {
	public void setToChineseEngine();
	public void setToEnglishEngine();
	public void setToCH2ENEngine();
	public void setToEN2CHEngine();
	public void show();
	public void close();
	public void setToContinuous(int con);
	public void setListViewShow(boolean un);
	public Object getObject();
	public void setObject(Object cont);
	public void setMtype(String mtype);
	public void setVADParam(int param, int value);
	public void isCutHeadMute(boolean cut);
	public void setMinPostSize(Integer bytes);
	public void setReadTimeout(Integer timeout);
	public void setUserInfo(String userInfo, int realTime, int area);
	public void stop();
}
