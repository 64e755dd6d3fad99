/*
 * Carries one record of int and float identifiers, MAX, MIN and AVG floats, many String fields,
 * one Date and a LATITUDE/LONGITUDE pair, and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fields in one fixed sequence, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in exactly that sequence. The two must
 * stay aligned field by field, because a Parcel carries no field names and one mismatch shifts
 * every later value. THOIGIANTHUCHIEN, the only field that is neither primitive nor String,
 * travels as a long where -1 stands for null.
 */
package vn.briveren.networkmonitor.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DKChiTietLanDo implements Parcelable {
    /**
     * Android looks up a public static field named exactly CREATOR to rebuild objects from a
     * Parcel, so renaming it breaks unparcelling. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of the given size with every slot null.
     */
    public static final Creator<DKChiTietLanDo> CREATOR = new Creator<DKChiTietLanDo>() {
        @Override
        public DKChiTietLanDo createFromParcel(Parcel in) {
            return new DKChiTietLanDo(in);
        }

        @Override
        public DKChiTietLanDo[] newArray(int size) {
            return new DKChiTietLanDo[size];
        }
    };
    private int ID;
    /**
     * IDLANDO is a float, unlike the int ID fields, and travels through writeFloat and readFloat.
     * A float holds whole numbers exactly only up to 16777216, so larger values lose precision.
     */
    private float IDLANDO;
    private int IDCHITIETBAIDO;
    private float MAX;
    private float MIN;
    private float AVG;
    private String KETQUA;
    private String FILEKETQUA;
    private int IDLOAITHONGTIN;
    /**
     * Sent through the Parcel as epoch milliseconds, not as an object.
     */
    private Date THOIGIANTHUCHIEN;
    /**
     * THOIDIEM, NGAYTHUCHIEN, BATDAUDO and KETTHUCDO are Strings, so unlike THOIGIANTHUCHIEN they
     * are carried as text with no parsing or format check.
     */
    private String THOIDIEM;
    private String NGAYTHUCHIEN;
    private String DOMAIN;
    private String MATHIETBI;
    private String ITS_KEY;
    private String IPPRE;
    private String IP;
    private String BATDAUDO;
    private String KETTHUCDO;
    private int IDLOPDICHVU;
    private int KICHTHUOCGOITIN;
    private int IDCHITIETLICHDO;
    private int IDUNGDUNG;
    /**
     * A String counterpart of the int IDLOAITHONGTIN; the two are set separately and nothing here
     * keeps them in step.
     */
    private String STR_IDLOAITHONGTIN;
    private double LATITUDE;
    private double LONGITUDE;
    private int IDTINHTHANH;
    private int ID_MAP_MOBILE;
    private int IDDCUNGDUNG;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public float getIDLANDO() {
        return IDLANDO;
    }

    public void setIDLANDO(float IDLANDO) {
        this.IDLANDO = IDLANDO;
    }

    public int getIDCHITIETBAIDO() {
        return IDCHITIETBAIDO;
    }

    public void setIDCHITIETBAIDO(int IDCHITIETBAIDO) {
        this.IDCHITIETBAIDO = IDCHITIETBAIDO;
    }

    public float getMAX() {
        return MAX;
    }

    public void setMAX(float MAX) {
        this.MAX = MAX;
    }

    public float getMIN() {
        return MIN;
    }

    public void setMIN(float MIN) {
        this.MIN = MIN;
    }

    public float getAVG() {
        return AVG;
    }

    public void setAVG(float AVG) {
        this.AVG = AVG;
    }

    public String getKETQUA() {
        return KETQUA;
    }

    public void setKETQUA(String KETQUA) {
        this.KETQUA = KETQUA;
    }

    public String getFILEKETQUA() {
        return FILEKETQUA;
    }

    public void setFILEKETQUA(String FILEKETQUA) {
        this.FILEKETQUA = FILEKETQUA;
    }

    public int getIDLOAITHONGTIN() {
        return IDLOAITHONGTIN;
    }

    public void setIDLOAITHONGTIN(int IDLOAITHONGTIN) {
        this.IDLOAITHONGTIN = IDLOAITHONGTIN;
    }

    public Date getTHOIGIANTHUCHIEN() {
        return THOIGIANTHUCHIEN;
    }

    /**
     * Stores the caller's Date object itself, not a copy, and getTHOIGIANTHUCHIEN returns that
     * same object, so mutating it afterwards changes this record.
     */
    public void setTHOIGIANTHUCHIEN(Date THOIGIANTHUCHIEN) {
        this.THOIGIANTHUCHIEN = THOIGIANTHUCHIEN;
    }

    public String getTHOIDIEM() {
        return THOIDIEM;
    }

    public void setTHOIDIEM(String THOIDIEM) {
        this.THOIDIEM = THOIDIEM;
    }

    public String getNGAYTHUCHIEN() {
        return NGAYTHUCHIEN;
    }

    public void setNGAYTHUCHIEN(String NGAYTHUCHIEN) {
        this.NGAYTHUCHIEN = NGAYTHUCHIEN;
    }

    public String getDOMAIN() {
        return DOMAIN;
    }

    public void setDOMAIN(String DOMAIN) {
        this.DOMAIN = DOMAIN;
    }

    public String getMATHIETBI() {
        return MATHIETBI;
    }

    public void setMATHIETBI(String MATHIETBI) {
        this.MATHIETBI = MATHIETBI;
    }

    public String getITS_KEY() {
        return ITS_KEY;
    }

    public void setITS_KEY(String ITS_KEY) {
        this.ITS_KEY = ITS_KEY;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getBATDAUDO() {
        return BATDAUDO;
    }

    public void setBATDAUDO(String BATDAUDO) {
        this.BATDAUDO = BATDAUDO;
    }

    public String getKETTHUCDO() {
        return KETTHUCDO;
    }

    public void setKETTHUCDO(String KETTHUCDO) {
        this.KETTHUCDO = KETTHUCDO;
    }

    public int getIDLOPDICHVU() {
        return IDLOPDICHVU;
    }

    public void setIDLOPDICHVU(int IDLOPDICHVU) {
        this.IDLOPDICHVU = IDLOPDICHVU;
    }

    public int getKICHTHUOCGOITIN() {
        return KICHTHUOCGOITIN;
    }

    public void setKICHTHUOCGOITIN(int KICHTHUOCGOITIN) {
        this.KICHTHUOCGOITIN = KICHTHUOCGOITIN;
    }

    public int getIDCHITIETLICHDO() {
        return IDCHITIETLICHDO;
    }

    public void setIDCHITIETLICHDO(int IDCHITIETLICHDO) {
        this.IDCHITIETLICHDO = IDCHITIETLICHDO;
    }

    public int getIDUNGDUNG() {
        return IDUNGDUNG;
    }

    public void setIDUNGDUNG(int IDUNGDUNG) {
        this.IDUNGDUNG = IDUNGDUNG;
    }

    public String getSTR_IDLOAITHONGTIN() {
        return STR_IDLOAITHONGTIN;
    }

    public void setSTR_IDLOAITHONGTIN(String STR_IDLOAITHONGTIN) {
        this.STR_IDLOAITHONGTIN = STR_IDLOAITHONGTIN;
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

    public String getIPPRE() {
        return IPPRE;
    }

    public void setIPPRE(String IPPRE) {
        this.IPPRE = IPPRE;
    }

    public int getIDDCUNGDUNG() {
        return IDDCUNGDUNG;
    }

    public void setIDDCUNGDUNG(int IDDCUNGDUNG) {
        this.IDDCUNGDUNG = IDDCUNGDUNG;
    }

    /**
     * Leaves every int and float field at 0, both doubles at 0.0, and every String and the Date
     * null until the setters are called.
     */
    public DKChiTietLanDo() {

    }

    /**
     * Reads the fields in the exact sequence that writeToParcel wrote them. Each read consumes the
     * next value from the Parcel, so adding, removing or reordering a field here without the same
     * change in writeToParcel corrupts every field after it.
     */
    protected DKChiTietLanDo(Parcel in) {
        ID = in.readInt();
        IDLANDO = in.readFloat();
        IDCHITIETBAIDO = in.readInt();
        MAX = in.readFloat();
        MIN = in.readFloat();
        AVG = in.readFloat();
        KETQUA = in.readString();
        FILEKETQUA = in.readString();
        IDLOAITHONGTIN = in.readInt();
        // The long read back is epoch milliseconds: 1000 becomes new Date(1000), a fresh Date
        // rather than the sender's object, while -1 restores null.
        long tmpTHOIGIANTHUCHIEN = in.readLong();
        THOIGIANTHUCHIEN = tmpTHOIGIANTHUCHIEN != -1 ? new Date(tmpTHOIGIANTHUCHIEN) : null;
        THOIDIEM = in.readString();
        NGAYTHUCHIEN = in.readString();
        DOMAIN = in.readString();
        MATHIETBI = in.readString();
        ITS_KEY = in.readString();
        IPPRE = in.readString();
        IP = in.readString();
        BATDAUDO = in.readString();
        KETTHUCDO = in.readString();
        IDLOPDICHVU = in.readInt();
        KICHTHUOCGOITIN = in.readInt();
        IDCHITIETLICHDO = in.readInt();
        IDUNGDUNG = in.readInt();
        STR_IDLOAITHONGTIN = in.readString();
        LATITUDE = in.readDouble();
        LONGITUDE = in.readDouble();
        IDTINHTHANH = in.readInt();
        ID_MAP_MOBILE = in.readInt();
        IDDCUNGDUNG = in.readInt();
    }

    /**
     * Writes the fields in declaration order and ignores flags. Null Strings are allowed because
     * Parcel.writeString accepts null and readString returns it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeFloat(this.IDLANDO);
        dest.writeInt(this.IDCHITIETBAIDO);
        dest.writeFloat(this.MAX);
        dest.writeFloat(this.MIN);
        dest.writeFloat(this.AVG);
        dest.writeString(this.KETQUA);
        dest.writeString(this.FILEKETQUA);
        dest.writeInt(this.IDLOAITHONGTIN);
        // A null Date is encoded as -1 so the reader can restore null; a set Date is written as
        // getTime(), its milliseconds since the epoch.
        dest.writeLong(this.THOIGIANTHUCHIEN != null ? this.THOIGIANTHUCHIEN.getTime() : -1);
        dest.writeString(this.THOIDIEM);
        dest.writeString(this.NGAYTHUCHIEN);
        dest.writeString(this.DOMAIN);
        dest.writeString(this.MATHIETBI);
        dest.writeString(this.ITS_KEY);
        dest.writeString(this.IPPRE);
        dest.writeString(this.IP);
        dest.writeString(this.BATDAUDO);
        dest.writeString(this.KETTHUCDO);
        dest.writeInt(this.IDLOPDICHVU);
        dest.writeInt(this.KICHTHUOCGOITIN);
        dest.writeInt(this.IDCHITIETLICHDO);
        dest.writeInt(this.IDUNGDUNG);
        dest.writeString(this.STR_IDLOAITHONGTIN);
        dest.writeDouble(this.LATITUDE);
        dest.writeDouble(this.LONGITUDE);
        dest.writeInt(this.IDTINHTHANH);
        dest.writeInt(this.ID_MAP_MOBILE);
        dest.writeInt(this.IDDCUNGDUNG);
    }

    /**
     * Returns 0 because no field holds a file descriptor, the only case the bit mask from this
     * method reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
