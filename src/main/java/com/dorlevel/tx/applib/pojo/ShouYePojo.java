package com.dorlevel.tx.applib.pojo;

/**
 * A guideline card on the home tab: a drawable resource id, the title, the author's title, the
 * author and a summary of the document.
 */
public class ShouYePojo {
	private int drawable;
	private String title;
	private String authorJianJie;
	private String author;
	private String document;

	public ShouYePojo(int drawable, String title, String authorJianJie, String author, String document) {
		this.drawable = drawable;
		this.title = title;
		this.authorJianJie = authorJianJie;
		this.author = author;
		this.document = document;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthorJianJie() {
		return authorJianJie;
	}

	public String getAuthor() {
		return author;
	}

	public String getDocument() {
		return document;
	}
}
