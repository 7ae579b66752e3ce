/*
 * Single-method callback whose only argument is a ProgressDialog instance.
 */
package com.vellanex.shixin.view.listener;

import com.vellanex.shixin.view.ProgressDialog;

/**
 * ProgressDialog 创建完成时回调
 */
public interface OnDialogCreateListener {
    void onDialogCreate(ProgressDialog dialog);
}
