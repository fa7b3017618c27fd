/*
 * Holds one payment order record (order number, creation and pay times, price, user and app ids,
 * platform, call, pay and charge statuses) and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fields into a Parcel in one fixed order. CREATOR builds a
 * fresh record and reads the values back through the setters in that same order. Nothing validates
 * the values: payStatus is meant to be PAYSTATUS_NOTPAY or PAYSTATUS_HASPAYED, but any int is
 * stored.
 */
package com.sdk.libproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LibPayRecord implements Parcelable {
	/** 未支付 */
	public static final int PAYSTATUS_NOTPAY = 0x0000;
	/** 已支付 */
	public static final int PAYSTATUS_HASPAYED = 0x0001;
	/** 支付时间 */
	private long payTime;
	/** 订单号 */
	private String orderNo;
	/** 玩家ID */
	private int userId;
	/** 游戏ID */
	private int appId;
	/** 充值金额 */
	private int price;
	/** 描述 */
	private String description;
	/** 平台 */
	private int platform;
	/** 回调方式 */
	private int callType;
	/** 支付类型 */
	private int payType;
	/** 支付状态 0：未支付 1：已支付 */
	private int payStatus;
	/** 发货状态 */
	private int chargeStatus;
	/** 订单创建时间 */
	private long makeOrderTime;

	/**
	 * A Parcel carries no field names, so each read here must match the type and position of the
	 * write in writeToParcel. Swapping two int reads would silently mix up fields such as userId
	 * and appId.
	 */
	public static Creator<LibPayRecord> CREATOR = new Creator<LibPayRecord>() {

		@Override
		public LibPayRecord createFromParcel(Parcel source) {
			LibPayRecord item = new LibPayRecord();
			item.setOrderNo(source.readString());
			item.setMakeOrderTime(source.readLong());
			item.setPayTime(source.readLong());
			item.setPrice(source.readInt());
			item.setDescription(source.readString());
			item.setPlatform(source.readInt());
			item.setCallType(source.readInt());
			item.setPayType(source.readInt());
			item.setPayStatus(source.readInt());
			item.setChargeStatus(source.readInt());
			item.setUserId(source.readInt());
			item.setAppId(source.readInt());
			return item;
		}

		@Override
		public LibPayRecord[] newArray(int size) {
			return new LibPayRecord[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is orderNo, makeOrderTime, payTime, price, description, then six ints ending
		// with userId and appId. It differs from the declaration order, and any new field must be
		// added at the same position here and in createFromParcel.
		dest.writeString(orderNo);
		dest.writeLong(makeOrderTime);
		dest.writeLong(payTime);
		dest.writeInt(price);
		dest.writeString(description);
		dest.writeInt(platform);
		dest.writeInt(callType);
		dest.writeInt(payType);
		dest.writeInt(payStatus);
		dest.writeInt(chargeStatus);
		dest.writeInt(userId);
		dest.writeInt(appId);
	}

	public long getPayTime() {
		return payTime;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getUserId() {
		return userId;
	}

	public int getAppId() {
		return appId;
	}

	public int getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	public int getPlatform() {
		return platform;
	}

	public int getCallType() {
		return callType;
	}

	public int getPayType() {
		return payType;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public int getChargeStatus() {
		return chargeStatus;
	}

	public long getMakeOrderTime() {
		return makeOrderTime;
	}

	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public void setChargeStatus(int chargeStatus) {
		this.chargeStatus = chargeStatus;
	}

	public void setMakeOrderTime(long makeOrderTime) {
		this.makeOrderTime = makeOrderTime;
	}

}
