/*
 * Gson-mapped question record holding nine string fields. It matches HistoryQuestionsResult except
 * that it has no notename field.
 */
package com.dorlevel.tx.entity;

import com.google.gson.annotations.Expose;

public class GetQuestionReturn {
	/**
	 * Gson fills these fields by JSON key name, and a missing key leaves its field null.
	 */
	@Expose
	public String questionid;
	@Expose
	public String content;
	@Expose
	public String date;
	@Expose
	public String askname;
	@Expose
	public String title;
	@Expose
	public String type;
	@Expose
	public String headpath;
	@Expose
	public String nick;
	@Expose
	public String state;
	@Override
	public String toString() {
		return "HistoryQuestionsResult [questionid=" + questionid
				+ ", content=" + content + ", date=" + date + ", askname="
				+ askname + ", title=" + title + ", type=" + type
				+ ", headpath=" + headpath + ", nick=" + nick + ", state="
				+ state + "]";
	}

}
