/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is a host program that is not
 * rebuilt here). It keeps the activity as the engine's static context, creates the game's
 * Cocos2dxHandler as the engine does, and shows a plain view where the engine draws the game.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private Cocos2dxHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mHandler = new Cocos2dxHandler(this);
        setContentView(new View(this));
    }

    /** The handler that the engine's native side posts its messages to. */
    public Cocos2dxHandler getHandler() {
        return mHandler;
    }

    public static Context getContext() {
        return sContext;
    }
}
