/*
 * Alternately recolours two image views at full screen brightness while the fragment is visible.
 * onResume overrides the window brightness and starts a Timer. Its task posts codes from the timer
 * thread to a Handler, which swaps background colours on the thread that built the fragment.
 * onPause writes back the brightness saved in onCreate and cancels the timer; startBlinking
 * recreates it on the next resume.
 */
package com.telrarex.flashlight.c;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrevel.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak") public class ImageBlinkFragment extends BaseFragment {
	
	private LinearLayout container;
	
	private ImageView imageView1;
	private ImageView imageView2;
	
	/**
	 * Read in onCreate, after onAttach has set activity and before this fragment overrides the
	 * brightness.
	 */
	private float savedBrightness;
	
	private Timer blinkTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedBrightness = getScreenBrightness();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.container = (LinearLayout) inflater.inflate(R.layout.layout_native_ad_template_infeed_style_3, container, false);
		findViews();
		
		return this.container;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setMaxBrightness();
		startBlinking();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		restoreBrightness();
		stopBlinking();
	}
	
	private void findViews() {
		this.imageView1 = this.container.findViewById(R.id.radio);
		this.imageView2 = this.container.findViewById(R.id.progress_horizontal);
	}
	
	private void startBlinking() {
		if(this.blinkTimer == null) this.blinkTimer = new Timer();
		// The first run comes after 200 ms, then one every 2000 ms. This matches the task's total
		// sleeps (900 + 100 + 900 + 100 = 2000), so the cycles run back to back.
		if(this.blinkTimer != null) blinkTimer.schedule(new ImageBlinkTask(), 200, 1000 * 2);
	}
	
	private void stopBlinking() {
		if(this.blinkTimer != null) {
			blinkTimer.cancel();
			// A cancelled Timer cannot be scheduled again, so it is dropped and the next
			// startBlinking builds a fresh one.
			blinkTimer = null;
		}
	}
	
	private void setMaxBrightness() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		activity.getWindow().setAttributes(lp);
	}
	
	private float getScreenBrightness() {
		return activity.getWindow().getAttributes().screenBrightness;
	}
	
	private void restoreBrightness() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = this.savedBrightness;
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * Codes 0 and 1 give the first view one colour resource and then the other; codes 2 and 3 do
	 * the same for the second view.
	 */
	private Handler imageHandler = new Handler() { @Override public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
			case 0: imageView1.setBackgroundResource(R.color.background_floating_material_dark); break;
			case 1: imageView1.setBackgroundResource(com.github.pqpo.R.color.back_fwd_buttons_selected_bg); break;
			case 2: imageView2.setBackgroundResource(R.color.background_floating_material_dark); break;
			case 3: imageView2.setBackgroundResource(com.github.pqpo.R.color.back_fwd_buttons_selected_bg); break;
		}
	}};
	
	private class ImageBlinkTask extends TimerTask {
		@Override
		public void run() {
			try {
				
				// The first view shows its first colour for 900 ms and then switches to its
				// second. 100 ms later the second view does the same, so each view gets its first
				// colour once per 2000 ms cycle.
				imageHandler.sendEmptyMessage(0);
				Thread.sleep(900);
				
				imageHandler.sendEmptyMessage(1);
				Thread.sleep(100);
				
				imageHandler.sendEmptyMessage(2);
				Thread.sleep(900);
				
				imageHandler.sendEmptyMessage(3);
				Thread.sleep(100);
				
			} catch (Exception e) {/* DO NOTHING */}
		}
	}

}
