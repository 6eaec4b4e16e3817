package com.dorlevel.tx.demo.util;

/**
 * 常量类
 */
public class Const {
	/** 应用服务器地址 (the system property web.domain, e.g. http://127.0.0.1:PORT/, overrides it) */
	public static final String WEB_DOMAIN = System.getProperty("web.domain", "http://www.app-server.example/");
	/** 正常的超时时间 */
	public static final int TIMEOUT = 30000;
	/** 上传下载文件时候的最长超时时间 */
	public static final long UPLOAD_OR_DOWNLOAD_FILE_TIMEOUT = 50000;
	/**
	 * Relative to WEB_DOMAIN, which ends with a slash, so the two join directly.
	 */
	public static final String PATH = "manager/json/requestData.htm";
	public static final String UPLOAD_IMAGE_PATH = "manager/user/uploadimg.htm";
	/**
	 * Holds the server base, so changing WEB_DOMAIN also moves every uploaded-file URL.
	 */
	public static final String HEADPATH_URL = WEB_DOMAIN + "uploadfiles/";
}
