/*
 * Callbacks for touch offsets, image position and scale changes, each reported as floats.
 */
package com.app.snapdrug.ZoomImageLib;

public interface GestureImageViewListener {

	public abstract void onTouch(float dx, float dy);

	public abstract void onPosition(float posX, float posY);

	public abstract void onScale(float scale);
}
