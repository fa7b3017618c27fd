/*
 * Result holder that callers read through getCode and getMsg; being Serializable, it can travel in
 * an Intent or Bundle.
 */
package com.sdk.libproject.bean;

/**
 * The code and message of a server answer; the code is -1 (a network error) until an answer sets it.
 */
public class LibBaseResult implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A result that is never filled in keeps -1 and still reads as a network error.
	 */
	private int code = -1;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
