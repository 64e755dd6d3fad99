/*
 * One list row; Uplink 1 shows an up arrow, any other value a down arrow.
 */
package com.briveren.qualcommdiagmonitor;

public class MessageItem {
    public int Idx;
    public String Time;
    public String Msg;
    public String Detail;
    public int Uplink;
    public boolean ShowDetail;
}
