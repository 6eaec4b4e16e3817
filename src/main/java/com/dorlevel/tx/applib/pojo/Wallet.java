package com.dorlevel.tx.applib.pojo;

/**
 * A wallet transaction: its description and the signed amount, e.g. ("提现", "-200.00").
 */
public class Wallet {
	private String description;
	private String amount;

	public Wallet(String description, String amount) {
		this.description = description;
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public String getAmount() {
		return amount;
	}
}
