/*
 * A FrameLayout that can show a small red dot image over its content. The constructor reads margin
 * attributes and builds the dot's image and layout parameters once. setTipVisible then adds or
 * removes that same image, so the dot is created a single time and reused.
 */
package com.telrarex.flashlight.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrarex.flashlight.resources.ResourceIds;
import com.telrarex.flashlight.soslight.R;

public class NewTipLayout extends FrameLayout {
	
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int tipSize;
	
	private ImageView tipImage;
	private FrameLayout.LayoutParams tipParams;
	
	public NewTipLayout(Context context) {
		this(context, null);
	}
	
	public NewTipLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewTipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.NewTip);
		// Margins are read as plain integers and passed to setMargins as pixels; a missing
		// attribute gives 0.
		marginLeft = typedArray.getInteger(ResourceIds.Styleable.NewTip_margin_left, 0);
		marginTop = typedArray.getInteger(ResourceIds.Styleable.NewTip_margin_top, 0);
		marginRight = typedArray.getInteger(ResourceIds.Styleable.NewTip_margin_right, 0);
		marginBottom = typedArray.getInteger(ResourceIds.Styleable.NewTip_margin_bottom, 0);
		tipSize = typedArray.getInteger(ResourceIds.Styleable.NewTip_size, 0);
		typedArray.recycle();
		
		tipImage = new ImageView(context);
		tipImage.setImageResource(R.drawable.setting_red);
		// Gravity RIGHT with no vertical part puts the dot in the top-right corner of the frame.
		tipParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		// Width and height both come from one dimension, so the dot is square.
		tipParams.width = getResources().getDimensionPixelOffset(R.dimen.red_tip_size_default);
		tipParams.height = getResources().getDimensionPixelOffset(R.dimen.red_tip_size_default);
		tipParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
	}

	public void setTipVisible(boolean visible) {
		if (visible) {
			// Adding a view that already has a parent throws, so the image is added only while it
			// is detached.
			if(tipImage.getParent() == null) {
				addView(tipImage, tipParams); 
			}
		} else {
			// Removing the image when it is not a child has no effect.
			removeView(tipImage);
		}
	}
}
