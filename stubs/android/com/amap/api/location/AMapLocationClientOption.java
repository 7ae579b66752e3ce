/* Stand-in for AMap location's AMapLocationClientOption: the settings are taken and have no effect here. */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocation(boolean once) {
    }

    public void setWifiActiveScan(boolean scan) {
    }

    public void setMockEnable(boolean mock) {
    }

    public void setInterval(long interval) {
    }
}
