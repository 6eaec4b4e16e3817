/*
 * Lets the user pick a gallery image or take a photo, copies the result into a new JPEG in the
 * cache directory, and returns its path to the caller. onClick starts the chosen picker with its
 * request code. onActivityResult uses that code to decide how to read the reply, then sets
 * RESULT_OK with "photo_path" and closes.
 */
package com.dorlevel.tx.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.demo.util.CommonUtil;

/**
 * 选择图片：从相册选取或拍照，把图片存为本地文件，以 "photo_path" 返回它的路径。
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult compares to tell a gallery reply from a camera reply.
	 */
	private static final int SELECT_PIC_BY_PICK_PHOTO = 1;
	private static final int SELECT_PIC_BY_TAKE_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, SELECT_PIC_BY_PICK_PHOTO);
			break;
		case R.id.btn_take_photo:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), SELECT_PIC_BY_TAKE_PHOTO);
			break;
		// The cancel button, and any other clicked view, closes the screen without setting a
		// result.
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or a reply with no intent returns here, so this screen stays open and
		// the user can try again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		File file = new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			// A gallery reply carries a content URI whose bytes are copied unchanged. A camera
			// reply, started without an output URI, carries a small Bitmap in the "data" extra,
			// which is re-encoded as JPEG at quality 90.
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				in.close();
			} else if (requestCode == SELECT_PIC_BY_TAKE_PHOTO && data.getExtras() != null) {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
		} catch (Exception e) {
			CommonUtil.showToast(this, "选择图片失败");
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("photo_path", file.getPath()));
		finish();
	}
}
