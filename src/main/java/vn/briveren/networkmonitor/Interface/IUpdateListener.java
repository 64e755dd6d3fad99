/*
 * Callback receiving a String result together with a second String, its_id.
 */
package vn.briveren.networkmonitor.Interface;

public interface IUpdateListener {
    public void iUpdateListenerCheckListener(String res, String its_id);
}
