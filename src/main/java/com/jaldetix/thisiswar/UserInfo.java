/*
 * Keeps process-wide user, order and device data in static fields that the game activity and the
 * native bridge share. onCreate resets the uid to an empty string and fills in the model, the OS
 * name and the OpenUDID, using "not" when no OpenUDID is available.
 */
package com.jaldetix.thisiswar;

import android.util.Log;

import com.sdk.libproject.loginfo.LibExceptionCaughtApplication;

import org.OpenUDID.OpenUDID_manager;

public class UserInfo extends LibExceptionCaughtApplication {
	// 用户uid
    public static String uid;
	// 用户昵称
	public static String nick;
	// 用户头像
	public static String avatar;

	// 用户可用信用点
	public static int credit;

	// 用户当前充值的订单號
	public static String orderId;

	public static int price;
	public static String description;

	// 用户token
	public static String token;

	// 用户手机
	public static String phone;
	public static String userName;
	
	//设备信息
	public static String MODEL;
	public static String osName;
	public static String OpenUDID;
	public static boolean isChangeUid = false;
	
	public static short platform = -1;
	
	/**
	 * The getter and setter act on the static uid, so every instance sees the same value.
	 */
	public String getUid() {
		return uid;
	}
	
	public void setUid(String id) {
		uid = id;
	}
	
	public void onCreate() {
		super.onCreate();
		setUid( "" );
		     
		MODEL= android.os.Build.MODEL; 
		osName = "Android"+" "+android.os.Build.VERSION.RELEASE;
		OpenUDID_manager.sync(getApplicationContext());
		OpenUDID = OpenUDID_manager.getOpenUDID();
		if(OpenUDID==null || OpenUDID.length()==0){
			OpenUDID="not";
		}
		Log.i("MODEL ---------------",MODEL);
		Log.i("osName ---------------",osName);
		Log.i("OpenUDID ---------------",OpenUDID);
	}

}
