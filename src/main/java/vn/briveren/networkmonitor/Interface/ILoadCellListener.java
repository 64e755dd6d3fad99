/*
 * Callback passing a list of DetailCell objects, a list of Google Maps Polyline shapes and an int.
 */
package vn.briveren.networkmonitor.Interface;

import com.google.android.gms.maps.model.Polyline;

import java.util.List;

import vn.briveren.networkmonitor.Models.DetailCell;

public interface ILoadCellListener {
    public void iLoadCell(List<DetailCell> listCell, List<Polyline> listPolyline, int idCoQuanPre);
}
