/*
 * Wraps a byte payload into an HDLC-style frame and unwraps it again. hdlc_encapsulate computes
 * the CRC over the raw data, appends it, escapes everything through applyHdlcShifting and adds the
 * trailer. hdlc_decapsulate reverses those steps with applyHdlcUnshifting and recomputes the CRC
 * to validate the frame. The two escape helpers must stay exact mirrors of each other.
 */
package com.briveren.qualcommdiagmonitor;

/**
 * Frames a payload as: data, CRC-16/X-25, escaping, then one trailer byte. hdlc_decapsulate undoes
 * this and returns the data without CRC or trailer, or null when the CRC does not match.
 */
public class HdlcMixin
{
    public static byte ESCAPE_CHAR = 0x7D;
    public static byte TRAILER_CHAR = 0x7E;

    public static Bytes hdlc_encapsulate(Bytes payload)
    {
        CrcCalculator crc = new CrcCalculator(Crc16.Crc16X25);
        long crc_16 = crc.Calc(payload.getBytes(),0,payload.length());
        // The CRC is added before escaping, so CRC bytes equal to 0x7D or 0x7E get escaped too;
        // hdlc_decapsulate appends its CRC the same way, so byte order matches.
        payload.append((short)crc_16);
        Bytes shifted = applyHdlcShifting(payload);
        shifted.append(TRAILER_CHAR);

        return shifted;
    }

    // Escapes ESCAPE_CHAR and TRAILER_CHAR as ESCAPE_CHAR followed by the byte XOR 0x20
    private static Bytes applyHdlcShifting(Bytes payload)
    {
        // Example: 0x7D becomes 0x7D 0x5D and 0x7E becomes 0x7D 0x5E, as XOR 0x20 flips bit 5.
        Bytes ESCAPED_ESCAPE_CHAR = new Bytes(),ESCAPED_TRAILER_CHAR = new Bytes();
        ESCAPED_ESCAPE_CHAR.append(ESCAPE_CHAR);
        ESCAPED_ESCAPE_CHAR.append((byte)(ESCAPE_CHAR ^ 0x20));
        ESCAPED_TRAILER_CHAR.append(ESCAPE_CHAR);
        ESCAPED_TRAILER_CHAR.append((byte)(TRAILER_CHAR ^ 0x20));
        Bytes ESCAPE_CHAR_characters_to_replace = new Bytes();
        ESCAPE_CHAR_characters_to_replace.append(ESCAPE_CHAR);
        Bytes TRAILER_CHAR_characters_to_replace = new Bytes();
        TRAILER_CHAR_characters_to_replace.append(TRAILER_CHAR);
        // ESCAPE_CHAR goes first; otherwise the 0x7D inserted for each trailer would itself be
        // escaped again.
        return payload.replace(ESCAPE_CHAR_characters_to_replace,ESCAPED_ESCAPE_CHAR)
                .replace(TRAILER_CHAR_characters_to_replace,ESCAPED_TRAILER_CHAR);
    }

    // Reverts the escaping done by applyHdlcShifting
    private static Bytes applyHdlcUnshifting(Bytes payload)
    {
        Bytes ESCAPED_ESCAPE_CHAR = new Bytes(),ESCAPED_TRAILER_CHAR = new Bytes();
        ESCAPED_ESCAPE_CHAR.append(ESCAPE_CHAR);
        ESCAPED_ESCAPE_CHAR.append((byte)(ESCAPE_CHAR ^ 0x20));
        ESCAPED_TRAILER_CHAR.append(ESCAPE_CHAR);
        ESCAPED_TRAILER_CHAR.append((byte)(TRAILER_CHAR ^ 0x20));
        Bytes ESCAPE_CHAR_characters_to_replace = new Bytes();
        ESCAPE_CHAR_characters_to_replace.append(ESCAPE_CHAR);
        Bytes TRAILER_CHAR_characters_to_replace = new Bytes();
        TRAILER_CHAR_characters_to_replace.append(TRAILER_CHAR);
        // Reverse order: data 0x7D 0x5E is sent as 0x7D 0x5D 0x5E, and resolving escapes first
        // would yield 0x7D 0x5E, which the trailer pass would wrongly turn into 0x7E.
        return payload.replace(ESCAPED_TRAILER_CHAR, TRAILER_CHAR_characters_to_replace)
                .replace(ESCAPED_ESCAPE_CHAR, ESCAPE_CHAR_characters_to_replace);
    }

    public static Bytes hdlc_decapsulate(Bytes payload)
    {
        CrcCalculator crc = new CrcCalculator(Crc16.Crc16X25);
        // Drops the last byte, taken as the trailer, without checking its value.
        Bytes body = payload.get(0,payload.length() - 1);
        // Must precede the CRC split, because the CRC bytes may themselves be escaped.
        body = applyHdlcUnshifting(body);

        int size_wo_crc_16 = body.length() - 2;
        Bytes crc_16_bytes = body.get(body.length() - 2,2);
        Bytes payload_wo_crc_16_bytes = body.get(0,size_wo_crc_16);
        long computed_crc_16 = crc.Calc(payload_wo_crc_16_bytes.getBytes(),0,payload_wo_crc_16_bytes.length());

        Bytes computed_crc_16_bytes = new Bytes();
        computed_crc_16_bytes.append((short)computed_crc_16);
        // A mismatch returns null, so callers must check for it.
        if (!computed_crc_16_bytes.equals(crc_16_bytes))
            return null;

        return body.get(0,size_wo_crc_16);
    }
}
