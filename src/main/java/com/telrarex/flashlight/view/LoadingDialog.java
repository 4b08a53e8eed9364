/*
 * Dialog with no title bar that shows a message and an ImageView displaying a BarsIndicator
 * drawable. The indicator runs from onStart to onStop, so its endlessly repeating animators are
 * cancelled whenever the dialog stops.
 */
package com.telrarex.flashlight.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrarex.flashlight.soslight.R;
import com.telrarex.flashlight.theme.loading.style.BarsIndicator;

/**
 * A message beside a bars indicator that runs while the dialog shows.
 */
public class LoadingDialog extends Dialog {

    private final BarsIndicator indicator = new BarsIndicator();

    public LoadingDialog(Activity activity, int messageId) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dx_loading_dialog);
        ((TextView) findViewById(R.id.message)).setText(messageId);
        ((ImageView) findViewById(R.id.indicator)).setImageDrawable(indicator);
    }

    @Override
    protected void onStart() {
        super.onStart();
        indicator.start();
    }

    @Override
    protected void onStop() {
        indicator.stop();
        super.onStop();
    }
}
