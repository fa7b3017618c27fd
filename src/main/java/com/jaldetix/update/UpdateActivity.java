/*
 * Entry activity that shows nothing of its own: it prepares the native side, passes on to the
 * login screen and finishes in onCreate.
 */
package com.jaldetix.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaldetix.thisiswar.JavaToC;
import com.jaldetix.thisiswar.UserInfo;
import com.velrero.login.WmgameLogin;

/**
 * The launcher: loads the game's native library, hands it the device info, opens the login and
 * leaves the back stack, so that a notification's CLEAR_TOP never clears the game screen.
 */
public class UpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The libraries are loaded before the other JavaToC call in this method.
		JavaToC.LoadAllLibrary(this);
		JavaToC.setDeviceInfo(UserInfo.MODEL, UserInfo.osName, UserInfo.OpenUDID);
		startActivity(new Intent(this, WmgameLogin.class));
		finish();
	}
}
