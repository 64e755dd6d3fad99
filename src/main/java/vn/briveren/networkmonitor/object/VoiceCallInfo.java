/*
 * Serializable record of one voice-call event: its event label, call number, start and end flags,
 * and timestamp. Getters and setters expose every field. toString joins the fields into one line
 * and formats the time through a single static formatter that all instances share.
 */
package vn.briveren.networkmonitor.object;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceCallInfo implements Serializable {
    /**
     * The pattern gives day/month/year, then the time on a 24-hour clock; because the field is
     * static, it is shared by every instance and is not written during serialization.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static String START_CALL = "START_CALL";
    public static String STOP_CALL = "STOP_CALL";
    public static String DROP_CALL = "DROP_CALL";
    // START_CALL, STOP_CALL, DROP_CALL
    private String event;
    private String callNumber;
    private String startCallFlag;
    private String endCallFlag;
    private Date time;

    /**
     * Stores all five values exactly as given, with no checks, so any of them may be null.
     */
    public VoiceCallInfo(String event, String callNumber, String startCallFlag, String endCallFlag, Date time) {
        this.event = event;
        this.callNumber = callNumber;
        this.startCallFlag = startCallFlag;
        this.endCallFlag = endCallFlag;
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getStartCallFlag() {
        return startCallFlag;
    }

    public void setStartCallFlag(String startCallFlag) {
        this.startCallFlag = startCallFlag;
    }

    public String getEndCallFlag() {
        return endCallFlag;
    }

    public void setEndCallFlag(String endCallFlag) {
        this.endCallFlag = endCallFlag;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Builds a line such as "STOP_CALL, callNumber: 123, startFlag: Y, endFlag: N, time: "
        // followed by the time in the day/month/year pattern.
        return event
                + ", callNumber: "
                + callNumber
                + ", startFlag: "
                + startCallFlag
                + ", endFlag: "
                + endCallFlag
                + ", time: "
                + sdf.format(time);
    }
}
