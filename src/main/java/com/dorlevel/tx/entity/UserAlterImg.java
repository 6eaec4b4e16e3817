/*
 * Gson-mapped reply with result and error strings; either stays null when its key is absent.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class UserAlterImg {
	@Expose
	public String result;
	@Expose
	public String error;

	@Override
	public String toString() {
		return "UserAlterImg [result=" + result + ", error=" + error + "]";
	}

}
