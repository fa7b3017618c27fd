/*
 * An input stream that never yields data: every read reports end of stream, through one shared
 * instance.
 */
package com.sdk.libproject.util;

import java.io.InputStream;

public class LibClosedInputStream extends InputStream {

    public static final LibClosedInputStream CLOSED_INPUT_STREAM = new LibClosedInputStream();

    @Override
    public int read() {
        return -1;
    }

}
