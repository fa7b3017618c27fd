/*
 * Starts the platform login from ActionScript and reports the result asynchronously. call returns
 * null at once. When the listener fires with the success code, the current account's user id, nick
 * and token are copied into the static mAccount. In every case the code is then dispatched as a
 * status event with level LibDoLogin. LibDoLoginResult reads mAccount, so it gives fresh values
 * only after that event has arrived.
 */
package com.sdk.libproject.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.LibResponseCode;

public class LibDoLogin implements FREFunction {
	
	private static final String ANE_LEVEL = "LibDoLogin";

	/**
	 * Reassigned on each call, so a listener dispatches on whichever context was stored last.
	 */
	private FREContext context;

	/**
	 * Static, so one account is shared by every instance and keeps its values between logins.
	 */
	private static final asAccount mAccount = new asAccount();

	public static asAccount getAccount() {
		return mAccount;
	}	

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(LibANEExtension.TAG, "in LibDoLogin func");

		this.context = context;
		LibPlatform.getInstance().loginForGame(this.context.getActivity(), new LibPlatform.OnLibLoginListener() {
				
				@Override
				public void finishLoginProgress(int code) {
					Log.d(LibANEExtension.TAG, "finishLoginProgress code: " + code);
					
					switch (code) {
					// Only a success copies the current account; any other code keeps the values
					// of an earlier login.
					case LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS:
						mAccount.setUserId(LibPlatform.getInstance().getCurrentAccount().getUserId());
						mAccount.setNick(LibPlatform.getInstance().getCurrentAccount().getNick());
						mAccount.setToken(LibPlatform.getInstance().getCurrentAccount().getToken());
						break;

					default:
						break;
					}
					
					// Sent for every code, including success, as a decimal string; for example, 5
					// becomes "5".
					LibDoLogin.this.context.dispatchStatusEventAsync(Integer.toString(code), ANE_LEVEL);	

				}
			});
		return null;
	}

	public static class asAccount {
		private String nick;
		private String token;
		private int userId;

		public String getNick() {
			return nick;
		}

		public String getToken() {
			return token;
		}

		public int getUserId() {
			return userId;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}
	}
}
