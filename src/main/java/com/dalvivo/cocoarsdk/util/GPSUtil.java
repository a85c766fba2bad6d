/*
 * Distance on a sphere of mean earth radius, not the ellipsoid.
 */
package com.dalvivo.cocoarsdk.util;

public class GPSUtil {
    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371000;

    /**
     * Great-circle distance in metres between two points given in degrees, longitude first
     * (haversine formula).
     */
    public static double LantitudeLongitudeDist(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double sinLat = Math.sin((radLat2 - radLat1) / 2);
        double sinLon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        double a = sinLat * sinLat + Math.cos(radLat1) * Math.cos(radLat2) * sinLon * sinLon;
        // min(1, …) stops rounding from pushing the asin argument past 1, which would give NaN.
        // One degree of latitude gives about 111,195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
