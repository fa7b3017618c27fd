/*
 * Records a login or an account change in two places: the platform's current account and the local
 * database. loginSuc also flags the account as the current login before saving it; updateAccount
 * only updates the stored row.
 */
package com.sdk.libproject;

import android.content.Context;

import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.db.LibDBInstance;

public class LibAccountManager {
	public static void loginSuc(Context context, LibAccount account) {
		account.setIsCurrentLoginAccount(LibAccount.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
		LibPlatform.getInstance().setCurrentAccount(account);
		LibDBInstance.getInstance(context).saveAccount(account);
	}
	public static void updateAccount(Context context, LibAccount account) {
		LibPlatform.getInstance().setCurrentAccount(account);
		LibDBInstance.getInstance(context).updateAccount(account);
	}
}
