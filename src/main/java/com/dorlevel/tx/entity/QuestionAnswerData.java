/*
 * Gson-mapped single answer entry: sender and recipient usernames, headpath, type, answer date and
 * content, all strings.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class QuestionAnswerData {
	@Expose
	public String headpath;
	@Expose
	public String username;
	@Expose
	public String tousername;
	@Expose
	public String type;
	@Expose
	public String answerdate;
	@Expose
	public String content;
	/**
	 * toString lists the fields in a different order from their declarations.
	 */
	@Override
	public String toString() {
		return "QuestionAnswerData [answerdate=" + answerdate + ", content="
				+ content + ", headpath=" + headpath + ", tousername="
				+ tousername + ", username=" + username + ", type=" + type
				+ "]";
	}
	
	
}
