/*
 * Draws a loading indicator of three bars in a row across the centred square of the bounds. Each
 * bar scales up from nothing and back down, and the bars start 0, 160 and 320 ms apart, so the
 * pulse runs left to right.
 */
package com.telrarex.flashlight.theme.loading.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.telrarex.flashlight.theme.loading.animation.ObjectAnimatorBuilder;
import com.telrarex.flashlight.theme.loading.base.Bar;
import com.telrarex.flashlight.theme.loading.base.BaseBar;
import com.telrarex.flashlight.theme.loading.base.BaseIndicator;

public class BarsIndicator extends BaseIndicator {

    @Override
    public Bar[] createBars() {
        return new Bar[]{new BarItem(), new BarItem(), new BarItem()};
    }

    @Override
    public void setBars(Bar... bars) {
        super.setBars(bars);
        // stagger the bars so they animate one after another
        bars[1].setAnimationDelay(160);
        bars[2].setAnimationDelay(320);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect rect = clipSquare(bounds);
        // This value is half a bar's size, so each bar is a square of twice it, centred
        // vertically. For a 96-pixel square it is 12, giving 24-pixel bars at left offsets 0, 32
        // and 64.
        int width = rect.width() / 8;
        int top = rect.centerY() - width;
        int bottom = rect.centerY() + width;
        for (int i = 0; i < getChildCount(); i++) {
            int left = rect.width() * i / 3 + rect.left;
            getChildAt(i).setDrawBounds(left, top, left + width * 2, bottom);
        }
    }

    private class BarItem extends BaseBar {

        BarItem() {
            // Zero matches the first keyframe, so a delayed bar stays collapsed until its
            // animation starts.
            setScale(0);
        }

        @Override
        public ValueAnimator createAnimator() {
            // Over 1400 ms the scale rises from 0 to full by 40%, falls back to 0 by 80% (1120 ms)
            // and then rests at 0 until the cycle ends.
            float[] fractions = new float[]{0f, 0.4f, 0.8f, 1f};

            return new ObjectAnimatorBuilder(this)
                    .scale(fractions, 0f, 1f, 0f, 0f)
                    .duration(1400)
                    .easing(fractions)
                    .build();
        }
    }
}
