/*
 * Groups four int settings, RATIO, THREADS, TESTLENGTH and MAXCHUNKCOUNT, each defaulting to 0 and
 * stored by its setter without range checks.
 */
package vn.briveren.networkmonitor.Models;

public class Upload {
   /**
    * None of these values carries a unit here; each getter returns exactly what its setter last
    * stored, or 0.
    */
   private int RATIO;
   private int THREADS;
   private int TESTLENGTH;
   private int MAXCHUNKCOUNT;

    public int getRATIO() {
        return RATIO;
    }

    public void setRATIO(int RATIO) {
        this.RATIO = RATIO;
    }

    public int getMAXCHUNKCOUNT() {
        return MAXCHUNKCOUNT;
    }

    public void setMAXCHUNKCOUNT(int MAXCHUNKCOUNT) {
        this.MAXCHUNKCOUNT = MAXCHUNKCOUNT;
    }

    public int getTHREADS() {
        return THREADS;
    }

    public void setTHREADS(int THREADS) {
        this.THREADS = THREADS;
    }

    public int getTESTLENGTH() {
        return TESTLENGTH;
    }

    public void setTESTLENGTH(int TESTLENGTH) {
        this.TESTLENGTH = TESTLENGTH;
    }
}
