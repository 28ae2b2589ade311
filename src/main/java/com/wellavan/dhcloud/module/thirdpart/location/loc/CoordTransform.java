/*
 * Converts latitude and longitude pairs between WGS-84 and GCJ-02, and measures great-circle
 * distance. Both conversions first call isOutOfChina and return the point unchanged outside its
 * box. Inside the box, the forward conversion adds the result of offset, which evaluates the
 * transformLat and transformLon polynomials and scales them to degrees on the ellipsoid. The
 * reverse has no closed form, so it repeats the forward offset until it lands on the input. Every
 * result is a new two-element array {lat, lon}.
 */
package com.wellavan.dhcloud.module.thirdpart.location.loc;

/**
 * Conversions between WGS-84 (GPS) and GCJ-02 (the offset system used by maps in China), and
 * distances. Arrays are {latitude, longitude}; outside China both systems coincide.
 */
public class CoordTransform {
    private static final double PI = Math.PI;
    /** Krasovsky 1940 ellipsoid, which GCJ-02 is built on. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double EARTH_RADIUS = 6378137.0;

    public static boolean isOutOfChina(double lat, double lon) {
        // This is a rectangle in degrees, not a border, and a point just past any edge is returned
        // unchanged by both conversions.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static double[] gps84_To_Gcj02(double lat, double lon) {
        if (isOutOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double[] d = offset(lat, lon);
        return new double[]{lat + d[0], lon + d[1]};
    }

    /** Inverse of gps84_To_Gcj02, refined until the forward conversion lands on the input. */
    public static double[] gcj02_To_Gps84(double lat, double lon) {
        if (isOutOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double wgsLat = lat, wgsLon = lon;
        for (int i = 0; i < 10; i++) {
            double[] d = offset(wgsLat, wgsLon);
            // errLat and errLon are how far the forward conversion of the current guess misses the
            // input, and subtracting them moves the guess by that miss. The first guess is the
            // GCJ-02 point itself. The loop stops once both errors are below 1e-9 degrees;
            // otherwise, after 10 passes, it returns the last corrected guess.
            double errLat = wgsLat + d[0] - lat, errLon = wgsLon + d[1] - lon;
            wgsLat -= errLat;
            wgsLon -= errLon;
            if (Math.abs(errLat) < 1e-9 && Math.abs(errLon) < 1e-9) {
                break;
            }
        }
        return new double[]{wgsLat, wgsLon};
    }

    /** Great-circle distance in metres between two points given as latitude, longitude. */
    public static double calDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2, b = Math.toRadians(lon1) - Math.toRadians(lon2);
        // The haversine formula gives s as the central angle in radians, and multiplying by
        // EARTH_RADIUS turns it into metres. For example, two points 1 degree of latitude apart on
        // one meridian give s ≈ 0.017453, or about 111,319 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    private static double[] offset(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by the meridian radius of curvature, A(1-EE)/(1-EE·sin²lat)^1.5, times π/180
        // turns the latitude offset into degrees. The next line does the same for longitude, using
        // the parallel radius A/sqrt(1-EE·sin²lat)·cos(lat).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        // Callers pass x = lon - 105 and y = lat - 35, so x is the longitude term in both
        // polynomials.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
