/*
 * Mutable holder of two string values, set through the two-argument constructor or the setters.
 */
package vn.briveren.networkmonitor.Models;

public class LogITSPostModel {
    private String Username;
    private String LogType;

    public LogITSPostModel() {
    }

    /**
     * The first argument goes to Username and the second to LogType; both are strings, so a
     * swapped call still compiles.
     */
    public LogITSPostModel(String username, String logType) {
        Username = username;
        LogType = logType;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getLogType() {
        return LogType;
    }

    public void setLogType(String logType) {
        LogType = logType;
    }
}
