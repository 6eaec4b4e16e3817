/*
 * Generic envelope for a JSON reply. data stays an unparsed JsonElement so that callers can
 * convert it into a specific entity type afterwards.
 */
package com.dorlevel.tx.demo.net;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class Return {
	@Expose
	public String command;
	@Expose
	public JsonElement data;
	@Expose
	public String pageno;
	@Expose
	public String recordcount;
	@Expose
	public String result;
	@Expose
	public String resultMessage;

	@Override
	public String toString() {
		return "Return [command=" + command + ", data=" + data + ", pageno=" + pageno + ", recordcount=" + recordcount
				+ ", result=" + result + ", resultMessage=" + resultMessage + "]";
	}
	
	
}
