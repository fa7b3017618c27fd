/*
 * Plain holder for two ints, maxpostsize and minpostsize, set and read through accessors with no
 * check that one is below the other.
 */
package com.sdk.libproject.bean;

public class LibReplyLimit {
	private int maxpostsize;
	private int minpostsize;

	public int getMaxpostsize() {
		return maxpostsize;
	}

	public int getMinpostsize() {
		return minpostsize;
	}

	public void setMaxpostsize(int maxpostsize) {
		this.maxpostsize = maxpostsize;
	}

	public void setMinpostsize(int minpostsize) {
		this.minpostsize = minpostsize;
	}

}
