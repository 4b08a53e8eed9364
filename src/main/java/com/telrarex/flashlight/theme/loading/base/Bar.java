/*
 * Abstract drawable piece of a loading indicator. It keeps a scale, a start delay in milliseconds
 * and its own draw rectangle, separate from the Drawable bounds. BaseIndicator applies the delay
 * to the animator from createAnimator, and a subclass's draw applies the scale inside
 * getDrawBounds.
 */
package com.telrarex.flashlight.theme.loading.base;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One animated piece of an indicator: it draws inside its draw bounds at its current scale, and
 * its animator starts after its delay.
 */
public abstract class Bar extends Drawable {

    /**
     * Starts at 1, so a bar draws at full size before its animator first changes it.
     */
    private float scale = 1;
    private int animationDelay;
    private final Rect drawBounds = new Rect();

    public abstract ValueAnimator createAnimator();

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getAnimationDelay() {
        return animationDelay;
    }

    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    /**
     * Returns the live Rect, not a copy, so changing it moves the bar.
     */
    public Rect getDrawBounds() {
        return drawBounds;
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        drawBounds.set(left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
