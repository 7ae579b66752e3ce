/* Stand-in for AMap location's AMapLocation: an error code (0 = located) and the province and city. */
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String province;
    private final String city;

    AMapLocation(int errorCode, String province, String city) {
        this.errorCode = errorCode;
        this.province = province;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
