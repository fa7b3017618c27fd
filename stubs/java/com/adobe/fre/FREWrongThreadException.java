/*
 * Stand-in for Adobe AIR's com.adobe.fre API (AIR is the host program that loads the extension and
 * is not rebuilt here).
 */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
    public FREWrongThreadException(String message) {
        super(message);
    }
}
