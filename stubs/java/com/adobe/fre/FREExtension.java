/*
 * Stand-in for Adobe AIR's com.adobe.fre API (AIR is the host program that loads the extension and
 * is not rebuilt here).
 */
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String extId);

    void dispose();

    void initialize();
}
