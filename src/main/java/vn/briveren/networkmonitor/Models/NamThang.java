/*
 * Mutable holder of an int and a string with getters and setters; the int starts at 0 and the
 * string at null.
 */
package vn.briveren.networkmonitor.Models;

public class NamThang {
    private int ID;
    private String TEN;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTEN() {
        return TEN;
    }

    public void setTEN(String TEN) {
        this.TEN = TEN;
    }
}
