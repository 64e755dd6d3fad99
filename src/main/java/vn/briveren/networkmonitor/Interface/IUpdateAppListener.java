/*
 * Single-method callback that receives one String result.
 */
package vn.briveren.networkmonitor.Interface;

public interface IUpdateAppListener {
    public void iUpdateAppCheckListener(String res);
}
