// Stand-in for the flingpage library (outside code, not to be had): one point of a chart, its X
// label and its value.
package com.example.flingpage;

public class Data {
	public String x;
	public float y;
}
