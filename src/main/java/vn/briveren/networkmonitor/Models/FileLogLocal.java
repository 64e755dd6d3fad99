/*
 * Mutable holder of three strings and two boolean flags, with getters and setters and no
 * validation; every field keeps its Java default, null or false, until it is set.
 */
package vn.briveren.networkmonitor.Models;

public class FileLogLocal{

    private String TENFILE;
    private String NGAYTAO;
    private String KICHTHUOC;
    private boolean TRANGTHAI;
    /**
     * The accessors are isCheck and setCheck, following the boolean getter pattern, so the field
     * and its getter share one name.
     */
    private boolean isCheck;

    public String getTENFILE() {
        return TENFILE;
    }

    public void setTENFILE(String TENFILE) {
        this.TENFILE = TENFILE;
    }

    public String getNGAYTAO() {
        return NGAYTAO;
    }

    public void setNGAYTAO(String NGAYTAO) {
        this.NGAYTAO = NGAYTAO;
    }

    public String getKICHTHUOC() {
        return KICHTHUOC;
    }

    public void setKICHTHUOC(String KICHTHUOC) {
        this.KICHTHUOC = KICHTHUOC;
    }

    public boolean isTRANGTHAI() {
        return TRANGTHAI;
    }

    public void setTRANGTHAI(boolean TRANGTHAI) {
        this.TRANGTHAI = TRANGTHAI;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
