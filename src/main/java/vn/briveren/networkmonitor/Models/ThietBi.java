/*
 * Holds device and account data, mostly filled by plain setters, and builds a ready instance from
 * the app's stored preferences in getThietBi. The preference reader fills only seven fields; the
 * rest, including LAT, LNG, OTP, IDGOICUOC and the Success and Msg pair, keep Java defaults (0,
 * 0.0, false or null) until set elsewhere.
 */
package vn.briveren.networkmonitor.Models;

import android.content.Context;
import android.content.SharedPreferences;

public class ThietBi {
    private String MATHIETBI;
    private String SODIENTHOAI;
    private int IDGOICUOC;
    /**
     * Three separate int slots, IDLOAITHONGTIN1 to 3, sit beside STRIDLOAITHONGTIN; nothing here
     * derives the string from the ints or the reverse, so callers keep them in step.
     */
    private int IDLOAITHONGTIN1;
    private int IDLOAITHONGTIN2;
    private int IDLOAITHONGTIN3;
    private String STRIDLOAITHONGTIN;
    private int ID_LOAI_ACCESS_TOKEN;
    private String ITS_KEY;
    private String LOAI;
    private double LAT;
    private double LNG;
    /**
     * Success and Msg are ordinary fields read through isSuccess and getMsg; their values are only
     * what a setter last stored.
     */
    private boolean Success;
    private String Msg;
    private int IDTINHTHANH;
    private int ID_MAP_MOBILE;
    private String EMAIL;
    private int IDYEUCAUDO;
    private int IDNHACUNGCAP;
    private int SODANGKY;
    private String OTP;
    private int IDCOQUAN;

    public int getIDNHACUNGCAP() {
        return IDNHACUNGCAP;
    }

    public void setIDNHACUNGCAP(int IDNHACUNGCAP) {
        this.IDNHACUNGCAP = IDNHACUNGCAP;
    }

    public int getIDYEUCAUDO() {
        return IDYEUCAUDO;
    }

    public void setIDYEUCAUDO(int IDYEUCAUDO) {
        this.IDYEUCAUDO = IDYEUCAUDO;
    }

    public int getSODANGKY() {
        return SODANGKY;
    }

    public void setSODANGKY(int SODANGKY) {
        this.SODANGKY = SODANGKY;
    }

    public int getIDLOAITHONGTIN1() {
        return IDLOAITHONGTIN1;
    }

    public void setIDLOAITHONGTIN1(int IDLOAITHONGTIN1) {
        this.IDLOAITHONGTIN1 = IDLOAITHONGTIN1;
    }

    public int getIDLOAITHONGTIN2() {
        return IDLOAITHONGTIN2;
    }

    public void setIDLOAITHONGTIN2(int IDLOAITHONGTIN2) {
        this.IDLOAITHONGTIN2 = IDLOAITHONGTIN2;
    }

    public int getIDLOAITHONGTIN3() {
        return IDLOAITHONGTIN3;
    }

    public void setIDLOAITHONGTIN3(int IDLOAITHONGTIN3) {
        this.IDLOAITHONGTIN3 = IDLOAITHONGTIN3;
    }

    public String getSTRIDLOAITHONGTIN() {
        return STRIDLOAITHONGTIN;
    }

    public void setSTRIDLOAITHONGTIN(String STRIDLOAITHONGTIN) {
        this.STRIDLOAITHONGTIN = STRIDLOAITHONGTIN;
    }

    public String getSODIENTHOAI() {
        return SODIENTHOAI;
    }

    public void setSODIENTHOAI(String SODIENTHOAI) {
        this.SODIENTHOAI = SODIENTHOAI;
    }

    public String getMATHIETBI() {
        return MATHIETBI;
    }

    public void setMATHIETBI(String MATHIETBI) {
        this.MATHIETBI = MATHIETBI;
    }

    public int getID_LOAI_ACCESS_TOKEN() {
        return ID_LOAI_ACCESS_TOKEN;
    }

    public void setID_LOAI_ACCESS_TOKEN(int ID_LOAI_ACCESS_TOKEN) {
        this.ID_LOAI_ACCESS_TOKEN = ID_LOAI_ACCESS_TOKEN;
    }

    public String getITS_KEY() {
        return ITS_KEY;
    }

    public void setITS_KEY(String ITS_KEY) {
        this.ITS_KEY = ITS_KEY;
    }

    public String getLOAI() {
        return LOAI;
    }

    public void setLOAI(String LOAI) {
        this.LOAI = LOAI;
    }

    public int getIDGOICUOC() {
        return IDGOICUOC;
    }

    public void setIDGOICUOC(int IDGOICUOC) {
        this.IDGOICUOC = IDGOICUOC;
    }

    public double getLAT() {
        return LAT;
    }

    public void setLAT(double LAT) {
        this.LAT = LAT;
    }

    public double getLNG() {
        return LNG;
    }

    public void setLNG(double LNG) {
        this.LNG = LNG;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public int getIDTINHTHANH() {
        return IDTINHTHANH;
    }

    public void setIDTINHTHANH(int IDTINHTHANH) {
        this.IDTINHTHANH = IDTINHTHANH;
    }

    public int getID_MAP_MOBILE() {
        return ID_MAP_MOBILE;
    }

    public void setID_MAP_MOBILE(int ID_MAP_MOBILE) {
        this.ID_MAP_MOBILE = ID_MAP_MOBILE;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public int getIDCOQUAN() {
        return IDCOQUAN;
    }

    public void setIDCOQUAN(int IDCOQUAN) {
        this.IDCOQUAN = IDCOQUAN;
    }

    /**
     * Reads the private "ItsPreferences" store and copies seven entries into a new instance; a
     * fresh object is built on every call, so later preference changes never reach one already
     * returned.
     */
    public static ThietBi getThietBi(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "ItsPreferences", Context.MODE_PRIVATE);

        ThietBi device = new ThietBi();
        // A missing text key yields an empty string rather than null for MATHIETBI, SODIENTHOAI,
        // ITS_KEY and EMAIL.
        device.setMATHIETBI(prefs.getString("MATHIETBI", ""));
        device.setSODIENTHOAI(prefs.getString("SODIENTHOAI", ""));
        // The numeric IDs are stored as text and parsed here: a missing key gives "0" and so 0,
        // "42" gives 42, while text that is not a decimal int, such as "abc", makes
        // Integer.parseInt throw NumberFormatException out of this method.
        device.setIDNHACUNGCAP(Integer.parseInt(prefs.getString("IDNHACUNGCAP", "0")));
        device.setIDCOQUAN(Integer.parseInt(prefs.getString("IDCOQUAN", "0")));
        // The preference key is "ITSKEY", without the underscore used in the field name, so code
        // writing this value must use that exact key.
        device.setITS_KEY(prefs.getString("ITSKEY", ""));
        device.setIDTINHTHANH(Integer.parseInt(prefs.getString("IDTINHTHANH", "0")));
        device.setEMAIL(prefs.getString("EMAIL", ""));

        return device;
    }
}
