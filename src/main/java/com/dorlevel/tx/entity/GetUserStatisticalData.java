/*
 * Gson-mapped statistics: a total count plus less, more and normal counts, all received as
 * strings, so arithmetic needs parsing first.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class GetUserStatisticalData {

	@Expose
	public String count;
	@Expose
	public String lessCount;
	@Expose
	public String moreCount;
	@Expose
	public String normalCount;
	@Override
	public String toString() {
		return "GetUserStatisticalData [count=" + count + ", lessCount="
				+ lessCount + ", moreCount=" + moreCount + ", normalCount="
				+ normalCount + "]";
	}
	
	


}
