/*
 * Mutable holder of two string values, set either through the two-argument constructor or through
 * setters.
 */
package vn.briveren.networkmonitor.Models;

public class GetDetailLogfilePostModel {
    private String idCoQuan;
    private String logLanDo;

    public GetDetailLogfilePostModel() {
    }

    /**
     * Both parameters are strings, so a reversed call compiles silently; the first always goes to
     * idCoQuan and the second to logLanDo.
     */
    public GetDetailLogfilePostModel(String idCoQuan, String logLanDo) {
        this.idCoQuan = idCoQuan;
        this.logLanDo = logLanDo;
    }

    public String getIdCoQuan() {
        return idCoQuan;
    }

    public void setIdCoQuan(String idCoQuan) {
        this.idCoQuan = idCoQuan;
    }

    public String getLogLanDo() {
        return logLanDo;
    }

    public void setLogLanDo(String logLanDo) {
        this.logLanDo = logLanDo;
    }
}
