/*
 * Extends LibBaseResult with a long order id and a request URI, which stay 0 and null until set.
 */
package com.sdk.libproject.bean;

/**
 * 支付结果
 */

public class LibOrderResult extends LibBaseResult {
	private long orderId;
	private String requestURI;

	public long getOrderId() {
		return orderId;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}
}
