/*
 * Base64 step for BaseEncoder: the two size methods set groups of 3 bytes and lines of 57 bytes,
 * which is 76 characters, and encodeAtom turns one group of up to three bytes into four
 * characters.
 */
package com.elvovia.newvair.sdk.encoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编码: 3 bytes in, 4 characters out, '=' padding, a line break after each 57 bytes.
 */
public class BytesEncoder extends BaseEncoder {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    protected int bytesPerAtom() {
        return 3;
    }

    protected int bytesPerLine() {
        return 57;
    }

    protected void encodeAtom(OutputStream outputStream, byte[] buffer, int offset, int len)
            throws IOException {
        // Masking with 0xff turns a signed byte into 0 to 255; without it, -1 would shift to a
        // negative table index.
        int b0 = buffer[offset] & 0xff;
        int b1 = len > 1 ? buffer[offset + 1] & 0xff : 0;
        int b2 = len > 2 ? buffer[offset + 2] & 0xff : 0;
        // For the single byte "M" (77): 77 >>> 2 = 19 gives 'T', (77 << 4) & 0x3f = 16 gives 'Q',
        // and both missing bytes give '=', so the output is "TQ=="; a group of 2 bytes gets a
        // single '='.
        outputStream.write(ALPHABET[b0 >>> 2]);
        outputStream.write(ALPHABET[((b0 << 4) | (b1 >>> 4)) & 0x3f]);
        outputStream.write(len > 1 ? ALPHABET[((b1 << 2) | (b2 >>> 6)) & 0x3f] : '=');
        outputStream.write(len > 2 ? ALPHABET[b2 & 0x3f] : '=');
    }
}
