/*
 * Watches touches before its child list gets them, and takes over once the list is at its end and
 * the finger moves up past the touch slop. While it has the gesture it measures how far the finger
 * is from where it went down and draws a centred bar that widens with the pull; a release beyond
 * distanceToRefresh sets refreshing and calls the listener. The bar is drawn in dispatchDraw after
 * the children, so it sits over the list.
 */
package com.app.snapdrug.SwipeToRefreshLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one list. Pulled up past its end by more than a set distance, it shows a bar at its
 * bottom in the scheme's colours and calls onRefresh once; setRefreshing(false) hides the bar.
 * While the list can still scroll down, a pull only scrolls it.
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int FRAME_MS = 100;

    private OnRefreshListener listener;
    private int[] colors = {Color.BLACK};
    private final Paint paint = new Paint();
    private final int touchSlop;
    private final float distanceToRefresh;
    private final float barHeight;
    private float initialY;
    private float pulled;
    private boolean dragging;
    private boolean refreshing;
    private int frame;

    public SwipeRefreshLayoutBottom(Context context) {
        super(context);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // Scaled by density: on a density-2 screen the pull threshold is 128 px and the bar 8 px
        // tall.
        distanceToRefresh = 64 * density;
        barHeight = 4 * density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i]);
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    private boolean canListScrollDown() {
        View list = getChildAt(0);
        // canScrollVertically(1) is true while content remains below; with no child the pull is
        // allowed.
        return list != null && list.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // initialY minus the current y is positive when the finger moves up; once this
                // returns true the list gets a cancel and later events come to onTouchEvent.
                if (!refreshing && !canListScrollDown() && initialY - ev.getY() > touchSlop) {
                    dragging = true;
                }
                break;
            // Up or cancel ends any pending drag.
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, not from where the drag began, and clamped at 0 so
                // moving back below it hides the bar.
                pulled = Math.max(0, initialY - ev.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                boolean refresh = dragging && pulled > distanceToRefresh;
                dragging = false;
                pulled = 0;
                if (refresh) {
                    // Set before the listener runs, so a listener that finishes at once and calls
                    // setRefreshing(false) leaves the bar hidden.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                invalidate();
                return true;
            default:
                dragging = false;
                pulled = 0;
                invalidate();
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float width;
        if (refreshing) {
            // Cycles through the scheme's colours, one a frame, until refreshing is switched off.
            paint.setColor(colors[frame++ % colors.length]);
            width = getWidth();
            // Keeps the redraw loop going; the loop ends by itself once refreshing is false, as
            // this branch then no longer runs.
            postInvalidateDelayed(FRAME_MS);
        } else if (pulled > 0) {
            paint.setColor(colors[0]);
            // Widens with the pull: 64 px pulled against a 128 px threshold gives half width, and
            // left then comes to a quarter of the view width.
            width = getWidth() * Math.min(1f, pulled / distanceToRefresh);
        } else {
            return;
        }
        float left = (getWidth() - width) / 2;
        canvas.drawRect(left, getHeight() - barHeight, left + width, getHeight(), paint);
    }
}
