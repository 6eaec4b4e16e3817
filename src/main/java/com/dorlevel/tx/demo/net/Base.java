/*
 * Carries one server request's outcome: response code, raw JSON content, a message and the
 * parameters that produced it.
 */
package com.dorlevel.tx.demo.net;

import java.io.Serializable;

public class Base implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable after the class changes.
	 */
	private static final long serialVersionUID = -3859826962412135268L;
	/** 服务器响应码 */
	public int responseCode = 0;
	/** 接收Json串 */
	public String content = "";
	/** json信息 */
	public String message = "服务器繁忙,请稍后再试";
	/** 请求参数 */
	public ClientParams params;

	@Override
	public String toString() {
		return "Base [responseCode=" + responseCode + ", content=" + content + ", message=" + message + ", params="
				+ params + "]";
	}

}
