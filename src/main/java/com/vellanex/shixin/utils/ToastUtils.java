/*
 * Short and long toast helpers that skip a null message, so callers can pass a server message that
 * may be absent.
 */
package com.vellanex.shixin.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示（调用者可能传 null，如 result.getMessage()：此时不提示）
 */
public class ToastUtils {

    public static void showShort(Context context, String msg) {
        if (msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLong(Context context, String msg) {
        if (msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
