package com.dorlevel.tx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

	/** Today as "yyyy-MM-dd", or with the time as "yyyy-MM-dd HH:mm:ss". */
	public static String getDate(boolean withTime) {
		return format(new Date(), withTime);
	}

	/** The same day a week ago, in getDate's form. */
	public static String getBeforWeekDate(boolean withTime) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -7);
		return format(c.getTime(), withTime);
	}

	private static String format(Date date, boolean withTime) {
		return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(date);
	}

	public static long getSystemTimeMS() {
		return System.currentTimeMillis();
	}

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The text of a message for a notification or a list row; other kinds have none. */
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getType() == EMMessage.Type.TXT) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "";
	}
}
