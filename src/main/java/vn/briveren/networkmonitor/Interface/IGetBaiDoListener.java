/*
 * Callback through which a String response reaches the implementing class.
 */
package vn.briveren.networkmonitor.Interface;

public interface IGetBaiDoListener {
    public void iGetBaiDoListener(String res);
}
