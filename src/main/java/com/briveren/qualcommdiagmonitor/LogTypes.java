/*
 * Numeric log codes and channel-type values for recognising Qualcomm diagnostic log packets,
 * grouped by radio technology.
 */
package com.briveren.qualcommdiagmonitor;

/**
 * Contains Qualcomm constants and codes
 */
public class LogTypes
{

    public static int LOG_DATA_PROTOCOL_LOGGING_C = 0x11eb;

    public static int LOG_GPRS_MAC_SIGNALLING_MESSAGE_C = 0x5226;
    public static int L2_RACH_WITH_NO_DELAY = 0x08;
    public static int PACKET_CHANNEL_REQUEST = 0x20;
    public static int UL_PACCH_CHANNEL = 0x04;
    public static int DL_PACCH_CHANNEL = 0x83;

    public static int LOG_GSM_RR_SIGNALING_MESSAGE_C = 0x512F;

    /**
     * GSM RR channel types. Values repeat across groups, e.g. CCCH and PACCH_RRBP_CHANNEL are both
     * 0x03, and SACCH and UL_PACCH_CHANNEL are both 0x04, so a channel value only has meaning
     * together with the log code that selects its group.
     */
    public static int BCCH = 0x01;
    public static int PACCH_RRBP_CHANNEL = 0x03;
    public static int SDCCH = 0x05;
    public static int SACCH = 0x04;
    public static int FACCH_F = 0x06;
    public static int FACCH_H = 0x07;
    public static int CCCH = 0x03;
    public static int DCCH = 0x00;
    public static int L2_RACH = 0x02;

    public static int WCDMA_SIGNALLING_MESSAGE = 0x412F;

    public static int LOG_UMTS_NAS_OTA_MESSAGE_LOG_PACKET_C = 0x713A;

    public static int LOG_LTE_RRC_OTA_MSG_LOG_C = 0xB0C0;

    public static int LOG_LTE_NAS_EMM_OTA_IN_MSG_LOG_C = 0xB0EC;
    public static int LOG_LTE_NAS_EMM_OTA_OUT_MSG_LOG_C = 0xB0ED;

    public static int LOG_LTE_NAS_ESM_OTA_IN_MSG_LOG_C = 0xB0E2;
    public static int LOG_LTE_NAS_ESM_OTA_OUT_MSG_LOG_C = 0xB0E3;

    /**
     * WCDMA RRC channel codes run 0x00 to 0x06, then jump to 0x09 and 0x0A.
     */
    public static int RRCLOG_SIG_UL_CCCH = 0x00;
    public static int RRCLOG_SIG_UL_DCCH = 0x01;
    public static int RRCLOG_SIG_DL_CCCH = 0x02;
    public static int RRCLOG_SIG_DL_DCCH = 0x03;
    public static int RRCLOG_SIG_DL_BCCH_BCH = 0x04;
    public static int RRCLOG_SIG_DL_BCCH_FACH = 0x05;
    public static int RRCLOG_SIG_DL_PCCH = 0x06;
    public static int RRCLOG_EXTENSION_SIB = 0x09;
    public static int RRCLOG_SIB_CONTAINER = 0x0A;


    /**
     * LTE RRC channel codes; the same numbers as the WCDMA group name different channels, e.g.
     * 0x04 is LTE_PCCH here but RRCLOG_SIG_DL_BCCH_BCH there.
     */
    public static int LTE_BCCH_DL_SCH = 0x02;
    public static int LTE_PCCH = 0x04;
    public static int LTE_DL_CCCH = 0x05;
    public static int LTE_DL_DCCH = 0x06;
    public static int LTE_UL_CCCH = 0x07;
    public static int LTE_UL_DCCH = 0x08;
}
