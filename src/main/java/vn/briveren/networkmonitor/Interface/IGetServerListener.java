/*
 * Single-method callback that passes a String result onward.
 */
package vn.briveren.networkmonitor.Interface;

public interface IGetServerListener {
    public void iGetServer(String res);
}
