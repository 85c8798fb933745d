/*
 * Stand-in for the app's backend (hosts service.example, app-server.example, app.example, port 80), which
 * can't be had. A small working server (com.sun.net.httpserver) for the API the app's callers expect
 * (read from its protocol classes): the state and the answers are in Store, seeded from seed.json beside this file.
 * stubs/hosts points the three host names, and the activation mail's microblog.example, at 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts).
 *
 *   java -cp <classes>:<android-all jar (org.json)> server.StubServer [port [versionCode]]
 *
 * System properties: stub.vcode / stub.vname (the version file; default VCode 1, at or below the app's versionCode,
 * so no update; VName defaults to VCode + ".0"), stub.apk (a file served as the
 * newer version's package, named in the version file's VUrl), stub.seed (a seed file),
 * stub.secret (signs the authkeys), stub.verbose (log each request; on when started by main).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class StubServer {
	static volatile boolean verbose = Boolean.getBoolean("stub.verbose");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	final Store store;
	/** The code of the last captcha drawn (the app never sends it back). */
	volatile String captcha;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Random rnd = new SecureRandom();

	private StubServer(int port) throws Exception {
		store = new Store(seed(), System.getProperty("stub.secret", "microinfo-stub-secret"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on 127.0.0.1:port with a fresh state from the seed. */
	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 1) {
			System.setProperty("stub.vcode", args[1]);
		}
		verbose = true;
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		log("stand-in server for service.example, app-server.example, app.example on 127.0.0.1:" + port);
	}

	static void log(String s) {
		if (verbose) {
			System.out.println("[stub-server] " + s);
		}
	}

	private static String seed() throws IOException {
		String file = System.getProperty("stub.seed");
		if (file == null) {
			try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
				if (in != null) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			file = "stubs/server/server/seed.json";
		}
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		// The app asks for //client/Service and //img/..., which java.net.URI reads as an authority: split the raw text.
		String[] target = ex.getRequestURI().toString().split("\\?", 2);
		String path = target[0].replaceAll("^/+", "/");
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Store.Params p = new Store.Params();
			decode(target.length > 1 ? target[1] : null, p);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			log(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path);
			if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path, p);
			} else if (type.startsWith("multipart/form-data")) {
				Object[] file = multipart(body, type, p);
				String data = file == null ? null : store.upload(p.get("cmd"), (String) file[0], (byte[]) file[1]);
				send(ex, data == null ? 400 : 200, "application/json; charset=utf-8",
						data == null ? "{\"statusCode\":40000,\"msg\":\"upload refused\"}" : new JSONObject().put("data", data).toString());
			} else {
				decode(new String(body, StandardCharsets.UTF_8), p);
				String answer = store.form(path, p);
				if ("".equals(answer)) {
					send(ex, 404, "application/json; charset=utf-8", "{\"statusCode\":40400,\"msg\":\"no such path\"}");
				} else {
					send(ex, answer == null ? 400 : 200,
							path.startsWith("/xml/") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8",
							answer == null ? "" : answer);
				}
			}
		} catch (Exception e) {
			if (verbose) {
				e.printStackTrace();
			}
			send(ex, 500, "application/json; charset=utf-8", "{\"statusCode\":50000}");
		}
	}

	private void get(HttpExchange ex, String path, Store.Params p) throws Exception {
		switch (path) {
		case "/upgrede/apkVer.txt":
		case "/upgrede/weiguxun_apkVer.txt":
			int vcode = Integer.getInteger("stub.vcode", 1);
			send(ex, 200, "text/plain; charset=utf-8", new JSONObject().put("VCode", vcode)
					.put("VName", System.getProperty("stub.vname", vcode + ".0"))
					.put("VUrl", System.getProperty("stub.apk") == null ? "" : "http://app.example/upgrede/microinfo.apk").toString());
			return;
		case "/upgrede/microinfo.apk": // the package of the newer version: the file named by stub.apk
			send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(System.getProperty("stub.apk"))));
			return;
		case "/common/rand.jsp": {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(rnd.nextInt(10));
			}
			captcha = code.toString();
			send(ex, 200, "image/png", Images.captcha(captcha, rnd));
			return;
		}
		case "/users/active": // the link of the activation mail
			boolean ok = store.activate(p.num("uid", 0), p.get("code"));
			send(ex, ok ? 200 : 400, "text/html; charset=utf-8", ok ? "<p>激活成功</p>" : "<p>链接无效</p>");
			return;
		case "/mail": // the recorded mails, ?to=address
			send(ex, 200, "application/json; charset=utf-8", store.mailsTo(p.get("to")));
			return;
		default:
			byte[] f = store.files.get(path.substring(1));
			if (f == null) {
				send(ex, 404, "text/plain", "");
			} else {
				send(ex, 200, f.length > 3 && f[0] == (byte) 0x89 && f[1] == 'P' ? "image/png"
						: f.length > 3 && f[0] == (byte) 0xFF && f[1] == (byte) 0xD8 ? "image/jpeg" : "application/octet-stream", f);
			}
		}
	}

	/** Form or query text into p: a name with no '=' gets null, as httpclient 4.5 sends a null value. */
	private static void decode(String text, Store.Params p) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.m.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** The text parts of a multipart body into p; the file part returned as {filename, bytes}, or null. */
	private static Object[] multipart(byte[] body, String type, Store.Params p) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find()) {
			return null;
		}
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Object[] file = null;
		for (int pos = indexOf(body, delim, 0); pos >= 0;) {
			int start = pos + delim.length + 2; // past the boundary's CRLF
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = head < 0 ? -1 : indexOf(body, delim, head + 4);
			if (next < 0 || body[start - 2] == '-') {
				break;
			}
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
			Matcher n = NAME.matcher(headers), f = FILE.matcher(headers);
			if (f.find()) {
				file = new Object[] { f.group(1), data };
			} else if (n.find()) {
				p.m.put(n.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	private static int indexOf(byte[] a, byte[] x, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) {
				if (a[i + j] != x[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}
