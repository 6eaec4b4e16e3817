package com.dorlevel.tx.demo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具：生成缩略图
 */
public class ImageUtil {
	/** 缩略图的最长边 */
	private static final int THUMB_SIZE = 200;

	/** 把图片缩小到最长边 THUMB_SIZE 以内后另存在原图旁边（文件名加 _thumb 和后缀），返回缩略图的路径；原图读不出时返回原路径。 */
	public static String getThumbImagePath(String srcPath, String suffix) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(srcPath, opts);
		if (bmp == null) {
			return srcPath;
		}
		float scale = (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight());
		if (scale < 1) {
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
					Math.max(1, (int) (bmp.getHeight() * scale)), true);
		}
		File thumb = new File(srcPath + "_thumb" + suffix);
		try {
			FileOutputStream out = new FileOutputStream(thumb);
			bmp.compress(".png".equalsIgnoreCase(suffix) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					90, out);
			out.close();
		} catch (IOException e) {
			return srcPath;
		}
		return thumb.getPath();
	}
}
