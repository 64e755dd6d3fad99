/*
 * Callback reporting a String result through its one method.
 */
package vn.briveren.networkmonitor.Interface;

public interface IDoKiemKpiListener {
    public void iDoKiemKpi(String res);
}
