/*
 * Gson-mapped login reply carrying headpath, token and uid, all strings; toString includes all
 * three.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class LoginResult {
	@Expose
	public String headpath;
	@Expose
	public String token;
	@Expose
	public String uid;

	@Override
	public String toString() {
		return "LoginResult [headpath=" + headpath + ", token=" + token
				+ ", uid=" + uid + "]";
	}

}
