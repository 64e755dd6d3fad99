/*
 * Mutable holder of one int and four strings, with getter and setter pairs and no validation;
 * every value is stored exactly as passed, including null.
 */
package vn.briveren.networkmonitor.Models;

public class KetQuaLogDo {
    /**
     * Starts at 0, so an instance that was never given a value here cannot be told apart from one
     * explicitly set to 0.
     */
    private int IDBAIDO;
    private String GIO;
    private String BAIDO;
    private String GIATRI;
    private String CELL;

    public int getIDBAIDO() {
        return IDBAIDO;
    }

    public void setIDBAIDO(int IDBAIDO) {
        this.IDBAIDO = IDBAIDO;
    }

    public String getGIO() {
        return GIO;
    }

    public void setGIO(String GIO) {
        this.GIO = GIO;
    }

    public String getBAIDO() {
        return BAIDO;
    }

    public void setBAIDO(String BAIDO) {
        this.BAIDO = BAIDO;
    }

    public String getGIATRI() {
        return GIATRI;
    }

    public void setGIATRI(String GIATRI) {
        this.GIATRI = GIATRI;
    }

    public String getCELL() {
        return CELL;
    }

    public void setCELL(String CELL) {
        this.CELL = CELL;
    }

}
