/*
 * Converts between density-independent pixels and pixels using the display density read once at
 * construction, adding 0.5 before truncating to round.
 */
package com.cyvomex.recognizerDialog;

import android.content.Context;

public class Metrics {
	private float density = 1.0f;
	public Metrics(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}
	public int dip2px(float dpValue) { 
        return (int) (dpValue * density + 0.5f); 
    } 

    public int px2dip(float pxValue) { 
        return (int) (pxValue / density + 0.5f); 
    } 
}
