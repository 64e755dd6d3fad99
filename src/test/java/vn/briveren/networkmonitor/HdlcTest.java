/*
 * Checks the DIAG HDLC helpers in HdlcMixin against fixed bytes. Encapsulation is expected to
 * append the CRC low byte first, escape special bytes, and end with 0x7E. Decapsulation is
 * expected to give back the payload, or null when the check fails.
 */
package vn.briveren.networkmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.briveren.qualcommdiagmonitor.Bytes;
import com.briveren.qualcommdiagmonitor.HdlcMixin;

import org.junit.Test;

/** DIAG HDLC framing: data, CRC-16/X-25 (low byte first), escaping, 0x7E trailer. */
public class HdlcTest {
    /**
     * Each int is narrowed to a byte, so values above 0x7F such as 0x90 or 0xBC can be written as
     * plain hex.
     */
    private static Bytes bytes(int... values) {
        Bytes b = new Bytes();
        for (int v : values) b.append((byte) v);
        return b;
    }

    @Test
    public void frameCarriesTheX25CrcAndDecodesBackToItsPayload() {
        // CRC-16/X-25 of "123456789" is 0x906E
        Bytes frame = HdlcMixin.hdlc_encapsulate(Bytes.fromBytes("123456789".getBytes()));
        // No payload or CRC byte is 0x7E or 0x7D here, so the expected frame is the digits, then
        // 0x6E and 0x90 unescaped, then 0x7E.
        assertArrayEquals(bytes('1', '2', '3', '4', '5', '6', '7', '8', '9', 0x6E, 0x90, 0x7E).getBytes(), frame.getBytes());

        // Holds a 0x7E and a 0x7D, so encoding must escape them and decoding must undo that for
        // the round trip to match.
        int[] data = {0x4B, 0x7E, 0x01, 0x7D, 0x02};
        Bytes escaped = HdlcMixin.hdlc_encapsulate(bytes(data));
        assertArrayEquals(bytes(data).getBytes(), HdlcMixin.hdlc_decapsulate(escaped).getBytes());
    }

    @Test
    public void everySpecialByteIsEscapedUpToTheFrameEnd() {
        // two of each special byte; the CRC, 0x7E3A, puts an escaped 0x7E right before the trailer
        int[] data = {0x7E, 0x01, 0x7D, 0x7E, 0x7D, 0xBC};
        Bytes frame = HdlcMixin.hdlc_encapsulate(bytes(data));
        // Each escape is 0x7D followed by the byte XOR 0x20: 0x7E becomes 0x7D 0x5E and 0x7D
        // becomes 0x7D 0x5D. The CRC's low byte 0x3A passes through unchanged.
        assertArrayEquals(bytes(0x7D, 0x5E, 0x01, 0x7D, 0x5D, 0x7D, 0x5E, 0x7D, 0x5D, 0xBC, 0x3A, 0x7D, 0x5E, 0x7E).getBytes(), frame.getBytes());
        assertArrayEquals(bytes(data).getBytes(), HdlcMixin.hdlc_decapsulate(frame).getBytes());
    }

    @Test
    public void corruptedFrameIsRefused() {
        Bytes frame = HdlcMixin.hdlc_encapsulate(bytes(0x4B, 0x12, 0x34));
        // Changes the second payload byte from 0x12 to 0x13 after encoding, so the stored CRC no
        // longer matches the data.
        frame.getBytes()[1] = 0x13;
        assertNull(HdlcMixin.hdlc_decapsulate(frame));
    }
}
