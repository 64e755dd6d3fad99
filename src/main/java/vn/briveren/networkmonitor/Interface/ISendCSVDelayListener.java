/*
 * Callback passing one String result through its single method.
 */
package vn.briveren.networkmonitor.Interface;

public interface ISendCSVDelayListener {
    public void iSendCSVDelayListener(String res);
}
