/*
 * Single-method callback passing one String response to its implementer.
 */
package vn.briveren.networkmonitor.Interface;

public interface ICreateListener {
    public void iCreateListenerCheckListener(String res);
}
