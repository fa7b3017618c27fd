/*
 * Runs the game activity and turns requests from the native side into platform SDK, push and exit
 * actions. onCreate registers a call-state listener, clears notifications and builds the static
 * handler. The static entry points payWM, enterUserSetting and exitGame only post a message code
 * to that handler, so the SDK work runs on the thread that created it. These entry points need
 * onCreate to have run first, because the handler is null until then. Payment data travels through
 * UserInfo statics, and exitSelf ends the process shortly after finishing.
 */
package com.jaldetix.thisiswar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.bean.LibOrder;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ThisIsWar extends Cocos2dxActivity{
	

	public static boolean fullScreen = false;
	private static NotificationManager nm;
	private static TelephonyManager tm;
	/**
	 * These are message codes for handleMessage: each value selects one case there, and a code
	 * with no case is ignored.
	 */
	private static final int HANDLER_GOTO_WMPAY = 1;
	private static final int HANDLER_GOTO_WM_USER_SETTING =2;
	private static final int HANDLER_GOTO_EXIT =3;
	private static Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
		Log.e(" change screen in this is war",String.valueOf(getRequestedOrientation()));
		// A Handler built with no arguments uses the looper of the thread that creates it, here
		// the main thread, so the SDK calls below run on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
			switch ( msg.what ) {
			case HANDLER_GOTO_WMPAY:
				Log.i("thisiswar","Handler");
				Log.i("------------hander","isPWPay");
				wmSdkPay();
				break;
			case HANDLER_GOTO_WM_USER_SETTING:
				Log.i("thisiswar","Handler enter user center");
				UserInfo.isChangeUid = true;
				wmEnterUserSetting();
				break;
			case HANDLER_GOTO_EXIT:
				Log.i("thisiswar","exitSelf");
				exitSelf();
				break;
		  }
			}
		};
   }
	
	public static void setToken(String token){
		JPushInterface.setDebugMode(false);
		// JPush is set up with the app context and uses the token as the alias. The token is then
		// handed to native code, which needs the library to be loaded already.
		JPushInterface.init(ThisIsWar.getContext());
		JPushInterface.setAliasAndTags(ThisIsWar.getContext(), token, null);
		JavaToC.setDeviceToken(token);
		Log.e(" init Jpush with Uid",token);
	}
	
	public static void payWM(){
		Log.i("thisiswar","feeback");
		Message msg = new Message();
    	msg.what = HANDLER_GOTO_WMPAY;
		handler.sendMessage(msg);
	
	}

	public static void exitGame(){
		Log.i("thisiswar","exitGame");
			Message msg = new Message();
    	msg.what = HANDLER_GOTO_EXIT;
    	handler.sendMessage(msg);
	}
	
	private void wmSdkPay()
	{
		LibPlatform.OnPayProcessListener payListener = new LibPlatform.OnPayProcessListener(){ 
		 @Override
         /**
          * 支付完成回调，实际支付的执行结果在此方法返回
          */
         public void finishPayProcess(int resultCode) 
         { 
                    
                     switch(resultCode){
                      // 表示支付操作成功
                      case LibResponseCode.LIB_PLATFORM_ORDER_SUCCESS:

                              Log.e("Payment", "success");
                     
                      break;    
                      case LibResponseCode.LIB_PLATFORM_ORDER_FAIL:
                        Log.e("Payment", "fail");
                       break;
                      case LibResponseCode.LIB_PLATFORM_ORDER_INVALID_ORDERNUM:
                        // An invalid order number result is logged as "cancel". Every result is
                        // only logged, and nothing is reported back to native code.
                        Log.e("Payment", "cancel");
                       break;
                      default:
                        Log.e("Payment", "fail");
                        break;
                   }     
                   
         } 
		};
	
		LibOrder order = new LibOrder();
		order.setOrderNo( UserInfo.orderId );// 订单号
		// UserInfo.price is multiplied by 100 to give the amount in 分, so 6 becomes 600. The int
		// arithmetic overflows once price exceeds 21474836.
		order.setPrice( UserInfo.price * 100 ); // 价格 分
		order.setDescription( UserInfo.description ); // 描述

		LibPlatform.getInstance().payment( order, this, payListener );
	}
	
	public void onBackPressed() {
		Dialog dlg = new AlertDialog.Builder(this)
		.setTitle("信息提示")
		.setMessage("您确定要退出游戏吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	     @Override
		      public void onClick(DialogInterface dialog, int which) {
		    		  exitSelf();
		          }
		      })							
		 .setNeutralButton("取消", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	     }
	      })							
	      .create();		
		dlg.show();
	   }
	
	public static void enterUserSetting(){
		Log.i("thisiswar","enter user setting feeback");
	    Message msg = new Message();
	   	msg.what = HANDLER_GOTO_WM_USER_SETTING;
		handler.sendMessage(msg);
	}
	
	
	public static void  wmEnterUserSetting(){
		LibPlatform.getInstance().startAccountHome(getContext());
	}
	public void exitSelf(){
	       finish();
		// 延迟结束进程，确保进程被关闭
		   Handler handler = new Handler(); 
		   // The kill is posted 2000 ms later on a new Handler bound to the calling thread's
		   // looper, which gives finish() time to run before the process ends.
		   handler.postDelayed(new Runnable() {    
		   public void run(){
		     android.os.Process.killProcess(android.os.Process.myPid());  //获取PID 
		    }   
		  }, 2000); 
	}
	
	@Override
	protected void onDestroy() {
		// Every destroy of this activity schedules the process kill. If exitSelf has already run,
		// this queues a second kill, and whichever fires first ends the process.
		exitSelf();
		super.onDestroy();
	}
	
	class TeleListener extends  PhoneStateListener{
		public void onCallStateChanged(int state,String incomingNumber){
			super.onCallStateChanged(state, incomingNumber);
			switch(state){
				case TelephonyManager.CALL_STATE_IDLE:
					Log.e("BAD Luck","phone call state idle");
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.e("BAD Luck","phone call offHook");
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Log.e("BAD Luck","phone call ringing");
					break;
			}
		}
	}
	

};
