/*
 * Gson-mapped contact entry holding an id, an avatar path, a name and a state. @Expose marks each
 * field for Gson when exposure filtering is on, and toString prints all four.
 */
package com.dorlevel.tx.applib.pojo;

import com.google.gson.annotations.Expose;

public class ContactList {

	public ContactList() {
	}

	@Expose
	public String fid;
	@Expose
	public String headPath;
	@Expose
	public String fname;
	@Expose
	public String state;

	@Override
	public String toString() {
		return "ContactList [fid=" + fid + ", headPath=" + headPath
				+ ", fname=" + fname + ", state=" + state + "]";
	}

}
