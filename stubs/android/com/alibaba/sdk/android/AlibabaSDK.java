/*
 * Stand-in for the Alibaba SDK's AlibabaSDK.getService, which here only serves the Qupai recorder:
 * its showRecordPage starts the device's video capture (MediaStore.ACTION_VIDEO_CAPTURE) for result
 * with the given request code, and calls onFailure if that cannot be started.
 */
package com.alibaba.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.sdk.android.QupaiService;

public class AlibabaSDK {

    private static final QupaiService QUPAI = new QupaiService() {
        @Override
        public void showRecordPage(Activity activity, int requestCode, boolean flag, FailureCallback callback) {
            try {
                activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
            } catch (RuntimeException e) {
                callback.onFailure(-1, e.getMessage());
            }
        }
    };

    public static <T> T getService(Class<T> type) {
        return type.cast(QUPAI);
    }
}
