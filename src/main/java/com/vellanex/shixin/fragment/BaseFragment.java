/*
 * Base for fragments whose layout is inflated through xUtils injection. onCreateView detaches the
 * injected root from any parent, stores the host activity, creates the preference helper and
 * progress dialog, then calls init. Because init runs last, subclass code can use all of these.
 * The class also offers a slide-in activity start, a header back-button handler, and accessors for
 * values kept in preferences.
 */
package com.vellanex.shixin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vellanex.shixin.R;
import com.vellanex.shixin.utils.SharedPreferenceUtils;
import com.vellanex.shixin.view.ProgressDialog;
import com.vellanex.shixin.view.listener.OnDialogCreateListener;

import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected ProgressDialog progressDialog;
    protected SharedPreferenceUtils preferenceUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = x.view().inject(this, inflater, container);
        ViewParent vp = rootView.getParent();
        // A view that already has a parent cannot be added to another one, so it is removed here
        // before being returned to the container.
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(rootView);
        }
        activity = getActivity();
        preferenceUtils = new SharedPreferenceUtils(activity);
        initProgressDialog();
        init();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Starts the activity with a right-side slide-in while the current screen stays in place; when
     * remove is true, the host activity is finished afterwards.
     */
    protected void startActivity(Intent intent, boolean remove) {
        startActivity(intent);
        activity.overridePendingTransition(R.anim.base_slide_right_in,
                R.anim.base_slide_remain);
        if (remove) {
            activity.finish();
        }
    }

    private void initProgressDialog() {
        progressDialog = ProgressDialog.createDialog(activity, new OnDialogCreateListener() {

            @Override
            public void onDialogCreate(ProgressDialog progressDialog) {
                progressDialog.setContentView(R.layout.dialog_waiting);
            }
        });
    }

    /**
     * Finishes the whole host activity, not only this fragment, and plays a slide-out exit.
     */
    @Event(R.id.layout_header_left)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_header_left:
                activity.finish();
                activity.overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            default:
                break;


        }
    }

    /**
     * 子类实现的初始化方法
     */
    protected abstract void init();

    /**
     * 获取用户id
     */
    protected Long getMemberId() {
        return preferenceUtils.getLong("member_id");
    }

    /**
     * 获取用户信息
     */
    protected Map<String, Object> getMember() {
        // Unchecked cast: the object stored under "member" must be a Map, or this throws
        // ClassCastException.
        return (Map<String, Object>) preferenceUtils.getObject("member");
    }

    protected String getToken() {
        return preferenceUtils.getString("token");
    }

}
