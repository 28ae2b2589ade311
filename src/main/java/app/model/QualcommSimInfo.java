/*
 * Plain holder for readings from two SIM slots, with the suffixes _1 and _2 marking the slot.
 * IMEIs can only be written here; the slot ids, IMSIs and the dual-SIM flag can also be read back.
 */
package app.model;

/**
 * Dual-SIM readings of a Qualcomm (MSimTelephonyManager) phone, filled by AppUtils.initQualcommDoubleSim.
 */
public class QualcommSimInfo {
    private int simId_1;
    private int simId_2;
    private String imei_1;
    private String imei_2;
    private String imsi_1;
    private String imsi_2;
    /**
     * Stays false until setGaotongDoubleSim sets it.
     */
    private boolean gaotongDoubleSim;

    public int getSimId_1() { return simId_1; }
    public void setSimId_1(int simId_1) { this.simId_1 = simId_1; }
    public int getSimId_2() { return simId_2; }
    public void setSimId_2(int simId_2) { this.simId_2 = simId_2; }
    public void setImei_1(String imei_1) { this.imei_1 = imei_1; }
    public void setImei_2(String imei_2) { this.imei_2 = imei_2; }
    public String getImsi_1() { return imsi_1; }
    public void setImsi_1(String imsi_1) { this.imsi_1 = imsi_1; }
    public String getImsi_2() { return imsi_2; }
    public void setImsi_2(String imsi_2) { this.imsi_2 = imsi_2; }
    public boolean isGaotongDoubleSim() { return gaotongDoubleSim; }
    public void setGaotongDoubleSim(boolean gaotongDoubleSim) { this.gaotongDoubleSim = gaotongDoubleSim; }
}
