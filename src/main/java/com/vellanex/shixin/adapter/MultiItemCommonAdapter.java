/*
 * Adapter for lists whose rows use different layouts: the view type count, each row's type and
 * each row's layout all come from the MultiItemTypeSupport.
 */
package com.vellanex.shixin.adapter;

import android.content.Context;

import java.util.List;

/**
 * 多种布局的列表 adapter：布局与类型由 MultiItemTypeSupport 决定
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {
    protected MultiItemTypeSupport<T> support;

    public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> support) {
        // -1 is never inflated, because getLayoutId below is overridden to ask support instead.
        super(context, datas, -1);
        this.support = support;
    }

    @Override
    public int getViewTypeCount() {
        return support.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // ListView hands back only convertViews of the same type, so each type must map to exactly
        // one layout for reused holders to fit.
        return support.getItemViewType(position, getItem(position));
    }

    @Override
    protected int getLayoutId(int position) {
        return support.getLayoutId(position, getItem(position));
    }
}
