/*
 * Mutable holder of a single string, settable through the one-argument constructor or the setter;
 * the empty constructor leaves it null.
 */
package vn.briveren.networkmonitor.Models;

public class GetListRoutePostModel {
    private String idCoQuan;

    public GetListRoutePostModel() {
    }

    public GetListRoutePostModel(String idCoQuan) {
        this.idCoQuan = idCoQuan;
    }

    public String getIdCoQuan() {
        return idCoQuan;
    }

    public void setIdCoQuan(String idCoQuan) {
        this.idCoQuan = idCoQuan;
    }
}
