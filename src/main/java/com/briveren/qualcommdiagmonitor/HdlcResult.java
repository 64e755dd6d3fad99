/*
 * Pairs a byte payload with an integer result code; no logic.
 */
package com.briveren.qualcommdiagmonitor;

public class HdlcResult
{
    public Bytes payload;
    public int result;

}
