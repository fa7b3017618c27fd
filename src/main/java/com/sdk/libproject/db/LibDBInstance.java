/*
 * Keeps one process-wide gateway to the account database, and every read or write of saved
 * accounts and per-app tokens goes through it. Each public operation wraps its work in registerDB
 * and closeDB. The first caller opens the helper and a writable database, overlapping callers
 * raise a shared reference count, and the last close releases both. Token rows are keyed by userId
 * plus the app id reported by LibPlatform. An SQLException is logged and turned into a false or
 * null result, except that setTokenError returns whatever it had recorded so far.
 */
package com.sdk.libproject.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibUserToken;

import java.util.ArrayList;
import java.util.Locale;

public class LibDBInstance {
	private static LibDBInstance INSTANCE;

	private Context mContext;
	private LibDBHelper mDBHelper;
	private SQLiteDatabase mDb;
	/**
	 * Counts operations currently between registerDB and closeDB; the database stays open while
	 * the count is above zero.
	 */
	private int mReference;

	private LibDBInstance(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		// The context passed on later getInstance calls is ignored.
		mContext = context.getApplicationContext();
	}

	private synchronized void closeDB() {
		// registerDB counts up before it tries to open, so decrementing first keeps the two calls
		// paired even when opening failed.
		if (--mReference <= 0) {
			if (mDBHelper != null) {
				// mDb is null when the helper could not open the database.
				if (mDb != null) mDb.close();
				mDBHelper.close();
				mDb = null;
				mDBHelper = null;
			}
		}
	}

	/**
	 * Builds a partial row that leaves out empty text fields and numbers below zero, so
	 * updateAccount keeps those stored columns instead of overwriting them. For example, an
	 * account with no email and credit -1 yields no email or credit entry. plateform is always
	 * written.
	 */
	private ContentValues getAccountValues(LibAccount account) {
		ContentValues values = new ContentValues();

		if (!TextUtils.isEmpty(account.getAvatar()))
			values.put("avatar", account.getAvatar());

		if (account.getCredit() >= 0)
			values.put("credit", account.getCredit());
		if (!TextUtils.isEmpty(account.getEmail()))
			values.put("email", account.getEmail());
		if (account.getIsCurrentLoginAccount() >= 0)
			values.put("isCurrentLoginAccount", account.getIsCurrentLoginAccount());
		if (!TextUtils.isEmpty(account.getNick()))
			values.put("nick", account.getNick());
		if (!TextUtils.isEmpty(account.getPhone()))
			values.put("phone", account.getPhone());
		values.put("plateform", account.getPlatform());
		if (!TextUtils.isEmpty(account.getGames()))
			values.put("games", account.getGames());
		if (account.getUserId() >= 0)
			values.put("userId", account.getUserId());
		if (!TextUtils.isEmpty(account.getUserName()))
			values.put("userName", account.getUserName());

		return values;
	}

	public static LibDBInstance getInstance(Context context) {
		synchronized (LibDBInstance.class) {
			if (INSTANCE == null) {
				INSTANCE = new LibDBInstance(context);
			}
		}
		return INSTANCE;
	}

	private ContentValues getUserTokenValues(LibUserToken userToken) {
		ContentValues values = new ContentValues();

		values.put("appId", userToken.getAppId());
		values.put("token", userToken.getToken());
		values.put("userId", userToken.getUserId());

		return values;
	}

	/**
	 * If getWritableDatabase throws, the helper stays set with mDb null. The caller's finally
	 * block then calls closeDB, which drops the count back and discards the helper.
	 */
	private synchronized void registerDB() throws SQLException {
		mReference++;
		if (mDBHelper == null) {
			mDBHelper = new LibDBHelper(mContext);
			mDb = mDBHelper.getWritableDatabase();
		}
	}

