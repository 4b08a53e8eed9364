/*
 * Keeps the host activity and its resources from onAttach, which runs before onCreate, so
 * subclasses can use the window in their own lifecycle methods. By default it inflates a fixed
 * layout, which subclasses replace.
 */
package com.telrarex.flashlight.c;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrevel.R;

public class BaseFragment extends Fragment {
	
	protected Activity activity = null;
	protected Resources resources = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.resources = activity.getResources();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_native_ad_template_infeed_style_2_new, container, false);
	}

}
