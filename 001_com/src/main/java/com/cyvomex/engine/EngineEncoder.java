package com.cyvomex.engine;

public final class EngineEncoder {
	
	private Codecs2 codec;
	private int handle;
	
	public EngineEncoder(){
		codec = Codecs2.getInstance();
		handle = 0;
	}
	
	/**
	 * Returns 0 without calling native code when no handle is open. Otherwise it returns the
	 * native encode result.
	 */
	public final int encode(short[] raw,byte[] enc){
		boolean isValid = false;
		
		if(handle != 0) 
			isValid = true;
		
		if(isValid){
			int len = codec.encode(handle, raw, 0, enc, 0);
			return len;
		}
		else return 0;	
	}
	
	public final void close(){
		if(handle != 0){
			codec.close(handle);
			handle = 0;
		}
	}
	
	public final boolean open(){
		// A zero handle means open failed. encode and close treat 0 as closed.
		handle = codec.open(8);
		
		if(handle != 0)
			return true;
		else return false;
	}

}
