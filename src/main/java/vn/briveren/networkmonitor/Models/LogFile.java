/*
 * Mutable holder of two ints, five strings and a boolean flag, each exposed by getter and setter
 * pairs with no checks. The accessors appear in a different order from the fields, but each pairs
 * with the field of the same name.
 */
package vn.briveren.networkmonitor.Models;

public class LogFile {
    private int ID;
    private String TENFILE;
    private String ROUTE_NAME;
    private String NGAYDO;
    /**
     * Stored as an int here, while GetFileNamePostModel keeps a field of the same name as a
     * string, so moving a value between them needs a conversion.
     */
    private int IDCOQUAN;
    private String SODIENTHOAI;
    private String LOGLANDO;
    /**
     * Starts false; its accessors are isCheck and setCheck, so the field and its getter share one
     * name.
     */
    private boolean isCheck;

    public String getLOGLANDO() {
        return LOGLANDO;
    }

    public void setLOGLANDO(String LOGLANDO) {
        this.LOGLANDO = LOGLANDO;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getROUTE_NAME() {
        return ROUTE_NAME;
    }

    public void setROUTE_NAME(String ROUTE_NAME) {
        this.ROUTE_NAME = ROUTE_NAME;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTENFILE() {
        return TENFILE;
    }

    public void setTENFILE(String TENFILE) {
        this.TENFILE = TENFILE;
    }

    public String getNGAYDO() {
        return NGAYDO;
    }

    public void setNGAYDO(String NGAYDO) {
        this.NGAYDO = NGAYDO;
    }

    public int getIDCOQUAN() {
        return IDCOQUAN;
    }

    public void setIDCOQUAN(int IDCOQUAN) {
        this.IDCOQUAN = IDCOQUAN;
    }

    public String getSODIENTHOAI() {
        return SODIENTHOAI;
    }

    public void setSODIENTHOAI(String SODIENTHOAI) {
        this.SODIENTHOAI = SODIENTHOAI;
    }
}
