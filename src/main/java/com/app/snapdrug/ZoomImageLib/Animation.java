package com.app.snapdrug.ZoomImageLib;

/**
 * Implementations are stepped repeatedly until update returns false.
 */
public interface Animation {

	/**
	 * @return true while the animation should keep running, false once it is done.
	 */
	public abstract boolean update(GestureImageView view, long t);
}
