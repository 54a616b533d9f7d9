/*
 * Callbacks for each zoom step, with its scale factor and pivot point, and for the end of the
 * zoom.
 */
package com.app.snapdrug.ZoomImageLib;

public interface ZoomAnimationListener {

	public abstract void onComplete();

	public abstract void onZoom(float scaleFactor, float pivotX, float pivotY);
}
