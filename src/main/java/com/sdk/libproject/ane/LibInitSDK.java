/*
 * Passes app id, app key and channel id from ActionScript arguments 0 to 2, together with the AIR
 * activity, to LibPlatform.initAppInfo.
 */
package com.sdk.libproject.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.sdk.libproject.LibPlatform;

public class LibInitSDK implements FREFunction {

	private FREContext context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		this.context = context;

		int appId = -1;
		String appKey = null;
		int channelId = -2;

		// initAppInfo sits inside the try, so it runs only when all three arguments convert;
		// otherwise the error is printed, initialization is skipped and null is still returned.
		try {
			appId = args[0].getAsInt();
			appKey = args[1].getAsString();
			channelId = args[2].getAsInt();
			Log.d(LibANEExtension.TAG, "appId: " + appId);
			// the key itself is not written to the log
			Log.d(LibANEExtension.TAG, "appKey set: " + (appKey != null));
			Log.d(LibANEExtension.TAG, "channelId: " + channelId);
			LibPlatform.getInstance().initAppInfo(this.context.getActivity(), appId, appKey, channelId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return null;
	}

}
