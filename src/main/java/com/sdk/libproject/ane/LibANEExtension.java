/*
 * Entry point of the native extension; every createContext call returns a new LibANEContext
 * whatever extId is.
 */
package com.sdk.libproject.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class LibANEExtension implements FREExtension {
	public static final String TAG = "SDK_ANE";
	@Override
	public FREContext createContext(String extId) {
		return new LibANEContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}
}
