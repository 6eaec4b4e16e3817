/*
 * Gson-mapped reply holding a single uid string, which toString prints.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class RegisterReturn {
	@Expose
	public String uid;

	@Override
	public String toString() {
		return "RegisterReturn [uid=" + uid + "]";
	}
	
}
