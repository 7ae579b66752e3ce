/*
 * Base list adapter that serves items straight from the caller's list and leaves only row binding
 * to subclasses. getView gets a recycled or new ViewHolder for the layout from getLayoutId, then
 * calls convert to fill it. Subclasses can override getLayoutId to use a different layout per row.
 */
package com.vellanex.shixin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表 adapter：子类只需实现 convert
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    // 调用者的列表（按引用保存，调用者改动后 notifyDataSetChanged 即可）
    protected List<T> datas;
    protected int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the index rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is passed on, but ViewHolder.get decides between reuse and inflation from
        // convertView alone.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, getLayoutId(position), position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 该位置的单元格布局
     */
    protected int getLayoutId(int position) {
        // The same layout for every row unless a subclass overrides this.
        return layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);
}
