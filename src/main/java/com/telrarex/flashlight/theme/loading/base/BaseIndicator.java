/*
 * Drawable that owns the bars from createBars and animates them. start asks each bar for a fresh
 * animator, applies the bar's delay and keeps the animator in a list. Every frame from any
 * animator invalidates the drawable, and draw paints each bar in array order. stop cancels and
 * forgets them, and isRunning reports stopped when the list is empty.
 */
package com.telrarex.flashlight.theme.loading.base;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its bars and runs their animators, redrawing on every frame.
 */
public abstract class BaseIndicator extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    private Bar[] bars;
    private final List<ValueAnimator> animators = new ArrayList<>();

    public BaseIndicator() {
        // createBars runs inside this superclass constructor, so a subclass's own field
        // initialisers have not run yet when it is called.
        setBars(createBars());
    }

    public abstract Bar[] createBars();

    public void setBars(Bar... bars) {
        this.bars = bars;
    }

    public int getChildCount() {
        return bars.length;
    }

    public Bar getChildAt(int index) {
        return bars[index];
    }

    /**
     * The largest square centred in the bounds.
     */
    public Rect clipSquare(Rect bounds) {
        // Odd sizes round down; e.g. bounds 0,0,101,60 give half 30, centre 50,30 and square
        // 20,0,80,60.
        int half = Math.min(bounds.width(), bounds.height()) / 2;
        return new Rect(bounds.centerX() - half, bounds.centerY() - half,
                bounds.centerX() + half, bounds.centerY() + half);
    }

    @Override
    public void draw(Canvas canvas) {
        for (Bar bar : bars) {
            bar.draw(canvas);
        }
    }

    @Override
    public void start() {
        // Prevents a second start from adding another animator for each bar.
        if (isRunning()) {
            return;
        }
        for (Bar bar : bars) {
            ValueAnimator animator = bar.createAnimator();
            animator.setStartDelay(bar.getAnimationDelay());
            animator.addUpdateListener(this);
            animator.start();
            animators.add(animator);
        }
    }

    @Override
    public void stop() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        // Clearing makes isRunning false, so a later start builds new animators.
        animators.clear();
    }

    @Override
    public boolean isRunning() {
        return !animators.isEmpty();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Requests a redraw of this drawable, which repaints every bar at its updated scale.
        invalidateSelf();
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
