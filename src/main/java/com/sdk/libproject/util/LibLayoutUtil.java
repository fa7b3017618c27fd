/*
 * Static helper that turns density-independent sizes into pixels.
 */
package com.sdk.libproject.util;

import android.content.Context;

public class LibLayoutUtil {
    /**
     * Converts dp to pixels on this screen.
     */
    public static int GetPixelByDIP(Context context, int dip) {
        // Adding 0.5 rounds to the nearest pixel: at density 1.5, 7 dp gives 10.5 and becomes 11.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
