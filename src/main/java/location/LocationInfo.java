/*
 * Mutable holder for one location fix: coordinates, an accuracy radius and address parts from
 * country down to street. The location listeners create one per callback and fill it only when the
 * reading succeeds, so a failed reading leaves the defaults.
 */
package location;

public class LocationInfo {

    private double latitude = 0;
    private double longitude = 0;
    /**
     * Defaults to -1 while latitude and longitude stay 0, so an unfilled instance (radius -1 at
     * 0,0) marks a reading that produced nothing.
     */
    private float radius = -1f;
    private String country;
    private String province;
    private String city;
    private String area;
    private String street;
    private String address;

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public float getRadius() {
        return radius;
    }

    public String getStreet() {
        return street;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
