/*
 * Holds one measurement record as public mutable fields; numbers start at zero, VideoId and
 * CellPhoneNumber start empty, and StartTime and EndTime start null.
 */
package vn.briveren.webview;

public class SimData {

    public double LoadingTime = 0;
    public double BufferingTime = 0;
    public double VideoDuration = 0;
    public String VideoId = "";
    public String CellPhoneNumber = "";
    public double InitBufferingTime = 0;
    public double AvgRebuffingTime = 0;
    public double RebufferingNo = 0;
    public double TotalPlayingTime = 0;
    public double MOS = 0;
    public int SimType = 0;
    public String StartTime;
    public String EndTime;

}
