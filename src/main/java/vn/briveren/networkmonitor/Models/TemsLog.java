/*
 * Holds one sample row: coordinates, TEMS_LEVEL and CELL_ID as doubles, TECH and COLOR as text,
 * and an isLoad flag, all set and read through direct accessors.
 */
package vn.briveren.networkmonitor.Models;

public class TemsLog {
    private double LATITUDE;
    private double LONGITUDE;
    private double TEMS_LEVEL;
    /**
     * CELL_ID is held as a double, so an integer value read back needs a cast, e.g. 12345.0
     * becomes 12345 via (long) getCELL_ID().
     */
    private double CELL_ID;
    private String TECH;
    private String COLOR;
    private boolean isLoad;

    /**
     * Bean-style naming drops the "is" prefix in the setter, so the flag is written with setLoad
     * and read with isLoad.
     */
    public boolean isLoad() {
        return isLoad;
    }

    public void setLoad(boolean load) {
        isLoad = load;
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

    public double getTEMS_LEVEL() {
        return TEMS_LEVEL;
    }

    public void setTEMS_LEVEL(double TEMS_LEVEL) {
        this.TEMS_LEVEL = TEMS_LEVEL;
    }

    public double getCELL_ID() {
        return CELL_ID;
    }

    public void setCELL_ID(double CELL_ID) {
        this.CELL_ID = CELL_ID;
    }

    public String getTECH() {
        return TECH;
    }

    public void setTECH(String TECH) {
        this.TECH = TECH;
    }

    public String getCOLOR() {
        return COLOR;
    }

    public void setCOLOR(String COLOR) {
        this.COLOR = COLOR;
    }
}
