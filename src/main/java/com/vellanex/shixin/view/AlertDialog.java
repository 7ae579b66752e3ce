/*
 * Assembles a confirm dialog in code, with no layout resource. builder() stacks a title, a
 * message, a frame for a caller's view and a two-button row in one white vertical LinearLayout,
 * stores each part in a field and hands the tree to a Dialog. The setters and show() work on those
 * fields, so calling any of them before builder() throws a NullPointerException.
 */
package com.vellanex.shixin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellanex.shixin.R;
import com.vellanex.shixin.application.MyApplication;

import org.xutils.common.util.DensityUtil;

/**
 * 确认对话框：标题、内容（文字或自定义 view）、取消/确定按钮。
 * 先 builder()，其后的 set 方法顺序不限；未设置的部分不显示；点击按钮执行其事件后关闭。
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private FrameLayout layoutView;
    private TextView btnNeg;
    private TextView btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // 16 dp converted to pixels for this screen; every part uses it as padding, so the spacing
        // scales with density.
        int padding = DensityUtil.dip2px(16);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        // A CLIENT_WIDTH of 1080 gives 1080 * 4 / 5 = 864; multiplying before dividing keeps
        // integer division from dropping the fraction early.
        view.setMinimumWidth(MyApplication.CLIENT_WIDTH * 4 / 5);

        txtTitle = new TextView(context);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTextSize(18);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Bottom padding is 0 here, as for the message and custom view, because the top padding of
        // the next shown part makes the 16 dp gap.
        txtTitle.setPadding(padding, padding, padding, 0);
        // GONE rather than INVISIBLE, so a part never set takes no space and adds no padding.
        txtTitle.setVisibility(View.GONE);
        view.addView(txtTitle);

        txtMsg = new TextView(context);
        txtMsg.setGravity(Gravity.CENTER);
        txtMsg.setTextSize(16);
        txtMsg.setPadding(padding, padding, padding, 0);
        txtMsg.setVisibility(View.GONE);
        view.addView(txtMsg);

        layoutView = new FrameLayout(context);
        layoutView.setPadding(padding, padding, padding, 0);
        layoutView.setVisibility(View.GONE);
        view.addView(layoutView);

        LinearLayout layoutBtn = new LinearLayout(context);
        layoutBtn.setOrientation(LinearLayout.HORIZONTAL);
        // Only top padding: the buttons carry their own 12 dp padding on all sides.
        layoutBtn.setPadding(0, padding, 0, 0);
        // The negative button is added first, so it sits left of the positive one.
        btnNeg = newButton(R.color.gray_text);
        btnPos = newButton(R.color.blue_icon);
        layoutBtn.addView(btnNeg);
        layoutBtn.addView(btnPos);
        view.addView(layoutBtn);

        // The dialog is built last, so it gets the finished view tree; myDialogTheme styles its
        // window.
        dialog = new Dialog(context, R.style.myDialogTheme);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setView(View view) {
        // Clearing first makes a second setView replace the earlier view instead of stacking it. A
        // view that already has a parent makes addView throw IllegalStateException.
        layoutView.removeAllViews();
        layoutView.addView(view);
        layoutView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Both button setters use this; calling it again for the same button replaces its text and its
     * click handler.
     */
    private void setButton(TextView btn, String text, final View.OnClickListener listener) {
        btn.setText(text);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so it still sees the dialog showing.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    private TextView newButton(int colorResId) {
        TextView btn = new TextView(context);
        // Width 0 with weight 1 splits the row between the buttons. A GONE button gives up its
        // share, so a single set button spans the whole row.
        btn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(16);
        btn.setTextColor(context.getResources().getColor(colorResId));
        int padding = DensityUtil.dip2px(12);
        btn.setPadding(padding, padding, padding, padding);
        btn.setVisibility(View.GONE);
        return btn;
    }
}