	/**
	 * Replaces the account row and its token in one transaction. Both old rows are deleted, the
	 * new ones are inserted, and then other accounts lose the login flag. The transaction is
	 * marked successful only when both inserts return a row id; otherwise endTransaction in
	 * finally rolls back the deletes too.
	 */
	private boolean saveAccount(LibAccount account, LibUserToken userToken) {
		boolean result = true;
		try {
			registerDB();
			mDb.beginTransaction();
			// 首先，删除相关账户
			mDb.delete(LibDBHelper.TABLE_NAME_ACCOUNT, String.format("%s = ?", "userId"),
					new String[] { Integer.toString(account.getUserId()) });
			// 删除该Token
			mDb.delete(LibDBHelper.TABLE_NAME_USERTOKEN, String.format("%s = ? and %s = ?", "userId",
					"appId"), new String[] { Integer.toString(userToken.getUserId()),
					Integer.toString(userToken.getAppId()) });

			ContentValues values = getAccountValues(account);
			// insertWithOnConflict returns -1 on error, and that makes result false.
			result = mDb.insertWithOnConflict(LibDBHelper.TABLE_NAME_ACCOUNT, null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0;

			values = getUserTokenValues(userToken);
			result &= mDb.insertWithOnConflict(LibDBHelper.TABLE_NAME_USERTOKEN, null, values, SQLiteDatabase.CONFLICT_REPLACE) > 0;

			// Afterwards only this account keeps flag 1. For userId 42 the clause reads "userId <>
			// 42 and isCurrentLoginAccount = 1", in ASCII digits whatever the device's locale.
			if (result) {
				values = new ContentValues();
				values.put("isCurrentLoginAccount", LibAccount.IS_CURRENT_LOGIN_ACCOUNT_FALSE);
				String whereClause = String.format(Locale.US, "%s <> %d and %s = %d", "userId", account.getUserId(),
						"isCurrentLoginAccount", (short) 1);
				mDb.update(LibDBHelper.TABLE_NAME_ACCOUNT, values, whereClause, null);
				mDb.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			// mDb is null only when registerDB failed to open the database, and then no
			// transaction was begun.
			if (mDb != null) {
				mDb.endTransaction();
			}
			closeDB();
		}
		return result;
	}

	/**
	 * Changes only rows with this userId, so other accounts keep their flag, unlike saveAccount.
	 * Returns true when at least one row matched. A null account returns false without opening the
	 * database.
	 */
	private boolean updateAccountLoginStatus(LibAccount account, short value) {
		if (account == null) {
			return false;
		}
		try {
			registerDB();
			ContentValues values = new ContentValues();
			values.put("isCurrentLoginAccount", value);
			String whereClause = String.format("%s = ?", "userId");
			return mDb.update(LibDBHelper.TABLE_NAME_ACCOUNT, values, whereClause,
					new String[] { Integer.toString(account.getUserId()) }) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeDB();
		}
		return false;
	}

	public boolean deleteAccount(int userId) {
		boolean result = false;
		try {
			registerDB();

			// Matching on userId alone removes duplicate rows together. The token is deleted only
			// for the current app id, and only if an account row existed.
			result = mDb.delete(LibDBHelper.TABLE_NAME_ACCOUNT, String.format("%s = ?", "userId"),
					new String[] { Integer.toString(userId) }) > 0;

			if (result) {
				mDb.delete(LibDBHelper.TABLE_NAME_USERTOKEN, String.format("%s = ? and %s = ?", "userId",
						"appId"), new String[] { Integer.toString(userId),
						Integer.toString(LibPlatform.getInstance().getAppId()) });
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB();
		}
		return result;
	}

	/**
	 * Rows come newest first by id. An empty table gives null rather than an empty list, and so
	 * does an SQLException, so callers must check for null. The whole method holds the instance
	 * lock.
	 */
	public synchronized ArrayList<LibAccount> getAccountList() {
		Cursor cursor = null;
		try {
			registerDB();
			cursor = mDb
					.rawQuery(
							"select userId, nick, userName, avatar, email, phone, games, credit, plateform, isCurrentLoginAccount from account order by id desc",
							null);
			ArrayList<LibAccount> data = new ArrayList<LibAccount>();
			LibAccount temp = null;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					temp = new LibAccount();
					// Column indexes follow the order of the select list, so changing the query
					// means renumbering these reads.
					temp.setUserId(cursor.getInt(0));
					temp.setNick(cursor.getString(1));
					temp.setUserName(cursor.getString(2));
					temp.setAvatar(cursor.getString(3));
					temp.setEmail(cursor.getString(4));
					temp.setPhone(cursor.getString(5));
					temp.setGames(cursor.getString(6));
					temp.setCredit(cursor.getInt(7));
					temp.setPlatform(cursor.getShort(8));
					temp.setIsCurrentLoginAccount(cursor.getShort(9));
					data.add(temp);
				} while (cursor.moveToNext());
			} else {
				data = null;
			}
			return data;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
	}

	public LibAccount getCurrentLoginAccount() {
		Cursor cursor = null;
		try {
			registerDB();
			// Also requires a token row for the current app id, so a flagged account without one
			// is not returned. The app id is an int, so concatenating it gives a plain number in
			// the SQL text.
			String sql = "select account.userId, nick, userName, avatar, email, phone, games, credit, plateform, isCurrentLoginAccount, token from account, usertoken where account.userId = usertoken.userId and usertoken.appId = "
					+ LibPlatform.getInstance().getAppId() + " and isCurrentLoginAccount = 1";

			cursor = mDb.rawQuery(sql, null);
			LibAccount temp = null;
			// Only the first matching row is read. After saveAccount at most one account carries
			// the flag, but setAccountLogin does not clear the flag on others.
			if (cursor != null && cursor.moveToFirst()) {
				temp = new LibAccount();
				temp.setUserId(cursor.getInt(0));
				temp.setNick(cursor.getString(1));
				temp.setUserName(cursor.getString(2));
				temp.setAvatar(cursor.getString(3));
				temp.setEmail(cursor.getString(4));
				temp.setPhone(cursor.getString(5));
				temp.setGames(cursor.getString(6));
				temp.setCredit(cursor.getInt(7));
				temp.setPlatform(cursor.getShort(8));
				temp.setIsCurrentLoginAccount(cursor.getShort(9));
				temp.setToken(cursor.getString(10));
			}
			return temp;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
	}

	/**
	 * Returns the first token stored for userId and the current app id, which is the empty string
	 * after setTokenError. Null means either no row or a failed query.
	 */
	public String getToken(int userId) {
		Cursor cursor = null;
		try {
			registerDB();
			cursor = mDb.query(LibDBHelper.TABLE_NAME_USERTOKEN, new String[] { "token" }, String.format(
					"%s = ? and %s = ?", "userId", "appId"), new String[] {
					Integer.toString(userId), Integer.toString(LibPlatform.getInstance().getAppId()) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return null;
	}

	/**
	 * Pairs the account's token with the current app id and userId, then runs the transactional
	 * save.
	 */
	public boolean saveAccount(LibAccount account) {
		LibUserToken userToken = new LibUserToken();
		userToken.setAppId(LibPlatform.getInstance().getAppId());
		userToken.setToken(account.getToken());
		userToken.setUserId(account.getUserId());
		return saveAccount(account, userToken);
	}

	public boolean setAccountLogin(LibAccount account) {
		return updateAccountLoginStatus(account, LibAccount.IS_CURRENT_LOGIN_ACCOUNT_TRUE);
	}

	public boolean setAccountLogout(LibAccount account) {
		return updateAccountLoginStatus(account, LibAccount.IS_CURRENT_LOGIN_ACCOUNT_FALSE);
	}

	/**
	 * Blanks the token for the current app id and clears the login flag. Because of the |=, the
	 * result is true if either update matched a row.
	 */
	public boolean setTokenError(LibAccount account) {
		boolean result = false;
		try {
			registerDB();

			// 清空token信息
			ContentValues values = new ContentValues();
			values.put("token", "");
			result = mDb.update(LibDBHelper.TABLE_NAME_USERTOKEN, values,
					String.format("%s = ? and %s = ?", "userId", "appId"), new String[] {
							Integer.toString(account.getUserId()), Integer.toString(LibPlatform.getInstance().getAppId()) }) > 0;

			// 设置为未登录
			values = new ContentValues();
			values.put("isCurrentLoginAccount", LibAccount.IS_CURRENT_LOGIN_ACCOUNT_FALSE);
			result |= mDb.update(LibDBHelper.TABLE_NAME_ACCOUNT, values, String.format("%s = ?", "userId"),
					new String[] { Integer.toString(account.getUserId()) }) > 0;

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeDB();
		}
		return result;
	}

	/**
	 * Writes only the fields that getAccountValues keeps. Returns false when no row has this
	 * userId, because update never inserts.
	 */
	public boolean updateAccount(LibAccount account) {
		boolean result = true;
		try {
			registerDB();
			ContentValues values = getAccountValues(account);
			result = mDb.update(LibDBHelper.TABLE_NAME_ACCOUNT, values, String.format("%s = ?", "userId"),
					new String[] { Integer.toString(account.getUserId()) }) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB();
		}
		return result;
	}

	public boolean updateAvatar(int userId, String avatar) {
		boolean result = true;
		try {
			registerDB();
			ContentValues values = new ContentValues();
			// Unlike updateAccount, the value is written as given, so an empty or null avatar
			// overwrites the stored one.
			values.put("avatar", avatar);
			result = mDb.update(LibDBHelper.TABLE_NAME_ACCOUNT, values, String.format("%s = ?", "userId"),
					new String[] { Integer.toString(userId) }) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB();
		}
		return result;
	}

	public boolean updateEmail(LibAccount account) {
		boolean result = true;
		try {
			registerDB();
			ContentValues values = new ContentValues();
			// Written as given, empty text included; updateNickName and updatePhone follow the
			// same rule for their single column.
			values.put("email", account.getEmail());
			result = mDb.update(LibDBHelper.TABLE_NAME_ACCOUNT, values, String.format("%s = ?", "userId"),
					new String[] { Integer.toString(account.getUserId()) }) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB();
		}
		return result;
	}

	public boolean updateNickName(int userId, String nickName) {
		boolean result = true;
		try {
			registerDB();
			ContentValues values = new ContentValues();
			values.put("nick", nickName);
			result = mDb.update(LibDBHelper.TABLE_NAME_ACCOUNT, values, String.format("%s = ?", "userId"),
					new String[] { Integer.toString(userId) }) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB();
		}
		return result;
	}

	public boolean updatePhone(LibAccount account) {
		boolean result = true;
		try {
			registerDB();
			ContentValues values = new ContentValues();
			values.put("phone", account.getPhone());
			result = mDb.update(LibDBHelper.TABLE_NAME_ACCOUNT, values, String.format("%s = ?", "userId"),
					new String[] { Integer.toString(account.getUserId()) }) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB();
		}
		return result;
	}
}
