/*
 * Stand-in for Adobe AIR's com.adobe.fre API (AIR is the host program that loads the extension and
 * is not rebuilt here).
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {
    private Activity mActivity;
    private final List<String[]> mStatusEvents = new ArrayList<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return mActivity;
    }

    /** The runtime hands its activity to the context. */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /** Queues a status event for ActionScript; each is a pair {code, level}. */
    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (mStatusEvents) {
            // Only kept in this list here, unlike AIR, which delivers it to the extension's
            // ActionScript side as a StatusEvent.
            mStatusEvents.add(new String[] { code, level });
        }
    }

    /** The status events dispatched so far, oldest first. */
    public List<String[]> getStatusEvents() {
        synchronized (mStatusEvents) {
            return new ArrayList<String[]>(mStatusEvents);
        }
    }
}
