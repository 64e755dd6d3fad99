/*
 * Declares how a map screen shows or hides the 2G, 3G and 4G cells and frees what it drew.
 */
package vn.briveren.networkmonitor.activity.map;

public interface IMapHandler {
    void showCell2G(boolean state);

    void showCell3G(boolean state);

    void showCell4G(boolean state);

    void showCell(boolean show2G, boolean show3G, boolean show4G, boolean showName);

    void hideAllCellOnMap();

    void releaseAllResource();
}
