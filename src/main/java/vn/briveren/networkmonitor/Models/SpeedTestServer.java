/*
 * Mutable bean for one server entry: ID, NAME, SPONSOR and URL, two double results DOWNLOAD and
 * UPLOAD, and the int fields IDCHITIETLICHDO, IDCHITIETBAIDO, IDLANDO and RUNNING. Each accessor
 * reads or writes one field directly, with no validation.
 */
package vn.briveren.networkmonitor.Models;

public class SpeedTestServer {
    private int ID;
    private String NAME;
    private String SPONSOR;
    private String URL;
    /**
     * DOWNLOAD and UPLOAD carry no unit in this class; whatever scale the setter receives is what
     * the getter returns.
     */
    private double DOWNLOAD;
    private double UPLOAD;
    private int IDCHITIETLICHDO;
    private int IDCHITIETBAIDO;
    /**
     * RUNNING is an int, not a boolean, so any value can be stored; it defaults to 0.
     */
    private int RUNNING;
    private int IDLANDO;

    public int getIDLANDO() {
        return IDLANDO;
    }

    public void setIDLANDO(int IDLANDO) {
        this.IDLANDO = IDLANDO;
    }


    public int getIDCHITIETBAIDO() {
        return IDCHITIETBAIDO;
    }

    public void setIDCHITIETBAIDO(int IDCHITIETBAIDO) {
        this.IDCHITIETBAIDO = IDCHITIETBAIDO;
    }

    public int getIDCHITIETLICHDO() {
        return IDCHITIETLICHDO;
    }

    public void setIDCHITIETLICHDO(int IDCHITIETLICHDO) {
        this.IDCHITIETLICHDO = IDCHITIETLICHDO;
    }

    public int getRUNNING() {
        return RUNNING;
    }

    public void setRUNNING(int RUNNING) {
        this.RUNNING = RUNNING;
    }

    public double getUPLOAD() {
        return UPLOAD;
    }

    public void setUPLOAD(double UPLOAD) {
        this.UPLOAD = UPLOAD;
    }

    public double getDOWNLOAD() {
        return DOWNLOAD;
    }

    public void setDOWNLOAD(double DOWNLOAD) {
        this.DOWNLOAD = DOWNLOAD;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getSPONSOR() {
        return SPONSOR;
    }

    public void setSPONSOR(String SPONSOR) {
        this.SPONSOR = SPONSOR;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
