package com.elvovia.newvair.sdk.encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Translates a set of bytes to a larger set of printable characters.
 */
public abstract class BaseEncoder {
    protected abstract int bytesPerAtom();

    protected abstract int bytesPerLine();

    /**
     * Stream that understands "printing"
     */
    protected PrintStream printStream;

    /**
     * encode bytes information.
     */
    protected abstract void encodeAtom(OutputStream outputStream, byte[] buffer,
                                       int offset, int len) throws IOException;


    /**
     * Reads as many bytes as possible, up to the length of the given byte
     * array from the given InputStream.
     */
    protected int readBlock(InputStream inputStream, byte[] data) throws IOException {
        int bytesRead;
        // Reads one byte at a time until the array is full or the stream ends. A return value
        // below data.length happens only at end of stream, and 0 means the input was empty.
        for (bytesRead = 0; bytesRead < data.length; bytesRead++) {
            int i = inputStream.read();
            if (i == -1) {
                break;
            }
            data[bytesRead] = (byte) i;
        }
        return bytesRead;
    }

    /**
     * Encode the buffer in <i>data</i> and return the encoded string.
     */
    public String encode(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            encode(bais, bytes);
            // ISO-8859-1 maps each byte to exactly one char, so the encoder's byte output becomes
            // a string of the same length.
            return bytes.toString("8859_1");
        } catch (Exception e) {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    /**
     * Encode bytes from the input stream, and write them as text characters
     * to the output stream.
     */
    public void encode(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        int j;
        int numBytes;
        // The buffer holds one line. A short read means this is the last line.
        byte tmpBuffer[] = new byte[bytesPerLine()];
        // Must run before any encodeLineSuffix call, which prints through printStream.
        setOutputStream(outputStream);
        while (true) {
            numBytes = readBlock(inputStream, tmpBuffer);
            if (numBytes == 0) {
                break;
            }
            encodeLinePrefix(outputStream, numBytes);
            for (j = 0; j < numBytes; j += bytesPerAtom()) {
                // The final atom of a line may be partial. For example, with 3-byte atoms and 10
                // bytes read, full atoms start at 0, 3 and 6, and the atom at 9 gets 1 byte.
                if ((j + bytesPerAtom()) <= numBytes) {
                    encodeAtom(outputStream, tmpBuffer, j, bytesPerAtom());
                } else {
                    encodeAtom(outputStream, tmpBuffer, j, numBytes - j);
                }
            }
            // A full line gets a line suffix and the loop reads again. A short line ends encoding
            // without one. If the input is an exact multiple of the line size, the next read
            // returns 0 and the loop stops there.
            if (numBytes < bytesPerLine()) {
                break;
            } else {
                encodeLineSuffix(outputStream);
            }
        }
        encodeBufferSuffix(outputStream);
    }

    /**
     * Sets the output stream for printing
     */
    protected void setOutputStream(OutputStream outputStream) {
        printStream = new PrintStream(outputStream);
    }

    /**
     * Writes a line prefix
     */
    protected void encodeLinePrefix(OutputStream o, int linesize) {
    }

    /**
     * Writes a buffer suffix
     */
    protected void encodeBufferSuffix(OutputStream o) {
    }

    /**
     * Writes a line suffix
     */
    protected void encodeLineSuffix(OutputStream o) {
        printStream.println();
    }
}
