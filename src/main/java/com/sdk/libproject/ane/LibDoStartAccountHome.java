/*
 * Opens the platform account home on the AIR app's activity; it reads no arguments, returns null
 * and reports nothing back.
 */
package com.sdk.libproject.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sdk.libproject.LibPlatform;

public class LibDoStartAccountHome implements FREFunction {

	private FREContext context;

	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(LibANEExtension.TAG, "in LibDoStartAccountHome func");

		this.context = context;
		LibPlatform.getInstance().startAccountHome(this.context.getActivity());
		return null;
	}
}
