/*
 * Runs the platform login before the game starts, and at the same time asks an external version
 * service about this app. onCreate reads the version code, initialises the platform, binds the
 * service if one resolves, and starts the login. loginListener stores the uid, hands it to native
 * code through JavaToC and starts ThisIsWar; when a uid change was flagged, it only informs native
 * code. anotherloginListener handles the same codes but on success passes the uid to native code
 * and opens the user settings screen. The service answers through mCallBack, which unbinds and
 * broadcasts a launch request.
 */
package com.velrero.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.bean.LibAccount;
import com.jaldetix.thisiswar.JavaToC;
import com.jaldetix.thisiswar.ThisIsWar;
import com.jaldetix.thisiswar.UserInfo;
import com.tortatix.tigerhd.module.aidl.App;
import com.tortatix.tigerhd.module.aidl.IAIDLTigerService;
import com.tortatix.tigerhd.module.aidl.ICallBack;

public class WmgameLogin extends Activity {
	
	
	private IAIDLTigerService mIAIDLServerService=null;
	String packageName;
	UserInfo userInfo;
	String TAG = "Login Process";
	int home_exit=0;
	/**
	 * Stays -1 if the package lookup fails, and is sent to the service as is.
	 */
	int verCode=-1;
	// True from a successful bind until the service's reply or onDestroy unbinds.
	boolean bound=false;
	LibPlatform.OnLibLoginListener loginListener = new LibPlatform.OnLibLoginListener() {

		@Override
		public void finishLoginProgress(int loginResult) {
			switch (loginResult) {

			case LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS: 
				LibPlatform.getInstance().checkGuestAccount(
						WmgameLogin.this);
				Log.e("Login Status", "Login success");
				// The application object is the UserInfo instance that holds the uid and the
				// change-uid flag.
				UserInfo userInfo = (UserInfo) getApplication();
				int account = LibPlatform.getInstance().getCurrentAccount()
						.getUserId();

				// Example: isChangeUid is true, the stored uid is "100" and the new user id is
				// 200. Native code gets "200" through setLoginResult, the stored uid becomes
				// "200", and changeUid runs. Equal ids send nothing.
				if (userInfo.isChangeUid
						&& !(userInfo.uid.equals(String.valueOf(account)))) {
					Log.e("changed UID", String.valueOf(account)+userInfo.uid);
					JavaToC.setLoginResult(String.valueOf(account));
					Log.e("changed UID", userInfo.uid);
					userInfo.uid = String.valueOf(account);

					JavaToC.changeUid();
				}
				// Written again on every success, so the uid always matches the current account
				// here.
				UserInfo.uid = String.valueOf(account);
				// The game is started only when no uid change was flagged; otherwise the flag is
				// cleared. The screen closes either way.
				if (!userInfo.isChangeUid) {
	
					Log.e("Login Status", "uid=" + userInfo.uid);
					startGame();
				} else {

					userInfo.isChangeUid = false;

				}
			
				finish();

				break;

			// Failure and cancel only log, and the activity stays open.
			case LibResponseCode.LIB_PLATFORM_LOGIN_FAIL:

				Log.e("Login Status", "Login fail");
			
				break;

			case LibResponseCode.LIB_PLATFORM_LOGIN_CANCEL:
				Log.e("Login Status", "Login cancel");
			
				break;

			case LibResponseCode.LIB_PLATFORM_HIDDEN:

				// Hiding the platform UI before login reopens the login with this same listener, so it
				// cannot be dismissed without logging in.
				if (LibPlatform.getInstance().getLibLoginStatus() == LibAccount.NOT_LOGIN) {
					Log.e("Listener2", "Lisntner2");
					LibPlatform.getInstance().loginForGame(
							getApplicationContext(), loginListener);
				} else {

					// Hidden after a completed login: any pending uid change flag is dropped.
					UserInfo.isChangeUid = false;

				}
				break;

			default:
				Log.e("Login Status", "Login fail");

				break;
			}
			
		}
	};
	LibPlatform.OnLibLoginListener anotherloginListener = new LibPlatform.OnLibLoginListener() {

		@Override
		public void finishLoginProgress(int loginResult) {
			switch (loginResult) {

			case LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS:
				LibPlatform.getInstance().checkGuestAccount(
						WmgameLogin.this);
				Log.e("Login Status", "Login success");
				int userId = LibPlatform.getInstance().getCurrentAccount()
						.getUserId();
				JavaToC.setLoginResult(String.valueOf(userId));
				ThisIsWar.wmEnterUserSetting();
				break;

			case LibResponseCode.LIB_PLATFORM_LOGIN_FAIL:

				Log.e("Login Status", "Login fail");

				break;

			case LibResponseCode.LIB_PLATFORM_LOGIN_CANCEL:
				Log.e("Login Status", "Login cancel");
				break;

			case LibResponseCode.LIB_PLATFORM_HIDDEN:

				if (LibPlatform.getInstance().getLibLoginStatus() == LibAccount.NOT_LOGIN) {
					Log.e("Listener2", "Lisntner2");
					LibPlatform.getInstance().loginForGame(
							getApplicationContext(), anotherloginListener);
				} else {

					// A hide after login sets the change flag first, so the test below depends
					// only on whether the uid differs from the current account.
					userInfo.isChangeUid = true;

					UserInfo userInfo = (UserInfo) getApplication();
					int account = LibPlatform.getInstance()
							.getCurrentAccount().getUserId();

					if (userInfo.isChangeUid
							&& !(userInfo.uid.equals(String.valueOf(account)))) {
						Log.e("changed UID",
								String.valueOf(account) + userInfo.uid);
						JavaToC.setLoginResult(String.valueOf(account));
						Log.e("changed UID", userInfo.uid);
						userInfo.uid = String.valueOf(account);

						JavaToC.changeUid();
					}

				}
				break;

			default:
				Log.e("Login Status", "Login fail");
				break;
			}
			
		}
	};
	
