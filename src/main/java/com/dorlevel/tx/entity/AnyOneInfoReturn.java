/*
 * Gson-mapped user profile, with location split into province, city and county and with height and
 * weight kept as strings. With no toString override, printing it shows only the class name and
 * hash.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class AnyOneInfoReturn {
	@Expose
	public String city;
	@Expose
	public String height;
	@Expose
	public String weight;
	@Expose
	public String hospital;
	@Expose
	public String birth;
	@Expose
	public String headPath;
	@Expose
	public String userName;
	@Expose
	public String gender;
	@Expose
	public String id;
	@Expose
	public String tel;
	@Expose
	public String special;
	@Expose
	public String province;
	@Expose
	public String tdcpath;
	@Expose
	public String nick;
	@Expose
	public String county;
	@Expose
	public String title;

}
