/*
 * Reads or copies whole streams up to their end through a fixed 4096-byte buffer; toString only
 * passes the work on to LibStringUtil.
 */
package com.sdk.libproject.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. None of them closes a stream: the caller owns it.
 */
public class LibIOUtils {
    private static final int BUFFER_SIZE = 4096;

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Everything read is held in memory, so the whole stream must fit in a byte array.
        copy(in, out);
        return out.toByteArray();
    }

    public static String toString(InputStream in) throws IOException {
        return LibStringUtil.readFromStream(in);
    }

    /**
     * @return the number of bytes copied.
     */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0;
        int n;
        // read returns -1 only at the end of the stream; a 10000-byte stream is copied in pieces
        // of 4096, 4096 and 1808.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
        }
        // Above Integer.MAX_VALUE bytes, the int count overflows and turns negative.
        return count;
    }
}
