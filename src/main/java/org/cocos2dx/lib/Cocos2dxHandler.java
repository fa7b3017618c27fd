/*
 * Turns messages posted to this Handler into UI and system actions on the Cocos2dxActivity:
 * dialogs, an edit box, screen-timeout changes, one-shot alarms and launching activities. A sender
 * sets msg.what to one of the HANDLER_ constants or OPEN_ANDROID_URL, and msg.obj to the matching
 * payload (DialogMessage, EditBoxMessage, NotificationInfo or IdleTimer). handleMessage dispatches
 * on what, and each helper casts obj to the type it expects. Dialog buttons report back to native
 * code through JavaToC. Messages are handled on the thread of the Handler's Looper.
 */
package org.cocos2dx.lib;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.velrero.login.AlarmReceiver;
import com.velrero.login.WmAds;
import com.jaldetix.thisiswar.JavaToC;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler extends Handler {
    /**
     * Weak so that queued messages do not keep the activity alive; each helper reads it with get()
     * when the message is handled.
     */
    private WeakReference<Cocos2dxActivity> mActivity;
    public final static int HANDLER_SHOW_EDITBOX_DIALOG = 1;
    public final static int HANDLER_SHOW_CALLJSFUNCTION_DIALOG = 2;
    public final static int HANDLER_SHOW_URL_DIALOG = 3;
    public final static int HANDLER_SHOW_CONFIRM_DIALOG=4;
    public final static int HANDLER_SHOW_MAINTAIN_DIALOG=5;
    public final static int HANDLER_REGISTERNOTIFICATION=6;
    public final static int HANDLER_UNREGISTERNOTIFICATION=7;
    public final static int HANDLER_IDLE_TIMER=8;
    public final static int OPEN_ANDROID_URL=9;
    /**
     * Milliseconds, the unit Settings.System.SCREEN_OFF_TIMEOUT stores; written when
     * IdleTimer.flag is non-zero.
     */
    public static final int DELAY=300000;

	/**
	 * Shared payload for the dialog and URL messages, each reading only some fields. All dialogs
	 * use titile, message and button. Confirm and maintain also use otherButton and layer, the
	 * JS-call dialog uses node and functionName, and the URL dialog and openAndroidUrl use url.
	 */
	public static class DialogMessage {
		public String titile;
		public String message;
		public String button;
		public String otherButton;
		public int node;
		public String functionName;
		public String url;
		public int layer;
		public DialogMessage(String title, String message, String button,String otherButton, int node, String functionName,String url,int layer) {
			this.titile= title;
			this.message= message;
			this.button= button;
			this.otherButton= otherButton;
			this.node= node;
			this.functionName= functionName;
			this.url=url;
			this.layer=layer;
		}
	}
	/**
	 * Payload for HANDLER_IDLE_TIMER; defaultTime is stored as the screen-off timeout when flag is
	 * zero, so it is in milliseconds.
	 */
	public static class IdleTimer {
		public int flag;
		public int defaultTime;
		public IdleTimer(int flag,int defaultTime) {
			this.flag= flag;
			this.defaultTime= defaultTime;
			
		}
	}
	
	/**
	 * Payload for HANDLER_SHOW_EDITBOX_DIALOG; the constructor takes title before content and
	 * maxLength last, which differs from the field order.
	 */
	public static class EditBoxMessage {
		public String content;
		public String title;
		public int maxLength;
		public int inputMode;
        public int inputFlag;
        public int returnType;
		
		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.content= content;
			this.title= title;
			this.maxLength= maxLength;
			this.inputMode= inputMode;
            this.inputFlag= inputFlag;
            this.returnType= returnType;
		}
	}
	
	//notification 
	public static class NotificationInfo {
		/**
		 * Also used as the PendingIntent request code, so it picks which alarm is replaced or
		 * cancelled.
		 */
		public int id;
		/**
		 * Seconds; RegisterNotification multiplies it by 1000.
		 */
		public int interval;
		public String body;
		public NotificationInfo(int id,int interval,String body) {
			this.id=id;
			this.interval=interval;
			this.body=body;
			
		}
		/**
		 * Enough for unRegisterNotification, which reads only id.
		 */
		public NotificationInfo(int id) {
			this.id=id;
		}
		
		
		 
	}
    public Cocos2dxHandler(Cocos2dxActivity activity){
        mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }
    
    @Override
	public void handleMessage(Message msg) {
        // Codes outside the constants fall to default and are ignored.
        switch (msg.what) {
            case HANDLER_SHOW_EDITBOX_DIALOG:
            	showEditBoxDialog(msg);
            	break;
            case HANDLER_SHOW_CALLJSFUNCTION_DIALOG:
            	showAndroidDialog(msg);
            	break;
            case HANDLER_SHOW_URL_DIALOG:
            	showUrlDialog(msg);
            	break;
            case HANDLER_SHOW_CONFIRM_DIALOG:
            	showConfirmDialog(msg);
            	break;
            case HANDLER_SHOW_MAINTAIN_DIALOG:
            	showMaintainDialog(msg);
            	break;
            case HANDLER_REGISTERNOTIFICATION:
            	RegisterNotification(msg);
            	break;
            case HANDLER_UNREGISTERNOTIFICATION:
            	unRegisterNotification(msg);
            	break;
            case HANDLER_IDLE_TIMER:
            	setIdleHandler(msg);
            	break;
            case OPEN_ANDROID_URL:
            	openAndroidUrl(msg);
            	break;
            default:
            	break;
        }
	}
    // a non-zero flag sets a fixed 5-minute screen timeout, otherwise the given default is restored
    private void setIdleHandler(Message msg)
    {
    	Cocos2dxActivity theActivity = mActivity.get();
    	IdleTimer tInfo= (IdleTimer)msg.obj;
    	if(tInfo.flag!=0)
    	{
    		
    	 // Settings.System.putInt changes a global device setting, which needs the WRITE_SETTINGS
    	 // permission and stays after the app exits.
    	 android.provider.Settings.System.putInt(theActivity.getContentResolver(),
    		        Settings.System.SCREEN_OFF_TIMEOUT,DELAY);
    	 Log.e("setIdleTimer1", String.valueOf(tInfo.flag)+String.valueOf(tInfo.defaultTime));
    	}else
    	{
    		android.provider.Settings.System.putInt(theActivity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, tInfo.defaultTime);
    		Log.e("setIdleTimer1", String.valueOf(tInfo.flag)+String.valueOf(tInfo.defaultTime));
      	}
        
    }
    private void openAndroidUrl(Message msg) {


  	  Cocos2dxActivity theActivity = mActivity.get();
  	  DialogMessage dialogMessage = (DialogMessage)msg.obj;
  	  
  	// Explicit intent to WmAds; only the url field of the DialogMessage is used.
  	Intent intent = new Intent(); 
	    intent.putExtra("url", dialogMessage.url); 
	    intent.setClass(theActivity, WmAds.class); 
	    theActivity.startActivity(intent); 
        
      }

    private void RegisterNotification(Message msg) 
    {
    	Cocos2dxActivity theActivity = mActivity.get();
        NotificationInfo nInfo= (NotificationInfo)msg.obj;
        AlarmManager am = (AlarmManager)theActivity.getSystemService(theActivity.ALARM_SERVICE);  
        Intent intent = new Intent(theActivity,AlarmReceiver.class);  
        // Seconds to milliseconds: an interval of 60 becomes 60000, so the alarm fires one minute
        // after the current time.
        int interval = nInfo.interval*1000;
        // The action, target class and request code must match those in unRegisterNotification for
        // cancel to find this alarm; extras play no part in that match.
        intent.setAction("android.alarm.noti.action");  
        Log.e("RegisterNotification", nInfo.body);
        intent.putExtra("body", nInfo.body);  
        intent.putExtra("Interval", interval);
        intent.putExtra("id", nInfo.id);
        Log.e("RegisterNotification", String.valueOf(nInfo.id));
        // FLAG_CANCEL_CURRENT drops an earlier PendingIntent with the same id first, so
        // registering an id again replaces its body and interval.
        PendingIntent sender = PendingIntent.getBroadcast(theActivity,nInfo.id,  
                intent,PendingIntent.FLAG_CANCEL_CURRENT);  
        Log.e("Notification interval", String.valueOf(interval));
       	// RTC_WAKEUP counts wall-clock time and wakes the device; set fires once and does not
       	// repeat.
       	am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ interval, sender); 
        
    	
    }
    private void unRegisterNotification(Message msg) 
    {
    	Cocos2dxActivity theActivity = mActivity.get();
    	NotificationInfo nInfo= (NotificationInfo)msg.obj;
    	AlarmManager am = (AlarmManager)theActivity.getSystemService(theActivity.ALARM_SERVICE);  
        Intent intent = new Intent(theActivity,AlarmReceiver.class);  
        intent.setAction("android.alarm.noti.action");  
        Log.e("Notification", "cancel");
        // Rebuilt with the same action, target and request code as in RegisterNotification so
        // AlarmManager matches the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(theActivity,nInfo.id,  
                intent, PendingIntent.FLAG_CANCEL_CURRENT);     
        am.cancel(pendingIntent);  
    	
    }

    private void showUrlDialog(Message msg) {
       	  Cocos2dxActivity theActivity = mActivity.get();
       	  final DialogMessage dialogMessage = (DialogMessage)msg.obj;
       	
       	  // setCancelable(false) together with the key listener leaves the positive button as the
       	  // only way to close this dialog.
       	  new AlertDialog.Builder(theActivity)
       	  .setTitle(dialogMessage.titile)
          .setMessage(dialogMessage.message)
          .setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			// consume every key so the dialog cannot be dismissed
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		}).setPositiveButton(dialogMessage.button, new DialogInterface.OnClickListener() {
    		  
    	    public void onClick(DialogInterface dialog, int which) {
			Log.e("push","push the button ok");
			Intent intent = new Intent();
			Uri u;
			// A null or empty url falls back to a fixed address.
			if(dialogMessage.url!=null&&!dialogMessage.url.equals(""))
			{
			 u = Uri.parse(dialogMessage.url);
			}else
			{
				 u = Uri.parse("http://game.example/");
			}
			// ACTION_VIEW with the parsed URI lets the system choose an app to open it.
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
	        intent.setData(u);
			theActivity.startActivity(intent);
			
				
		}
	}).setCancelable(false).create().show();
        
      }

    private void showConfirmDialog(Message msg) {
   	  Cocos2dxActivity theActivity = mActivity.get();
   	  final DialogMessage dialogMessage = (DialogMessage)msg.obj;
   	  // Same non-dismissable pattern as the URL dialog, but with two buttons.
   	  new AlertDialog.Builder(theActivity)
 	  .setTitle(dialogMessage.titile)
      .setMessage(dialogMessage.message)
      .setOnKeyListener(new DialogInterface.OnKeyListener() {
		
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return true;
		}
	}).setPositiveButton(dialogMessage.button, new DialogInterface.OnClickListener() {
		  
	    public void onClick(DialogInterface dialog, int which) {
		Log.e("push","push the button ok");
		// Passes layer to native code; the negative button only logs and closes the dialog.
		JavaToC.doDownLoad(dialogMessage.layer);
			
	}
}).setNegativeButton(dialogMessage.otherButton, new DialogInterface.OnClickListener() {
	  
	    public void onClick(DialogInterface dialog, int which) {
		Log.e("push","push the button cancel");
			
	}
}).setCancelable(false).create().show();
    	
      }
    
    private void showMaintainDialog(Message msg) {
      	  Cocos2dxActivity theActivity = mActivity.get();
      	  final DialogMessage dialogMessage = (DialogMessage)msg.obj;
      	  // Same layout as the confirm dialog; only the native call on the positive button
      	  // differs.
      	  new AlertDialog.Builder(theActivity)
      	  .setTitle(dialogMessage.titile)
         .setMessage(dialogMessage.message)
         .setOnKeyListener(new DialogInterface.OnKeyListener() {
		
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		}).setPositiveButton(dialogMessage.button, new DialogInterface.OnClickListener() {
    		  
    	    public void onClick(DialogInterface dialog, int which) {
			Log.e("push","push the button ok");
			// Passes layer to native code; the cancel button makes no native call.
			JavaToC.doMaintain(dialogMessage.layer);
			
				
		}
	}).setNegativeButton(dialogMessage.otherButton, new DialogInterface.OnClickListener() {
    		  
    	    public void onClick(DialogInterface dialog, int which) {
			Log.e("push","push the button cancel");
				
		}
	}).setCancelable(false).create().show();
    	  	
      }
    
    private void showAndroidDialog(Message msg) {
   	  Cocos2dxActivity theActivity = mActivity.get();
   	  final DialogMessage dialogMessage = (DialogMessage)msg.obj;
   	  // Single-button dialog that cannot be dismissed, used for the JS-call message.
   	  new AlertDialog.Builder(theActivity)
 	  .setTitle(dialogMessage.titile)
      .setMessage(dialogMessage.message)
      .setOnKeyListener(new DialogInterface.OnKeyListener() {
		
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return true;
		}
	}).setPositiveButton(dialogMessage.button, new DialogInterface.OnClickListener() {
		  
	    public void onClick(DialogInterface dialog, int which) {
		Log.e("push","push the button ok");
		// Hands node and functionName back to native code so the native side can pick the function
		// to run.
		JavaToC.callAndroidJSFunction(dialogMessage.node, dialogMessage.functionName);
			
	}
}).setCancelable(false).create().show();
    	
      }
    
    private void showEditBoxDialog(Message msg) {    	  
    	  EditBoxMessage editBoxMessage = (EditBoxMessage)msg.obj;
    	  // Arguments follow the EditBoxMessage constructor order; entering and returning the text
    	  // is left to Cocos2dxEditBoxDialog.
    	  Cocos2dxEditBoxDialog d = new Cocos2dxEditBoxDialog(mActivity.get(), 
    			  editBoxMessage.title, 
    			  editBoxMessage.content,
    			  editBoxMessage.inputMode,
    			  editBoxMessage.inputFlag,
    			  editBoxMessage.returnType,
    			  editBoxMessage.maxLength);
    	  d.show();    	  
      }

}
