package com.briveren.qualcommdiagmonitor;

public class CrcHelper {

    /**
     * Mirrors the low width bits; ReverseBits(0b0011, 4) is 0b1100.
     */
    static long ReverseBits(long x, int width)
    {
        long y = 0;
        for(int i = width - 1; i >= 0; i--)
        {
            long lowBit = 1L & x;
            y = y | (lowBit << i);
            x = x >> 1;
        }
        return y;
    }
}
