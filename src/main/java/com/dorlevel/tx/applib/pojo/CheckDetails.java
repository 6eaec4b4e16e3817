package com.dorlevel.tx.applib.pojo;

/**
 * A transaction record: an icon drawable resource id, the service bought, the price, the date and
 * the state of the transaction.
 */
public class CheckDetails {
	private int drawable;
	private String fuWuXiang;
	private String price;
	private String transactionDate;
	private String transactionState;

	public CheckDetails(int drawable, String fuWuXiang, String price, String transactionDate,
			String transactionState) {
		this.drawable = drawable;
		this.fuWuXiang = fuWuXiang;
		this.price = price;
		this.transactionDate = transactionDate;
		this.transactionState = transactionState;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getFuWuXiang() {
		return fuWuXiang;
	}

	public String getPrice() {
		return price;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public String getTransactionState() {
		return transactionState;
	}
}
