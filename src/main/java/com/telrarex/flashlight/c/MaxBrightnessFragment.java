/*
 * Shows a plain white screen at full window brightness while the fragment is visible. The
 * brightness in effect at onCreate is saved, onResume replaces it with the full override, and
 * onPause writes the saved value back. Each resume and pause pair therefore leaves the window
 * brightness as it was at creation.
 */
package com.telrarex.flashlight.c;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calrevel.R;

public class MaxBrightnessFragment extends BaseFragment {
	
	private LinearLayout container;

	private float savedBrightness;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedBrightness = getScreenBrightness();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.container = (LinearLayout) inflater.inflate(R.layout.layout_native_ad_template_infeed_style_2_new, container, false);
		// Colours the returned root view white, so the full-brightness screen shows white across
		// the whole layout.
		this.container.setBackgroundColor(Color.WHITE);
		
		return this.container;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setMaxBrightness();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		restoreBrightness();
	}
	
	private void setMaxBrightness() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		activity.getWindow().setAttributes(lp);
	}
	
	private float getScreenBrightness() {
		return activity.getWindow().getAttributes().screenBrightness;
	}
	
	/**
	 * Writes back the value read in onCreate, which may be the window's no-override value rather
	 * than a specific level.
	 */
	private void restoreBrightness() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = this.savedBrightness;
		activity.getWindow().setAttributes(lp);
	}

}
