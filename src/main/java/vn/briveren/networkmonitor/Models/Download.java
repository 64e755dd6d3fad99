/*
 * Holds two int settings, THREADSPERURL and TESTLENGTH, both 0 until set; the setters store any
 * value, including zero or negatives, without checks.
 */
package vn.briveren.networkmonitor.Models;

public class Download {
    private int THREADSPERURL; //Số luồng trong 1 url
    private int TESTLENGTH;
    public int getTHREADSPERURL() {
        return THREADSPERURL;
    }
    public void setTHREADSPERURL(int THREADSPERURL) {
        this.THREADSPERURL = THREADSPERURL;
    }
    public int getTESTLENGTH() {
        return TESTLENGTH;
    }
    public void setTESTLENGTH(int TESTLENGTH) {
        this.TESTLENGTH = TESTLENGTH;
    }
}
