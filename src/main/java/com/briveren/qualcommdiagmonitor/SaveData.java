/*
 * Plain data holder with no logic: a file name, a Date, a network mode, Lac, CellId, NodeId and
 * two other strings.
 */
package com.briveren.qualcommdiagmonitor;

import java.util.Date;

public class SaveData {
    public String FileName;
    public String SoDienThoai;
    public Date ThoiGian;
    public String NetworkMode;
    public int Lac;
    public int CellId;
    public int NodeId;
    public String MucDich;
}
