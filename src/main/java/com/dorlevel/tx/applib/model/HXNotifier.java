/*
 * Announces a new chat message: onNewMsg posts a status-bar notification, then vibrates and plays
 * the default notification sound. Each part the provider supplies overrides a default. With no
 * provider, or a null or 0 answer, the app icon, the app label, "sender: digest" text and the
 * app's launch intent are used. Calls are serialized by the synchronized onNewMsg.
 */
package com.dorlevel.tx.applib.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.dorlevel.tx.utils.CommonUtils;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

/**
 * Tells the user of a new chat message: a status-bar notification, a vibration and the
 * notification sound. A HXNotificationInfoProvider may set each part; null or 0 keeps the default.
 */
public class HXNotifier {
	/**
	 * One fixed id, so each new message replaces the previous notification instead of adding
	 * another.
	 */
	protected static final int NOTIFY_ID = 341;
	private static final String CHANNEL = "messages";

	protected Context appContext;
	protected HXNotificationInfoProvider notificationInfoProvider;

	public interface HXNotificationInfoProvider {
		/** The ticker shown when the notification arrives. */
		String getDisplayedText(EMMessage message);

		/** The notification's text. */
		String getLatestText(EMMessage message, int fromUsersNum, int messagesNum);

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		/** The screen a tap on the notification opens. */
		Intent getLaunchIntent(EMMessage message);
	}

	public void init(Context context, HXNotificationInfoProvider provider) {
		appContext = context;
		notificationInfoProvider = provider;
	}

	public synchronized void onNewMsg(EMMessage message) {
		sendNotification(message, EasyUtils.isAppRunningForeground(appContext));
		viberateAndPlayTone(message);
	}

	/** isForeground: the app is on screen; the notification is the same either way. */
	protected void sendNotification(EMMessage message, boolean isForeground) {
		HXNotificationInfoProvider p = notificationInfoProvider;
		String digest = CommonUtils.getMessageDigest(message, appContext);
		String ticker = p == null ? null : p.getDisplayedText(message);
		// The counts passed are always 1 sender and 1 message.
		String text = p == null ? null : p.getLatestText(message, 1, 1);
		String title = p == null ? null : p.getTitle(message);
		int icon = p == null ? 0 : p.getSmallIcon(message);
		Intent intent = p == null ? null : p.getLaunchIntent(message);
		if (intent == null) {
			intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		}
		NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		// On Android O and later a notification must belong to a channel. Creating a channel whose
		// id already exists does not make a duplicate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(appContext, CHANNEL);
		} else {
			b = new Notification.Builder(appContext);
		}
		b.setSmallIcon(icon != 0 ? icon : appContext.getApplicationInfo().icon)
				.setContentTitle(title != null ? title : appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
				.setContentText(text != null ? text : message.getFrom() + ": " + digest)
				.setTicker(ticker != null ? ticker : message.getFrom() + ": " + digest)
				.setAutoCancel(true);
		if (intent != null) {
			// NOTIFY_ID also serves as the request code, so FLAG_UPDATE_CURRENT refreshes the one
			// pending intent with the latest message's launch intent.
			b.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(NOTIFY_ID, b.build());
	}

	protected void viberateAndPlayTone(EMMessage message) {
		Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			// The pattern is in milliseconds: no delay, buzz 180, pause 80, buzz 120. The -1 plays
			// it once.
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		// getRingtone can return null when no sound can be resolved, so play is guarded.
		Ringtone tone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (tone != null) {
			tone.play();
		}
	}
}
