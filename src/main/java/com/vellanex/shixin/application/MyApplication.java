/*
 * Process-wide setup that runs once in onCreate before any activity. It initialises xUtils and
 * fills the static typeface, the two image option sets and the screen width, which adapters and
 * dialogs read directly. activityList is a static list of open activities shared by the whole app.
 */
package com.vellanex.shixin.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化 xUtils、图标字体、图片加载参数和屏幕宽度
 */
public class MyApplication extends Application {

    // 打开中的 activity（BaseActivity 在 onCreate/onDestroy 中增删）
    public static List<Activity> activityList = new ArrayList<>();

    // 图标字体
    public static Typeface iconfont;

    // 普通图片
    public static ImageOptions imageOptions;

    // 圆形头像
    public static ImageOptions circleImageOptions;

    // 屏幕宽度（像素）
    public static int CLIENT_WIDTH;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the x.image() calls used for list images depend on xUtils being
        // initialised.
        x.Ext.init(this);
        iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        circleImageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // Read once at start-up, so later changes in width are not reflected; ActionSheetDialog
        // uses it as its minimum width.
        CLIENT_WIDTH = getResources().getDisplayMetrics().widthPixels;
    }
}
