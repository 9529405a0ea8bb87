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
}
