/*
 * Loads the zts2 native library when the class initialises and exposes its open, encode and close
 * calls through one shared instance. Each construction replaces the instance that getInstance
 * returns.
 */
package com.cyvomex.engine;

public class Codecs2 {
	
	 static {
		 System.loadLibrary("zts2");
	 }

	public native int open(int mode);
	public native int encode(int handle,short data[],int len,byte[] enc,int lenenc);
	public native void close(int handle);
	
	private static Codecs2 instance = null;
	
	public Codecs2(){
		instance = this;
	}
	
	static public Codecs2 getInstance(){
		if(instance == null){
			instance = new Codecs2();
		}
		return instance;
	}
}
