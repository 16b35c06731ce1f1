/*
 * Empty default hooks for a transition's start, progress and end. Subclasses override only those
 * they need.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.photoview.viewer;

public abstract class TransitionCallback {

    public void onTransitionStart() {
        //Do nothing
    }

    public void onTransitionRunning(float viewState) {
        //Do nothing
    }

    public void onTransitionEnd() {
        //Do nothing
    }
}
