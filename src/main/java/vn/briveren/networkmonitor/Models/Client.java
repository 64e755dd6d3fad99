/*
 * Carries one client's IP, LAT, LONG and ISP as Strings with plain getters and setters; the
 * coordinates stay text, so numeric use needs parsing, and any unset field reads null.
 */
package vn.briveren.networkmonitor.Models;

public class Client {
    private String IP;
    private String LAT;
    private String LONG;
    private String ISP;

    public String getIP() {
        return IP;
    }
    public void setIP(String IP) {
        this.IP = IP;
    }
    public String getLAT() {
        return LAT;
    }
    public void setLAT(String LAT) {
        this.LAT = LAT;
    }
    public String getLONG() {
        return LONG;
    }
    public void setLONG(String LONG) {
        this.LONG = LONG;
    }
    public String getISP() {
        return ISP;
    }
    public void setISP(String ISP) {
        this.ISP = ISP;
    }
}
