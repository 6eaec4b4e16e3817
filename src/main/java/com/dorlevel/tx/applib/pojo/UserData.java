/*
 * Plain mutable record of four strings; RiZhiLeftAdapter displays riqi and xingqi.
 */
package com.dorlevel.tx.applib.pojo;

public class UserData {
	public String riqi;
	public String xingqi;
	public String shijian;
	public String shuju;
}
