package com.briveren.qualcommdiagmonitor;

/**
 * Contains log_type <-> log_mask_bitsize pair
 */
public class LogTypeToMaskBitsize
{
    public int log_type;
    /**
     * Size in bits of the log mask used for log_type.
     */
    public int log_mask_bitsize;

}
