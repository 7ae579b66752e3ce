/*
 * A full-screen dialog whose decor view is emptied and made transparent, so a layout resource is
 * inflated straight into it. Callers get instances from createDialog. The listener is called with
 * the dialog from onCreate, which runs on first show.
 */
package com.vellanex.shixin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vellanex.shixin.view.listener.OnDialogCreateListener;

public class ProgressDialog extends Dialog {

	private Window window = null;
	private ViewGroup viewGroup = null;
	private View view = null;
	private OnDialogCreateListener listener;

	public static ProgressDialog createDialog(Context context, OnDialogCreateListener listener) {
		return new ProgressDialog(context, listener);
	}

	private ProgressDialog(Context context, OnDialogCreateListener listener) {
		super(context);
		this.window = getWindow();
		this.viewGroup = (ViewGroup) window.getDecorView();
		viewGroup.setBackgroundColor(Color.TRANSPARENT);
		// Clearing the decor's children and padding makes the inflated layout the only content.
		viewGroup.removeAllViews();
		viewGroup.setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(params);
		this.listener = listener;
	}

	@Override
	public final void setContentView(int layoutResID) {
		// With attachToRoot true, inflate returns the decor view itself, so view and findViewById
		// cover the whole decor.
		this.view = getLayoutInflater().inflate(layoutResID, this.viewGroup, true);
	}

	@Override
	public final void setContentView(View view) {
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public View findViewById(int id) {
		// Returns null until a layout has been set.
		return this.view != null ? this.view.findViewById(id) : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener.onDialogCreate(this);
	}

	public View getContentView() {
		return this.view;
	}
}
