/*
 * Gson-mapped question with its answers. The question fields are strings, while answerdata stays a
 * raw JsonElement, so it can hold an array or an object and be converted later.
 */
package com.dorlevel.tx.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class QuestionAnswerResult {
	@Expose
	public String questionid;
	@Expose
	public String type;
	@Expose
	public String title;
	@Expose
	public String date;
	@Expose
	public String content;
	@Expose
	public String askname;
	@Expose
	public String state;
	@Expose
	public String nick;
	@Expose
	public String notename;
	@Expose
	public String headpath;
	/**
	 * This is null when the key is absent, so check it before converting.
	 */
	@Expose
	public JsonElement answerdata;

	@Override
	public String toString() {
		return "QuestionAnswerResult [askname=" + askname + ", content="
				+ content + ", date=" + date + ", headpath=" + headpath
				+ ", nick=" + nick + ", questionid=" + questionid + ", state="
				+ state + ", title=" + title + ", type=" + type
				+ ", answerdata=" + answerdata + "]";
	}
	
	
	


}
