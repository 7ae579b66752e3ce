/* Stand-in for the Qupai SDK's QupaiService: opens the video recorder for a result. */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.callback.FailureCallback;

public interface QupaiService {
    /** The boolean's meaning is not known from the callers (they pass true). */
    void showRecordPage(Activity activity, int requestCode, boolean flag, FailureCallback callback);
}
