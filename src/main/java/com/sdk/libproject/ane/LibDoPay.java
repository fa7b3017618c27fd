/*
 * Builds a LibOrder from five ActionScript arguments (order number, price, description, server id,
 * ext) and hands it to the platform payment flow. call returns null at once. The listener later
 * dispatches the payment code as a decimal string with level LibDoPay.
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
import com.sdk.libproject.bean.LibOrder;

public class LibDoPay implements FREFunction {
	
	private static final  String ANE_LEVEL = "LibDoPay";

	private FREContext context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		Log.d(LibANEExtension.TAG, "in LibDoPay func");

		this.context = context;

		// Data
		String orderNo = null;
		// These defaults stay for every argument after a conversion error, and the order is still
		// sent. For example, if args[1] is not an int, orderNo is set while price and serverId
		// stay -999 and description and ext stay null.
		int price = -999;
		String description = null;
		int serverId = -999;
		String ext = null;

		try {
			orderNo = args[0].getAsString();
			price = args[1].getAsInt();
			description = args[2].getAsString();
			serverId = args[3].getAsInt();
			ext = args[4].getAsString();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		Log.d(LibANEExtension.TAG, "orderNo: " + orderNo + "\n" + 
									"price: " + price + "\n" +
									"description: " + description + "\n" +
									"serverId: " + serverId + "\n" +
									"ext: " + ext);

		LibOrder order = new LibOrder();
		order.setOrderNo(orderNo);
		order.setPrice(price);
		order.setDescription(description);
		order.setServerId(serverId);
		// LibOrder ignores a null description or ext and trims the others, but stores orderNo as
		// given, null included.
		order.setExt(ext);

		LibPlatform.getInstance().payment(order, this.context.getActivity(), new LibPlatform.OnPayProcessListener() {
			
			@Override
			public void finishPayProcess(int code) {
				LibDoPay.this.context.dispatchStatusEventAsync(Integer.toString(code), ANE_LEVEL);
			}
		});

		return null;
	}

}
