/*
 * Implements all four Animator.AnimatorListener callbacks as empty bodies, so an anonymous
 * subclass can override onAnimationEnd alone and ignore start, cancel and repeat events.
 */
package com.renlero.welcome;

import android.animation.Animator;

/**
 * Empty listener; subclasses override only the callbacks they need.
 */
public abstract class AppAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
