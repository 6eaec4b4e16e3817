/*
 * A background intent service that takes a serializable task from its intent and tracks it in a
 * static queue. It posts a download-progress notification and starts the transfer with a callback
 * object. Static helpers invoked from outside this class report the final status and, on
 * completion, choose between showing a notification, handing the task on, or acting on the
 * downloaded file path. onCreate prepares the notification manager and resolves optional custom
 * layout ids, and must run before intents are handled. Strings come from the static z table built
 * when the class loads.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.a_2;
import cn.jpush.android.util.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService
{
	private static Bundle b;
	static final String[] z;
	/**
	 * Static queue shared across service instances; onHandleIntent adds to it and a(Context)
	 * drains it.
	 */
	public static ConcurrentLinkedQueue<cn.jpush.android.data.d> a_3;
	NotificationManager c_2;
	cn.jpush.android.data.d d;
	private f e;
	private Notification f;
	private RemoteViews g;
	private Integer h = Integer.valueOf(0);
	private Integer i = Integer.valueOf(0);
	private Integer j = Integer.valueOf(0);
	private Integer k = Integer.valueOf(0);
	private Integer l = Integer.valueOf(0);
	Handler m_2 = new e(this);

	public static boolean a()
	{
		return a_3.size() > 0;
	}

	/**
	 * Drains the queue, passes tasks whose M flag is set to ServiceInterface, and collects the
	 * rest.
	 */
	public static void a(Context context)
	{
		new StringBuilder(z[16]).append(a_3.size()).toString();
		x.c();
		ArrayList<cn.jpush.android.data.d> list = new ArrayList<cn.jpush.android.data.d>();
		cn.jpush.android.data.d task = null;
		while (true)
		{
			task = a_3.poll();
			if (task == null)
				break;
			if (task.M)
			{
				new StringBuilder(z[15]).append(task.c).toString();
				x.c();
				ServiceInterface.a(context, task);
			}
			else
			{
				x.b();
				list.add(task);
			}
		}
		// Tasks are re-offered only after the drain finishes, so the poll loop never meets the
		// same task twice and is sure to end.
		for (cn.jpush.android.data.d pending : list)
		{
			a_3.offer(pending);
		}
	}

	public DownloadService()
	{
		super(z[0]);
	}

	/**
	 * Returns early on a missing task, on a storage state other than z[14] (after sending message
	 * 0 to e), or when the task's N flag is set. Otherwise it queues the task once, works out
	 * hasIcon, and starts the transfer with a d callback carrying hasIcon and the notification id.
	 */
	protected void onHandleIntent(Intent intent)
	{
		x.c();
		this.d = ((cn.jpush.android.data.d)intent.getSerializableExtra(z[9]));
		if (this.d == null)
		{
			x.e();
			return;
		}
		if (!Environment.getExternalStorageState().equals(z[14]))
		{
			x.e();
			this.e.sendEmptyMessage(0);
			return;
		}
		if (this.d.N)
		{
			x.c();
			return;
		}
		if (this.d.L)
		{
			ServiceInterface.a(this.d.c, 1012, this);
		}
		if (!a_3.contains(this.d))
		{
			a_3.offer(this.d);
		}
		int notificationId = cn.jpush.android.api.m.a(this.d, 1);
		cn.jpush.android.data.d notice = this.d;
		boolean hasIcon = notice.f();
		// When f() is false, hasIcon becomes true if p.a finds the Y/Z pair for an a() task, or if
		// b() is true. Only the a() case that fails the check posts a zero progress notification.
		if (!hasIcon)
		{
			boolean exists;
			if (notice.a())
			{
				cn.jpush.android.data.l appNotice = (cn.jpush.android.data.l)notice;
				if (cn.jpush.android.data.p.a(appNotice.Y, appNotice.Z, this))
				{
					exists = true;
				}
				else
				{
					// Both byte counts are zero here, so the float division in the progress method
					// yields NaN and the int cast turns it into 0.
					a(notice, notificationId, 0L, 0L);
					exists = false;
				}
			}
			else
			{
				exists = false;
			}
			hasIcon = (exists) || (notice.b());
		}
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		new a(this, this.d, b, new d(this, hasIcon, notificationId), 3000);
	}

	/**
	 * Reuses one lazily built Notification across calls, so each update only changes title, text
	 * and progress. When a layout id was resolved in onCreate, it fills a RemoteViews built once;
	 * otherwise it rebuilds through Notification.Builder.
	 */
	final void a(cn.jpush.android.data.d task, int notificationId, long bytesWritten, long totalByteCount)
	{
		if (this.f == null)
		{
			this.f = new Notification();
			this.f.icon = android.R.drawable.stat_sys_download;
			this.f.when = System.currentTimeMillis();
			this.f.flags = Notification.FLAG_ONGOING_EVENT;
			this.f.defaults = Notification.DEFAULT_LIGHTS;
			Intent intent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.f.contentIntent = pendingIntent;
		}
		String title = task.A;
		String text = z[13];
		// For example, 512 of 2048 bytes gives 0.25 times 100, cast to 25. The text gets the
		// number only when the total is positive.
		int progress = (int)((float)bytesWritten / totalByteCount * 100.0F);
		if (totalByteCount > 0L)
			text = text + progress + "";
		if ((this.l != null) && (this.l.intValue() > 0))
		{
			if (this.g == null)
			{
				this.g = new RemoteViews(getPackageName(), this.l.intValue());
				this.g.setTextViewText(this.h, title);
				this.g.setImageViewResource(this.j, a_2.a_3);
			}
			this.g.setTextViewText(this.k, progress + "");
			this.g.setProgressBar(this.i, 100, progress, false);
			this.f.contentView = this.g;
		}
		else
		{
			Intent intent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.f = Notification.Builder.recoverBuilder(this, this.f).setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).build();
		}
		this.c_2.notify(notificationId, this.f);
	}

	public void onCreate()
	{
		x.c();
		super.onCreate();
		this.e = new f(this, getApplicationContext());
		this.c_2 = ((NotificationManager)getSystemService(z[7]));
		if (b == null)
		{
			b = new Bundle();
		}
		try
		{
			// Lookups run only while l is still 0. An exception leaves l at 0, which makes the
			// progress method fall back to the builder path.
			if (this.l.intValue() == 0)
			{
				HashMap<String, Integer> layoutIds = cn.jpush.android.api.m.a(z[5], new String[] { z[2] });
				if (layoutIds.size() > 0)
					this.l = layoutIds.get(z[2]);
				HashMap<String, Integer> viewIds = cn.jpush.android.api.m.a(z[6], new String[] { z[1], z[3], z[4], z[8] });
				if (viewIds.size() > 0)
				{
					this.h = viewIds.get(z[1]);
					this.i = viewIds.get(z[3]);
					this.j = viewIds.get(z[4]);
					this.k = viewIds.get(z[8]);
				}
			}
		}
		catch (Exception ex)
		{
			x.i();
		}
	}

	public void onDestroy()
	{
		x.c();
		super.onDestroy();
	}

	/**
	 * Builds the final notification. An a() task not being downloaded gets an intent to
	 * PushReceiver with B set from c(), and the notification is marked to clear itself. Every
	 * other case takes its intent from util a.a. A null notification is only logged.
	 */
	final void a(cn.jpush.android.data.d task, boolean doDownload)
	{
		boolean hasIcon = task.c();
		boolean shouldClearSelf;
		Intent intent;
		if ((task.a()) && (!doDownload))
		{
			shouldClearSelf = true;
			intent = new Intent();
			intent.putExtra(z[9], task);
			intent.setClass(getApplicationContext(), PushReceiver.class);
			intent.setAction(z[19]);
			if (task.c())
				task.B = z[20];
			else
				task.B = z[21];
		}
		else
		{
			intent = cn.jpush.android.util.a.a(getApplicationContext(), task, false);
			shouldClearSelf = false;
		}
		int notificationId = cn.jpush.android.api.m.a(task, 0);
		Notification notification = cn.jpush.android.api.m.a(getApplicationContext(), notificationId, intent, task, hasIcon, shouldClearSelf);
		if (notification != null)
		{
			this.c_2.notify(notificationId, notification);
			return;
		}
		x.f();
	}

	/**
	 * Posts a status notification: status 2 uses z[11] and status 3 uses z[10], both insistent.
	 * Status 1 uses z[12] and is ongoing. Status 0, any other value, or a true f() posts nothing.
	 */
	static void access$2900(DownloadService service, int notificationId, cn.jpush.android.data.d task, int status)
	{
		if (status == 0 || task.f())
			return;
		int flags = Notification.FLAG_INSISTENT;
		String text;
		if (2 == status)
		{
			text = z[11];
		}
		else if (3 == status)
		{
			text = z[10];
		}
		else
		{
			if (1 != status)
				return;
			text = z[12];
			flags = Notification.FLAG_ONGOING_EVENT;
		}
		String title = task.A;
		Intent intent = new Intent();
		// When a.a accepts the status, tapping re-delivers the task to this service with P set to
		// -1; otherwise the pending intent carries an empty intent.
		if (a.a(status))
		{
			intent.setClass(service.getApplicationContext(), DownloadService.class);
			task.P = -1;
			intent.putExtra(z[9], task);
		}
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.when = System.currentTimeMillis();
		notification.flags = flags;
		PendingIntent pendingIntent = PendingIntent.getService(service, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = Notification.Builder.recoverBuilder(service.getApplicationContext(), notification).setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).build();
		service.c_2.notify(notificationId, notification);
	}

	/**
	 * Handles a finished task: f() tasks go straight to util a.a. a() tasks with a file path read
	 * the archive's package name and report it. Then, if p.a matches Y/Z, they get a final
	 * notification; otherwise af and ag each trigger their own action. b() tasks with a path only
	 * get a notification.
	 */
	static void access$3000(DownloadService service, cn.jpush.android.data.d task)
	{
		if (task.f())
		{
			cn.jpush.android.util.a.a(service.getApplicationContext(), task);
			return;
		}
		String filePath = task.e();
		if (task.a() && !TextUtils.isEmpty(filePath))
		{
			cn.jpush.android.data.l appTask = (cn.jpush.android.data.l)task;
			String detail = appTask.aa ? appTask.W : z[18];
			PackageInfo info = null;
			try
			{
				info = service.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_CONFIGURATIONS);
			}
			catch (Exception ex)
			{
				x.i();
			}
			String packageName;
			if (info != null)
				packageName = info.packageName;
			else
				packageName = "";
			// Falls back to the task's a_4 value only when the archive gave no package name and
			// a_4 is non-empty.
			cn.jpush.android.data.c.a(service, task,
					TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appTask.a_4) ? appTask.a_4 : packageName, detail);
			if (cn.jpush.android.data.p.a(appTask.Y, appTask.Z, service.getApplicationContext()))
			{
				service.a(task, true);
			}
			else
			{
				if (appTask.af)
					service.a(task, false);
				if (appTask.ag)
					cn.jpush.android.util.a.e(service.getApplicationContext(), filePath);
				if (!appTask.af && !appTask.ag)
					x.c();
			}
		}
		else if (task.b() && !TextUtils.isEmpty(filePath))
		{
			service.a(task, false);
		}
		else
		{
			new StringBuilder(z[17]).append(filePath).toString();
			x.c();
		}
	}

	/**
	 * Each character is combined with one of five keys picked by its position modulo 5, so
	 * positions 0 and 5 share a key. The interned results become z, and the queue is created here
	 * so that both exist before any static method runs.
	 */
	static
	{
		// the string table is stored XOR-encoded and decoded once when the class loads
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[22];
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 5)
				{
					case 0:
						key = 6;
						break;
					case 1:
						key = 42;
						break;
					case 2:
						key = 33;
						break;
					case 3:
						key = 109;
						break;
					default:
						key = 48;
						break;
				}
				chars[pos] = (char)(key ^ chars[pos]);
				pos++;
			}
			while (pos < chars.length);
			decoded[index] = new String(chars).intern();
		}
		z = decoded;
		a_3 = new ConcurrentLinkedQueue<cn.jpush.android.data.d>();
	}
}
