/*
 * Moves a view after a fling by turning a velocity into per-frame offsets that shrink
 * geometrically. Each update call reports the distance covered in the elapsed time to the
 * listener, then scales both velocities by factor. It signals completion once both velocities have
 * dropped to the threshold or below.
 */
package com.app.snapdrug.ZoomImageLib;

public class FlingAnimation implements Animation {

	// the velocity in pixel/second
	private float velocityX;
	private float velocityY;
	private FlingAnimationListener listener;

	private float factor = 0.85f;

	private float threshold = 10f;

	public FlingAnimation() {
	}

	public boolean update(GestureImageView view, long t) {
		// t is treated as milliseconds. For example, at 1000 px/s a t of 16 gives dt = 0.016 and
		// dx = 16.
		float dt = t / 1000f;
		float dx = velocityX * dt;
		float dy = velocityY * dt;

        // The offsets above use the velocity from before this decay. With the default 0.85 and a
        // start of 1000 px/s on one axis, the 29th call brings that axis to about 9 and ends the
        // run.
        velocityX *= factor;
        velocityY *= factor;

		// This keeps running while either axis stays above threshold. The call that stops it
		// also fires onComplete.
		boolean finished = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(dx, dy);
			if (!finished) {
				listener.onComplete();
			}
		}

		return finished;
	};

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
