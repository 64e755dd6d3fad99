/*
 * Holds search criteria as a mutable bean: two text fields, two Date fields, a phone-number string
 * and three int IDs, each set and read through its own getter and setter with no checks or
 * conversion.
 */
package vn.briveren.networkmonitor.Models;

import java.util.Date;

public class SearchLogFile {
    /**
     * STRTUNGAY and STRDENNGAY are kept apart from TUNGAY and DENNGAY; setting one form never
     * updates the other, so callers that read both must fill both.
     */
    private String STRTUNGAY;
    private String STRDENNGAY;
    private int IDROUTE;
    private Date TUNGAY;
    private Date DENNGAY;
    private String SODIENTHOAI;
    private int IDTINHTHANH;
    private int IDCOQUAN;

    public String getSTRTUNGAY() {
        return STRTUNGAY;
    }

    public void setSTRTUNGAY(String STRTUNGAY) {
        this.STRTUNGAY = STRTUNGAY;
    }

    public String getSTRDENNGAY() {
        return STRDENNGAY;
    }

    public void setSTRDENNGAY(String STRDENNGAY) {
        this.STRDENNGAY = STRDENNGAY;
    }

    public int getIDROUTE() {
        return IDROUTE;
    }

    public void setIDROUTE(int IDROUTE) {
        this.IDROUTE = IDROUTE;
    }

    /**
     * Returns the stored Date reference itself, so changes a caller makes to it also change this
     * object.
     */
    public Date getTUNGAY() {
        return TUNGAY;
    }

    public void setTUNGAY(Date TUNGAY) {
        this.TUNGAY = TUNGAY;
    }

    public Date getDENNGAY() {
        return DENNGAY;
    }

    public void setDENNGAY(Date DENNGAY) {
        this.DENNGAY = DENNGAY;
    }

    public String getSODIENTHOAI() {
        return SODIENTHOAI;
    }

    public void setSODIENTHOAI(String SODIENTHOAI) {
        this.SODIENTHOAI = SODIENTHOAI;
    }

    public int getIDTINHTHANH() {
        return IDTINHTHANH;
    }

    public void setIDTINHTHANH(int IDTINHTHANH) {
        this.IDTINHTHANH = IDTINHTHANH;
    }

    public int getIDCOQUAN() {
        return IDCOQUAN;
    }

    public void setIDCOQUAN(int IDCOQUAN) {
        this.IDCOQUAN = IDCOQUAN;
    }
}
