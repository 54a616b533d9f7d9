/*
 * A single callback that receives one movement as x and y offsets.
 */
package com.app.snapdrug.ZoomImageLib;

public interface MoveAnimationListener {

	public abstract void onMove(float dx, float dy);
}
