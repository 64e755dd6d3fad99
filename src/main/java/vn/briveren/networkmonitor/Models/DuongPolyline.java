/*
 * Mutable holder of a color string, an int stroke weight and two Google Maps LatLng points, each
 * exposed through a getter and setter pair with no checks.
 */
package vn.briveren.networkmonitor.Models;

import com.google.android.gms.maps.model.LatLng;

public class DuongPolyline {
    private String COLOR_CELL;
    /**
     * Defaults to 0 until set, and the setter takes any int, including negative values.
     */
    private int STROKE_WEIGHT;
    /**
     * Both points start null, and the setters store the reference they are given.
     */
    private LatLng POSA,POSB;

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

    public LatLng getPOSA() {
        return POSA;
    }

    public void setPOSA(LatLng POSA) {
        this.POSA = POSA;
    }

    public LatLng getPOSB() {
        return POSB;
    }

    public void setPOSB(LatLng POSB) {
        this.POSB = POSB;
    }
}
