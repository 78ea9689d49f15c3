// Stand-in for the Baidu location SDK (com.baidu.location): one fix of the device.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String city;
    private final String cityCode;

    /**
     * Only this package can build a fix; Baidu's BDLocation has a public constructor and setters.
     */
    BDLocation(double latitude, double longitude, String addrStr, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.city = city;
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasAddr() {
        return addrStr != null && addrStr.length() > 0;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
