/*
 * Builds a bottom-anchored dialog with a comment field and a send label, which callers wire up
 * through the public view fields. builder must run before show or dismiss, because it creates the
 * Dialog. While the dialog is shown, isShow and the window's position and size are kept in public
 * fields. Dismissal clears the text and hint and resets those fields to false and zero.
 */
package com.vellanex.shixin.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vellanex.shixin.R;
import com.vellanex.shixin.application.MyApplication;

public class CommentSendDialog {

    public TextView txtSend;
    public EditText editCommentContent;
    private Dialog dialog;
    private Context context;
    public boolean isShow = false;
    public float x;
    public float y;
    public int width;
    public int height;

    public CommentSendDialog(Context context) {
        this.context = context;
    }

    public CommentSendDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_send_dialog, null);
        view.setMinimumWidth(MyApplication.CLIENT_WIDTH);
        dialog = new Dialog(context,R.style.myDialogTheme);
        dialog.setContentView(view);
        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        // A tap outside dismisses the dialog, which runs the reset in the dismiss listener.
        dialog.setCanceledOnTouchOutside(true);

        txtSend = (TextView) view.findViewById(R.id.txt_send);
        editCommentContent = (EditText) view.findViewById(R.id.edit_content);

        // The field is cleared here, so the next show starts with an empty comment and no hint.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editCommentContent.setText("");
                editCommentContent.setHint("");
                isShow=false;
                x=0;
                y=0;
                width=0;
                height=0;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("NewApi")
            @Override
            public void onShow(DialogInterface dialog) {
                isShow=true;
                // These values are only meaningful while isShow is true. Before the first show and
                // after each dismissal, all four are zero.
                x=dialogWindow.getDecorView().getX();
                y=dialogWindow.getDecorView().getY();
                width=dialogWindow.getDecorView().getWidth();
                height=dialogWindow.getDecorView().getHeight();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
