package com.sytalor.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's server on this machine: its HTTP API (form POSTs answered with
 * {err_code, err_msg, data}; Api), its media store (Qiniu form upload, then GET /<key>), and what
 * it sends over XMPP (XmppPush, through Prosody from stubs/prosody). All state is in memory (Store).
 * The app reaches it when the system property im.server holds its base URL (ApiUrls.toServer).
 *
 * Run alone: java com.sytalor.stub.server.StubServer [port] (default 18080). Tests: start(0) or
 * shared(). System properties im.xmpp.host, im.xmpp.port, im.xmpp.domain name the Prosody the
 * login answers point at (default 127.0.0.1, 15222, im.test). It has no SMS gateway: each SMS it
 * would send is printed on its console and kept in Store.lastSms.
 */
public final class StubServer {
	/** The system property that points the app at a stand-in: its base URL. */
	public static final String PROPERTY = "im.server";
	private static StubServer shared;

	private final HttpServer http;
	private final ExecutorService pool;
	final Store store = new Store();
	final XmppPush push;
	private final Api api;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		push = new XmppPush(System.getProperty("im.xmpp.host", "127.0.0.1"), Integer.getInteger("im.xmpp.port", 15222),
				System.getProperty("im.xmpp.domain", "im.test"), url());
		api = new Api(this);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	/** One server for this JVM, on a free port, with im.server set to it. */
	public static synchronized StubServer shared() throws IOException {
		if (shared == null) {
			shared = start(0);
			System.setProperty(PROPERTY, shared.url());
		}
		return shared;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public Store store() {
		return store;
	}

	/** The last SMS code sent to phone, or null. */
	public String smsCode(String phone) {
		synchronized (store) {
			return store.lastSms.get(phone);
		}
	}

	/** Sends a public account's message (notify_type 10; message_type 3 text) to a user over XMPP. */
	public void pushPublicMessage(String publicId, String userId, String text) {
		push.publicMessage(publicId, userId, 3, text);
	}

	/**
	 * Sends a public account's articles (notify_type 10; message_type 4): a JSON array of
	 * {title, description, picUrl, url}, URL-encoded as the app decodes it.
	 */
	public void pushPublicArticles(String publicId, String userId, String articlesJson) {
		push.publicMessage(publicId, userId, 4, URLEncoder.encode(articlesJson, StandardCharsets.UTF_8));
	}

	/** Sends the operators' system notice (notify_type 1) with a link button to a user over XMPP. */
	public void pushSystemNotice(String userId, String title, String html, String link, String btnText) {
		push.notice(userId, 1, 1, URLEncoder.encode(Json.write(Json.obj("icon", "", "title", title, "html", html,
				"link", link, "btn_text", btnText, "sync", 0)), StandardCharsets.UTF_8), null);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		push.stop();
	}

	/** Stands in for the SMS gateway. */
	void sms(String phone, String text, String code) {
		if (code != null) {
			store.smsCodes.put(phone, code);
			store.lastSms.put(phone, code);
		}
		System.out.println("SMS to " + phone + ": " + text);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			// Media URLs may start with "//", which java.net.URI reads as a host: split by hand.
			String uri = ex.getRequestURI().toString();
			int query = uri.indexOf('?');
			String path = URLDecoder.decode((query < 0 ? uri : uri.substring(0, query)).replace("+", "%2B"), StandardCharsets.UTF_8)
					.replaceAll("/{2,}", "/");
			Map<String, String> params = new HashMap<String, String>();
			form(query < 0 ? null : uri.substring(query + 1), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Store.Upload file = null;
			if (type != null && type.startsWith("multipart/form-data")) {
				file = multipart(body, type, params);
			} else {
				form(new String(body, StandardCharsets.UTF_8), params);
			}
			if (api.has(path)) {
				String answer = api.call(path, params);
				System.out.println(ex.getRequestMethod() + " " + path + " -> " + answer.substring(0, Math.min(answer.length(), 160)));
				send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/stub/room_members")) {
				String members = api.roomMembers(params);
				send(ex, members == null ? 403 : 200, "text/plain", (members == null ? "" : members).getBytes(StandardCharsets.UTF_8));
			} else if ("POST".equals(ex.getRequestMethod())) {
				upload(ex, params, file);
			} else {
				Store.Upload stored;
				synchronized (store) {
					stored = store.uploads.get(path.substring(1));
				}
				if (stored == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, stored.mime, stored.bytes);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/**
	 * Qiniu's form upload (what the Qiniu SDK's UploadManager posts for small files): multipart
	 * token, key, file; the answer is {key, name, hash} with an X-Reqid header.
	 */
	private void upload(HttpExchange ex, Map<String, String> params, Store.Upload file) throws IOException {
		String token = params.get("token");
		String error = null;
		synchronized (store) {
			if (token == null || !store.upTokens.containsKey(token) || deadline(token) < System.currentTimeMillis() / 1000) {
				error = "invalid upload token";
			} else if (file == null) {
				error = "file is missing";
			} else {
				file.key = params.containsKey("key") ? params.get("key") : hash(file.bytes);
				store.uploads.put(file.key, file);
			}
		}
		ex.getResponseHeaders().add("X-Reqid", store.hex(8));
		if (error != null) {
			send(ex, error.startsWith("file") ? 400 : 401, "application/json", Json.write(Json.obj("error", error)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		System.out.println("upload " + file.key + " (" + file.bytes.length + " bytes)");
		send(ex, 200, "application/json", Json.write(Json.obj("key", file.key, "name", file.key, "hash", hash(file.bytes))).getBytes(StandardCharsets.UTF_8));
	}

	/** The deadline (Unix seconds) inside an upload token "stub:<sign>:<base64 policy>". */
	private static long deadline(String token) {
		String policy = new String(java.util.Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf(':') + 1)), StandardCharsets.UTF_8);
		return ((Number) ((Map<?, ?>) Json.parse(policy)).get("deadline")).longValue();
	}

	static String hash(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Puts the text parts into params and gives the file part (the one with a filename). */
	private static Store.Upload multipart(byte[] body, String type, Map<String, String> params) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) return null;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Store.Upload file = null;
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
			int head = pos + delim.length + 2;
			int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			int next = indexOf(body, delim, content);
			if (content < 0 || next < 0) break;
			String headers = new String(body, head, content - head, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(body, content + 4, next - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher mime = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
			if (headers.contains("filename=")) {
				file = new Store.Upload();
				file.bytes = value;
				file.mime = mime.find() ? mime.group(1) : "application/octet-stream";
			} else if (name.find()) {
				params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("stand-in server on " + server.url() + " (XMPP: " + server.push.host + ":" + server.push.port
				+ ", domain " + server.push.domain + "); run the app with -D" + PROPERTY + "=" + server.url());
	}
}
