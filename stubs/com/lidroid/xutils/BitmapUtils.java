// Stand-in for xUtils' image loader (com.lidroid.xutils.BitmapUtils): display(view, uri) loads an
// http(s) URL or a file path into an ImageView off the main thread and sets it on the main thread.
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(final T view, final String uri) {
		if (!(view instanceof ImageView) || uri == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (uri.startsWith("http://") || uri.startsWith("https://")) {
						InputStream in = new URL(uri).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} else {
						bitmap = BitmapFactory.decodeFile(uri);
					}
				} catch (Exception e) {
					// an image that cannot be had leaves the view as it is
				}
				final Bitmap result = bitmap;
				if (result != null) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							((ImageView) view).setImageBitmap(result);
						}
					});
				}
			}
		}).start();
	}
}
