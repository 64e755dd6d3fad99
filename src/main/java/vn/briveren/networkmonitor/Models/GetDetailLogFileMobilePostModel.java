/*
 * Mutable holder of four string values that can be filled all at once through the four-argument
 * constructor or one by one through setters.
 */
package vn.briveren.networkmonitor.Models;

public class GetDetailLogFileMobilePostModel {
    private String idCoQuan;
    private String logLanDo;
    private String TU_NGAY;
    private String DEN_NGAY;

    /**
     * Leaves every field null, so an empty instance can be created and filled later through the
     * setters.
     */
    public GetDetailLogFileMobilePostModel() {
    }

    /**
     * Arguments are assigned in declaration order; because all four are strings, swapping two at a
     * call site still compiles but stores the values in the wrong fields.
     */
    public GetDetailLogFileMobilePostModel(String idCoQuan, String logLanDo, String TU_NGAY, String DEN_NGAY) {
        this.idCoQuan = idCoQuan;
        this.logLanDo = logLanDo;
        this.TU_NGAY = TU_NGAY;
        this.DEN_NGAY = DEN_NGAY;
    }

    public String getLogLanDo() {
        return logLanDo;
    }

    public void setLogLanDo(String logLanDo) {
        this.logLanDo = logLanDo;
    }

    public String getIdCoQuan() {
        return idCoQuan;
    }

    public void setIdCoQuan(String idCoQuan) {
        this.idCoQuan = idCoQuan;
    }

    public String getTU_NGAY() {
        return TU_NGAY;
    }

    public void setTU_NGAY(String TU_NGAY) {
        this.TU_NGAY = TU_NGAY;
    }

    public String getDEN_NGAY() {
        return DEN_NGAY;
    }

    public void setDEN_NGAY(String DEN_NGAY) {
        this.DEN_NGAY = DEN_NGAY;
    }
}
