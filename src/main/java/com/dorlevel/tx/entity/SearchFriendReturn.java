/*
 * Gson-mapped search hit. usertype is lower-case here, so Gson matches only a JSON key spelled
 * exactly usertype.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class SearchFriendReturn {
	@Expose
	public String id;
	@Expose
	public String userName;
	@Expose
	public String headPath;
	@Expose
	public String nick;
	@Expose
	public String usertype;

	@Override
	public String toString() {
		return "SearchFriendReturn [id=" + id + ", userName=" + userName
				+ ", headPath=" + headPath + ", nick=" + nick + ", usertype="
				+ usertype + "]";
	}
}
