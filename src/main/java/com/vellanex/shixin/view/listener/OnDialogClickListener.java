/*
 * Single-method callback given the View that a dialog button click came from.
 */
package com.vellanex.shixin.view.listener;

import android.view.View;

/**
 * 对话框按钮点击
 */
public interface OnDialogClickListener {
    void onClick(View v);
}
