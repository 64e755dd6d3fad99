/*
 * Carries the settings and results of one measurement task and can be passed between Android
 * components as a Parcelable. writeToParcel writes a fixed subset of fields in a fixed sequence
 * and the Parcel constructor reads them back in that same sequence, with CREATOR as the entry
 * point Android uses to rebuild instances. Fields outside that subset, such as GHICHU, ID, NAME,
 * SPONSOR, URL, MACOQUAN, UPLOAD, DOWNLOAD, TYPE and IPVER, are only set and read through
 * accessors and come back as null or zero after a parcel round trip.
 */
package vn.briveren.networkmonitor.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ThongTinBaiDo implements Parcelable {


    /**
     * Of the fields declared from here through RUNNING, all except GHICHU are written to the
     * parcel, along with kqDelay, listKetQuaTraceroute, AVGDNS and SERVERDNS.
     */
    private String KYHIEU;
    private String GHICHU;
    private int IDBAIDO;
    private int IDCHITIETBAIDO;
    /**
     * IDLANDO is a float, unlike the int IDs around it, and is parceled with writeFloat and
     * readFloat; reading it with readInt instead would misread it and every value after it.
     */
    private float IDLANDO;
    private int MAUDO;



    private String THAMSODO;
    private String DOMAIN;
    private String IP;
    private String PHUT;
    private String GIO;
    private String NGAY;
    private String THANG;
    private int PORT;
    private String MATHIETBI;
    private int TUDONG;
    private int IDLOPDICHVU;
    private String BASELINE;
    private int GOICUOC;
    private int IDCHITIETLICHDO;
    private int IDUNGDUNG;
    private int IDDIACHIUNGDUNG;
    private int IDCOQUAN;
    private int RUNNING;







    /**
     * Among ID through IPVER, only SERVERDNS and AVGDNS are written to the parcel, and they come
     * last.
     */
    private int ID;
    private String NAME;
    private String SPONSOR;
    private String URL;
    private String MACOQUAN;
    private double UPLOAD;
    private double DOWNLOAD;
    private int TYPE;
    private String SERVERDNS;
    private float AVGDNS;
    private String IPVER;

    public String getMACOQUAN() {
        return MACOQUAN;
    }

    public void setMACOQUAN(String MACOQUAN) {
        this.MACOQUAN = MACOQUAN;
    }

    public String getIPVER() {
        return IPVER;
    }

    public void setIPVER(String IPVER) {
        this.IPVER = IPVER;
    }

    public String getGHICHU() {
        return GHICHU;
    }

    public void setGHICHU(String GHICHU) {
        this.GHICHU = GHICHU;
    }


    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getSPONSOR() {
        return SPONSOR;
    }

    public void setSPONSOR(String SPONSOR) {
        this.SPONSOR = SPONSOR;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public double getUPLOAD() {
        return UPLOAD;
    }

    public void setUPLOAD(double UPLOAD) {
        this.UPLOAD = UPLOAD;
    }

    public double getDOWNLOAD() {
        return DOWNLOAD;
    }

    public void setDOWNLOAD(double DOWNLOAD) {
        this.DOWNLOAD = DOWNLOAD;
    }

    public int getTYPE() {
        return TYPE;
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }

    public String getSERVERDNS() {
        return SERVERDNS;
    }

    public void setSERVERDNS(String SERVERDNS) {
        this.SERVERDNS = SERVERDNS;
    }

    public float getAVGDNS() {
        return AVGDNS;
    }

    public void setAVGDNS(float AVGDNS) {
        this.AVGDNS = AVGDNS;
    }

    public String getKYHIEU() {
        return KYHIEU;
    }

    public void setKYHIEU(String KYHIEU) {
        this.KYHIEU = KYHIEU;
    }

    public int getIDBAIDO() {
        return IDBAIDO;
    }

    public void setIDBAIDO(int IDBAIDO) {
        this.IDBAIDO = IDBAIDO;
    }

    public int getIDCHITIETBAIDO() {
        return IDCHITIETBAIDO;
    }

    public void setIDCHITIETBAIDO(int IDCHITIETBAIDO) {
        this.IDCHITIETBAIDO = IDCHITIETBAIDO;
    }

    public float getIDLANDO() {
        return IDLANDO;
    }

    public void setIDLANDO(float IDLANDO) {
        this.IDLANDO = IDLANDO;
    }

    public int getMAUDO() {
        return MAUDO;
    }

    public void setMAUDO(int MAUDO) {
        this.MAUDO = MAUDO;
    }

    public String getTHAMSODO() {
        return THAMSODO;
    }

    public void setTHAMSODO(String THAMSODO) {
        this.THAMSODO = THAMSODO;
    }

    public String getDOMAIN() {
        return DOMAIN;
    }

    public void setDOMAIN(String DOMAIN) {
        this.DOMAIN = DOMAIN;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPHUT() {
        return PHUT;
    }

    public void setPHUT(String PHUT) {
        this.PHUT = PHUT;
    }

    public String getGIO() {
        return GIO;
    }

    public void setGIO(String GIO) {
        this.GIO = GIO;
    }

    public String getNGAY() {
        return NGAY;
    }

    public void setNGAY(String NGAY) {
        this.NGAY = NGAY;
    }

    public String getTHANG() {
        return THANG;
    }

    public void setTHANG(String THANG) {
        this.THANG = THANG;
    }

    public int getPORT() {
        return PORT;
    }

    public void setPORT(int PORT) {
        this.PORT = PORT;
    }

    public String getMATHIETBI() {
        return MATHIETBI;
    }

    public void setMATHIETBI(String MATHIETBI) {
        this.MATHIETBI = MATHIETBI;
    }

    public int getTUDONG() {
        return TUDONG;
    }

    public void setTUDONG(int TUDONG) {
        this.TUDONG = TUDONG;
    }

    public int getIDLOPDICHVU() {
        return IDLOPDICHVU;
    }

    public void setIDLOPDICHVU(int IDLOPDICHVU) {
        this.IDLOPDICHVU = IDLOPDICHVU;
    }

    public String getBASELINE() {
        return BASELINE;
    }

    public void setBASELINE(String BASELINE) {
        this.BASELINE = BASELINE;
    }

    public int getGOICUOC() {
        return GOICUOC;
    }

    public void setGOICUOC(int GOICUOC) {
        this.GOICUOC = GOICUOC;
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

    public int getIDDIACHIUNGDUNG() {
        return IDDIACHIUNGDUNG;
    }

    public void setIDDIACHIUNGDUNG(int IDDIACHIUNGDUNG) {
        this.IDDIACHIUNGDUNG = IDDIACHIUNGDUNG;
    }

    public int getIDCOQUAN() {
        return IDCOQUAN;
    }

    public void setIDCOQUAN(int IDCOQUAN) {
        this.IDCOQUAN = IDCOQUAN;
    }

    public int getRUNNING() {
        return RUNNING;
    }

    public void setRUNNING(int RUNNING) {
        this.RUNNING = RUNNING;
    }

    public KQDelay getKqDelay() {
        return kqDelay;
    }

    public void setKqDelay(KQDelay kqDelay) {
        this.kqDelay = kqDelay;
    }



    /**
     * Declared after its accessors, which has no effect in Java; it is parceled with writeValue,
     * so a null value round-trips as null and a non-null value needs a type Parcel can write.
     */
    private KQDelay kqDelay;

    public List<DKChiTietLanDo> getListKetQuaTraceroute() {
        return listKetQuaTraceroute;
    }

    public void setListKetQuaTraceroute(List<DKChiTietLanDo> listKetQuaTraceroute) {
        this.listKetQuaTraceroute = listKetQuaTraceroute;
    }

    /**
     * A null list and an empty list stay distinct across a parcel because a presence byte is
     * written before the list.
     */
    private List<DKChiTietLanDo> listKetQuaTraceroute;




    /**
     * Leaves every field at its Java default; all values are then filled through setters.
     */
    public ThongTinBaiDo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting, removing or
     * reordering a read or write on either side shifts every later value into the wrong field or
     * makes a read throw.
     */
    protected ThongTinBaiDo(Parcel in) {
        KYHIEU = in.readString();
        IDBAIDO = in.readInt();
        IDCHITIETBAIDO = in.readInt();
        IDLANDO = in.readFloat();
        MAUDO = in.readInt();
        THAMSODO = in.readString();
        DOMAIN = in.readString();
        IP = in.readString();
        PHUT = in.readString();
        GIO = in.readString();
        NGAY = in.readString();
        THANG = in.readString();
        PORT = in.readInt();
        MATHIETBI = in.readString();
        TUDONG = in.readInt();
        IDLOPDICHVU = in.readInt();
        BASELINE = in.readString();
        GOICUOC = in.readInt();
        IDCHITIETLICHDO = in.readInt();
        IDUNGDUNG = in.readInt();
        IDDIACHIUNGDUNG = in.readInt();
        IDCOQUAN = in.readInt();
        RUNNING = in.readInt();
        // The class loader of KQDelay is passed so readValue can rebuild the stored object type.
        kqDelay = (KQDelay) in.readValue(KQDelay.class.getClassLoader());
        // A presence byte of 0x01 means a list follows and is read into a new ArrayList; any other
        // value leaves the field null.
        if (in.readByte() == 0x01) {
            listKetQuaTraceroute = new ArrayList<DKChiTietLanDo>();
            in.readList(listKetQuaTraceroute, DKChiTietLanDo.class.getClassLoader());
        } else {
            listKetQuaTraceroute = null;
        }
        // AVGDNS and SERVERDNS come last, after the list, matching their position at the end of
        // writeToParcel.
        AVGDNS = in.readFloat();
        SERVERDNS = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(KYHIEU);
        dest.writeInt(IDBAIDO);
        dest.writeInt(IDCHITIETBAIDO);
        dest.writeFloat(IDLANDO);
        dest.writeInt(MAUDO);
        dest.writeString(THAMSODO);
        dest.writeString(DOMAIN);
        dest.writeString(IP);
        dest.writeString(PHUT);
        dest.writeString(GIO);
        dest.writeString(NGAY);
        dest.writeString(THANG);
        dest.writeInt(PORT);
        dest.writeString(MATHIETBI);
        dest.writeInt(TUDONG);
        dest.writeInt(IDLOPDICHVU);
        dest.writeString(BASELINE);
        dest.writeInt(GOICUOC);
        dest.writeInt(IDCHITIETLICHDO);
        dest.writeInt(IDUNGDUNG);
        dest.writeInt(IDDIACHIUNGDUNG);
        dest.writeInt(IDCOQUAN);
        dest.writeInt(RUNNING);
        dest.writeValue(kqDelay);
        // Writes 0x00 for a null list and 0x01 followed by the elements otherwise, so the reader
        // can tell null apart from empty; writeList writes each element through writeValue.
        if (listKetQuaTraceroute == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listKetQuaTraceroute);
        }
        dest.writeFloat(AVGDNS);
        dest.writeString(SERVERDNS);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances, so it must
     * stay public, static and named CREATOR even though no code here references it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ThongTinBaiDo> CREATOR = new Parcelable.Creator<ThongTinBaiDo>() {
        @Override
        public ThongTinBaiDo createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads the fields in write
            // order.
            return new ThongTinBaiDo(in);
        }

        @Override
        public ThongTinBaiDo[] newArray(int size) {
            return new ThongTinBaiDo[size];
        }
    };
}
