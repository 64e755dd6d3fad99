package vn.briveren.networkmonitor.speedtest;

/**
 * One row of the history table: type (1 = Wi-Fi), server location, time in epoch ms, and the ping,
 * download and upload results as text.
 */
public class HistoryEntity {
    private int type;
    private String location;
    private long time;
    private String ping;
    private String download;
    private String upload;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }
}
