/*
 * Mutable holder of three ints, two doubles and a string, each with a getter and setter and no
 * range or format checks.
 */
package vn.briveren.networkmonitor.Models;

public class LogDoKiem {
    private int ENODEB_ID;
    private int LAC;
    private int CELLID;
    /**
     * Both doubles start at 0.0, so an instance whose setters were never called reports the point
     * 0.0, 0.0.
     */
    private double LATITUDE;
    private double LONGITUDE;
    /**
     * Stored exactly as given; nothing here parses or checks the string.
     */
    private String COLOR;

    public int getENODEB_ID() {
        return ENODEB_ID;
    }

    public void setENODEB_ID(int ENODEB_ID) {
        this.ENODEB_ID = ENODEB_ID;
    }

    public int getLAC() {
        return LAC;
    }

    public void setLAC(int LAC) {
        this.LAC = LAC;
    }

    public int getCELLID() {
        return CELLID;
    }

    public void setCELLID(int CELLID) {
        this.CELLID = CELLID;
    }

    public double getLATITUDE() {
        return LATITUDE;
    }

    public void setLATITUDE(double LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public double getLONGITUDE() {
        return LONGITUDE;
    }

    public void setLONGITUDE(double LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getCOLOR() {
        return COLOR;
    }

    public void setCOLOR(String COLOR) {
        this.COLOR = COLOR;
    }
}
