/*
 * Binds one settings row: it finds the row under baseView, optionally sets its title, sends clicks
 * on its image view to the callback, and returns the row's child that has the settings id.
 */
package com.telrarex.flashlight.util;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrarex.flashlight.soslight.R;
import com.telrarex.flashlight.view.ActionCallback;

public class ViewUtils {
	public static ImageButton bindItem(View baseView, int itemViewId, int strId, final ActionCallback callback) {
        View item = baseView.findViewById(itemViewId);
        ImageView button = item.findViewById(com.calrevel.R.id.tv_body_content);
        // A strId of -1 means no title; any other value fills the title view from that string and
        // makes it visible.
        if (strId != -1) {
        	TextView txt = item.findViewById(R.id.title_text);
        	txt.setText(strId);
        	txt.setVisibility(View.VISIBLE);
        }
        
        if (callback != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onAction();
				}
			});
			
			button.setFocusable(true);
		}
        
        return item.findViewById(R.id.settings);
    }
}
