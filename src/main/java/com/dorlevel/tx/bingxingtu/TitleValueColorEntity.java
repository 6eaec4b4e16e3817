/*
 * One slice for PieChart: the text drawn on it, its share weight, and its ARGB fill colour.
 */
package com.dorlevel.tx.bingxingtu;

/**
 * 圆饼图的一块：标题(如"20%")、大小和颜色。
 */
public class TitleValueColorEntity {
	public String title;
	public float value;
	public int color;

	public TitleValueColorEntity(String title, float value, int color) {
		this.title = title;
		this.value = value;
		this.color = color;
	}
}
