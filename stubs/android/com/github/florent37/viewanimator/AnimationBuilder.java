// Stand-in for ViewAnimator's AnimationBuilder: one step of a chain, the property animations its views run together.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private interface Part {
        List<Animator> create(View view);
    }

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<Part> parts = new ArrayList<>();
    /**
     * Each step defaults to 300 ms here, while the library's ViewAnimator defaults to 3000 ms.
     */
    private long duration = 300L;

    AnimationBuilder(ViewAnimator viewAnimator, View[] views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    private AnimationBuilder property(final String name, final float... values) {
        parts.add(view -> {
            List<Animator> list = new ArrayList<>();
            list.add(ObjectAnimator.ofFloat(view, name, values));
            return list;
        });
        return this;
    }

    /** Scales the views through these factors, both ways. */
    public AnimationBuilder scale(float... values) {
        property("scaleX", values);
        return property("scaleY", values);
    }

    public AnimationBuilder alpha(float... values) {
        return property("alpha", values);
    }

    /** Moves each view up from the bottom of the screen into place while fading it in. */
    public AnimationBuilder slideBottomIn() {
        parts.add(view -> {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            float distance = view.getResources().getDisplayMetrics().heightPixels - location[1];
            List<Animator> list = new ArrayList<>();
            list.add(ObjectAnimator.ofFloat(view, "translationY", Math.max(distance, view.getHeight()), 0f));
            list.add(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
            return list;
        });
        return this;
    }

    public AnimationBuilder duration(long millis) {
        duration = millis;
        return this;
    }

    public AnimationBuilder onStart(AnimationListener.Start listener) {
        viewAnimator.setStartListener(listener);
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop listener) {
        viewAnimator.setStopListener(listener);
        return this;
    }

    /** Adds a step that animates these views once this step has ended. */
    public AnimationBuilder thenAnimate(View... views) {
        return viewAnimator.addStep(views);
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }

    AnimatorSet createAnimatorSet() {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            for (Part part : parts) animators.addAll(part.create(view));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        return set;
    }
}
