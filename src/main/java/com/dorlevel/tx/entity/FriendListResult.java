/*
 * Gson-mapped friend-list entry made of seven string fields, so callers must compare state and
 * friendType as text. toString prints every field.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class FriendListResult {
	@Expose
	public String fid;
	@Expose
	public String fname;
	@Expose
	public String friendType;
	@Expose
	public String nick;
	@Expose
	public String state;
	@Expose
	public String headPath;
	@Expose
	public String noteName;
	@Override
	public String toString() {
		return "FriendListResult [fid=" + fid + ", fname=" + fname
				+ ", friendType=" + friendType + ", nick=" + nick + ", state="
				+ state + ", headPath=" + headPath + ", noteName=" + noteName
				+ "]";
	}
	
	

}
