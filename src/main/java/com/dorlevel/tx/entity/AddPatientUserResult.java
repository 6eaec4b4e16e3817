/*
 * Gson-mapped user record whose fields, id and gender included, are all strings; toString lists
 * every field.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class AddPatientUserResult {
	@Expose
	public String gender;
	@Expose
	public String headPath;
	@Expose
	public String id;
	@Expose
	public String nick;
	@Expose
	public String realname;
	@Expose
	public String userName;
	@Expose
	public String userType;
	@Override
	public String toString() {
		return "AddPatientUserResult [gender=" + gender + ", headPath="
				+ headPath + ", id=" + id + ", nick=" + nick + ", realname="
				+ realname + ", userName=" + userName + ", userType="
				+ userType + "]";
	}
	
	

}
