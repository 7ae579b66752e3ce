/*
 * Stand-in for AMap location's AMapLocationClient. startLocation reports once, on the main looper:
 * the province and city given by the system properties amap.province and amap.city with error code 0,
 * or, when they are not set, error code 12 (no location) and no province or city.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int ERROR_NO_LOCATION = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        final String province = System.getProperty("amap.province");
        final String city = System.getProperty("amap.city");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(province == null || city == null
                        ? new AMapLocation(ERROR_NO_LOCATION, null, null)
                        : new AMapLocation(0, province, city));
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
