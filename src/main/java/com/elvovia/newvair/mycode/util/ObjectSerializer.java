/*
 * Converts a Serializable object to text with Java serialization and back, writing each byte as
 * two letters from 'a' to 'p', high nibble first. serialize returns "" for null and null on
 * failure. deserialize returns null for null, empty or undecodable text, so null survives a round
 * trip as null.
 */
package com.elvovia.newvair.mycode.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {
    public static Object deserialize(String text) {
        Object obj = null;
        if (text != null && text.length() != 0) {
            try {
                obj = new ObjectInputStream(new ByteArrayInputStream(fromLetterHex(text))).readObject();
            } catch (Exception e) {
                System.out.println("deserialize error:" + e.getMessage());
            }
        }
        return obj;
    }

    public static String serialize(Serializable object) {
        String str = "";
        if (object == null) {
            return str;
        }
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(object);
            objectStream.close();
            return toLetterHex(byteStream.toByteArray());
        } catch (Exception e) {
            System.out.println("serialize error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Encodes each nibble as a letter from 'a' to 'p'.
     */
    public static String toLetterHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();

        for (int k = 0; k < bytes.length; k++) {
            // Each nibble is offset from 'a' (97). Byte 0x3F gives 'd' (3 + 97) and then 'p' (15 +
            // 97).
            char i = (char)((bytes[k] >> 4 & 0xF) + 97); buffer.append(i);
            char j = (char)((bytes[k] & 0xF) + 97); buffer.append(j);
        }

        return buffer.toString();
    }

    public static byte[] fromLetterHex(String text) {
        // The text must have an even length. An unpaired last letter makes charAt(i + 1) throw,
        // and deserialize catches that and returns null.
        byte[] bytes = new byte[text.length() / 2];

        for (int i = 0; i < text.length(); i += 2) {
            // Subtraction binds tighter than the shift, so this is (c - 'a') << 4. For "dp" that
            // gives 48, plus 15 from the next line makes 63 (0x3F). "pp" gives 255, which the byte
            // cast turns into -1.
            bytes[(i / 2)] = (byte)(text.charAt(i) - 'a' << 4);

            int j = i / 2; bytes[j] = (byte)(bytes[j] + (text.charAt(i + 1) - 'a'));
        }

        return bytes;
    }
}
