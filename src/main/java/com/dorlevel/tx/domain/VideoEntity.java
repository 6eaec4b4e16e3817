/*
 * Plain mutable record of one video's title, size, duration, path and ID.
 */
package com.dorlevel.tx.domain;

public class VideoEntity {
	public String title;
	public int size;
	public int duration;
	public String filePath;
	public int ID;
}
