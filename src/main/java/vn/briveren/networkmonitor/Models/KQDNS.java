/*
 * Mutable holder of a float and a string with getter and setter pairs; the float starts at 0 and
 * the string at null.
 */
package vn.briveren.networkmonitor.Models;

public class KQDNS {
    private float DELAY;
    private String RESPONSE;

    public float getDELAY() {
        return DELAY;
    }

    public void setDELAY(float DELAY) {
        this.DELAY = DELAY;
    }

    public String getRESPONSE() {
        return RESPONSE;
    }

    public void setRESPONSE(String RESPONSE) {
        this.RESPONSE = RESPONSE;
    }

}
