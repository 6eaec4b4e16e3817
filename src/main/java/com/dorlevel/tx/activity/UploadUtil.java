/*
 * Uploads one file as a multipart/form-data POST on a new thread and reports progress and the
 * outcome to one listener. getInstance hands out a single shared object, so the listener set last
 * receives the callbacks of every upload. All callbacks run on the upload thread, not the UI
 * thread. On HTTP 200 the trimmed reply body is stored in the static result before onUploadDone is
 * called.
 */
package com.dorlevel.tx.activity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import com.dorlevel.tx.demo.util.Const;

/**
 * 上传文件：在自己的线程上以 multipart/form-data POST 一个文件和表单字段，服务器返回的文件名放在 result 中，
 * 并通知监听器。
 */
public class UploadUtil {
	private static final String LINE_END = "\r\n";
	private static UploadUtil uploadUtil;
	/** 服务器保存的文件名（上传的回复） */
	public static String result;
	private OnUploadProcessListener listener;

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.listener = listener;
	}

	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(filePath, fileKey, requestURL, params);
			}
		}).start();
	}

	private void upload(String filePath, String fileKey, String requestURL, Map<String, String> params) {
		// The random UUID separates the parts. It must appear in the Content-Type header and
		// before every part.
		String boundary = UUID.randomUUID().toString();
		// A null path becomes an empty name, which is never a file, so it is reported like a
		// missing file with response code 0.
		File file = new File(filePath == null ? "" : filePath);
		if (!file.isFile()) {
			done(0, "文件不存在");
			return;
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(requestURL).openConnection();
			con.setConnectTimeout(Const.TIMEOUT);
			con.setReadTimeout((int) Const.UPLOAD_OR_DOWNLOAD_FILE_TIMEOUT);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each form field is one part: the boundary line, its Content-Disposition, a
					// blank line, then the value.
					out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + e.getKey()
							+ "\"" + LINE_END + LINE_END + e.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + fileKey
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			if (listener != null) {
				listener.initUpload((int) file.length());
			}
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int total = 0;
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				// total is the running count of bytes written, so onUploadProcess gets a growing
				// sum that ends at the file length, e.g. 4096, 8192, 10000 for a 10000-byte file
				// read in full buffers.
				total += n;
				if (listener != null) {
					listener.onUploadProcess(total);
				}
			}
			in.close();
			// The line break ends the file bytes, and the boundary followed by "--" closes the
			// whole body.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.close();
			int code = con.getResponseCode();
			if (code == 200) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				InputStream rin = con.getInputStream();
				for (int n; (n = rin.read(buf)) != -1;) {
					reply.write(buf, 0, n);
				}
				rin.close();
				result = reply.toString("UTF-8").trim();
				done(code, "上传成功");
			} else {
				done(code, "上传失败：code=" + code);
			}
			con.disconnect();
		} catch (Exception e) {
			// Any URL, network or I/O error is reported with response code 0, like a missing file.
			done(0, "上传失败：" + e.getMessage());
		}
	}

	private void done(int responseCode, String message) {
		if (listener != null) {
			listener.onUploadDone(responseCode, message);
		}
	}

	/** 上传过程的监听 */
	public static interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
