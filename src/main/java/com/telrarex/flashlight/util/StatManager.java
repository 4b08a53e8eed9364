/*
 * Process-wide singleton over StatClient that forwards flush, release and record calls unchanged.
 * Only the first call's context builds the client, and StatConfig.setMode(0) runs once at that
 * point.
 */
package com.telrarex.flashlight.util;

import android.content.Context;

import com.telrarex.DXStatService.stat.StatConfig;
import com.telrarex.dxservice.core.StatClient;

import org.json.JSONObject;

public class StatManager {
	private static StatManager instance;
	private StatClient statClient;
	
	private StatManager(Context c) {
		statClient = StatClient.getInstance(c);
		StatConfig.setMode(0);
	}
	
	public static StatManager getInstance(Context c) { 
		synchronized (StatManager.class) {
			if (instance == null) {
				instance = new StatManager(c);
			}
		}
		
		return instance;
	}
	
	public void flush() {
		statClient.flush();
	}
	
	public void release() {
		statClient.release();
	}
	
	public void recordValue(String key, String value, Number number) {
		statClient.recordValue(key, value, number);
	}
	
	public void recordEvent(String key, JSONObject jsonObject) {
		// Passes a fixed 0 as the second StatClient argument, as recordText does.
		statClient.recordEvent(key, 0, jsonObject);
	}
	
	public void recordText(String key, String text) {
		statClient.recordText(key, 0, text);
	}
}
