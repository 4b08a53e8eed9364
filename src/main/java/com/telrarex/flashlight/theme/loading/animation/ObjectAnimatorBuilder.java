/*
 * Collects keyframed "scale" value holders for one target, then build() turns them into a single
 * ObjectAnimator that repeats without end. Callers chain scale, duration and easing in any order
 * before build. easing replaces the default interpolator with a piecewise cosine curve keyed to a
 * fraction array the caller supplies.
 */
package com.telrarex.flashlight.theme.loading.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an endlessly repeating animator from keyframes on the target's properties.
 */
public class ObjectAnimatorBuilder {

    private final Object target;
    private final List<PropertyValuesHolder> holders = new ArrayList<>();
    /**
     * Stays 0 unless duration() is called, and build passes it on unchanged.
     */
    private long duration;
    private TimeInterpolator interpolator;

    public ObjectAnimatorBuilder(Object target) {
        this.target = target;
    }

    /**
     * values[i] is the scale at fraction fractions[i] of the cycle.
     */
    public ObjectAnimatorBuilder scale(float[] fractions, float... values) {
        // One keyframe per value; fractions must hold at least values.length entries or the loop
        // throws ArrayIndexOutOfBoundsException.
        Keyframe[] keyframes = new Keyframe[values.length];
        for (int i = 0; i < values.length; i++) {
            keyframes[i] = Keyframe.ofFloat(fractions[i], values[i]);
        }
        // The property name "scale" makes ObjectAnimator call setScale(float) on the target, so
        // the target needs such a method, as Bar has.
        holders.add(PropertyValuesHolder.ofKeyframe("scale", keyframes));
        return this;
    }

    public ObjectAnimatorBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Eases in and out within each span between two fractions, so every keyframe is reached at
     * rest.
     */
    public ObjectAnimatorBuilder easing(final float[] fractions) {
        interpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // Picks the first span whose end is at or past input; e.g. fractions {0, 0.5, 1}
                // and input 0.125 give start 0, span 0.5, local 0.25, and 0.5 * (1 - cos(π/4)) / 2
                // ≈ 0.073, slow near the span's start.
                for (int i = 1; i < fractions.length; i++) {
                    if (input <= fractions[i]) {
                        float start = fractions[i - 1];
                        float span = fractions[i] - start;
                        // A repeated fraction makes a zero-width span; local is then 1, which
                        // avoids dividing by zero and returns the span's end.
                        float local = span > 0 ? (input - start) / span : 1;
                        return start + span * (float) (1 - Math.cos(Math.PI * local)) / 2;
                    }
                }
                // Inputs past the last fraction, or any input when fewer than two fractions are
                // given, pass through unchanged.
                return input;
            }
        };
        return this;
    }

    public ValueAnimator build() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                holders.toArray(new PropertyValuesHolder[0]));
        animator.setDuration(duration);
        // INFINITE restarts the cycle until the animator is cancelled, as BaseIndicator.stop does.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Without easing(), ObjectAnimator's default interpolator stays in place.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }
}
