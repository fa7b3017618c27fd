/*
 * Pairs a credit name with its score; LibForumInformation keeps a list of these.
 */
package com.sdk.libproject.bean;

public class LibCredit {
	private int score;
	private String creditName;

	public String getCreditName() {
		return creditName;
	}

	public int getScore() {
		return score;
	}

	public void setCreditName(String creditName) {
		this.creditName = creditName;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
