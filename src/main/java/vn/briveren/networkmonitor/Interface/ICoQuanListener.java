/*
 * Callback that hands a list of DMCoQuan objects to its implementer.
 */
package vn.briveren.networkmonitor.Interface;

import java.util.List;

import vn.briveren.networkmonitor.Models.DMCoQuan;

public interface ICoQuanListener {
    public void iGetListCoQuan(List<DMCoQuan> list);
}
