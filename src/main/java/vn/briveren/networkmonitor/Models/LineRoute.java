/*
 * Holds a list of ToaDo values; the setter keeps the caller's list itself, so later changes to
 * that list show through the getter.
 */
package vn.briveren.networkmonitor.Models;

import java.util.List;

public class LineRoute {
    private List<ToaDo> polyLine;

    public List<ToaDo> getPolyLine() {
        return polyLine;
    }

    public void setPolyLine(List<ToaDo> polyLine) {
        this.polyLine = polyLine;
    }
}
