/*
 * 앱 서버 대역 (stand-in for the app's own server, which is not in this repository).
 * The app talks to its server at https://<AppConfig.getServerUrl(0)>/guide/...: the start and status calls (mode=1,
 * mode=86), points (android/get_point.asp, mode=65), the settings badges (android/get_point_coupon_event_chk.asp),
 * the push setting (mode=78), the latest version (android/version_check_ok.asp), registrations
 * (android/user_add.asp), push tokens (POST android/token_update.asp), the mail request (include/sendmail.asp) and
 * the pages its WebViews load. This server answers those calls from its own state (users by user_key), in the form
 * the app reads: EUC-KR text, fields split by "<>". Every other load under /guide/ gets a plain HTML page.
 * It listens on 127.0.0.1 only, over https: at its first start it makes a throw-away certificate for localhost with
 * the JDK's keytool, and start() has this JVM's https client trust that certificate (host names still checked), as a
 * test device would trust a test CA.
 *
 * user_key: the app sends escape(encrypt(device id)) (JavaScript-style escape: %XX, %uXXXX, "+" and "/" kept).
 * The server undoes that escape, so a user is known by the encrypted device id itself; requests() shows the
 * queries decoded the same way.
 *
 * Standalone: java ... com.alvitia.guideunse.stubserver.StubServer [port]   (default 8580; prints each request)
 */
