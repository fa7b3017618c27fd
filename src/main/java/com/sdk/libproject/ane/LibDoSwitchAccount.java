/*
 * Asks the platform to switch accounts on the AIR app's activity; it reads no arguments, returns
 * null and registers no listener, so no event is dispatched here.
 */
package com.sdk.libproject.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sdk.libproject.LibPlatform;

public class LibDoSwitchAccount implements FREFunction {

	
	private FREContext context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(LibANEExtension.TAG, "in LibDoSwitchAccount func");
		this.context = context;
		LibPlatform.getInstance().switchAccount(this.context.getActivity());
		return null;
	}

}
