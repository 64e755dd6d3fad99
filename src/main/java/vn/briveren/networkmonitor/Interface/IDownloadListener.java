/*
 * Callback delivering a single double value through iDownloadDone.
 */
package vn.briveren.networkmonitor.Interface;

public interface IDownloadListener
{
   public  void iDownloadDone(double kQDownLoad);
}
