/*
 * A plain bean holding three ints, IDCOQUAN, THANG and NAM, that default to 0 and are stored by
 * their setters without range checks.
 */
package vn.briveren.networkmonitor.Models;

public class SearchLogFileTems {
    private int IDCOQUAN;
    private int THANG;
    private int NAM;

    public int getIDCOQUAN() {
        return IDCOQUAN;
    }

    public void setIDCOQUAN(int IDCOQUAN) {
        this.IDCOQUAN = IDCOQUAN;
    }

    public int getTHANG() {
        return THANG;
    }

    public void setTHANG(int THANG) {
        this.THANG = THANG;
    }

    public int getNAM() {
        return NAM;
    }

    public void setNAM(int NAM) {
        this.NAM = NAM;
    }
}
