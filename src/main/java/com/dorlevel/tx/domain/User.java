package com.dorlevel.tx.domain;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * A friend or patient in the contact lists: user name, nick, note name, avatar URL, friend state
 * and the count of unread chat messages.
 */
public class User {
	private String fid;
	private String username;
	private String nick;
	private String noteName;
	private String avatar;
	private String state;
	private int unreadMsgCount;
	private String header;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	/** The index letter set by setUserHead (null before). */
	public String getHeader() {
		return header;
	}

	/**
	 * Sets the index letter (A-Z, else "#") the list sections sort under, from the first
	 * character of the note name, a Chinese character by its pinyin.
	 */
	public void setUserHead() {
		header = "#";
		if (noteName == null || noteName.length() == 0) {
			return;
		}
		char c = noteName.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		if (c >= 'A' && c <= 'Z') {
			header = String.valueOf(c);
		}
	}
}
