/*
 * Mutable holder of four string values with getter and setter pairs.
 */
package vn.briveren.networkmonitor.Models;

public class KetQuaUpFile {
    /**
     * Held as a string rather than a boolean, so getSuccess returns the text as stored and callers
     * must compare it themselves; it is null until set.
     */
    private String Success;
    private String SoFileUpload;
    private String filePath;
    private String Msg;

    public String getSuccess() {
        return Success;
    }

    public void setSuccess(String success) {
        Success = success;
    }

    public String getSoFileUpload() {
        return SoFileUpload;
    }

    public void setSoFileUpload(String soFileUpload) {
        SoFileUpload = soFileUpload;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
