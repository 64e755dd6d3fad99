/*
 * Mutable holder of an int, two strings and a boolean; the int starts at 0, the strings at null
 * and the boolean at false until set.
 */
package vn.briveren.networkmonitor.Models;

public class KetQuaDo {
    private int KetQua;
    private String SoFileUpload;
    private String filePath;
    /**
     * The getter for this boolean is isSuccess, following the bean pattern for booleans.
     */
    private boolean Success;

    public int getKetQua() {
        return KetQua;
    }

    public void setKetQua(int ketQua) {
        KetQua = ketQua;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSoFileUpload() {
        return SoFileUpload;
    }

    public void setSoFileUpload(String soFileUpload) {
        SoFileUpload = soFileUpload;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }
}
