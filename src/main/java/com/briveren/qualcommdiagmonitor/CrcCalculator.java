package com.briveren.qualcommdiagmonitor;

/**
 * Bitwise CRC over the parameters of an AlgoParams (width of 8 bits or more), reflected in and out
 * with CrcHelper.ReverseBits where the parameters ask for it.
 */
public class CrcCalculator {
    private final AlgoParams params;
    private final long mask;

    public CrcCalculator(AlgoParams params) {
        this.params = params;
        mask = params.HashSize == 64 ? -1L : (1L << params.HashSize) - 1;
    }

    public long Calc(byte[] data, int offset, int length) {
        long top = 1L << (params.HashSize - 1);
        long crc = params.Init & mask;
        for (int i = offset; i < offset + length; i++) {
            long b = data[i] & 0xFF;
            if (params.RefIn) {
                b = CrcHelper.ReverseBits(b, 8);
            }
            crc ^= b << (params.HashSize - 8);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & top) != 0 ? (crc << 1) ^ params.Poly : crc << 1;
            }
            crc &= mask;
        }
        if (params.RefOut) {
            crc = CrcHelper.ReverseBits(crc, params.HashSize);
        }
        return (crc ^ params.XorOut) & mask;
    }
}
