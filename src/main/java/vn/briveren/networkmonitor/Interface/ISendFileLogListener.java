/*
 * Callback delivering a String result to the implementing class.
 */
package vn.briveren.networkmonitor.Interface;

public interface ISendFileLogListener {
    public void iSendFileLogListener(String res);
}
