/*
 * Stand-in for handmark Android-PullToRefresh's PullToRefreshBase (the modified build this app uses),
 * written from the app's calls: a FrameLayout holding the refreshable view T that a subclass creates.
 * A vertical drag beyond PULL_DISTANCE, started while T is at its top (down-drag) or at its bottom
 * (up-drag), calls the OnRefreshListener2 when the finger is lifted, as the mode allows. Until
 * onRefreshComplete() the view is refreshing and takes no new pull. No header/footer is drawn.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How far (px) a drag must go to start a refresh. */
    private static final int PULL_DISTANCE = 40;

    private final T refreshableView;
    private final int touchSlop;
    // The grids page on pull up and reload on pull down without calling setMode, so both is the default.
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Created without the layout's attributes, so it does not take this view's android:id.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture from T as soon as it is a pull; the rest then comes to onTouchEvent.
                return canPull(ev.getY() - downY, touchSlop);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (canPull(dy, PULL_DISTANCE)) {
                    refreshing = true;
                    if (dy > 0) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean canPull(float dy, int distance) {
        if (listener == null || refreshing) {
            return false;
        }
        if (dy > distance) {
            return (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && !canScroll(-1);
        }
        if (dy < -distance) {
            return (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && !canScroll(1);
        }
        return false;
    }

    /** Whether T can still scroll up (-1) or down (1); a list shorter than the view can do neither. */
    private boolean canScroll(int direction) {
        if (refreshableView instanceof AbsListView) {
            return ((AbsListView) refreshableView).canScrollList(direction);
        }
        return refreshableView.canScrollVertically(direction);
    }
}
