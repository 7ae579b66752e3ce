/*
 * Lets an adapter pick a layout and view type for each item.
 */
package com.vellanex.shixin.adapter;

public interface MultiItemTypeSupport<T> {
    public int getViewTypeCount();

    public int getLayoutId(int position, T t);

    public int getItemViewType(int postion, T t);
}
