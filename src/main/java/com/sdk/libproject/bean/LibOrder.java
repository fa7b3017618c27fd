/*
 * Carries one game order to the payment call: order number, price, server id, description and ext.
 */
package com.sdk.libproject.bean;

/**
 * 游戏订单信息
 */

public class LibOrder {
	private int price;
	/**
	 * The strings start empty. setDescription and setExt skip null and trim, so those two never
	 * hold null, while setOrderNo stores any value, null included.
	 */
	private String order = "";
	private int serverId;
	private String description = "";
	private String ext = "";

	public String getDescription() {
		return description;
	}

	public String getExt() {
		return ext;
	}

	public String getOrder() {
		return order;
	}

	public int getPrice() {
		return price;
	}

	public int getServerId() {
		return serverId;
	}

	public void setDescription(String description) {
		if (description != null) {
			this.description = description.trim();
		}
	}

	public void setExt(String ext) {
		if (ext != null) {
			this.ext = ext.trim();
		}
	}

	public void setOrderNo(String order) {
		this.order = order;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}
