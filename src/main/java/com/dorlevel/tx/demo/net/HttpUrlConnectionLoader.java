package com.dorlevel.tx.demo.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.dorlevel.tx.demo.util.Const;

/**
 * Blocking POST to the app server; calls exactly one callback of the listener before it returns.
 */
public class HttpUrlConnectionLoader {

	public void postDataFromSelf(ClientParams p, OnEntityLoadCompleteListener<Base> l) {
		Base b = new Base();
		b.params = p;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(Const.WEB_DOMAIN + (p.url != null ? p.url : Const.PATH)).openConnection();
			con.setRequestMethod("POST");
			con.setConnectTimeout(Const.TIMEOUT);
			con.setReadTimeout(Const.TIMEOUT);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write((p.params == null ? "" : p.params).getBytes("UTF-8"));
			out.close();
			b.responseCode = con.getResponseCode();
			InputStream in = b.responseCode < 400 ? con.getInputStream() : con.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) != -1;) {
					buf.write(chunk, 0, n);
				}
				in.close();
				b.content = buf.toString("UTF-8");
			}
		} catch (IOException e) {
			l.onError();
			return;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		if (b.responseCode == HttpURLConnection.HTTP_OK) {
			l.onEntityLoadComplete(b);
		} else {
			l.onError(b);
		}
	}
}
