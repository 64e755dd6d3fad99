/*
 * Holds one record of two coordinate pairs, cell identifiers kept as text, colour and stroke
 * values, and several String descriptors, each behind a getter and setter with no validation.
 * LAT/LNG and LATITUDE/LONGITUDE are independent pairs, and setting one pair never updates the
 * other.
 */
package vn.briveren.networkmonitor.Models;

public class DetailLog {
    private double LAT;
    private double LNG;
    /**
     * COLOR_CELL and COLOR are distinct String fields; neither setter affects the other.
     */
    private String COLOR_CELL;
    private int AZIMUTH;
    private int DISTANCE;
    private int STROKE_WEIGHT;

    private String NETWORKTECH;
    /**
     * LAC and CELLID are Strings here, unlike the int LAC and long CELLID in DetailCell. A value
     * such as "123" must be parsed first, as Integer.parseInt("123") gives 123, before it can be
     * compared with a DetailCell.
     */
    private String LAC;
    private String CELLID;
    private String LOAI;
    private String CHAT_LUONG;
    private String COLOR;
    private String QUAL;
    /**
     * Separate from LAT and LNG. Both doubles default to 0.0, so an unset position reads as 0,0
     * rather than as missing.
     */
    private double LATITUDE;
    private double LONGITUDE;
    /**
     * Kept as a String, so no date parsing or format check happens when it is set.
     */
    private String DATE_DOKIEM;
    /**
     * An int that defaults to 0, unlike the String ID_CO_QUAN in CoQuanPostModel, so passing it
     * there needs a conversion such as String.valueOf.
     */
    private int IDCOQUAN;
    private String NMLEVEL;
    private int ENODEB_ID;
    private String OMC_CELL_NAME;

    public String getOMC_CELL_NAME() {
        return OMC_CELL_NAME;
    }

    public void setOMC_CELL_NAME(String OMC_CELL_NAME) {
        this.OMC_CELL_NAME = OMC_CELL_NAME;
    }

    public int getENODEB_ID() {
        return ENODEB_ID;
    }

    public void setENODEB_ID(int ENODEB_ID) {
        this.ENODEB_ID = ENODEB_ID;
    }

    public String getNETWORKTECH() {
        return NETWORKTECH;
    }

    public void setNETWORKTECH(String NETWORKTECH) {
        this.NETWORKTECH = NETWORKTECH;
    }

    public String getLAC() {
        return LAC;
    }

    public void setLAC(String LAC) {
        this.LAC = LAC;
    }

    public String getCELLID() {
        return CELLID;
    }

    public void setCELLID(String CELLID) {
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

    public int getIDCOQUAN() {
        return IDCOQUAN;
    }

    public void setIDCOQUAN(int IDCOQUAN) {
        this.IDCOQUAN = IDCOQUAN;
    }

    public String getNMLEVEL() {
        return NMLEVEL;
    }

    public void setNMLEVEL(String NMLEVEL) {
        this.NMLEVEL = NMLEVEL;
    }

    public String getQUAL() {
        return QUAL;
    }

    public void setQUAL(String QUAL) {
        this.QUAL = QUAL;
    }

    public String getDATE_DOKIEM() {
        return DATE_DOKIEM;
    }

    public void setDATE_DOKIEM(String DATE_DOKIEM) {
        this.DATE_DOKIEM = DATE_DOKIEM;
    }

    public String getCOLOR() {
        return COLOR;
    }

    public void setCOLOR(String COLOR) {
        this.COLOR = COLOR;
    }

    public String getCHAT_LUONG() {
        return CHAT_LUONG;
    }

    public void setCHAT_LUONG(String CHAT_LUONG) {
        this.CHAT_LUONG = CHAT_LUONG;
    }

    public String getLOAI() {
        return LOAI;
    }

    public void setLOAI(String LOAI) {
        this.LOAI = LOAI;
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

    public String getCOLOR_CELL() {
        return COLOR_CELL;
    }

    public void setCOLOR_CELL(String COLOR_CELL) {
        this.COLOR_CELL = COLOR_CELL;
    }

    public int getAZIMUTH() {
        return AZIMUTH;
    }

    public void setAZIMUTH(int AZIMUTH) {
        this.AZIMUTH = AZIMUTH;
    }

    public int getDISTANCE() {
        return DISTANCE;
    }

    public void setDISTANCE(int DISTANCE) {
        this.DISTANCE = DISTANCE;
    }

    public int getSTROKE_WEIGHT() {
        return STROKE_WEIGHT;
    }

    public void setSTROKE_WEIGHT(int STROKE_WEIGHT) {
        this.STROKE_WEIGHT = STROKE_WEIGHT;
    }
}
