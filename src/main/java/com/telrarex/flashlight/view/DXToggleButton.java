/*
 * An ImageView that keeps its own checked flag, swaps between two drawables when the flag changes,
 * and dims its background while disabled. A click toggles it only when no click listener took the
 * click.
 */
package com.telrarex.flashlight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telrarex.flashlight.resources.ResourceIds;
import com.github.pqpo.R;

public class DXToggleButton extends ImageView {

	private float offAlpha = 0.5f;
	private boolean checked;

	public DXToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		checked = false;

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.DXToggleButton);
		// The disabled alpha defaults to 0.5 when it is not set.
		offAlpha = a.getFloat(ResourceIds.Styleable.DXToggleButton_disabledAlpha, 0.5f);
		a.recycle();

		init();
	}

	public DXToggleButton(Context context) {
		super(context);
		checked = false;
		init();
	}

	private void init() {
		updateImage();
	}
	
	private void updateImage() {
		if (checked) {
			setImageResource(R.drawable.ex_splash_ic_logo_ad);
		} else {
			setImageResource(R.drawable.ex_splash_cta_selector_blue);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		Drawable d = getBackground();
		if (d != null) {
			// Example: with offAlpha 0.5, a disabled button's background gets alpha (int)(255 *
			// 0.5) = 127, while an enabled one is fully opaque.
			d.setAlpha(isEnabled() ? 0xFF : (int) (0xFF * offAlpha));
		}
	}
	
	@Override
	public boolean performClick() {
	    // super.performClick returns true only when an OnClickListener ran, so the button toggles
	    // itself only when no listener is set.
	    if (!super.performClick()) {
	        toggle();
	        return false;
	    }
	    return true;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Returns early when nothing changes, so the drawable is not reloaded.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		refreshDrawableState();
		updateImage();
	}

	public void toggle() {
		setChecked(!checked);
	}
}
