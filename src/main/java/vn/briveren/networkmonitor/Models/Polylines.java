/*
 * Holds one string, null until set, read and written through a getter and setter.
 */
package vn.briveren.networkmonitor.Models;

public class Polylines {
    private String polyLine;

    public String getPolyLine() {
        return polyLine;
    }

    public void setPolyLine(String polyLine) {
        this.polyLine = polyLine;
    }
}
