/*
 * Holds one record of app credentials and an access token as plain mutable state. Each private
 * field has a getter that returns it and a setter that replaces it, with no validation, defaults
 * or checks across fields. The int fields read 0 and the String fields read null until they are
 * set.
 */
package vn.briveren.networkmonitor.Models;

public class AccessTokenData {

    private int ID;
    private String APP_ID;
    private String APP_SECRET;
    private int IDTINHTHANH;
    /**
     * Replaced wholesale by setACCESS_TOKEN. The class keeps no expiry time and never derives this
     * value from APP_ID or APP_SECRET.
     */
    private String ACCESS_TOKEN;
    private int ID_LOAI_ACCESS_TOKEN;
    private String TENLOAIDICHVU;

    public int getID() {
        return ID;
    }
    public void setID(int ID) {
        this.ID = ID;
    }
    public String getAPP_ID() {
        return APP_ID;
    }
    public void setAPP_ID(String APP_ID) {
        this.APP_ID = APP_ID;
    }
    public String getAPP_SECRET() {
        return APP_SECRET;
    }
    public void setAPP_SECRET(String APP_SECRET) {
        this.APP_SECRET = APP_SECRET;
    }
    public int getIDTINHTHANH() {
        return IDTINHTHANH;
    }
    public void setIDTINHTHANH(int IDTINHTHANH) {
        this.IDTINHTHANH = IDTINHTHANH;
    }
    public String getACCESS_TOKEN() {
        return ACCESS_TOKEN;
    }
    public void setACCESS_TOKEN(String ACCESS_TOKEN) {
        this.ACCESS_TOKEN = ACCESS_TOKEN;
    }

    public int getID_LOAI_ACCESS_TOKEN() {
        return ID_LOAI_ACCESS_TOKEN;
    }
    public void setID_LOAI_ACCESS_TOKEN(int ID_LOAI_ACCESS_TOKEN) {
        this.ID_LOAI_ACCESS_TOKEN = ID_LOAI_ACCESS_TOKEN;
    }
    public String getTENLOAIDICHVU() {
        return TENLOAIDICHVU;
    }
    public void setTENLOAIDICHVU(String TENLOAIDICHVU) {
        this.TENLOAIDICHVU = TENLOAIDICHVU;
    }
}
