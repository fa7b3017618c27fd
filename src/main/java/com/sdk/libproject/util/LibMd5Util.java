/*
 * Only passes the work on to LibStringUtil.MD5, so both methods always give the same digest.
 */
package com.sdk.libproject.util;

/**
 * The request signs: 32-character lowercase MD5, as LibStringUtil.MD5 computes it.
 */
public class LibMd5Util {
    public static String md5(String s) {
        return LibStringUtil.MD5(s);
    }
}
