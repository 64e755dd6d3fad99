/*
 * Wraps one int, THREADCOUNT, which stays 0 until setTHREADCOUNT is called.
 */
package vn.briveren.networkmonitor.Models;

public class ServerConfig {
    private int THREADCOUNT;

    public int getTHREADCOUNT() {
        return THREADCOUNT;
    }

    public void setTHREADCOUNT(int THREADCOUNT) {
        this.THREADCOUNT = THREADCOUNT;
    }
}
