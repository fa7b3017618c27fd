/*
 * Integer result codes passed back by the platform, in separate groups. The same number means
 * different things across groups: 1 is login success but share or order failure. A code is only
 * meaningful together with its group.
 */
package com.sdk.libproject;

public class LibResponseCode {
	
	public static final int LIB_PLATFORM_ERROR = -1;
	
	public static final int LIB_PLATFORM_LOGIN_SUCCESS = 1;
	public static final int LIB_PLATFORM_LOGIN_FAIL = 2;
	
	public static final int LIB_PLATFORM_LOGIN_CANCEL = 3;
	
	public static final int LIB_PLATFORM_HIDDEN = 4;
	public static final int LIB_PLATFORM_LOGOUT = 5;
	
	public static final int LIB_PLATFORM_SHARE_SUCCESS = 0;
	public static final int LIB_PLATFORM_SHARE_FAIL = 1;
	
	public static final int LIB_PLATFORM_ORDER_SUCCESS = 0;
	public static final int LIB_PLATFORM_ORDER_FAIL = 1;
	public static final int LIB_PLATFORM_ORDER_INVALID_ORDERNUM = 10013;
	

}
