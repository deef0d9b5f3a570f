// Stand-in for ViewAnimator's ViewAnimator: chains property animations of views (each step after the last) and runs them.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final List<AnimationBuilder> steps = new ArrayList<>();
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;
    private AnimatorSet running;

    /** Starts a chain whose first step animates these views together. */
    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addStep(views);
    }

    AnimationBuilder addStep(View... views) {
        AnimationBuilder step = new AnimationBuilder(this, views);
        steps.add(step);
        return step;
    }

    void setStartListener(AnimationListener.Start listener) {
        startListener = listener;
    }

    void setStopListener(AnimationListener.Stop listener) {
        stopListener = listener;
    }

    /** Plays the steps one after another; the start callback runs first, the stop callback at the end. */
    public ViewAnimator start() {
        if (running != null) running.cancel();
        List<Animator> sets = new ArrayList<>();
        for (AnimationBuilder step : steps) sets.add(step.createAnimatorSet());
        running = new AnimatorSet();
        running.playSequentially(sets);
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) startListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) stopListener.onStop();
            }
        });
        running.start();
        return this;
    }
}
