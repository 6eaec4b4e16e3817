/*
 * Gson-mapped full profile of a friend: identity, contact, birth, height, weight, location,
 * realname, gender, tdcpath and userType, all strings. It has the same fields as MyInfoResult plus
 * noteName, so changing a shared profile key touches both classes.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class MyFriendInfoReturn {
	/**
	 * Height, weight and birth arrive as text and need parsing before any numeric use.
	 */
	@Expose
	public String id;
	@Expose
	public String userName;
	@Expose
	public String headPath;
	@Expose
	public String nick;
	@Expose
	public String noteName;
	@Expose
	public String tel;
	@Expose
	public String birth;
	@Expose
	public String height;
	@Expose
	public String weight;
	@Expose
	public String province;
	@Expose
	public String city;
	@Expose
	public String county;
	@Expose
	public String realname;
	@Expose
	public String gender;
	@Expose
	public String tdcpath;
	@Expose
	public String userType;
	@Override
	public String toString() {
		return "MyFriendInfoReturn [id=" + id + ", userName=" + userName
				+ ", headPath=" + headPath + ", nick=" + nick + ", noteName="
				+ noteName + ", tel=" + tel + ", birth=" + birth + ", height="
				+ height + ", weight=" + weight + ", province=" + province
				+ ", city=" + city + ", county=" + county + ", realname="
				+ realname + ", gender=" + gender + ", tdcpath=" + tdcpath
				+ ", userType=" + userType + "]";
	}
	
	

}
