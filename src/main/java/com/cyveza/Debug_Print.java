/*
 * Writes diagnostic dumps of strings and of byte, char and int arrays to standard output, gated by
 * one static debug flag that every Log method reads through getDebug before printing. Each
 * hex-style dump prints a header with the argument's runtime class name and length, then rows
 * whose cells come from logPrintchar or one of the logPrintbyte overloads, then a tab and the same
 * entries as raw characters. The NHEX variants skip the cells and the text column and print each
 * entry once as a bracketed character. The cell helpers never end a line, so the dump methods add
 * every row break themselves and finish with one extra newline.
 */
package com.cyveza;

// Console dump helpers: data is printed in rows of 16 entries, each row prefixed
// with its line number and start offset.
public class Debug_Print {

    /**
     * Private and never reassigned in this class, so it stays true and every Log method prints;
     * the cell helpers below do not read it at all.
     */
    private static boolean debug = true;

    public static boolean getDebug() {
        return debug;
    }
    
    /**
     * Joins both strings with " : " on one line, so "key" and "42" print as key : 42.
     */
    public static void LogString(String s1, String s2) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        System.out.println(s1 + " : " + s2);
    }

    /**
     * Dumps the string's UTF-16 chars as seven-character cells from logPrintchar, then a tab and
     * the raw chars; the header names java.lang.String as the class.
     */
    public static void LogCharArray(String str) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        char CbyteArray[] = new char[str.length()];
        CbyteArray = str.toCharArray();

        System.out.println("LogPrint(String) " + str.getClass().getName() + ", size : " + str.length());
        // Strings of 16 chars or more take the multi-row path; shorter ones, including the empty
        // string, fall to the single-row branch below.
        if (str.length() >= 16) {
            // The row count is the length divided by 16 rounded up: 20 chars give 20 / 16 + 1 = 2
            // rows, while 32 chars give exactly 2.
            for (int i = 0; i < (str.length() % 16 == 0 ? str.length() / 16 : (str.length() / 16 + 1)); i++) {
                System.out.printf("Line %03d [%06d]: ", (i + 1), (i * 16));

                // Only the last row can be short, and only when the length is not a multiple of
                // 16; with 20 chars, row 1 holds 20 % 16 = 4 cells.
                if (i >= (str.length() / 16)) {
                    for (int j = 0; j < (str.length() % 16); j++)
                        logPrintchar(CbyteArray[i * 16 + j]);
                    // In the 20-char example this adds 16 - 4 = 12 placeholders, each as wide as a
                    // logPrintchar cell, so the tab and text column start where they do on full
                    // rows.
                    for (int j = 0; j < (16 - str.length() % 16); j++)
                        System.out.print("[_____]");
                    System.out.print("\t");
                    for (int j = 0; j < (str.length() % 16); j++)
                        System.out.print(CbyteArray[i * 16 + j]);
                } else {
                    for (int j = 0; j < (16); j++)
                        logPrintchar(CbyteArray[i * 16 + j]);
                    System.out.print("\t");
                    for (int j = 0; j < (16); j++)
                        System.out.print(CbyteArray[i * 16 + j]);
                }
                System.out.println();
            }
        } else {
            System.out.printf("Line %03d [%06d]: ", 1, 0);
            for (int j = 0; j < (str.length()); j++)
                logPrintchar(CbyteArray[j]);
            for (int j = 0; j < (16 - str.length()); j++)
                System.out.print("[_____]");
            System.out.print("\t");
            for (int j = 0; j < (str.length()); j++)
                System.out.printf("%c", CbyteArray[j]);
        }
        System.out.println();
    }

    /**
     * The byte argument makes Java pick logPrintbyte(byte), so cells are lowercase hex with no
     * control names; a byte of -1 prints as [xff].
     */
    public static void LogByteArray(byte[] byteArray) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        // The class name printed for a byte array is the JVM's [B, even though the label still
        // reads LogPrint(String).
        System.out.println("LogPrint(String) " + byteArray.getClass().getName() + ", size : " + byteArray.length);
        if (byteArray.length >= 16) {
            for (int i = 0; i < (byteArray.length % 16 == 0 ? byteArray.length / 16
                    : (byteArray.length / 16 + 1)); i++) {
                System.out.printf("Line %03d [%06d]: ", (i + 1), (i * 16));

                if (i >= (byteArray.length / 16)) {
                    for (int j = 0; j < (byteArray.length % 16); j++)
                        logPrintbyte(byteArray[i * 16 + j]);
                    // Placeholders here are five characters wide to match the [xNN] cells of the
                    // byte helper.
                    for (int j = 0; j < (16 - byteArray.length % 16); j++)
                        System.out.print("[___]");
                    System.out.print("\t");
                    for (int j = 0; j < (byteArray.length % 16); j++) {
                        // Masking with 0xFF reads the byte as 0 to 255 before the cast, so -1
                        // becomes char 255 instead of the char 0xFFFF that a plain cast would
                        // give.
                        System.out.printf("%c", (char) (byteArray[i * 16 + j] & 0xFF));
                    }
                } else {
                    for (int j = 0; j < (16); j++)
                        logPrintbyte(byteArray[i * 16 + j]);
                    System.out.print("\t");
                    for (int j = 0; j < (16); j++) {
                        System.out.printf("%c", (char) (byteArray[i * 16 + j] & 0xFF));
                    }
                }

                System.out.println();
            }
        } else {
            // Arrays under 16 bytes, empty ones included, print a single row padded to 16 cells.
            System.out.printf("Line %03d [%06d]: ", 1, 0);
            for (int j = 0; j < (byteArray.length); j++)
                logPrintbyte(byteArray[j]);
            for (int j = 0; j < (16 - byteArray.length); j++)
                System.out.print("[___]");
            System.out.print("\t");
            for (int j = 0; j < (byteArray.length); j++)
                System.out.printf("%c", (char) (byteArray[j] & 0xFF));
        }
        System.out.println();
    }
    /**
     * Same layout as the String overload but reads the array directly; the header shows [C as the
     * class name.
     */
    public static void LogCharArray(char[] CbyteArray) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        System.out.println("LogPrint(String) " + CbyteArray.getClass().getName() + ", size : " + CbyteArray.length);
        if (CbyteArray.length >= 16) {
            for (int i = 0; i < (CbyteArray.length % 16 == 0 ? CbyteArray.length / 16
                    : (CbyteArray.length / 16 + 1)); i++) {
                System.out.printf("Line %03d [%06d]: ", (i + 1), (i * 16));

                if (i >= (CbyteArray.length / 16)) {
                    for (int j = 0; j < (CbyteArray.length % 16); j++)
                        logPrintchar(CbyteArray[i * 16 + j]);
                    for (int j = 0; j < (16 - CbyteArray.length % 16); j++)
                        System.out.print("[_____]");
                    System.out.print("\t");
                    for (int j = 0; j < (CbyteArray.length % 16); j++) {
                        System.out.printf("%c", CbyteArray[i * 16 + j]);
                    }
                } else {
                    for (int j = 0; j < (16); j++)
                        logPrintchar(CbyteArray[i * 16 + j]);
                    System.out.print("\t");
                    for (int j = 0; j < (16); j++) {
                        System.out.printf("%c", CbyteArray[i * 16 + j]);
                    }
                }

                System.out.println();
            }
        } else {
            System.out.printf("Line %03d [%06d]: ", 1, 0);
            for (int j = 0; j < (CbyteArray.length); j++)
                logPrintchar(CbyteArray[j]);
            for (int j = 0; j < (16 - CbyteArray.length); j++)
                System.out.print("[_____]");
            System.out.print("\t");
            for (int j = 0; j < (CbyteArray.length); j++)
                System.out.printf("%c", CbyteArray[j]);
        }
        System.out.println();
    }

    /**
     * Int entries go to logPrintbyte(int): 0 to 0x20 print as names, values 0x21 to 0xFF fill the
     * same five-character width as the placeholders, and larger or negative values print more hex
     * digits, e.g. 0x100 as [x100].
     */
    public static void LogIntArray(int[] byteArray) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        System.out.println("LogPrint(String) " + byteArray.getClass().getName() + ", size : " + byteArray.length);
        if (byteArray.length >= 16) {
            for (int i = 0; i < (byteArray.length % 16 == 0 ? byteArray.length / 16
                    : (byteArray.length / 16 + 1)); i++) {
                System.out.printf("Line %03d [%06d]: ", (i + 1), (i * 16));

                if (i >= (byteArray.length / 16)) {
                    for (int j = 0; j < (byteArray.length % 16); j++)
                        logPrintbyte(byteArray[i * 16 + j]);
                    for (int j = 0; j < (16 - byteArray.length % 16); j++)
                        System.out.print("[___]");
                    System.out.print("\t");
                    for (int j = 0; j < (byteArray.length % 16); j++) {
                        // The cast keeps only the low 16 bits of the int, so 0x10041 prints as the
                        // char A.
                        System.out.printf("%c", (char) byteArray[i * 16 + j]);
                    }
                } else {
                    for (int j = 0; j < (16); j++)
                        logPrintbyte(byteArray[i * 16 + j]);
                    System.out.print("\t");
                    for (int j = 0; j < (16); j++) {
                        System.out.printf("%c", (char) byteArray[i * 16 + j]);
                    }

                }

                System.out.println();
            }
        } else {
            System.out.printf("Line %03d [%06d]: ", 1, 0);
            for (int j = 0; j < (byteArray.length); j++)
                logPrintbyte(byteArray[j]);
            for (int j = 0; j < (16 - byteArray.length); j++)
                System.out.print("[___]");
            System.out.print("\t");
            for (int j = 0; j < (byteArray.length); j++)
                System.out.printf("%c", (char) byteArray[j]);
        }
        System.out.println();
    }

    /**
     * Cells and rows are counted from the bytes of getBytes(), so a multi-byte character takes
     * one cell per byte.
     */
    public static void LogByteArray(String str) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        // getBytes() encodes with the platform default charset, so the byte count, the rows and
        // the cell values all depend on that charset.
        byte byteArray[] = str.getBytes();
        System.out.println("LogPrint(String) " + str.getClass().getName() + ", size : " + byteArray.length);
        if (byteArray.length >= 16) {
            for (int i = 0; i < (byteArray.length % 16 == 0 ? byteArray.length / 16 : (byteArray.length / 16 + 1)); i++) {
                System.out.printf("Line %03d [%06d]: ", (i + 1), (i * 16));

                if (i >= (byteArray.length / 16)) {
                    // These cells also resolve to logPrintbyte(byte), the lowercase form without
                    // control names.
                    for (int j = 0; j < (byteArray.length % 16); j++)
                        logPrintbyte(byteArray[i * 16 + j]);
                    for (int j = 0; j < (16 - byteArray.length % 16); j++)
                        System.out.print("[___]");
                    System.out.print("\t");
                    for (int j = 0; j < (byteArray.length % 16); j++) {
                        // Each byte shows as the char with the same unsigned value, so a character
                        // that encodes to several bytes appears in the text column as several
                        // separate chars.
                        System.out.printf("%c", (char) (byteArray[i * 16 + j] & 0xFF));
                    }
                } else {
                    for (int j = 0; j < (16); j++)
                        logPrintbyte(byteArray[i * 16 + j]);
                    System.out.print("\t");
                    for (int j = 0; j < (16); j++) {
                        System.out.printf("%c", (char) (byteArray[i * 16 + j] & 0xFF));
                    }
                }
                System.out.println();
            }
        } else {
            System.out.printf("Line %03d [%06d]: ", 1, 0);
            for (int j = 0; j < (byteArray.length); j++)
                logPrintbyte(byteArray[j]);
            for (int j = 0; j < (16 - byteArray.length); j++)
                System.out.print("[___]");
            System.out.print("\t");
            for (int j = 0; j < (byteArray.length); j++)
                System.out.printf("%c", (char) (byteArray[j] & 0xFF));
        }
        System.out.println();
    }

    /**
     * Prints each char once inside brackets with %c, with no hex cells, padding, tab or text
     * column, so a short last row just ends early; a newline char breaks the output line between
     * its brackets.
     */
    public static void LogCharArrayNHEX(char[] CbyteArray) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        System.out.println("LogPrint(String) " + CbyteArray.getClass().getName() + ", size : " + CbyteArray.length);
        if (CbyteArray.length >= 16) {
            for (int i = 0; i < (CbyteArray.length % 16 == 0 ? CbyteArray.length / 16
                    : (CbyteArray.length / 16 + 1)); i++) {
                System.out.printf("Line %03d [%06d]: ", (i + 1), (i * 16));

                // Only the final partial row reaches here: with 20 chars, row 1 prints 4 bracketed
                // chars.
                if (i >= (CbyteArray.length / 16)) {
                    for (int j = 0; j < (CbyteArray.length % 16); j++)
                        System.out.printf("[%c]", (CbyteArray[i * 16 + j]));
                } else {
                    for (int j = 0; j < (16); j++)
                        System.out.printf("[%c]", (CbyteArray[i * 16 + j]));
                }
                System.out.println();
            }
        } else {
            // Under 16 entries, empty included, print one row; an empty array leaves only the row
            // label before the closing newline.
            System.out.printf("Line %03d [%06d]: ", 1, 0);
            for (int j = 0; j < (CbyteArray.length); j++)
                System.out.printf("[%c]", (CbyteArray[j]));
        }
        System.out.println();
    }
    /**
     * Byte counterpart of LogCharArrayNHEX: each byte, read as unsigned, is passed to %c in
     * brackets.
     */
    public static void LogByteArrayNHEX(byte[] byteArray) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        System.out.println("LogPrint(String) " + byteArray.getClass().getName() + ", size : " + byteArray.length);
        // The row arithmetic matches the other dumps: 33 bytes give 33 / 16 + 1 = 3 rows, the last
        // holding 33 % 16 = 1 entry.
        if (byteArray.length >= 16) {
            for (int i = 0; i < (byteArray.length % 16 == 0 ? byteArray.length / 16
                    : (byteArray.length / 16 + 1)); i++) {
                System.out.printf("Line %03d [%06d]: ", (i + 1), (i * 16));

                if (i >= (byteArray.length / 16)) {
                    for (int j = 0; j < (byteArray.length % 16); j++)
                        System.out.printf("[%c]", (char) (byteArray[i * 16 + j] & 0xFF));
                } else {
                    for (int j = 0; j < (16); j++)
                        System.out.printf("[%c]", (char) (byteArray[i * 16 + j] & 0xFF));
                }
                System.out.println();
            }
        } else {
            System.out.printf("Line %03d [%06d]: ", 1, 0);
            for (int j = 0; j < (byteArray.length); j++)
                System.out.printf("[%c]", (char) (byteArray[j] & 0xFF));
        }
        System.out.println();
    }

    /**
     * Int counterpart of the NHEX dumps; each value is cast straight to char, which keeps its low
     * 16 bits, so -1 prints as char 0xFFFF.
     */
    public static void LogIntArrayNHEX(int[] byteArray) {
        if (!Debug_Print.getDebug()) {
            return;
        }
        System.out.println("LogPrint(String) " + byteArray.getClass().getName() + ", size : " + byteArray.length);
        if (byteArray.length >= 16) {
            for (int i = 0; i < (byteArray.length % 16 == 0 ? byteArray.length / 16
                    : (byteArray.length / 16 + 1)); i++) {
                System.out.printf("Line %03d [%06d]: ", (i + 1), (i * 16));

                if (i >= (byteArray.length / 16)) {
                    for (int j = 0; j < (byteArray.length % 16); j++)
                        System.out.printf("[%c]", (char) (byteArray[i * 16 + j]));
                } else {
                    for (int j = 0; j < (16); j++)
                        System.out.printf("[%c]", (char) (byteArray[i * 16 + j]));
                }
                System.out.println();
            }
        } else {
            System.out.printf("Line %03d [%06d]: ", 1, 0);
            for (int j = 0; j < (byteArray.length); j++)
                System.out.printf("[%c]", (char) (byteArray[j]));
        }
        System.out.println();
    }

    // Prints control characters and space by their ASCII name, anything else as a hex code.
    public static void logPrintchar(char c) {
        // Every branch prints a seven-character cell, matching the [_____] placeholders that the
        // char dumps use for padding.
        if (c == 0x00) {
            System.out.print("[_NUL_]");
        } else if (c == 0x01) {
            System.out.print("[_SOH_]");
        } else if (c == 0x02) {
            System.out.print("[_STX_]");
        } else if (c == 0x03) {
            System.out.print("[_ETX_]");
        } else if (c == 0x04) {
            System.out.print("[_EOT_]");
        } else if (c == 0x05) {
            System.out.print("[_ENQ_]");
        } else if (c == 0x06) {
            System.out.print("[_ACK_]");
        } else if (c == 0x07) {
            System.out.print("[_BEL_]");
        } else if (c == 0x08) {
            System.out.print("[__BS_]");
        } else if (c == 0x09) {
            System.out.print("[__HT_]");
        } else if (c == 0x0a) {
            System.out.print("[__LF_]");
        } else if (c == 0x0b) {
            System.out.print("[__VT_]");
        } else if (c == 0x0c) {
            System.out.print("[__FF_]");
        } else if (c == 0x0d) {
            System.out.print("[__CR_]");
        } else if (c == 0x0e) {
            System.out.print("[__SO_]");
        } else if (c == 0x0f) {
            System.out.print("[__SI_]");
        } else if (c == 0x10) {
            System.out.print("[_DLE_]");
        } else if (c == 0x11) {
            System.out.print("[_DC1_]");
        } else if (c == 0x12) {
            System.out.print("[_DC2_]");
        } else if (c == 0x13) {
            System.out.print("[_DC3_]");
        } else if (c == 0x14) {
            System.out.print("[_DC4_]");
        } else if (c == 0x15) {
            System.out.print("[_NAK_]");
        } else if (c == 0x16) {
            System.out.print("[_SYN_]");
        } else if (c == 0x17) {
            System.out.print("[_ETB_]");
        } else if (c == 0x18) {
            System.out.print("[_CAN_]");
        } else if (c == 0x19) {
            System.out.print("[__EM_]");
        } else if (c == 0x1a) {
            System.out.print("[_SUB_]");
        } else if (c == 0x1b) {
            System.out.print("[_ESC_]");
        } else if (c == 0x1c) {
            System.out.print("[__FS_]");
        } else if (c == 0x1d) {
            System.out.print("[__GS_]");
        } else if (c == 0x1e) {
            System.out.print("[__RS_]");
        } else if (c == 0x1f) {
            System.out.print("[__US_]");
        } else if (c == 0x20) {
            System.out.print("[_SPB_]");
        } else {
            // A char is at most 0xFFFF, so %04X always yields four digits: A prints as [x0041] and
            // 0x20AC as [x20AC], keeping each cell seven characters wide.
            System.out.printf("[x%04X]", (int) c);
        }
    }

    /**
     * Chosen whenever the argument's static type is byte; it never prints a name and shows the
     * two's-complement value as two lowercase hex digits, so 10 prints [x0a] and -128 prints
     * [x80].
     */
    public static void logPrintbyte(byte b) {
        System.out.printf("[x%02x]", b);
    }

    /**
     * Chosen for int arguments; it names the same codes 0 to 0x20 that logPrintchar names, but in
     * five-character cells.
     */
    public static void logPrintbyte(int b) {
        if (b == 0x00) {
            System.out.print("[NUL]");
        } else if (b == 0x01) {
            System.out.print("[SOH]");
        } else if (b == 0x02) {
            System.out.print("[STX]");
        } else if (b == 0x03) {
            System.out.print("[ETX]");
        } else if (b == 0x04) {
            System.out.print("[EOT]");
        } else if (b == 0x05) {
            System.out.print("[ENQ]");
        } else if (b == 0x06) {
            System.out.print("[ACK]");
        } else if (b == 0x07) {
            System.out.print("[BEL]");
        } else if (b == 0x08) {
            System.out.print("[ BS]");
        } else if (b == 0x09) {
            System.out.print("[ HT]");
        } else if (b == 0x0a) {
            System.out.print("[ LF]");
        } else if (b == 0x0b) {
            System.out.print("[ VT]");
        } else if (b == 0x0c) {
            System.out.print("[ FF]");
        } else if (b == 0x0d) {
            System.out.print("[ CR]");
        } else if (b == 0x0e) {
            System.out.print("[ SO]");
        } else if (b == 0x0f) {
            System.out.print("[ SI]");
        } else if (b == 0x10) {
            System.out.print("[DLE]");
        } else if (b == 0x11) {
            System.out.print("[DC1]");
        } else if (b == 0x12) {
            System.out.print("[DC2]");
        } else if (b == 0x13) {
            System.out.print("[DC3]");
        } else if (b == 0x14) {
            System.out.print("[DC4]");
        } else if (b == 0x15) {
            System.out.print("[NAK]");
        } else if (b == 0x16) {
            System.out.print("[SYN]");
        } else if (b == 0x17) {
            System.out.print("[ETB]");
        } else if (b == 0x18) {
            System.out.print("[CAN]");
        } else if (b == 0x19) {
            System.out.print("[ EM]");
        } else if (b == 0x1a) {
            System.out.print("[SUB]");
        } else if (b == 0x1b) {
            System.out.print("[ESC]");
        } else if (b == 0x1c) {
            System.out.print("[ FS]");
        } else if (b == 0x1d) {
            System.out.print("[ GS]");
        } else if (b == 0x1e) {
            System.out.print("[ RS]");
        } else if (b == 0x1f) {
            System.out.print("[ US]");
        } else if (b == 0x20) {
            System.out.print("[SPB]");
        } else {
            // Uppercase hex here, unlike the byte overload, so 255 prints [xFF] and -1 prints
            // [xFFFFFFFF].
            System.out.printf("[x%02X]", b);
        }
    }
}
