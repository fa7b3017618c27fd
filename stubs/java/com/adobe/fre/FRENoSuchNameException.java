/*
 * Stand-in for Adobe AIR's com.adobe.fre API (AIR is the host program that loads the extension and
 * is not rebuilt here).
 */
package com.adobe.fre;

public class FRENoSuchNameException extends Exception {
    public FRENoSuchNameException(String message) {
        super(message);
    }
}
