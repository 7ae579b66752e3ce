package com.vellanex.shixin.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 *
 * 增加weibo分享返回
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
