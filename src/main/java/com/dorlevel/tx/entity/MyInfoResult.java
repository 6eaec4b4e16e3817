/*
 * Gson-mapped user profile with fifteen string fields covering identity, contact, birth, height,
 * weight, location and type. It matches MyFriendInfoReturn minus noteName.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class MyInfoResult {
	/**
	 * Gson matches keys case-sensitively by default, so a key spelled username instead of userName
	 * is not matched and leaves the field null.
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
		return "MyInfoResult [id=" + id + ", userName=" + userName
				+ ", headPath=" + headPath + ", nick=" + nick + ", tel=" + tel
				+ ", birth=" + birth + ", height=" + height + ", weight="
				+ weight + ", province=" + province + ", city=" + city
				+ ", county=" + county + ", realname=" + realname + ", gender="
				+ gender + ", tdcpath=" + tdcpath + ", userType=" + userType
				+ "]";
	}
	
	
}
