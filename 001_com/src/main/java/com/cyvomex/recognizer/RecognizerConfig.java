/*
 * Shared constants: the external storage root path with a trailing slash, and the default server
 * port 80.
 */
package com.cyvomex.recognizer;

import android.os.Environment;

public final class RecognizerConfig {
	
	 public static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/";
	
	 public static final Integer DEFAULT_PORT = 80;

}