	/**
	 * onServiceConnected registers mCallBack so the service can reply. If that registration
	 * throws, no reply comes and the bind is released only in onDestroy.
	 */
	private ServiceConnection connection = new ServiceConnection() {  
	    @Override  
	    public void onServiceConnected(ComponentName name, IBinder service) {  
	    	mIAIDLServerService = IAIDLTigerService.Stub.asInterface(service); 
	    	
	  	  if (mIAIDLServerService!= null){
				try {
					mIAIDLServerService.setCallback(mCallBack);
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	  	}

	    }  
	  
	    @Override  
	    public void onServiceDisconnected(ComponentName name) {  
	    	 mIAIDLServerService = null;  
	    }  
	};
	ICallBack.Stub mCallBack = new ICallBack.Stub() {
		@Override
		public void handleByServer(App registedApp) throws RemoteException {
			// The reply and onDestroy can both try to unbind. The bound flag keeps unbindService
			// from running a second time, which would throw.
			if (bound) unbindService(connection);
			bound = false;
			// A null App means nothing to launch. Otherwise its package name goes out as the appId
			// extra of a launch broadcast.
			if (registedApp != null) {
				System.out.println(registedApp.getVersionCode() + ","+ registedApp.getVersionName());
				Intent intent = new Intent();
				intent.setAction("com.tortatix.tigerhd.launch");
				intent.putExtra("appId", registedApp.getPackageName());
				sendBroadcast(intent);
			}
		}
	};
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName=this.getPackageName();
		  try {  
		    PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);  
		    verCode=pInfo.versionCode;
		  } catch (PackageManager.NameNotFoundException e) {  
		    e.printStackTrace();  
		}  
		  
		LibPlatform.getInstance().initAppInfo(this, 0,
				"YOUR_APP_KEY_PLACEHOLDER", 31);
		LibPlatform.getInstance().setFullScreen(true);

		Intent it = new Intent("com.tortatix.action.aidl.GET_NEWEST_VERSION");
		it.putExtra("packagename", packageName);
		it.putExtra("versioncode",verCode);
		// The package name and version code travel as extras on the bind intent. The service is
		// named explicitly, as Android 5 and later require; without the launcher app there is none.
		android.content.pm.ResolveInfo service = getPackageManager().resolveService(it, 0);
		if (service != null) {
			it.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
			bound = bindService(it, connection, BIND_AUTO_CREATE);
		}

		Log.e("Login ing", "oncreate");

		
		dosdkLogin();
		
		
		

	}

	@Override
	protected void onResume() {
		super.onResume();
	
		
		}

	protected void onDestroy() {
		super.onDestroy();
		// A login that ends before the service answers still releases the bind.
		if (bound) unbindService(connection);
		bound = false;

		Log.d(TAG, "Login onDestroy");

	}

	protected void onPause() {
		
		super.onPause();
		
		Log.d(TAG, "Login onPause");
		
	}

	

	private void dosdkLogin() {
		// When the platform already has a logged-in user, the screen closes without starting the
		// game.
		if (LibPlatform.getInstance().getLibLoginStatus() == LibAccount.NOT_LOGIN) {
			Log.e("dosdkLogin", "doSDKLogin");
			LibPlatform.getInstance().loginForGame(
					getApplicationContext(), loginListener);

		} else {
			Log.e("dosdkLogin", "havealreadyLogin");
			finish();
		}
	}

	private void startGame() {

		Intent intent = new Intent();
		Log.e("Login Success", "gotoGame");
		Log.e(" change screen", String.valueOf(getRequestedOrientation()));

		// Starts the game activity. The login listener then finishes this activity, leaving the
		// game on screen.
		intent.setClass(WmgameLogin.this, ThisIsWar.class);
		WmgameLogin.this.startActivity(intent);
	}
	

	

}
