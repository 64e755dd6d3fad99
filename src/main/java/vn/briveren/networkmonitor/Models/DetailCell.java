/*
 * Holds one cell's map data as plain mutable fields behind getters and setters: a position,
 * identifiers, drawing style values, and a cached PolylineOptions with an isLoad flag. Some fields
 * are declared between accessor methods rather than at the top, which changes nothing here because
 * the class has no order-dependent serialization of its own. It uses the Google Maps
 * PolylineOptions type directly, so it depends on that library.
 */
package vn.briveren.networkmonitor.Models;

import com.google.android.gms.maps.model.PolylineOptions;

public class DetailCell {
    private String CELLNAME;
    private double LAT;
    private double LNG;
    private int LAC;
    /**
     * CELLID is a long, while LAC and NODE are ints. DetailLog keeps LAC and CELLID as Strings, so
     * converting between the two models needs parsing.
     */
    private long CELLID;
    private int AZIMUTH;
    private String TECH;
    private int NODE;
    private String COLOR_CELL;
    private int STROKE_WEIGHT;

    public String getMA_TINH_TP() {
        return MA_TINH_TP;
    }

    public void setMA_TINH_TP(String MA_TINH_TP) {
        this.MA_TINH_TP = MA_TINH_TP;
    }

    /**
     * DISTANCE, like AZIMUTH, is a plain int with no unit or range enforced, and any value set
     * comes back unchanged.
     */
    private int DISTANCE;
    private int IDTINHTHANH;
    private int ENODEB_ID;

    public String getOMC_CELL_NAME() {
        return OMC_CELL_NAME;
    }

    public void setOMC_CELL_NAME(String OMC_CELL_NAME) {
        this.OMC_CELL_NAME = OMC_CELL_NAME;
    }

    private String OMC_CELL_NAME;
    private int NODE_CHA_ID;

    public int getNODE_CHA_ID() {
        return NODE_CHA_ID;
    }

    public void setNODE_CHA_ID(int NODE_CHA_ID) {
        this.NODE_CHA_ID = NODE_CHA_ID;
    }

    private String MA_TINH_TP;
    /**
     * Holds a reference to the caller's PolylineOptions, not a copy, so later changes to that
     * builder show through getPolylineOptions. It is null until set.
     */
    private PolylineOptions polylineOptions;
    /**
     * Defaults to false. setLoad and isLoad only store and read it, and nothing here changes it
     * together with polylineOptions.
     */
    private boolean isLoad;

    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public void setPolylineOptions(PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public void setLoad(boolean load) {
        isLoad = load;
    }

    public String getCELLNAME() {

        return CELLNAME;
    }

    public void setCELLNAME(String CELLNAME) {
        this.CELLNAME = CELLNAME;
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

    public int getLAC() {
        return LAC;
    }

    public void setLAC(int LAC) {
        this.LAC = LAC;
    }

    public long getCELLID() {
        return CELLID;
    }

    public void setCELLID(long CELLID) {
        this.CELLID = CELLID;
    }

    public int getAZIMUTH() {
        return AZIMUTH;
    }

    public void setAZIMUTH(int AZIMUTH) {
        this.AZIMUTH = AZIMUTH;
    }

    public String getTECH() {
        return TECH;
    }

    public void setTECH(String TECH) {
        this.TECH = TECH;
    }

    public int getNODE() {
        return NODE;
    }

    public void setNODE(int NODE) {
        this.NODE = NODE;
    }

    public String getCOLOR_CELL() {
        return COLOR_CELL;
    }

    public void setCOLOR_CELL(String COLOR_CELL) {
        this.COLOR_CELL = COLOR_CELL;
    }

    public int getSTROKE_WEIGHT() {
        return STROKE_WEIGHT;
    }

    public void setSTROKE_WEIGHT(int STROKE_WEIGHT) {
        this.STROKE_WEIGHT = STROKE_WEIGHT;
    }

    public int getDISTANCE() {
        return DISTANCE;
    }

    public void setDISTANCE(int DISTANCE) {
        this.DISTANCE = DISTANCE;
    }

    public int getIDTINHTHANH() {
        return IDTINHTHANH;
    }

    public void setIDTINHTHANH(int IDTINHTHANH) {
        this.IDTINHTHANH = IDTINHTHANH;
    }

    public int getENODEB_ID() {
        return ENODEB_ID;
    }

    public void setENODEB_ID(int ENODEB_ID) {
        this.ENODEB_ID = ENODEB_ID;
    }
}
