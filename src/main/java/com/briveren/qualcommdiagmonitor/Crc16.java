package com.briveren.qualcommdiagmonitor;

/**
 * CRC-16 parameter sets; X-25 is the one the DIAG HDLC framing uses.
 */
public class Crc16 {
    public static final AlgoParams Crc16X25 = new AlgoParams("CRC-16/X-25", 16, 0x1021, 0xFFFF, true, true, 0xFFFF, 0x906E);
}
