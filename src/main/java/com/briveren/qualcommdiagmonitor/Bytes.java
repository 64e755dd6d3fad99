/*
 * Keeps a byte buffer in one array that each append or replace swaps for a new, rebuilt copy
 * instead of editing the old one. Multi-byte values are written and read low byte first. get,
 * split and fromBytes return new Bytes objects filled through append, while replace joins sliced
 * head and tail parts and stores the result back in this buffer.
 */
package com.briveren.qualcommdiagmonitor;

public class Bytes {
    /**
     * Never null; it starts empty and is replaced by an exactly sized copy on each change, so
     * every append costs time linear in the current length.
     */
    private byte[] bytes;

    public Bytes()
    {
        bytes = new byte[0];
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void append(byte b) {
        int originLen = bytes.length;
        byte[] newBytes = new byte[originLen + 1];
        for (int i = 0; i < originLen; i++)
            newBytes[i] = bytes[i];
        newBytes[originLen] = b;
        bytes = newBytes;
    }

    public void append(byte... b) {
        int originLen = bytes.length;
        int appendLen = b.length;
        byte[] newBytes = new byte[originLen + appendLen];
        for (int i = 0; i < originLen; i++)
            newBytes[i] = bytes[i];
        for (int i = 0; i < appendLen; i++)
            newBytes[originLen + i] = b[i];
        bytes = newBytes;
    }

    /**
     * Copies only the first appendLen bytes of b, so b must hold at least that many.
     */
    public void append(byte[] b, int appendLen) {
        int originLen = bytes.length;
        byte[] newBytes = new byte[originLen + appendLen];
        for (int i = 0; i < originLen; i++)
            newBytes[i] = bytes[i];
        for (int i = 0; i < appendLen; i++)
            newBytes[originLen + i] = b[i];
        bytes = newBytes;
    }

    public void append(short b) {
        // Low byte first: 0x1234 appends 0x34 then 0x12.
        append((byte) (b & 0x00ff));
        append((byte) ((b & 0xff00) >> 8));
    }

    public void append(short... b) {
        for (int i = 0; i < b.length; i++)
            append(b[i]);
    }

    public void append(int b) {
        // Low byte first: 0x11223344 appends 44 33 22 11; each cast keeps only eight bits.
        append(new byte[]{(byte) (b & 0x000000ff), (byte) ((b & 0x0000ff00) >> 8), (byte) ((b & 0x00ff0000) >> 16), (byte) ((b & 0xff000000) >> 24)});
    }

    public void append(Bytes b) {
        append(b.getBytes());
    }

    public boolean contains(byte b) {
        for (int i = 0; i < bytes.length; i++)
            if (bytes[i] == b)
                return true;
        return false;
    }

    public int contains(byte... b) {
        // Returns the first match's start index or -1; an empty pattern matches at 0.
        for (int i = 0; i <= bytes.length - b.length; i++) {
            boolean flag = true;
            for (int j = 0; j < b.length; j++)
                if (bytes[i + j] != b[j]) {
                    flag = false;
                    break;
                }
            if (flag == true)
                return i;
        }
        return -1;
    }

    public short getByte(int i)
    {
        return (short)(bytes[i] & 0x00FF);
    }

    public int getShort(int i)
    {
        // Unsigned little-endian 16-bit read: bytes 34 12 at i give 0x1234; i + 1 must lie inside
        // the buffer.
        return (bytes[i] & 0x00FF) + ((bytes[i + 1] & 0x00FF) << 8);
    }

    public int getInteger(int i)
    {
        // The top byte shifts into the sign bit, so values from 0x80000000 upward come back
        // negative.
        return (bytes[i] & 0x00FF) + ((bytes[i + 1] & 0x00FF) << 8) + ((bytes[i + 2] & 0x00FF) << 16) + ((bytes[i + 3] & 0x00FF) << 24);
    }

    // Little-endian 8-byte value
    public long getLong(int i) {
        return (bytes[i] & 0xFFL) + ((bytes[i + 1] & 0xFFL) << 8) + ((bytes[i + 2] & 0xFFL) << 16) + ((bytes[i + 3] & 0xFFL) << 24) + ((bytes[i + 4] & 0xFFL) << 32) + ((bytes[i + 5] & 0xFFL) << 40) + ((bytes[i + 6] & 0xFFL) << 48) + ((bytes[i + 7] & 0xFFL) << 56);
    }

    /**
     * Clamps start to the end and length to what remains after start.
     */
    public Bytes get(int start, int length) {
        // Only the start and any overrun are clamped; a negative length reaches the array
        // allocation, so callers pass length >= 0. With 5 bytes, get(3, 10) yields the bytes at 3
        // and 4.
        if (start < 0)
            start = 0;
        if (start >= bytes.length)
            start = bytes.length;
        if (start + length > bytes.length)
            length = bytes.length - start;
        byte[] out = new byte[length];
        for (int i = start; i < start + length; i++)
            out[i - start] = bytes[i];
        return fromBytes(out);
    }

    public Bytes get(int start) {
        if (start < 0)
            start = 0;
        if (start >= bytes.length)
            start = bytes.length;
        int length = length() - start;
        byte[] out = new byte[length];
        for (int i = start; i < start + length; i++)
            out[i - start] = bytes[i];
        return fromBytes(out);
    }

    public int length() {
        return bytes.length;
    }

    /**
     * Replaces every occurrence, left to right without rescanning a replacement, modifies this
     * buffer and returns it.
     */
    public Bytes replace(Bytes find, Bytes replace) {
        // Recursion runs on a fresh copy of the tail, so inserted bytes are never searched again:
        // AA CC AA with find AA and replace AA BB gives AA BB CC AA BB. find must be non-empty,
        // because an empty pattern matches at 0 and the tail never shrinks.
        int i = contains(find.getBytes());
        if (i != -1) {
            int len = find.length();
            Bytes head = get(0, i);
            Bytes tail = get(i + len, length()).replace(find, replace);
            Bytes joined = new Bytes();
            joined.append(head);
            joined.append(replace);
            joined.append(tail);
            bytes = joined.getBytes();
        }
        return this;
    }

    public Bytes[] split(byte b) {
        // Splits at the first match only and drops that byte: 01 00 02 03 on 00 gives [01] and [02
        // 03]; if b is absent, both entries stay null.
        Bytes out[] = new Bytes[2];

        int i;
        int index = -1;
        for (i = 0; i < bytes.length; i++) {
            if (bytes[i] == b) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            byte[] head = new byte[index];
            byte[] tail = new byte[bytes.length - 1 - index];
            for (i = 0; i < index; i++)
                head[i] = bytes[i];
            for (i = 0; i < bytes.length - 1 - index; i++)
                tail[i] = bytes[i + index + 1];

            out[0] = fromBytes(head);
            out[1] = fromBytes(tail);
        }
        return out;
    }

    public static Bytes fromBytes(byte... bytes) {
        Bytes p = new Bytes();
        p.append(bytes);
        return p;
    }

    public static Bytes fromBytes(byte[] bytes, int len) {
        byte[] newBytes = new byte[len];
        for (int i = 0; i < len; i++)
            newBytes[i] = bytes[i];
        return fromBytes(newBytes);
    }
    
    /**
     * Overloads rather than overrides Object.equals, so equals(Object) still compares by identity.
     */
    public boolean equals(Bytes b)
    {
        if(length() != b.length())
            return false;
        byte[] other = b.getBytes();
        for(int i = 0; i < this.length(); i++)
        {
            if(this.bytes[i] != other[i])
                return false;
        }
        return true;
    }
}
