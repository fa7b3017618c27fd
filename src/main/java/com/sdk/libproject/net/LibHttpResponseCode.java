/*
 * Business-level result codes sent in server responses, kept apart from HTTP status codes. Callers
 * compare a response's code against these constants; LibPayTypeActivity, for example, treats
 * CODE_SUCC as success and shows any other code in a toast.
 */
package com.sdk.libproject.net;

// 	\u5e38\u91cf

/**
 * \u6b64\u6587\u4ef6\u5305\u542b\u4e86\u6240\u6709\u7684\u4e1a\u52a1\u7ea7\u9519\u8bef\u7801\u3002\u4e0d\u5305\u542b HTTP\u5c42\u9762\u7684\u9519\u8bef\u7801
 * 
 */
public class LibHttpResponseCode {
	public static final int CODE_SUCC = 0; // \u6210\u529f
	public static final int CODE_FAIL = 1; // \u5931\u8d25
	/**
	 * The 100xx values are declared out of numeric order: 10008 sits here, and 10012 is not
	 * assigned. Check by value for clashes before adding a code.
	 */
	public static final int ALREADY_EXIST = 10008; // \u5df2\u7ecf\u5b58\u5728
	public static final int INVALID_APPID = 10001; // \u65e0\u6548\u7684appid
	public static final int INVALID_USERID = 10002; // \u65e0\u6548\u7684\u7528\u6237
	public static final int OUT_OF_TIME = 10003; // \u8bf7\u6c42\u5df2\u8d85\u65f6
	public static final int INVALID_TOKEN = 10004; // \u65e0\u6548\u7684token
	public static final int INVALID_SIGN = 10005; // \u9a8c\u8bc1\u7b7e\u540d\u65e0\u6548
	public static final int INVALID_PATTERN = 10006; // \u6682\u65e0\u76ee\u5f55\u8d44\u6e90,\u65b9\u64cd\u4f5c\u76ee\u5f55\u65e0\u6548
	public static final int INVALID_IMG_SIZE = 10007; // \u5934\u50cf\u5927\u5c0f\u8d85\u8fc7\u9650\u5236
	public static final int INVALID_OLD_PWD = 10009; // \u539f\u59cb\u5bc6\u7801\u9519\u8bef
	public static final int CONNECTION_ERROR = 10010; // \u8fde\u63a5\u51fa\u9519
	public static final int ACCOUNT_ERROR = 10011; // \u8d26\u53f7\u6216\u5bc6\u7801\u4e2d\u5305\u542b\u975e\u6cd5\u5b57\u7b26
	public static final int ORDERNO_EXIST = 10013;// \u8ba2\u5355\u53f7\u8ba2\u5355\u53f7\u5728\u6570\u636e\u5e93\u4e2d\u5df2\u5b58\u5728
	/**
	 * Unlike the other failure codes, this one sits in the low range beside CODE_SUCC and
	 * CODE_FAIL, not in the 100xx block.
	 */
	public static final int NICKNAME_EXIST = 5;

	public static final String RESPONSE_SUCCESS_MSG = "success";
}
