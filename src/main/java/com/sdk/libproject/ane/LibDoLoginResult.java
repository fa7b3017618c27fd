/*
 * Writes the account saved by LibDoLogin into the ActionScript object passed as the first
 * argument, as its userId, nick and token properties. The caller reads the filled object, since
 * null is returned. If no login has succeeded yet, the values are asAccount's defaults: userId 0
 * and null strings.
 */
package com.sdk.libproject.ane;

import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREReadOnlyException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class LibDoLoginResult implements FREFunction {

	private FREObject obj;

	private FREContext context;

	private static final String USER_ID = "userId";
    private static final String NICK = "nick";
    private static final String TOKEN = "token";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d(LibANEExtension.TAG, "in LibDoLoginResult func");

		// An empty argument array throws ArrayIndexOutOfBoundsException here, and none of the
		// catches below handle it.
		obj = args[0];
		this.context = context;

		final LibDoLogin.asAccount result = LibDoLogin.getAccount();

		// The properties are set in order, and the first failure is only printed. For example, if
		// setting nick throws, token is never written.
		try {
			obj.setProperty(USER_ID, FREObject.newObject(result.getUserId()));
            obj.setProperty(NICK, FREObject.newObject(result.getNick()));
            obj.setProperty(TOKEN, FREObject.newObject(result.getToken()));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FRETypeMismatchException e) {
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        } catch (FREASErrorException e) {
            e.printStackTrace();
        } catch (FRENoSuchNameException e) {
            e.printStackTrace();
        } catch (FREReadOnlyException e) {
            e.printStackTrace();
        } catch (FREWrongThreadException e){
        	e.printStackTrace();
        }

		return null;
	}	
}
