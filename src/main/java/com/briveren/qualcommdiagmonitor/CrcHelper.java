package com.briveren.qualcommdiagmonitor;

public class CrcHelper {

    /**
     * Mirrors the low bit bits; ReverseBits(0b0011, 4) is 0b1100.
     */
    static long ReverseBits(long x, int bit)
    {
        long y = 0;
        for(int i = bit - 1; i >= 0; i--)
        {
            long rep = 1L & x;
            y = y | (rep << i);
            x = x >> 1;
        }
        return y;
    }
}
