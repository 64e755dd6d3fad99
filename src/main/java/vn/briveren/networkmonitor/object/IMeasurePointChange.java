/*
 * Callbacks for when one measurement point is added or the set changes.
 */
package vn.briveren.networkmonitor.object;

public interface IMeasurePointChange {
    public void onAddMeasurePoint(Measurement currentMeasurement);
    public void onMeasurePointsChange();
}
