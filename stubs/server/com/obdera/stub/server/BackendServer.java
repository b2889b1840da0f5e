package com.obdera.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Backend replacement (stand-in for the app's servers, which cannot be had): one small HTTP server on
 * 127.0.0.1 that answers only the endpoints the app calls, computed from the request and an in-memory
 * store. src/main/assets/config.properties points the app at it. Each module registers its routes.
 */
public class BackendServer {

	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static BackendServer instance;

	private HttpServer http;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();

	/** One endpoint: answers a request with the body text. */
	public interface Route {
		String answer(Request request) throws Exception;
	}

	/** A request: its path, its query and form parameters, and its multipart files. */
	public static class Request {
		public String method;
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public String contentType = "text/plain; charset=utf-8";
		/** A route that answers with bytes (a file) sets them here; the returned text is then not sent. */
		public byte[] body;

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private BackendServer() throws IOException {
		listen();
	}

	/** Takes the port over from the server that holds it (another sandbox's) and serves this one's routes. */
	private void listen() throws IOException {
		Object last = System.getProperties().get(BackendServer.class.getName());
		if (last instanceof HttpServer) {
			((HttpServer) last).stop(0);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		System.getProperties().put(BackendServer.class.getName(), http);
	}

	/**
	 * Starts the replacement once per class loader and returns it. Each Robolectric sandbox loads these
	 * classes anew, so a sandbox's server takes the port over from the one that last held it.
	 */
	public static synchronized BackendServer start() throws IOException {
		if (instance != null && System.getProperties().get(BackendServer.class.getName()) != instance.http) {
			instance.listen();
			instance.http.start();
		}
		if (instance == null) {
			instance = new BackendServer();
			WebcastBackend.register(instance);
			AppBackend.register(instance);
			AccountBackend.register(instance);
			FaqBackend.register(instance);
			CourseBackend.register(instance);
			DownloadBackend.register(instance);
			MessageBackend.register(instance);
			ExamBackend.register(instance);
			PlayerBackend.register(instance);
			instance.http.start();
		}
		return instance;
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A raw handler for every path under the prefix (for answers a Route cannot give: ranges, cut streams). */
	public void context(String prefix, HttpHandler handler) {
		http.createContext(prefix, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
		}
		Route route = routes.get(request.path);
		int status = 200;
		String answer;
		if (route == null) {
			status = 404;
			answer = "no such endpoint: " + request.path;
		} else {
			try {
				answer = route.answer(request);
			} catch (Exception e) {
				status = 500;
				answer = String.valueOf(e);
			}
		}
		byte[] bytes = status == 200 && request.body != null ? request.body : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", request.contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void parseQuery(String query, Map<String, String> into) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Splits a multipart body into its fields and files. */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.length() - 2);
			String name = between(headers, "name=\"", "\"");
			String fileName = between(headers, "filename=\"", "\"");
			if (fileName != null) {
				request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				request.fileNames.put(name, fileName);
			} else if (name != null) {
				request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String between(String text, String start, String end) {
		int i = text.indexOf(start);
		return i < 0 ? null : text.substring(i + start.length(), text.indexOf(end, i + start.length()));
	}
}
