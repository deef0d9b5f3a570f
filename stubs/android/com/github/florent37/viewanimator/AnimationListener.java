// Stand-in for ViewAnimator's AnimationListener: the callbacks run when a chain of animations starts and stops.
package com.github.florent37.viewanimator;

public interface AnimationListener {
    interface Start {
        void onStart();
    }

    interface Stop {
        void onStop();
    }
}
