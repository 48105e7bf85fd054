/*
 * Computes a file's MD5 digest as a 32-character upper-case hex string, reading the file in 8 KiB
 * chunks. The digest bytes are first written as colon-separated hex pairs by toHexWithColons and
 * appendHexByte, and then the colons are removed. A missing file, a read error or a missing MD5
 * provider gives null. Any other throwable is rethrown after the stream is closed.
 */
package com.elvovia.newvair.mycode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {
    public static String computeMd5(File file) {
        String md5 = null;
        FileInputStream fileInputStream = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            // Each chunk feeds only the bytes actually read, so a short last chunk adds nothing
            // extra.
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read != -1) {
                    digest.update(buffer, 0, read);
                } else {
                    // Digest bytes 0x0A and 0xFF are written as "0A:FF" and become "0AFF".
                    // toUpperCase changes nothing, because the digit table is already upper case.
                    md5 = toHexWithColons(digest.digest()).replace(":", "").toUpperCase();
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return md5;
                }
            }
        } catch (FileNotFoundException e) {
            // The FileInputStream constructor throws this, so the stream is still null here and
            // the check skips the close.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return md5;
        } catch (IOException e) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return md5;
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }
    /**
     * The separator goes only between pairs, so 16 digest bytes give 32 digits and 15 colons.
     */
    private static String toHexWithColons(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            appendHexByte(bytes[i], stringBuffer);
            if (i < length - 1) {
                stringBuffer.append(":");
            }
        }
        return stringBuffer.toString();
    }
   
    private static void appendHexByte(byte b, StringBuffer stringBuffer) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Masking before shifting keeps the index in 0–15 for negative bytes. b = -1 (0xFF) picks
        // index 15 twice, which gives "FF".
        stringBuffer.append(hexDigits[(b & 240) >> 4]);
        stringBuffer.append(hexDigits[b & 15]);
    }
}
