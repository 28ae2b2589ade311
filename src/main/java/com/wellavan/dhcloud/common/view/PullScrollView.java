/*
 * Intercepts a downward drag that starts while the content is scrolled to its top and turns it
 * into a pull on the header. The header's visibility is the only visual state. It is shown while
 * the finger stays below the point where it went down and hidden again after a short release. The
 * refreshing flag blocks new pulls from the moment refresh() is called until the owner calls
 * stopRefresh().
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Pull to refresh: a vertical layout whose first child is the refresh header and whose last child
 * holds the ScrollView. Pulling down while the ScrollView is at its top reveals the header; letting
 * go past the header's height calls refresh() and keeps the header shown until stopRefresh().
 */
public class PullScrollView extends LinearLayout {

    public interface OnRefreshListener {
        void refresh();
    }

    private OnRefreshListener onRefreshListener;
    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public PullScrollView(Context context) {
        this(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, e.g. 180 px at density 3. A release at least this far below the down
        // point triggers refresh.
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a single child there is no separate header, so nothing is hidden or shown.
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(GONE);
        }
    }

    private boolean contentAtTop() {
        View content = getChildAt(getChildCount() - 1);
        // Content that isn't a ScrollView counts as always being at the top.
        return !(content instanceof ScrollView) || content.getScrollY() <= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull is taken from the children only after the finger moves down more than
                // the touch slop, so taps and small moves still reach them. Once dragging is true,
                // later events go to onTouchEvent.
                if (!refreshing && ev.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning true keeps move and up events coming when no child took the down
                // event.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && getChildCount() > 1) {
                    getChildAt(0).setVisibility(ev.getY() - downY > 0 ? VISIBLE : GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The header stays visible while refreshing; stopRefresh hides it.
                    if (ev.getY() - downY >= triggerDistance && !refreshing) {
                        refreshing = true;
                        if (onRefreshListener != null) {
                            onRefreshListener.refresh();
                        }
                    } else if (!refreshing && getChildCount() > 1) {
                        getChildAt(0).setVisibility(GONE);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void stopRefresh() {
        refreshing = false;
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(GONE);
        }
    }
}
