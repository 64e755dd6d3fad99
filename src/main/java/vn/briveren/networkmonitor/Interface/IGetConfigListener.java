/*
 * Callback with one method that receives a String result.
 */
package vn.briveren.networkmonitor.Interface;

public interface IGetConfigListener {
    public void iGetConfig(String res);
}
