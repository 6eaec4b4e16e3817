/*
 * Gson-mapped friend entry with the same seven string fields as FriendListResult. Gson matches
 * fields by name, so the different declaration order does not affect parsing.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class FriendListReturn {
	@Expose
	public String fid;
	@Expose
	public String fname;
	@Expose
	public String friendType;
	@Expose
	public String headPath;
	@Expose
	public String noteName;
	@Expose
	public String nick;
	@Expose
	public String state;
	@Override
	public String toString() {
		return "FriendListReturn [fid=" + fid + ", fname=" + fname
				+ ", friendType=" + friendType + ", headPath=" + headPath
				+ ", noteName=" + noteName + ", nick=" + nick + ", state="
				+ state + "]";
	}
	
	
}
