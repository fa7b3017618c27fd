/*
 * Stand-in for Adobe AIR's com.adobe.fre API (AIR is the host program that loads the extension and
 * is not rebuilt here).
 */
package com.adobe.fre;

public class FREASErrorException extends Exception {
    public FREASErrorException(String message) {
        super(message);
    }
}
