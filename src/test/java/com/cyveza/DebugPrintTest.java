/*
 * Captures System.out while Debug_Print dumps a byte array with a high byte, a lone 0x80 byte, a
 * negative int and a non-ASCII string. It then checks that the captured text contains "[xe9]". Any
 * call that throws fails the test.
 */
package com.cyveza;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The dumps print bytes at or above 0x80 and negative ints in their text column. */
public class DebugPrintTest {
    @Test
    public void dumpsPrintHighBytesAndNegativeInts() {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            Debug_Print.LogByteArray(new byte[] {'a', (byte) 0xE9});
            Debug_Print.LogByteArrayNHEX(new byte[] {(byte) 0x80});
            Debug_Print.LogIntArray(new int[] {-1});
            Debug_Print.LogByteArray("caf\u00e9 caf\u00e9 caf\u00e9 caf\u00e9");
        } finally {
            // This runs in finally so that a dump that throws still gives later tests the real
            // System.out back.
            System.setOut(out);
        }
        assertTrue(text.toString(StandardCharsets.UTF_8).contains("[xe9]"));
    }
}
