/*
 * Packs and unpacks integers in big- and little-endian byte order. Also provides an XOR checksum,
 * minutes-to-clock text, hex dumps and a one-second repeat-click guard. Decoders and encoders come
 * in mirror pairs; for example, intToByteArray_Little undoes byteArrayToInt_Little(arr, 0).
 */
package com.cyveza.utils;

public class Utils {

    /**
     * Chooses the width from the array length: one byte, two bytes, or otherwise the first four.
     * {0x01, 0x02} gives 258, and a four-byte array whose first byte is 0x80 or more yields a
     * negative int.
     */
    static public final int byteArrayToInt_Big(byte[] arr) {
        return (arr.length == 1) ? (arr[0] & 0xFF) :
                (arr.length == 2) ? ((arr[0] & 0xFF) << 8) + ((arr[1] & 0xFF)) :
                        ((arr[0] & 0xFF) << 24) + ((arr[1] & 0xFF) << 16) + ((arr[2] & 0xFF) << 8) + ((arr[3] & 0xFF));
    }

    /**
     * Uses the same width rules with the low byte first, so {0x01, 0x02} gives 513.
     */
    static public final int byteArrayToInt_Little(byte[] arr) {
        return (arr.length == 1) ? (arr[0] & 0xFF) :
                (arr.length == 2) ? (arr[0] & 0xFF) + ((arr[1] & 0xFF) << 8) :
                        (arr[0] & 0xFF) + ((arr[1] & 0xFF) << 8) + ((arr[2] & 0xFF) << 16) + ((arr[3] & 0xFF) << 24);
    }

    static public final int byteArrayToInt_Little(byte[] arr, int offset) {
        return (arr[offset + 0] & 0xFF) + ((arr[offset + 1] & 0xFF) << 8) + ((arr[offset + 2] & 0xFF) << 16) + ((arr[offset + 3] & 0xFF) << 24);
    }

    /**
     * Terms from the fourth byte on are widened to long before shifting, because in int a shift of
     * 32 or more wraps around and byte 3 shifted by 24 could make the sum negative.
     */
    static public final long byteArrayToLong_Little(byte[] arr, int offset) {
        return (arr[offset + 0] & 0xFF) + ((arr[offset + 1] & 0xFF) << 8) + ((arr[offset + 2] & 0xFF) << 16) + ((long) (arr[offset + 3] & 0xFF) << 24) +
                ((long) (arr[offset + 4] & 0xFF) << 32) + ((long) (arr[offset + 5] & 0xFF) << 40) + ((long) (arr[offset + 6] & 0xFF) << 48) + ((long) (arr[offset + 7] & 0xFF) << 56);
    }

    /**
     * The cast keeps 16 bits, so bytes 0xFF, 0xFF give -1.
     */
    static public final short byteArrayToShort_Little(byte[] arr, int offset) {
        return (short) ((arr[offset + 0] & 0xFF) + ((arr[offset + 1] & 0xFF) << 8));
    }

    /**
     * XORs every byte of data starting at index 0; an empty array gives 0.
     */
    static public final byte makeCRC(byte[] data, int offset) {
        byte result = 0;
        for (int i = 0; i < data.length; i++)
            result ^= data[i];

        return result;
    }

    /**
     * Treats time as minutes: 135 gives 02:15, and hours never wrap, so 1500 gives 25:00.
     */
    static public String timeToText(int time) {
        int hour = time / 60;
        int minute = time % 60;

        return String.format("%02d:%02d", hour, minute);
    }

    private static long LAST_CLICK_TIME = 0;
    // True when called again within one second of the previous call
    public static boolean duplicateClickCheck() {
        boolean duplicate;

        long curTime = System.currentTimeMillis();
        duplicate = (curTime - LAST_CLICK_TIME <= 1000L) ? true : false;
        // The timestamp is updated even on a duplicate, so taps every 900 ms keep reporting true.
        // The first call compares against 0 and returns false.
        LAST_CLICK_TIME = curTime;

        return duplicate;
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    static public String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking keeps the value between 0 and 255, so both nibble indexes stay inside
            // hexArray; {0x0A, 0xFF} gives 0AFF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Puts the most significant byte first; 258 gives {0, 0, 1, 2}.
     */
    static public final byte[] intToByteArray_Big(int value) {
        return new byte[]{
                (byte)(value >>> 24),
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value};
    }

    static public final byte[] intToByteArray_Little(int value) {
        return new byte[]{
                (byte)(value),
                (byte)(value >>> 8),
                (byte)(value >>> 16),
                (byte)(value >>> 24)};
    }

    /**
     * Puts the low byte first, the inverse of byteArrayToLong_Little at offset 0.
     */
    static public final byte[] longToByteArray_Little(long v) {
        byte[] writeBuffer = new byte[8];
        writeBuffer[0] = (byte) ( v );
        writeBuffer[1] = (byte) ( v >>> 8);
        writeBuffer[2] = (byte) ( v >>> 16);
        writeBuffer[3] = (byte) ( v >>> 24);
        writeBuffer[4] = (byte) ( v >>> 32);
        writeBuffer[5] = (byte) ( v >>> 40);
        writeBuffer[6] = (byte) ( v >>> 48);
        writeBuffer[7] = (byte) ( v >>> 56);
        return writeBuffer;
    }

    /**
     * Puts the high byte first. The unsigned shift acts on the sign-extended int, but the byte
     * cast drops the extra bits.
     */
    static public final byte[] shortToByteArray_Big(short value) {
        return new byte[]{
                (byte)(value >>> 8),
                (byte)(value)};
    }

    static public final byte[] shortToByteArray_Little(short value) {
        return new byte[]{
                (byte)(value),
                (byte)(value >>> 8)};
    }
}
