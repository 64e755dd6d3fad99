/*
 * Holds one named set of hash parameters in public, writable fields; the constructor copies each
 * argument across unchecked, taking hashSize second and check last.
 */
package com.briveren.qualcommdiagmonitor;

public class AlgoParams {
    public AlgoParams(String name, int hashSize, long poly, long init, boolean refIn, boolean refOut, long xorOut, long check) {
        Name = name;
        Check = check;
        Init = init;
        Poly = poly;
        RefIn = refIn;
        RefOut = refOut;
        XorOut = xorOut;
        HashSize = hashSize;
    }

    public String Name;
    public int HashSize;
    public long Poly;
    public long Init;
    public boolean RefIn;
    public boolean RefOut;
    public long XorOut;
    public long Check;

}
