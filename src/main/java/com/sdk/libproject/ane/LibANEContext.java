/*
 * Gives the AIR extension context its function table: each key is the name ActionScript calls,
 * mapped to a new FREFunction instance.
 */
package com.sdk.libproject.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class LibANEContext extends FREContext {

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		//配置游戏信息
        functionMap.put("initSDK", new LibInitSDK());

        // doLogin stores the account on success, and doLoginResult then reads it back.
        functionMap.put("doLogin", new LibDoLogin());        
        functionMap.put("doLoginResult", new LibDoLoginResult()); 
        
        functionMap.put("doStartAccountHome", new LibDoStartAccountHome());   
        
        functionMap.put("doPay", new LibDoPay());   
        functionMap.put("doSwitchAccount", new LibDoSwitchAccount());   
        return functionMap;
	}

}
