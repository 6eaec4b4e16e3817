package com.dorlevel.tx.demo.net;

import java.io.Serializable;

import com.dorlevel.tx.demo.util.Const;

/**
 * One request to the app server: url is relative to Const.WEB_DOMAIN, params the whole form body
 * (jsondata=...).
 */
public class ClientParams implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url = Const.PATH;
	public String params;

	@Override
	public String toString() {
		return "ClientParams [url=" + url + ", params=" + params + "]";
	}
}
