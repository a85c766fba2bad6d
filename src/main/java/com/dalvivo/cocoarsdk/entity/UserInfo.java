/*
 * Holds one process-wide profile as a singleton created at class load; the private constructor
 * keeps getInstance's object the only one. Every accessor is a plain volatile read or write with
 * no checks or locks. Each field therefore reaches other threads at once, but a reader between two
 * setter calls can see a new country next to an old city.
 */
package com.dalvivo.cocoarsdk.entity;

/**
 * The SDK's one user profile, read by the logs and the scan rules. Sex is 0 male, 1 female and
 * 9 unknown; birth is a year such as "1990"; timeDifference is local minus server time in ms.
 * The address setters run on a worker thread, so the fields are volatile.
 */
public class UserInfo {
    private static final UserInfo instance = new UserInfo();

    /**
     * Null until set, and kept as text; nothing here parses it.
     */
    private volatile String birth;
    /**
     * Starts at 9, so a profile whose sex was never set reads as unknown.
     */
    private volatile int sex = 9;
    private volatile boolean allowUserInfo;
    private volatile String country;
    private volatile String province;
    private volatile String city;
    private volatile String address;
    /**
     * Starts at 0, so the two clocks count as equal until a value is set.
     */
    private volatile long timeDifference;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return instance;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isAllowUserInfo() {
        return allowUserInfo;
    }

    public void setAllowUserInfo(boolean allowUserInfo) {
        this.allowUserInfo = allowUserInfo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTimeDifference() {
        return timeDifference;
    }

    public void setTimeDifference(long timeDifference) {
        this.timeDifference = timeDifference;
    }
}
