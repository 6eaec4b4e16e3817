/*
 * Opens the camera in onResume and releases it in onPause, starting the preview once the surface
 * exists. Each preview frame's luminance is wrapped for ZXing's QR reader. The first frame that
 * decodes sends its text to SaoYiSaoActivity and closes this screen.
 */
package com.dorlevel.tx.activity;

import java.io.IOException;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorlevel.tangxun.mt.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：从相机预览帧中识别二维码(好友的糖讯号)，识别到后打开SaoYiSaoActivity(extra "result")。
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private int width, height;
	/**
	 * found stops work on frames that are still queued after the first decode; asked limits the
	 * permission request to one try.
	 */
	private boolean found, asked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runtime permissions exist only from API 23; older versions grant the camera at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// asked once (the screen resumes again when the answer comes); refused, it closes
			if (asked) {
				finish();
			} else {
				asked = true;
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
			}
			return;
		}
		// Camera.open() opens the first back-facing camera and returns null if there is none, in
		// which case no preview starts.
		camera = Camera.open();
		if (camera == null) {
			return;
		}
		// The size is read once and reused to wrap every frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		camera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		// The callback is removed before release so that no frame reaches a released camera.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Decodes a preview frame (NV21: its first width*height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (found) {
			return;
		}
		try {
			// The whole frame is decoded, from (0,0) and without flipping; a 640×480 frame uses
			// its first 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Set before starting the next screen, because more frames can arrive before finish()
			// takes effect.
			found = true;
			startActivity(new Intent(this, SaoYiSaoActivity.class).putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next
		}
	}
}
