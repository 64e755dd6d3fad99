/*
 * Mutable holder of five string values, filled through a five-argument constructor or individual
 * setters, with no parsing or checks on their contents.
 */
package vn.briveren.networkmonitor.Models;

public class GetKetQuaTemsPostModel {
    private String IDCOQUAN;
    private String DSIDFILE;
    private String THANG;
    private String NAM;
    private String TAIKHOAN;

    /**
     * Leaves all five fields null.
     */
    public GetKetQuaTemsPostModel() {
    }

    /**
     * Takes its five strings in field order; since all share one type, the compiler cannot catch
     * arguments given out of order, and no argument is checked for null or format.
     */
    public GetKetQuaTemsPostModel(String IDCOQUAN, String DSIDFILE, String THANG, String NAM, String TAIKHOAN) {
        this.IDCOQUAN = IDCOQUAN;
        this.DSIDFILE = DSIDFILE;
        this.THANG = THANG;
        this.NAM = NAM;
        this.TAIKHOAN = TAIKHOAN;
    }

    public String getIDCOQUAN() {
        return IDCOQUAN;
    }

    public void setIDCOQUAN(String IDCOQUAN) {
        this.IDCOQUAN = IDCOQUAN;
    }

    public String getDSIDFILE() {
        return DSIDFILE;
    }

    public void setDSIDFILE(String DSIDFILE) {
        this.DSIDFILE = DSIDFILE;
    }

    public String getTHANG() {
        return THANG;
    }

    public void setTHANG(String THANG) {
        this.THANG = THANG;
    }

    public String getNAM() {
        return NAM;
    }

    public void setNAM(String NAM) {
        this.NAM = NAM;
    }

    public String getTAIKHOAN() {
        return TAIKHOAN;
    }

    public void setTAIKHOAN(String TAIKHOAN) {
        this.TAIKHOAN = TAIKHOAN;
    }
}
