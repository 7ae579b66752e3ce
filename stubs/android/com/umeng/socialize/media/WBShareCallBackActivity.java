/* Stand-in for the Umeng social SDK's WBShareCallBackActivity: the screen Weibo returns to; does nothing here. */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
