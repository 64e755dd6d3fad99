package vn.briveren.networkmonitor.Models;

/**
 * Search for the logs measured on a site's sectors (GetDetailLogFileSwapSertorDetection). Cellid is
 * a comma-separated list of cell ids; TuNgay/DenNgay are "yyyy/M/d" or unset.
 */
public class MapVungPhuSong {
    private String Cellid;
    private String CongNghe;
    private int EnodebId;
    private int NODE_CHA_ID;
    private String Lac;
    private int IdCoQuan;
    private String TuNgay;
    private String DenNgay;

    public void setCellid(String cellid) {
        Cellid = cellid;
    }

    public void setCongNghe(String congNghe) {
        CongNghe = congNghe;
    }

    public void setEnodebId(int enodebId) {
        EnodebId = enodebId;
    }

    public int getNODE_CHA_ID() {
        return NODE_CHA_ID;
    }

    public void setNODE_CHA_ID(int NODE_CHA_ID) {
        this.NODE_CHA_ID = NODE_CHA_ID;
    }

    public void setLac(String lac) {
        Lac = lac;
    }

    public void setIdCoQuan(int idCoQuan) {
        IdCoQuan = idCoQuan;
    }

    public void setTuNgay(String tuNgay) {
        TuNgay = tuNgay;
    }

    public void setDenNgay(String denNgay) {
        DenNgay = denNgay;
    }
}
