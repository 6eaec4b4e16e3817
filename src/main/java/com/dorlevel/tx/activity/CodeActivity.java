/*
 * Shows a user's avatar and ID, and draws a QR code of that ID with the avatar inside its center.
 * onCreate looks up the ID in the local personalinfo table. Offline, it only shows the cached
 * avatar or the default one. Online with a stored row, it starts AvatarDownload; online without
 * one, it sends a "myinfo" request, and handler message 0 takes headPath from the reply and starts
 * the same download. The download fills avatarBytes and posts message 1; the handler decodes it,
 * scales it to 40x40 into the bitmap field, and calls createBitmap. The QR code is therefore only
 * drawn on the online paths.
 */
package com.dorlevel.tx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.dao.UserInfoHelper;
import com.dorlevel.tx.demo.net.Base;
import com.dorlevel.tx.demo.net.ClientParams;
import com.dorlevel.tx.demo.net.NetTask;
import com.dorlevel.tx.demo.net.Return;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.entity.MyFriendInfoReturn;
import com.dorlevel.tx.utils.CommonUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CodeActivity extends Activity implements View.OnClickListener {

	private ImageView qrImgImageView;
	/**
	 * With the avatar scaled to 40x40, a half-width of 20 gives a center window whose offsets (1
	 * to 39) stay inside the avatar.
	 */
	private static final int IMAGE_HALFWIDTH = 20;// 宽度值，影响中间图片大小
	/**
	 * Holds the scaled avatar that createBitmap samples, so it must be set before createBitmap
	 * runs.
	 */
	private Bitmap bitmap;
	int[] pixels = new int[80 * 20];
	/**
	 * Written by the download thread and read on the main thread once message 1 arrives.
	 */
	byte[] avatarBytes;
	private ImageView img_touXiang;
	private TextView txt_tangXunHao;
	String avatar_url, nick, str_tangXunHao;
	private SQLiteDatabase db;
	private Cursor c;
	private ContentValues values;
	private LinearLayout linear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);

		img_touXiang = (ImageView) findViewById(R.id.img);
		txt_tangXunHao = (TextView) findViewById(R.id.tangxunhao);
		linear = (LinearLayout) findViewById(R.id.linear);
		linear.setOnClickListener(this);

		// This ID is both the lookup key for the local row and the text encoded in the QR code.
		str_tangXunHao = getIntent().getStringExtra("str_tangXunHao");
		
		

		UserInfoHelper dbHelper = new UserInfoHelper(CodeActivity.this,
				"Personalinfo.db");
		db = dbHelper.getWritableDatabase();

		c = db.query("personalinfo", null, "userName=?",
				new String[] { str_tangXunHao }, null, null, null);

		if (!CommonUtils.isNetWorkConnected(CodeActivity.this)) {
			if (c.getCount()!=0) {
				if (c != null) {
					// If several rows match, the loop leaves the values of the last row.
					while (c.moveToNext()) {
						avatar_url = c.getString(c.getColumnIndex("avatar"));
						nick = c.getString(c.getColumnIndex("nick"));
					}
					db.close();
					c.close();
				}
				BitmapUtils bt = new BitmapUtils(CodeActivity.this);
				bt.display(img_touXiang, avatar_url);
			}else{
				img_touXiang.setBackgroundResource(R.drawable.default_avatar);
				c.close();
				db.close();
			}
			
			Toast.makeText(CodeActivity.this, "当前网络不可用，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		} else {
			if (c.getCount()!=0) {
				if (c != null) {
					while (c.moveToNext()) {
						avatar_url = c.getString(c.getColumnIndex("avatar"));
						nick = c.getString(c.getColumnIndex("nick"));
					}
					db.close();
					c.close();
				}
				System.out.println("用户头像---==" + avatar_url);
				BitmapUtils bt = new BitmapUtils(CodeActivity.this);
				bt.display(img_touXiang, avatar_url);
				// The download runs on its own thread; its result comes back to the main thread
				// through handler message 1.
				AvatarDownload avatarDownload = new AvatarDownload(avatar_url);
				Thread thread = new Thread(avatarDownload);
				thread.start();
			} else {
				c.close();
				db.close();

				SharedPreferences sp = getSharedPreferences("User",
						MODE_PRIVATE);
				String str_uid = sp.getString("uid", "");
				String str_token = sp.getString("token", "");

				ClientParams params = new ClientParams();
				// The uid and token come from the "User" preferences and default to empty strings
				// when absent.
				params.params = "jsondata={\"command\":\"myinfo\",\"data\":{\"uid\":\""
						+ str_uid + "\",\"token\":\"" + str_token + "\"}}";
				System.out.println("获取个人信息的参数---" + params);
				// The reply arrives at the handler as message 0, with a Base object in obj.
				new NetTask(handler.obtainMessage(0), params).execute();

			}
		}

		txt_tangXunHao.setText(str_tangXunHao);

		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);

	}

	/**
	 * Encodes str as a QR matrix of about 300x300 and copies it pixel by pixel into an ARGB array.
	 * Inside the center square it takes pixels from the avatar instead: with w=300, halfW=150, x
	 * runs 131 to 169, which reads avatar x 1 to 39. Set modules become black, while unset ones
	 * keep the array default 0, which is transparent. Returns null if encoding fails.
	 */
	public Bitmap createBitmap(String str) {
		try {
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix bm = writer.encode(str, BarcodeFormat.QR_CODE, 300, 300);
			int w = bm.getWidth();
			int h = bm.getHeight();
			int halfW = w / 2;
			int halfH = h / 2;
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (x > halfW -IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH && y > halfH - IMAGE_HALFWIDTH
							&& y < halfH +IMAGE_HALFWIDTH) {// 在图片区域添加图片像素点
						pixels[y * w + x] = bitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y
								- halfH + IMAGE_HALFWIDTH);

					} else {// 添加二维码像素点
						if (bm.get(x, y)) {
							pixels[y * w + x] = Color.BLACK;
						}
					}
				}
			}
			// This local bitmap shadows the avatar field that the loop above read from.
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * what 0 handles the profile reply. what 1 builds the QR code once the avatar bytes have been
	 * fetched or the fetch failed; with no picture to decode it only says the code failed.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Only message 0 carries a Base; message 1 is sent without obj, so base is only
			// dereferenced in case 0.
			Base base = (Base) msg.obj;

			switch (msg.what) {
			case 0:
				// Success needs an HTTP 200, a non-empty body, a parsed Return whose data is not
				// JSON null, and a result of "1". Results "0" and "2" show the server's message
				// instead.
				if (base.responseCode == 200) {
					if (!TextUtils.isEmpty(base.content)) {
						Return ret = CommonUtil.gson.fromJson(base.content,
								Return.class);
						if (ret != null && !JsonNull.INSTANCE.equals(ret.data)) {
							if ("1".equals(ret.result)) {

								MyFriendInfoReturn myContent = CommonUtil.gson
										.fromJson(ret.data,
												MyFriendInfoReturn.class);
								if (myContent != null) {
									// Storing headPath in the field also gives case 1 a fallback
									// if the download fails.
									avatar_url = myContent.headPath;
									BitmapUtils bt = new BitmapUtils(
											CodeActivity.this);
									bt.display(img_touXiang, avatar_url);

									AvatarDownload avatarDownload = new AvatarDownload(
											avatar_url);
									Thread thread = new Thread(avatarDownload);
									thread.start();
								}

							} else if ("0".equals(ret.result)) {
								CommonUtil.showToast(CodeActivity.this,
										ret.resultMessage);
							} else if ("2".equals(ret.result)) {
								CommonUtil.showToast(CodeActivity.this,
										ret.resultMessage);
							}
						} else {
							CommonUtil.showToast(CodeActivity.this, "获取个人信息失败");
							System.out.println("解析的数据为空");
						}
					} else {
						CommonUtil.showToast(CodeActivity.this, "获取个人信息失败");
						System.out.println("服务器返回数据为空");
					}
				} else {
					CommonUtil.showToast(CodeActivity.this, "获取个人信息失败");
					System.out.println("网络返回码错误");
				}
				break;

			case 1:
				// The avatarBytes field is filled by AvatarDownload. Without it, avatar_url is read as a local
				// file path.
				if (avatarBytes != null) {
					bitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);

				} else {
					bitmap = BitmapFactory.decodeFile(avatar_url);
				}
				if (bitmap == null) {
					Toast.makeText(CodeActivity.this, "获取二维码失败,请稍后尝试",
							Toast.LENGTH_SHORT).show();
					break;
				}

				// 将头像缩放为二维码中心 40x40 的区域
				Matrix m = new Matrix();
				// Width and height are scaled separately, so the result is always 40x40 whatever
				// the aspect ratio; for example, 200x100 gives sx 0.2 and sy 0.4.
				float sx = 40.0F / bitmap.getWidth();
				float sy = 40.0F / bitmap.getHeight();
				m.setScale(sx, sy);// 设置缩放比例  
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);

				if (!str_tangXunHao.equals("")) {
					try {
						// 生成二维码
						Bitmap qrcodeBitmap = createBitmap(new String(
								str_tangXunHao.getBytes(), "ISO-8859-1"));
						qrImgImageView.setImageBitmap(qrcodeBitmap);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(CodeActivity.this, "Text can not be empty",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	};

	/**
	 * Downloads the avatar off the main thread into avatarBytes.
	 */
	private class AvatarDownload implements Runnable {

		/**
		 * This field shadows the activity's avatar_url; each run uses the URL it was given.
		 */
		private String avatar_url;

		public AvatarDownload(String httpurl) {
			this.avatar_url = httpurl;
		}

		@Override
		public void run() {
			try {
				// HttpURL方式图片
				URL httpurl = new URL(avatar_url);
				HttpURLConnection conn = (HttpURLConnection) httpurl
						.openConnection();
				conn.setRequestMethod("GET");
				// Only a 5-second read timeout is set; no connect timeout is set here.
				conn.setReadTimeout(5000);
				switch (conn.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count = -1;
					// Copies the body in 1 KB chunks until read returns -1 at end of stream.
					while ((count = is.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
					}
					// avatarBytes is assigned before the message is sent, so the handler sees the
					// bytes.
					avatarBytes = baos.toByteArray();
					baos.close();
					is.close();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					break;
				default:
					// On a status other than 200, the user only gets a toast; no message 1 is
					// sent, so no QR code is drawn.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CodeActivity.this, "获取二维码失败,请稍后尝试",
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception (bad URL, timeout, I/O) still posts message 1, so the handler
				// falls back to reading avatar_url as a file path.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		}

	}

	@Override
	public void onClick(View src) {
		switch (src.getId()) {
		// Tapping the outer layout closes the screen.
		case R.id.linear:
			finish();
			break;
		}

	}

}
