/*
 * Pairs an int drawable id with a text label. Both values are set in the constructor and can later
 * be read or replaced through getters and setters.
 */
package com.dorlevel.tx.applib.pojo;

public class NoticePojo {
	private int drawble;
	private String text;

	public NoticePojo(int drawble, String text) {
		this.drawble = drawble;
		this.text = text;
	}

	public int getDrawble() {
		return drawble;
	}

	public void setDrawble(int drawble) {
		this.drawble = drawble;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
