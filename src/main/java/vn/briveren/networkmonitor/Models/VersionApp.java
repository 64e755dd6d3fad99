/*
 * Holds an int ID, a URL string and an int TRANGTHAI, each stored and returned as given, with no
 * validation or parsing of the URL.
 */
package vn.briveren.networkmonitor.Models;

public class VersionApp {
    private int ID;
    private String URL;
    private int TRANGTHAI;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public int getTRANGTHAI() {
        return TRANGTHAI;
    }

    public void setTRANGTHAI(int TRANGTHAI) {
        this.TRANGTHAI = TRANGTHAI;
    }
}
