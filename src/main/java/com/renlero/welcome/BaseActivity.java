package com.renlero.welcome;

import android.app.Activity;
import android.view.View;

import com.calrevel.util.ResourceUtil;

/**
 * Looks layouts and views up by resource name, so the splash code carries no R ids.
 */
public class BaseActivity extends Activity {

    /**
     * Overloads, not overrides, so the int versions stay available to callers that hold real ids.
     */
    public void setContentView(String name) {
        setContentView(ResourceUtil.getLayoutId(this, name));
    }

    public View findViewById(String name) {
        return findViewById(ResourceUtil.getId(this, name));
    }
}
