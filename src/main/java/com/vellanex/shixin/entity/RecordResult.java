/*
 * Reads a recording result from an Intent: the bundle under RESULT_KEY is taken once in the
 * constructor, and the getters read the video path and the thumbnail paths from it.
 */
package com.vellanex.shixin.entity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 录像结果：视频路径和封面图路径
 */
public class RecordResult {
    // 录像页返回的 Bundle extra 的 key，内含 "path"（String）和 "thumbnail"（String[]）
    public static final String RESULT_KEY = "qupai.edit.result";

    private Bundle bundle;

    public RecordResult(Intent data) {
        // getBundleExtra returns null when the key is missing, and then both getters throw
        // NullPointerException.
        bundle = data.getBundleExtra(RESULT_KEY);
    }

    public String getPath() {
        return bundle.getString("path");
    }

    public String[] getThumbnail() {
        return bundle.getStringArray("thumbnail");
    }
}
