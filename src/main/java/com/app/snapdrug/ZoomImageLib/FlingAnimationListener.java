/*
 * Callbacks from FlingAnimation: onMove on every step with its pixel offset, and onComplete on the
 * stopping step.
 */
package com.app.snapdrug.ZoomImageLib;

public interface FlingAnimationListener {

	public abstract void onComplete();

	public abstract void onMove(float dx, float dy);
}
