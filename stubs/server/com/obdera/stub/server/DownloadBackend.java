package com.obdera.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The download server's replacement (stand-in for the app's download server, which cannot be had). It
 * serves the lecture files DownloadUrlBuilder names, /download/lecture/{cwareId}/{videoId}.{ext}, and the
 * speed plugin, /download/addon/libarm.so: each file's bytes are built from its path (the same path
 * always gives the same bytes); a Range request gets the rest (206), so a paused download goes on where
 * it stopped. A test can hold the next answer midway, or have answers cut off midway as a server going
 * down does. /download/activate activates an imported course package for a user who bought its subject
 * (the course server's purchases: none until a test calls CourseBackend.markBought).
 */
public class DownloadBackend {

	/** Length of every lecture file. */
	public static final int FILE_SIZE = 256 * 1024;
	/** Paths of the files served in full or in part, one per request. */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();
	private static final AtomicInteger cutsLeft = new AtomicInteger();
	private static volatile CountDownLatch nextHold, lastHold;

	static void register(BackendServer server) {
		server.context("/download/lecture/", DownloadBackend::serve);
		server.context("/download/addon/", DownloadBackend::serve);
		server.route("/download/activate", r -> CourseBackend.bought.contains(r.param("uid") + "|" + r.param("subjectId"))
				? "{\"code\":1}" : "{\"code\":0,\"msg\":\"您尚未购买该课程，无法激活\"}");
	}

	/** The next answer stops after half its bytes until release() is called. */
	public static void holdNext() {
		nextHold = new CountDownLatch(1);
		lastHold = nextHold;
	}

	public static void release() {
		lastHold.countDown();
	}

	/** The next count answers stop after half their bytes and drop the connection. */
	public static void cutNext(int count) {
		cutsLeft.set(count);
	}

	/** The bytes of the lecture file at this path. */
	public static byte[] lectureFile(String path) {
		byte[] seed = path.getBytes(StandardCharsets.UTF_8);
		byte[] file = new byte[FILE_SIZE];
		for (int i = 0; i < FILE_SIZE; i++) {
			file[i] = (byte) (seed[i % seed.length] + i / seed.length);
		}
		return file;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().getPath());
		byte[] file = lectureFile(exchange.getRequestURI().getPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		if (from > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
		OutputStream out = exchange.getResponseBody();
		int half = from + (file.length - from) / 2;
		out.write(file, from, half - from);
		out.flush();
		if (cutsLeft.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
			// the server drops the connection it was answering on
			throw new IOException("cut off");
		}
		CountDownLatch latch = nextHold;
		nextHold = null;
		if (latch != null) {
			try {
				latch.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		out.write(file, half, file.length - half);
		out.close();
	}
}
