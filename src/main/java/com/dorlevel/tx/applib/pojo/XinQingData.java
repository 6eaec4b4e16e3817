/*
 * Gson-mapped record of a mood type and its time, both kept as strings and printed by toString.
 */
package com.dorlevel.tx.applib.pojo;

import com.google.gson.annotations.Expose;

public class XinQingData {
	@Expose
	public String moodType;
	@Expose
	public String time;

	@Override
	public String toString() {
		return "XinQingData [moodType=" + moodType + ", time=" + time + "]";
	}

}
