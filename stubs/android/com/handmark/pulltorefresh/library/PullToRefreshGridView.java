/*
 * Stand-in for the PullToRefreshGridView of the modified handmark Android-PullToRefresh build this app
 * uses: a PullToRefreshBase around a HeaderGridView, which gets android:numColumns and the spacings
 * from the layout.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<HeaderGridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView grid = new HeaderGridView(context);
        // In ascending id order, as obtainStyledAttributes wants them.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing, android.R.attr.numColumns});
        grid.setHorizontalSpacing(a.getDimensionPixelSize(0, 0));
        grid.setVerticalSpacing(a.getDimensionPixelSize(1, 0));
        grid.setNumColumns(a.getInt(2, 1));
        a.recycle();
        return grid;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
