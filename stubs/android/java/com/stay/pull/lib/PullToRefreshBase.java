/*
 * Stand-in for the pull-to-refresh library the list screens use, which no registry serves. Only
 * what the app calls: the refreshable view inside, the refresh listener, the back-to-top view and
 * onRefreshComplete. A downward drag of more than PULL_DISTANCE pixels, begun while the view is at
 * its top, calls the listener when released.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public static final int PULL_DISTANCE = 100;

    protected final T refreshableView;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean pulled;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** Whether a pull may begin: the refreshable view shows its top. */
    protected abstract boolean isAtTop();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** The refresh has ended; the next pull may start another. */
    public final void onRefreshComplete() {
        refreshing = false;
    }

    /** The view, when clicked, brings the refreshable view back to its top. */
    public void setBackToTopView(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
    }

    protected abstract void scrollToTop();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulled = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return isPull(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulled = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                isPull(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (pulled && !refreshing) {
                    refreshing = true;
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                pulled = false;
                return true;
            default:
                pulled = false;
                return false;
        }
    }

    private boolean isPull(MotionEvent event) {
        if (!refreshing && isAtTop() && event.getY() - downY > PULL_DISTANCE) {
            pulled = true;
        }
        return pulled;
    }
}
