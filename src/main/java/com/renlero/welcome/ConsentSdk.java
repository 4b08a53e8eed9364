package com.renlero.welcome;

import android.content.Context;
import android.widget.TextView;

import com.calrevel.util.ResourceUtil;

/**
 * Shows the privacy policy that the splash asks the user to accept.
 */
public class ConsentSdk {
    /**
     * It has no fields, so this one eagerly built instance serves every caller and context.
     */
    private static final ConsentSdk INSTANCE = new ConsentSdk();

    public static ConsentSdk instance() {
        return INSTANCE;
    }

    public void inflateAgreementString(Context context, TextView textView) {
        // The text comes from the string resource named consent_policy_text.
        textView.setText(ResourceUtil.getString(context, "consent_policy_text"));
    }
}
