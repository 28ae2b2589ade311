package app.model;

/**
 * A string and a number from one reply, e.g. the coupon picture URL and the coupon count.
 */
public class ValueHolder {
    private String sValue;
    private long lValue;

    public String getsValue() {
        return sValue;
    }

    public void setsValue(String sValue) {
        this.sValue = sValue;
    }

    public long getlValue() {
        return lValue;
    }

    public void setlValue(long lValue) {
        this.lValue = lValue;
    }
}
