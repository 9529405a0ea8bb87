/*
 * Holds one native codec handle from the shared Codecs2 instance. open must succeed before encode
 * returns anything other than 0, and close releases the handle and sets it back to 0 so a repeated
 * close does nothing.
 */
package com.cyvomex.engine;

public final class EngineEncoder {
	
	private Codecs2 codec;
	private int handle;
	
	public EngineEncoder(){
		codec = Codecs2.getInstance();
		handle = 0;
	}
	
	public final int encode(short[] raw,byte[] enc){
		if(handle != 0)
			return codec.encode(handle, raw, 0, enc, 0);
		else return 0;
	}
	
	public final void close(){
		if(handle != 0){
			codec.close(handle);
			handle = 0;
		}
	}
	
	public final boolean open(){
		handle = codec.open(8);
		
		if(handle != 0)
			return true;
		else return false;
	}

}
