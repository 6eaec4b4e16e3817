/*
 * Gson-mapped reading whose bSvalue, time string and testType code RiZhiRightAdapter turns into a
 * mmol/L value, an HH:mm time and a period label.
 */
package com.dorlevel.tx.applib.pojo;

import com.google.gson.annotations.Expose;

public class XueTangData {
	@Expose
	public float bSvalue;

	@Expose
	public String time;

	/**
	 * Code from 0 to 8 that RiZhiRightAdapter maps to a meal-period label.
	 */
	@Expose
	public int testType;

	@Override
	public String toString() {
		return "XueTangData [bSvalue=" + bSvalue + ", time=" + time
				+ ", testType=" + testType + "]";
	}

}
