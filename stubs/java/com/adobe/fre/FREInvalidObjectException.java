/*
 * Stand-in for Adobe AIR's com.adobe.fre API (AIR is the host program that loads the extension and
 * is not rebuilt here).
 */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
    public FREInvalidObjectException(String message) {
        super(message);
    }
}