package com.alvitia.guideunse.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	/** 서버가 아는 사용자 (user_key 별). */
	private static class User {
		int point;
		int couponCount;
		String member = "1";			// "1" 회원, "2" 탈퇴(앱은 사용자를 지운다)
		String pushChk = "1";
		boolean eventNew, pointNew;
		final Set<String> tokens = new LinkedHashSet<>();
		final Map<String, String> registration = new LinkedHashMap<>();
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<String> requests = new ArrayList<>();
	private final List<String> mails = new ArrayList<>();
	private String latestName = "1.5.6";
	private int latestCode = 100;
	private String updateChk = "no";
	private String notice = "";
	private PrintStream log;
	private static SSLContext tls;

	private StubServer(int port) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		this.server = server;
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** port 0: a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.server.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		return s;
	}

	/** 이 JVM 에서 처음 부를 때 localhost 인증서를 만든다 (keytool). 서버도 클라이언트도 이것 하나만 쓴다. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				File store = File.createTempFile("stubserver", ".p12");
				store.delete();
				store.deleteOnExit();
				char[] pass = "stubserver".toCharArray();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
						"-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
						"-storepass", new String(pass)).redirectErrorStream(true).start();
				byte[] out = keytool.getInputStream().readAllBytes();
				if (keytool.waitFor() != 0) throw new IOException("keytool: " + new String(out));
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, pass);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, pass);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keys);
				SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				tls = context;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8580;
		StubServer s = start(port).logTo(System.out);
		System.out.println("stub server on https://localhost:" + s.port() + "/guide/");
	}

	/** Prints each request ("GET /guide/?mode=1&...") to out. */
	public StubServer logTo(PrintStream out) {
		log = out;
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ===== test API =====

	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** The last request containing the given text, or null. */
	public synchronized String lastRequest(String filter) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).contains(filter)) return requests.get(i);
		}
		return null;
	}

	public synchronized void setPoint(String userKey, int point) {
		user(userKey).point = point;
	}

	public synchronized void setCouponCount(String userKey, int n) {
		user(userKey).couponCount = n;
	}

	public synchronized void setLatestVersion(String name, int code, String updateChk) {
		latestName = name;
		latestCode = code;
		this.updateChk = updateChk;
	}

	public synchronized void setNotice(String noid) {
		notice = noid;
	}

	public synchronized void setEvent(String userKey, boolean eventNew, boolean pointNew) {
		User u = user(userKey);
		u.eventNew = eventNew;
		u.pointNew = pointNew;
	}

	public synchronized void setMember(String userKey, String state) {
		user(userKey).member = state;
	}

	public synchronized int point(String userKey) {
		User u = users.get(userKey);
		return u == null ? -1 : u.point;
	}

	/** Push flag the app last sent (mode=78), null for an unknown user. */
	public synchronized String pushChk(String userKey) {
		User u = users.get(userKey);
		return u == null ? null : u.pushChk;
	}

	public synchronized List<String> tokens(String userKey) {
		User u = users.get(userKey);
		return u == null ? new ArrayList<>() : new ArrayList<>(u.tokens);
	}

	/** The last registration (user_add.asp) of the user: its query fields. */
	public synchronized Map<String, String> registration(String userKey) {
		User u = users.get(userKey);
		return u == null ? new LinkedHashMap<>() : new LinkedHashMap<>(u.registration);
	}

	/** Mail requests: "gm_noid,gupl_noid,send_email". */
	public synchronized List<String> mails() {
		return new ArrayList<>(mails);
	}

	// ===== requests =====

	private User user(String key) {
		return users.computeIfAbsent(key, k -> new User());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery(), false);
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(parse(readBody(ex.getRequestBody()), true));
			}
			String line = path + (q.isEmpty() ? "" : "?" + join(q));
			synchronized (this) {
				requests.add(line);
			}
			if (log != null) log.println(ex.getRequestMethod() + " " + line);

			if (!path.startsWith("/guide/")) {
				reply(ex, 404, "text/plain", "not found");
				return;
			}
			String text;
			boolean page = false;
			synchronized (this) {
				text = answer(path, q);
				if (text == null) {
					text = page(path, q);
					page = true;
				}
			}
			reply(ex, 200, page ? "text/html" : "text/plain", text);
		} finally {
			ex.close();
		}
	}

	/** The reply to a server call, or null for a page load. Called holding the lock. */
	private String answer(String path, Map<String, String> q) {
		String key = q.get("user_key");
		User u = key == null || key.isEmpty() ? null : users.get(key);
		switch (path) {
			case "/guide/":
				String mode = q.getOrDefault("mode", "");
				if ("1".equals(mode) || "86".equals(mode)) {
					// 시작(1)과 상태(86) 확인: 처음 보는 기기는 회원으로 등록된다.
					if (key == null || key.isEmpty()) return "-1";
					u = user(key);
					return "OK<>" + q.getOrDefault("market_num", "") + "<>" + q.getOrDefault("version", "")
							+ "<>" + u.member + "<>" + u.point + "<>" + notice
							+ "<>" + latestName + "<>" + latestCode + "<>" + updateChk + "<>" + u.couponCount;
				}
				if ("78".equals(mode)) {
					if (key == null || key.isEmpty()) return "-1";
					u = user(key);
					u.pushChk = q.getOrDefault("push_chk", u.pushChk);
					return "OK<>" + u.pushChk;
				}
				if ("65".equals(mode) && q.containsKey("free_point")) {
					if (u == null) return "-1";
					u.point += Integer.parseInt(q.get("free_point"));
					return "OK<>" + u.point;
				}
				if ("97".equals(mode) && u != null) u.eventNew = false;	// 이벤트 페이지를 보면 새 소식 끝
				if ("96".equals(mode) && u != null) u.pointNew = false;	// 포인트 소식 페이지
				return null;
			case "/guide/android/get_point.asp":
				return u == null ? "-1" : "" + u.point;
			case "/guide/android/get_point_coupon_event_chk.asp":
				if (u == null) return "-1";
				return u.point + "<>" + u.couponCount + "<>" + (u.eventNew ? "1" : "0") + "<>" + (u.pointNew ? "1" : "0");
			case "/guide/android/version_check_ok.asp":
				return "OK<>" + latestName;
			case "/guide/android/user_add.asp":
				if (key == null || key.isEmpty()) return "-1";
				u = user(key);
				u.member = "1";
				u.registration.putAll(q);
				u.registration.remove("user_key");
				return "OK";
			case "/guide/android/token_update.asp":
				String token = q.get("newToken");
				if (key == null || key.isEmpty() || token == null) return "-1";
				user(key).tokens.add(token);
				return "OK";
			case "/guide/include/sendmail.asp":
				mails.add(q.getOrDefault("gm_noid", "") + "," + q.getOrDefault("gupl_noid", "") + "," + q.getOrDefault("send_email", ""));
				return "<html><body>메일 요청을 받았습니다: " + html(q.getOrDefault("send_email", "")) + "</body></html>";
		}
		return null;
	}

	private static String page(String path, Map<String, String> q) {
		return "<html><head><meta charset=\"euc-kr\"></head><body>" + html(path) + " mode=" + html(q.getOrDefault("mode", ""))
				+ "</body></html>";
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(EUC_KR);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=EUC-KR");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	/** form: the body of a POST (URLEncoder's form encoding, then the app's escape inside). */
	private static Map<String, String> parse(String raw, boolean form) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return m;
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			if (form) {
				k = URLDecoder.decode(k, StandardCharsets.UTF_8);
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			}
			m.put(unescape(k), unescape(v));
		}
		return m;
	}

	private static String join(Map<String, String> q) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** Undoes %uXXXX and %XX (runs of %XX as UTF-8); "+" stays "+", as the app's escape leaves it. */
	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (s.startsWith("%u", i) && hex(s, i + 2, 4)) {
				flush(bytes, sb);
				sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && hex(s, i + 1, 2)) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				flush(bytes, sb);
				sb.append(c);
				i++;
			}
		}
		flush(bytes, sb);
		return sb.toString();
	}

	private static boolean hex(String s, int from, int n) {
		if (from + n > s.length()) return false;
		for (int j = from; j < from + n; j++) {
			if (Character.digit(s.charAt(j), 16) < 0) return false;
		}
		return true;
	}

	private static void flush(ByteArrayOutputStream bytes, StringBuilder sb) {
		if (bytes.size() == 0) return;
		sb.append(bytes.toString(StandardCharsets.UTF_8));
		bytes.reset();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
