/*
 * Flashes a coloured pattern on one column at full screen brightness while the fragment is
 * visible. onResume overrides the window brightness and starts a Timer. The Timer's task runs on
 * the timer thread and sends message codes to a Handler that recolours the views. onPause writes
 * back the brightness saved in onCreate and cancels the timer.
 */
package com.telrarex.flashlight.c;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.calrevel.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak") public class ColorBlinkFragment extends BaseFragment {

	private LinearLayout container;
	
	private LinearLayout topColumn;
	private LinearLayout packedColumn;

    private View parentPanel;
	private View parentView;
	
	/**
	 * Read once in onCreate, before this fragment overrides it, and written back on every pause,
	 * so the window returns to the value it had when the fragment was created.
	 */
	private float originalBrightness;
	
	/**
	 * Null while paused. A cancelled Timer cannot be scheduled again, so stopBlinking drops it and
	 * startBlinking creates a new one.
	 */
	private Timer blinkTimer;

	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Works here because onAttach has already set activity before onCreate runs.
		this.originalBrightness = getScreenBrightness();
		createAnimations();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.container = (LinearLayout) inflater.inflate(R.layout.layout_native_ad_template_infeed_style_2, container, false);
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
		this.topColumn = this.container.findViewById(R.id.notification_main_column_container);
		this.packedColumn = this.container.findViewById(R.id.packed);
		
		this.parentPanel = container.findViewById(R.id.parentPanel);
		parentView = container.findViewById(R.id.parent);
	}
		
	private void createAnimations() {
		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(150);
		
		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(150);
	}
	
	private void startBlinking() {
		if(this.blinkTimer == null) this.blinkTimer = new Timer();
		// Starts at once and repeats every 1200 ms. This equals the task's total sleep time (5 ×
		// 80 + 200 + 5 × 80 + 200 = 1200), so each flash cycle follows the previous one without an
		// extra gap.
		if(this.blinkTimer != null) blinkTimer.schedule(new ColorBlinkTask(), 0, 1200);
	}
	
	private void stopBlinking() {
		if(this.blinkTimer != null) {
			// Cancelling stops future runs, but a run already in progress finishes its sleeps and
			// sends its remaining messages.
			blinkTimer.cancel();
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
		lp.screenBrightness = this.originalBrightness;
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * Created without a looper argument, so it is bound to the thread that builds the fragment and
	 * handles messages there. This is why the timer thread sends codes instead of touching the
	 * views itself. Codes 0, 1 and 2 colour the column red, blue or black; 3 and 4 cross-fade the
	 * two panels.
	 */
	private Handler colorHandler = new Handler() { @Override public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
			case 0: topColumn.setBackgroundColor(Color.RED); break;
			case 1: topColumn.setBackgroundColor(Color.BLUE); break;
			case 2: topColumn.setBackgroundColor(Color.BLACK); break;
			case 3: parentPanel.startAnimation(fadeInAnimation);
				parentView.startAnimation(fadeOutAnimation); break;
			case 4: parentPanel.startAnimation(fadeOutAnimation);
				parentView.startAnimation(fadeInAnimation); break;
		}
	}};
	
	private class ColorBlinkTask extends TimerTask {
		@Override
		public void run() {
			try {
				
				colorHandler.sendEmptyMessage(0);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(2);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(0);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(2);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(0);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(2);
				Thread.sleep(200);
				
				colorHandler.sendEmptyMessage(1);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(2);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(1);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(2);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(1);
				Thread.sleep(80);
				
				colorHandler.sendEmptyMessage(2);
				Thread.sleep(200);
				
			} catch (Exception e) {/* DO NOTHING */}
		}
	}
	
}
