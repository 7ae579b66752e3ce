/*
 * Bottom sheet dialog built in code. builder creates a vertical white layout holding a hidden
 * title row, a container for items and a bottom button, wraps it in a Dialog pinned to the bottom,
 * and returns this for chaining. Items queued with addSheetItem become rows only when show runs,
 * each reporting its index as which. Clicking an item or the bottom button runs its listener and
 * then dismisses the dialog.
 */
package com.vellanex.shixin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.shixin.R;
import com.vellanex.shixin.application.MyApplication;
import com.vellanex.shixin.view.listener.OnDialogClickListener;

import org.xutils.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选择框：标题、选项（或自定义 view）、底部按钮（默认“取消”）。
 * 选项可在 builder() 前后添加，在 show() 时生成；setTitle/setChildView/setBtnText 须在 builder() 之后调用。
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * Each entry carries a color resource that is resolved when the item rows are built.
         */
        Blue(R.color.blue_icon);

        private int colorResId;

        SheetItemColor(int colorResId) {
            this.colorResId = colorResId;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * One queued item; setSheetItems turns each of these into a row.
     */
    private static class SheetItem {
        String text;
        SheetItemColor color;
        OnSheetItemClickListener listener;
    }

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private LinearLayout layoutItems;
    private TextView txtBtn;
    private List<SheetItem> sheetItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        // Minimum width set to the screen width so the sheet spans the whole screen.
        view.setMinimumWidth(MyApplication.CLIENT_WIDTH);

        // Title and bottom button share the gray text color; the title stays hidden until
        // setTitle.
        txtTitle = newRow(context.getResources().getColor(R.color.gray_text));
        txtTitle.setVisibility(View.GONE);
        view.addView(txtTitle);

        layoutItems = new LinearLayout(context);
        layoutItems.setOrientation(LinearLayout.VERTICAL);
        view.addView(layoutItems);

        txtBtn = newRow(context.getResources().getColor(R.color.gray_text));
        txtBtn.setText(R.string.cancel);
        txtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default bottom button only closes the dialog.
                dialog.dismiss();
            }
        });
        view.addView(txtBtn);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets anchors the sheet to the bottom edge of
        // the screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        // A tap outside also closes the sheet, without calling any listener.
        dialog.setCanceledOnTouchOutside(true);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 自定义内容（如滚轮），放在选项的位置
     */
    public ActionSheetDialog setChildView(View child) {
        layoutItems.addView(child);
        return this;
    }

    /**
     * 底部按钮的文字和点击事件（点击后关闭）
     */
    public ActionSheetDialog setBtnText(String text, final OnDialogClickListener listener) {
        txtBtn.setText(text);
        // Replaces the default listener; the caller's listener runs before the dismiss.
        txtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        SheetItem item = new SheetItem();
        item.text = text;
        item.color = color;
        item.listener = listener;
        sheetItems.add(item);
        return this;
    }

    public void show() {
        // Rows are rebuilt on each show from the full queue, so items added after an earlier show
        // appear alongside the earlier ones next time.
        setSheetItems();
        dialog.show();
    }

    /**
     * 生成选项（which 从 0 开始）；没有选项时保留 setChildView 的内容
     */
    private void setSheetItems() {
        // Returning early keeps any setChildView content. Otherwise removeAllViews below drops it
        // in favour of the item rows.
        if (sheetItems.isEmpty()) {
            return;
        }
        layoutItems.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++) {
            // Copied into a final local for the click listener, so the second item reports which
            // 1.
            final int which = i;
            final SheetItem item = sheetItems.get(i);
            TextView txtItem = newRow(context.getResources().getColor(item.color.colorResId));
            txtItem.setText(item.text);
            txtItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.listener.onClick(which);
                    dialog.dismiss();
                }
            });
            layoutItems.addView(txtItem);
        }
    }

    private TextView newRow(int color) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        // The one-argument setTextSize uses sp units.
        row.setTextSize(16);
        row.setTextColor(color);
        // 14 dp converted to pixels for the device density, for example 28 px at density 2.0.
        int padding = DensityUtil.dip2px(14);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
