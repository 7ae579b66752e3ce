/* Stand-in for the Umeng social SDK's UMImage: the picture of a share (nothing is sent here). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
