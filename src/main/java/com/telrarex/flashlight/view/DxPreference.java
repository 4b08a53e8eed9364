/*
 * A settings row built as a horizontal LinearLayout. The constructor reads XML attributes and
 * inflates a row layout into itself, and onFinishInflate then looks up the name, summary, arrow
 * icon, toggle and tip views. In switch mode a click flips the toggle, reports the new value to
 * the change listener, and enables or disables dependent rows. Otherwise a click goes to the
 * stored click listener. A disabled row ignores clicks.
 */
package com.telrarex.flashlight.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevel.R;
import com.telrarex.flashlight.resources.ResourceIds;

import java.util.HashSet;

public class DxPreference extends LinearLayout {

	public interface OnPreferenceChangeListener {
		void onChanged(DxPreference preference, Object newValue);
	}

	private OnClickListener clickListener = null;
	protected OnPreferenceChangeListener changeListener = null;
	protected TextView nameView = null;
	protected TextView summaryView = null;
	protected ImageView moreIcon = null;
	protected DXToggleButton toggleButton = null;
	protected NewTipLayout newTipLayout = null;
	protected View newTipView = null;

	protected int layoutId = 0;
	protected String title = null;
	protected String name = null;
	protected String summary = null;
	protected String value = null;
	protected String widgetType = null;

	private DxPreference dependence;
	/**
	 * Rows registered through setDependence; being a HashSet, registering the same row twice keeps
	 * one entry.
	 */
	private  HashSet<DxPreference> dependents = new HashSet<DxPreference>();
	protected boolean enabled;
	protected boolean switchMode;
	private Resources resources = getResources();

