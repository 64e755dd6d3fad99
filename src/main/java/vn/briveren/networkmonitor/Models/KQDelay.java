/*
 * Mutable holder of seven float statistics, an int size, two coordinates, an int status, several
 * strings and a ThongTinBaiDo reference, which can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor work as a pair: the first writes seven
 * floats, one int and one string in a fixed order, and the second reads them back in that same
 * order. Only those nine fields cross a parcel; the rest come back with their declared initial
 * values.
 */
package vn.briveren.networkmonitor.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class KQDelay implements Parcelable {
    /**
     * Numeric fields start at 0 and string fields at the empty string, so a fresh instance holds
     * no null string unless a setter is given null.
     */
    private float DelayAver = 0;
    private float DelayMin = 0;
    private float DelayMax = 0;
    private float Lost = 0;
    private float JitterAvg = 0;
    private float JitterMin = 0;
    private float JitterMax = 0;
    private int PacketSize = 0;
    private String IpUngDung = "";
    private double latitude  = 0 ;
    private double longitude = 0 ;
    private int networkstatus = 0;
    private String FileNameLog = "";
    private String ResultTracert = "";
    /**
     * The only field without an initializer, so it is null until setThongTinBaiDo is called, and
     * it is not written to a parcel.
     */
    private ThongTinBaiDo thongTinBaiDo;
    private String CellName = "";
    private String Gio = "";

    public String getGio() {
        return Gio;
    }

    public void setGio(String gio) {
        Gio = gio;
    }

    public String getCellName() {
        return CellName;
    }

    public void setCellName(String cellName) {
        CellName = cellName;
    }

    public String getResultTracert() {
        return ResultTracert;
    }

    public void setResultTracert(String resultTracert) {
        ResultTracert = resultTracert;
    }

    public ThongTinBaiDo getThongTinBaiDo() {
        return thongTinBaiDo;
    }

    public void setThongTinBaiDo(ThongTinBaiDo thongTinBaiDo) {
        this.thongTinBaiDo = thongTinBaiDo;
    }

    public String getFileNameLog() {
        return FileNameLog;
    }

    public void setFileNameLog(String fileNameLog) {
        FileNameLog = fileNameLog;
    }

    public int getNetworkstatus() {
        return networkstatus;
    }

    public void setNetworkstatus(int networkstatus) {
        this.networkstatus = networkstatus;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getIpUngDung() {
        return IpUngDung;
    }

    public void setIpUngDung(String ipUngDung) {
        IpUngDung = ipUngDung;
    }

    public int getPacketSize() {
        return PacketSize;
    }

    public void setPacketSize(int packetSize) {
        PacketSize = packetSize;
    }

    public float getDelayAver() {
        return DelayAver;
    }

    public void setDelayAver(float delayAver) {
        DelayAver = delayAver;
    }

    public float getDelayMin() {
        return DelayMin;
    }

    public void setDelayMin(float delayMin) {
        DelayMin = delayMin;
    }

    public float getDelayMax() {
        return DelayMax;
    }

    public void setDelayMax(float delayMax) {
        DelayMax = delayMax;
    }

    public float getLost() {
        return Lost;
    }

    public void setLost(float lost) {
        Lost = lost;
    }

    public float getJitterAvg() {
        return JitterAvg;
    }

    public void setJitterAvg(float jitterAvg) {
        JitterAvg = jitterAvg;
    }

    public float getJitterMin() {
        return JitterMin;
    }

    public void setJitterMin(float jitterMin) {
        JitterMin = jitterMin;
    }

    public float getJitterMax() {
        return JitterMax;
    }

    public void setJitterMax(float jitterMax) {
        JitterMax = jitterMax;
    }

    /**
     * Field initializers run before this body, so every field it does not read keeps its declared
     * default, for example latitude 0.0 and CellName empty. The reads must match writeToParcel
     * exactly in type and order; reading an int where a float was written would shift every later
     * value.
     */
    protected KQDelay(Parcel in) {
        DelayAver = in.readFloat();
        DelayMin = in.readFloat();
        DelayMax = in.readFloat();
        Lost = in.readFloat();
        JitterAvg = in.readFloat();
        JitterMin = in.readFloat();
        JitterMax = in.readFloat();
        PacketSize = in.readInt();
        IpUngDung = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel, so it
     * must stay public, static and final.
     */
    public static final Creator<KQDelay> CREATOR = new Creator<KQDelay>() {
        @Override
        public KQDelay createFromParcel(Parcel in) {
            return new KQDelay(in);
        }

        @Override
        public KQDelay[] newArray(int size) {
            return new KQDelay[size];
        }
    };


    /**
     * Empty constructor for normal use; the parcel constructor is protected, so code outside the
     * package and subclasses gets instances from here or from CREATOR.
     */
    public KQDelay() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(DelayAver);
        dest.writeFloat(DelayMin);
        dest.writeFloat(DelayMax);
        dest.writeFloat(Lost);
        dest.writeFloat(JitterAvg);
        dest.writeFloat(JitterMin);
        dest.writeFloat(JitterMax);
        dest.writeInt(PacketSize);
        dest.writeString(IpUngDung);
    }
}
