/*
 * Stand-in for the full-screen page of an interstitial ad; Back closes it.
 */
package com.calrevel.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setText("Interstitial ad");
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.DKGRAY);
        page.setTextColor(Color.WHITE);
        setContentView(page);
    }
}
