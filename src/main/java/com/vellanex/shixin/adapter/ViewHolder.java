/*
 * Row view cache for list adapters. One ViewHolder is created per inflated row and stored in the
 * row's tag, and get reuses it whenever the list passes that row back as convertView. getView
 * looks up a child by id once and keeps it in a SparseArray, so later binds skip findViewById.
 * Every setter goes through getView and returns this, so calls can be chained inside convert.
 */
package com.vellanex.shixin.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellanex.shixin.application.MyApplication;

import org.xutils.x;

/**
 * 列表单元格的 view 缓存
 */
public class ViewHolder {
    private Context context;
    /**
     * Child views keyed by id, filled on first lookup.
     */
    private SparseArray<View> views = new SparseArray<>();
    private View convertView;
    private int layoutId;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        // Inflated with attachToRoot false so the parent's layout params apply without adding the
        // row; the adapter returns it for the list to attach.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the row back to this holder, and get reads it on reuse.
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // On reuse the layoutId argument is not checked, so callers must only pass convertViews
        // built from the matching layout.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * 单元格所用的布局
     */
    public int getLayoutId() {
        return layoutId;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // An id missing from the row stores null, which reads as a miss, so it is looked up again
        // next time.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the actual view, or the assignment
        // throws ClassCastException.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setText(int viewId, int stringResId) {
        TextView view = getView(viewId);
        view.setText(stringResId);
        return this;
    }

    /**
     * 设置图标字体
     */
    public ViewHolder setIconFont(int viewId, int stringResId) {
        TextView view = getView(viewId);
        view.setText(stringResId);
        // Applies the shared typeface loaded in MyApplication.onCreate.
        view.setTypeface(MyApplication.iconfont);
        return this;
    }

    /**
     * @param color 颜色值（不是资源 id）
     */
    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * @param colorResId 颜色资源 id
     */
    public ViewHolder setTextColorRes(int viewId, int colorResId) {
        TextView view = getView(viewId);
        // Resolves the resource to a color value first, unlike setTextColor, which takes the value
        // itself.
        view.setTextColor(context.getResources().getColor(colorResId));
        return this;
    }

    /**
     * 网络图片或本地图片路径
     */
    public ViewHolder setRemoteImage(int viewId, String url) {
        ImageView view = getView(viewId);
        // Uses the shared center-crop options from MyApplication.
        x.image().bind(view, url, MyApplication.imageOptions);
        return this;
    }

    /**
     * 网络图片，xUtils 默认参数（视频封面）
     */
    public ViewHolder setRemoteImage1(int viewId, String url) {
        ImageView view = getView(viewId);
        x.image().bind(view, url);
        return this;
    }

    /**
     * 圆形图片（头像）
     */
    public ViewHolder setCircleImage(int viewId, String url) {
        ImageView view = getView(viewId);
        // Uses the shared circular, center-cropped options from MyApplication.
        x.image().bind(view, url, MyApplication.circleImageOptions);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableResId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableResId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
