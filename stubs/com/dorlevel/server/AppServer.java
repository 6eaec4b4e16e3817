// Stand-in for the app's server, which can't be had: POST manager/json/requestData.htm with the
// body jsondata=<json> ({command, data}) answers {command, result, resultMessage, data}; GET
// uploadfiles/<name> serves stored pictures. Java's built-in HTTP server, state in memory (Store).
package com.dorlevel.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppServer {

	/** One command: works on the store and answers with a Reply. */
	public interface Command {
		Reply run(Store store, JsonObject data);
	}

	/** What a command answers; data is never JSON null. */
	public static class Reply {
		public String result, resultMessage, recordcount;
		public JsonElement data = new JsonObject();
	}

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final Store store = new Store();
	private final Map<String, Command> commands = new HashMap<>();
	private final HttpServer http;

	private AppServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store.base = "http://127.0.0.1:" + port() + "/";
		store.files.put(Store.DEFAULT_HEAD, png(0x4A90D9));
		http.createContext("/manager/json/requestData.htm", this::request);
		http.createContext("/uploadfiles/", this::file);
		// the commands, one class per subject
		UserCommands.install(this);
		PatientCommands.install(this);
		AccountCommands.install(this);
		HistoryCommands.install(this);
		FriendCommands.install(this);
		QuestionCommands.install(this);
	}

	/** A running server on the loopback port (0: a free one). */
	public static AppServer start(int port) throws IOException {
		AppServer s = new AppServer(port);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		AppServer s = start(Integer.parseInt(args[0]));
		System.out.println("App server at " + s.store.base);
	}

	public AppServer on(String command, Command handler) {
		commands.put(command, handler);
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The HTTP server, for paths other than the command endpoint. */
	public HttpServer http() {
		return http;
	}

	public void stop() {
		http.stop(0);
	}

	public static Reply ok(Object data) {
		Reply r = new Reply();
		r.result = "1";
		r.data = GSON.toJsonTree(data);
		return r;
	}

	public static Reply fail(String message) {
		Reply r = new Reply();
		r.result = "0";
		r.resultMessage = message;
		return r;
	}

	public static Reply notLoggedIn() {
		Reply r = fail("用户未登录");
		r.result = "2";
		return r;
	}

	/** A string field of the request data, "" when absent. */
	public static String str(JsonObject data, String key) {
		JsonElement e = data.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Runs one command as if it came over HTTP; answers the whole reply. */
	public JsonObject call(String command, JsonObject data) {
		Command c = commands.get(command);
		Reply r;
		synchronized (store) {
			r = c == null ? fail("未知命令 " + command) : c.run(store, data);
		}
		JsonObject o = new JsonObject();
		o.addProperty("command", command);
		o.addProperty("result", r.result);
		o.addProperty("resultMessage", r.resultMessage);
		o.add("data", r.data);
		o.addProperty("recordcount", r.recordcount);
		return o;
	}

	private void request(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), "UTF-8");
		int at = body.indexOf("jsondata=");
		JsonObject reply;
		try {
			JsonReader reader = new JsonReader(new StringReader(at < 0 ? body : body.substring(at + 9)));
			reader.setLenient(true);
			JsonObject req = JsonParser.parseReader(reader).getAsJsonObject();
			JsonElement data = req.get("data");
			reply = call(str(req, "command"), data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
		} catch (RuntimeException e) {
			reply = GSON.toJsonTree(fail("请求格式错误")).getAsJsonObject();
		}
		send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes("UTF-8"));
	}

	private void file(HttpExchange ex) throws IOException {
		byte[] f = store.files.get(ex.getRequestURI().getPath().substring("/uploadfiles/".length()));
		send(ex, f == null ? 404 : 200, "image/png", f == null ? new byte[0] : f);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1;) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	/** A small square picture of one colour. */
	public static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			img.setRGB(i % 48, i / 48, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
