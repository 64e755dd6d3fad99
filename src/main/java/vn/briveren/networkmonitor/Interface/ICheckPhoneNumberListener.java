/*
 * Callback that delivers one String result to the implementing class.
 */
package vn.briveren.networkmonitor.Interface;

public interface ICheckPhoneNumberListener {
    public void iCheckPhoneNumberListener(String res);
}