	public DxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(HORIZONTAL);

		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.DxPreference);
		// Runs before the layout attribute is read, so a subclass can set layoutId here; a
		// non-zero value wins over both the XML attribute and the default.
		onInitialize();
		if (layoutId == 0) {
			layoutId = a.getResourceId(ResourceIds.Styleable.DxPreference_layout, R.layout.support_simple_spinner_dropdown_item);
		}

		title = a.getString(ResourceIds.Styleable.DxPreference_title);
		name = a.getString(ResourceIds.Styleable.DxPreference_name);
		summary = a.getString(ResourceIds.Styleable.DxPreference_summary);
		enabled = a.getBoolean(ResourceIds.Styleable.DxPreference_enabled, true);

		widgetType = a.getString(ResourceIds.Styleable.DxPreference_type);
		// Only the exact type string "switch" turns on switch mode; any other value, or none,
		// gives a plain row.
		switchMode = "switch".equals(widgetType);
		a.recycle();
		// Inflates the row's children into this view; the lookups in onFinishInflate depend on
		// this having happened.
		inflate(getContext(), layoutId, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		moreIcon = findViewById(com.telrarex.flashlight.soslight.R.id.more);
		
		nameView = findViewById(com.telrarex.flashlight.soslight.R.id.name);
		// When no name attribute was given, the name view keeps the visibility set in the layout.
		if (name != null) {
			nameView.setText(name);
			nameView.setVisibility(View.VISIBLE);
		}

		summaryView = findViewById(com.telrarex.flashlight.soslight.R.id.summary);
		if (!TextUtils.isEmpty(summary)) {
			setSummary(summary);
		} else {
			summaryView.setVisibility(GONE);
		}

		toggleButton = findViewById(com.telrarex.flashlight.soslight.R.id.toggle);
		if (switchMode) {
			toggleButton.setVisibility(VISIBLE);
			moreIcon.setVisibility(GONE);
			// Re-applies the toggle's current state so that any dependents already registered
			// match it.
			setChecked(isChecked());
		} else {
			toggleButton.setVisibility(GONE);
			moreIcon.setVisibility(VISIBLE);
		}
		
		setFocusable(true);
        // Keeps focus on the row itself; its child views cannot take it.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// Must come after the view lookups, because updateViews uses nameView without a null
		// check.
		updateViews();
        
        newTipView = findViewById(com.telrarex.flashlight.soslight.R.id.new_tip);
        newTipLayout = findViewById(com.telrarex.flashlight.soslight.R.id.new_tip_layout);
	}

	protected void onInitialize() {
		// to be override
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateViews();
	}

	public void setDependence(DxPreference dependence) {
		// A row cannot depend on itself. Only a switch-mode dependence registers this row, so a
		// plain row passed here is stored but never changes this row's state.
		if (dependence == this) {
			return;
		}
		this.dependence = dependence;
		if (this.dependence != null && this.dependence.switchMode) {
			this.dependence.dependents.add(this);
		}
	}

	private void updateViews() {
		nameView.setEnabled(enabled);
		if (summaryView != null) {
			summaryView.setEnabled(enabled);
		}
		if (moreIcon != null) {
			moreIcon.setEnabled(enabled);
		}
		if (toggleButton != null) {
			toggleButton.setEnabled(enabled);
		}

		// A disabled row is neither clickable nor focusable, matching the early return in
		// performClick.
		setClickable(enabled);
		setFocusable(enabled);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Not passed to the superclass, so View never calls it; performClick calls it only when
		// the row is enabled and not in switch mode.
		clickListener = listener;
	}

	public void setChecked(boolean checked) {
		// Without a toggle view nothing happens, dependents included. Dependents follow the
		// checked state: checked enables them and unchecked disables them.
		if (toggleButton != null) {
			toggleButton.setChecked(checked);
			for (DxPreference ui : dependents) {
				ui.setEnabled(checked);
			}
		}
	}

	public boolean isChecked() {
		if (toggleButton != null) {
			return toggleButton.isChecked();
		}
		return false;
	}

	public void setValue(String value) {
		this.value = value;
		// Sets the summary text without changing its visibility, so a summary that is GONE stays
		// hidden.
		summaryView.setText(value);
	}

	public void setValue(int resId) {
		setValue(resources.getString(resId));
	}

	public void setSummary(CharSequence text) {
		if (summaryView != null) {
			// Null or empty text hides the summary instead of leaving a blank line.
			if (text != null && text.length() > 0) {
				summaryView.setVisibility(View.VISIBLE);
				summaryView.setText(text);
			} else {
				summaryView.setVisibility(View.GONE);
			}
		}
	}

	public void setSummary(int resId) {
		if (summaryView != null) {
			summaryView.setVisibility(View.VISIBLE);
			summaryView.setText(resId);
		}
	}

	public void setTitle(int resId) {
		title = resources.getString(resId);
	}
	
	public void setIndicator(int rightIconResId) {
		nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIconResId, 0);
	}

	public void setName(CharSequence name) {
		nameView.setText(name);
	}

	public void setName(int resId) {
		setName(resources.getString(resId));
	}


    @Override
    public void setPressed(boolean pressed) {
        if (moreIcon != null) {
			moreIcon.setPressed(pressed);
		}
        // Forwards the pressed state to the arrow icon before applying the row's own.
        super.setPressed(pressed);
    }

	public boolean performClick() {
		if (!enabled) {
			return false;
		}

		Log.d(getClass().getSimpleName(), "doClick");
		if (switchMode) {
			// The listener receives the new state boxed as a Boolean.
			boolean checked = !isChecked();
			setChecked(checked);
			if (changeListener != null) {
				changeListener.onChanged(this, checked);
			}
		} else {
			if (clickListener != null) {
				clickListener.onClick(this);
			}
		}
		return true;
	}

	public String getValue() {
		return value;
	}

	public CharSequence getText() {
		return summaryView.getText();
	}

	public void hideMoreIcon() {
		if (moreIcon != null) {
			moreIcon.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setOnPrefenceChangeListener(OnPreferenceChangeListener listener) {
		this.changeListener = listener;
	}

    public void setNewTipVisible(boolean visible) {
    	// Requires onFinishInflate to have found the new_tip view.
    	newTipView.setVisibility(visible ? VISIBLE : GONE);
    }

	public void setNewTipDot(boolean visible) {
		newTipLayout.setTipVisible(visible);
	}
}
