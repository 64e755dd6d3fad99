/*
 * Callback delivering a single double value through iUploadDone.
 */
package vn.briveren.networkmonitor.Interface;

public interface IUploadListener {
    public void iUploadDone(double kQUpload);
}
