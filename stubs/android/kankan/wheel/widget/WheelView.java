/*
 * Stand-in for Android-wheel's WheelView: a View that draws the current item's text in the middle
 * (its neighbours above and below in grey). A vertical drag moves the current item by one per row
 * dragged (drag up for the next items) and tells the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows three rows and moves by whole rows per drag, with no fling or scroll animation, whereas
 * Android-wheel's WheelView shows five visible items by default and scrolls smoothly.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private WheelViewAdapter adapter;
    private int currentItem;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        rowHeight = paint.getTextSize() * 2.5f;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Clamps an out-of-range index to the nearest item, so 7 on a five-item adapter selects
        // item 4; Android-wheel's non-cyclic WheelView ignores such an index and keeps the current
        // item.
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            if (i >= 0 && i < adapter.getItemsCount()) {
                paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
                canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f,
                        baseline + (i - currentItem) * rowHeight, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int rows = (int) ((event.getY() - lastY) / rowHeight);
                if (rows != 0) {
                    setCurrentItem(currentItem - rows);
                    lastY += rows * rowHeight;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
