/*
 * Gson-mapped version record whose versionName, versionId and storePath are all strings, so
 * comparing versionId numerically requires parsing.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class UpdateManagerResult {
	@Expose
	public String versionName;
	@Expose
	public String versionId;
	@Expose
	public String storePath;
	@Override
	public String toString() {
		return "UpdateManagerResult [storePath=" + storePath + ", versionId="
				+ versionId + ", versionName=" + versionName + "]";
	}
}
