/*
 * Connects Java with the native game library. The native declarations bind once LoadAllLibrary has
 * loaded the library, and the static Java methods pass requests on to ThisIsWar or store payment
 * details in UserInfo. LoadAllLibrary must run before any native method is called, or the call
 * fails with UnsatisfiedLinkError.
 */
package com.jaldetix.thisiswar;

import android.content.Context;
import android.util.Log;

import com.jaldetix.update.SharedLibraryLoader;

import java.io.File;

/**
 * 与native的c/c++方法之间的交互
*/
public class JavaToC {
	public native static void doDownLoad(int state);
	public native static void doMaintain(int state);
	public native static void setDeviceToken(String token);
	public native static void setDeviceInfo(String model,String os,String openUDID);
	public native static void changeUid();
	public native static void callAndroidJSFunction(int p1,String p2);
	public native static void setLoginResult(String uid);
	public native static void setIsWMPay();

	/**
	 * Prefers a thisiswarjs.so in the app's files directory and loads it by absolute path. If that
	 * file is absent, it asks SharedLibraryLoader by base name and retries once if the first
	 * attempt throws. Exceptions are swallowed here, but UnsatisfiedLinkError is an Error, not an
	 * Exception, so it passes through.
	 */
	public static void LoadAllLibrary(Context context){
		try {
			Log.i("Java and C++","Load LoadLibrary");
	      StringBuffer strBufferLibName = new StringBuffer();
	      strBufferLibName.append(context.getFilesDir().getAbsolutePath()).append(File.separator);
	      strBufferLibName.append(GApplication.SO_THISISWAR).append(GApplication.DOT).append(GApplication.SO_EXT_NO_DOT);
	      File file=new File(strBufferLibName.toString());
	      if(file.exists()){
	    	  System.load(strBufferLibName.toString());  
	      }else{
	    	 try{  
	    		 SharedLibraryLoader.loadLibrary(GApplication.SO_THISISWAR, context);
	    	 }catch(Exception e2){
	    		 SharedLibraryLoader.loadLibrary(GApplication.SO_THISISWAR, context);
	    	 }
	      }
	}catch(Exception e){} 
	}
	
	public static void setBuyInfo(int state)
	{
		Log.i("Java and C++","setBuyInfo"+state);
	}

	public void logIn()
	{
		Log.i("Java and C++","login");
	}
	public static void getUserInfo()
	{
		setLoginResult(UserInfo.uid);
    }

	public static void payWM(String orderid,String description,int price)
	{
		Log.i("Java and C++","payWM");
	    // The order fields are stored in UserInfo before the message is posted, because wmSdkPay
	    // reads them later on the handler's thread.
	    UserInfo.orderId = orderid;
	    UserInfo.price = price;
	    UserInfo.description = description;
	    Log.e("OrderID",orderid);
	    Log.e("description",description);
	    Log.e("price",String.valueOf(price));
	    ThisIsWar.payWM();
	}
	

	public static void enterUserSetting()
	{
		Log.i("Java and C++","enter user setting");
		ThisIsWar.enterUserSetting();
	}
	
	public static void exitGame()
	{
		Log.i("Java and C++","exitGame");
		ThisIsWar.exitGame();
	}

	public static void setToken(String token){
		Log.e("java to c set jpush token",token);
		ThisIsWar.setToken(token);
	}
}
