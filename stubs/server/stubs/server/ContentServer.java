/*
 * Content server stand-in: a small working replacement, on 127.0.0.1 only, of the content server
 * the app calls. It answers /api/configuration, /api/row/<name> and /api/<request id>, and serves
 * the files its answers link to (/img, /media, /static, /uploads). Its data comes from the catalog
 * file it ships (stubs/server/catalog.json); its state lives in memory for one run, uploads in a
 * temporary directory. Not the product's server.
 *
 * Start: ContentServer.start(port) (0 picks a free port), then port(), baseUrl() and stop(); or
 * java stubs.server.ContentServer [port] [catalog], run from the project directory.
 *
 * It speaks plain HTTP/1.1 over a server socket itself, one request per connection, because the
 * app sends request targets such as "//api/login" (an endpoint "/api/login" appended to a base
 * without a path), which the JDK's own HTTP server refuses.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ContentServer {

	/** The catalog, relative to the project directory. */
	public static final String DEFAULT_CATALOG = "stubs/server/catalog.json";

	/** A file part of a multipart request, saved in the uploads directory. */
	static final class Upload {
		final String fileName;
		final String contentType;
		final Path path;
		final long size;

		Upload(String fileName, String contentType, Path path, long size) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.path = path;
			this.size = size;
		}
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final ServerSocket socket;
	private final ExecutorService workers;
	private final Path uploads;
	private final AtomicInteger uploadCount = new AtomicInteger();
	private Api api;

	private ContentServer(int port) throws IOException {
		socket = new ServerSocket();
		// A test may stop the server and start another on the same port at once.
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		workers = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "content-server");
			thread.setDaemon(true);
			return thread;
		});
		uploads = Files.createTempDirectory("content-server-uploads");
	}

	public static ContentServer start(int port) throws IOException {
		return start(port, Paths.get(DEFAULT_CATALOG));
	}

	public static ContentServer start(int port, Path catalog) throws IOException {
		ContentServer server = new ContentServer(port);
		String text = new String(Files.readAllBytes(catalog), StandardCharsets.UTF_8)
			.replace("{base}", server.baseUrl()).replace("{host}", "127.0.0.1:" + server.port());
		server.api = new Api(new JsonParser().parse(text).getAsJsonObject(), server.baseUrl(), server.uploads);
		server.workers.execute(server::accept);
		return server;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
			// already closed
		}
		workers.shutdownNow();
		try (Stream<Path> files = Files.walk(uploads)) {
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		} catch (IOException ignored) {
			// the temporary directory is left behind
		}
	}

	/** Serves until the process is stopped; the worker threads alone would not keep it alive. */
	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		Path catalog = Paths.get(args.length > 1 ? args[1] : DEFAULT_CATALOG);
		ContentServer server = start(port, catalog);
		System.out.println("Content server stand-in listening on " + server.baseUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				workers.execute(() -> serve(connection));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Reads one request, answers it and closes the connection. */
	private void serve(Socket connection) {
		try (connection) {
			connection.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(connection.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new LinkedHashMap<>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			byte[] body;
			if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				body = readChunked(in);
			} else {
				body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			}
			Reply reply;
			try {
				reply = answer(requestLine[0], requestLine.length > 1 ? requestLine[1] : "/", headers, body);
			} catch (Api.Failure failure) {
				reply = error(failure.status, failure.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = error(500, "General Error");
			}
			OutputStream out = connection.getOutputStream();
			String head = "HTTP/1.1 " + reply.status + " " + (reply.status < 400 ? "OK" : "Error") + "\r\n"
				+ "Content-Type: " + reply.type + "\r\n"
				+ "Content-Length: " + reply.body.length + "\r\n"
				// Every answer depends on the state of the run, so none may be cached.
				+ "Cache-Control: no-store\r\n"
				+ "Connection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			if (!"HEAD".equals(requestLine[0])) {
				out.write(reply.body);
			}
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the client went away or sent something that is not HTTP
		}
	}

	private Reply answer(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
		int question = target.indexOf('?');
		// The app appends endpoints such as "/api/login" to a base without a path, which gives
		// "//api/login"; repeated slashes count as one.
		String path = decode(question < 0 ? target : target.substring(0, question)).replaceAll("/{2,}", "/");
		Map<String, String> params = new LinkedHashMap<>();
		decodeForm(question < 0 ? null : target.substring(question + 1), params);
		Map<String, Upload> files = new LinkedHashMap<>();
		if ("POST".equals(method)) {
			String type = headers.get("content-type");
			if (type != null && type.startsWith("multipart/")) {
				parseMultipart(body, type, params, files);
			} else {
				decodeForm(new String(body, StandardCharsets.UTF_8), params);
			}
		}
		return route(path, params, files);
	}

	private Reply route(String path, Map<String, String> params, Map<String, Upload> files) throws IOException {
		if (path.equals("/api/configuration")) {
			return json(api.configuration(params));
		} else if (path.startsWith("/api/row/")) {
			return json(api.row(path.substring("/api/row/".length()), params));
		} else if (path.equals("/api/premium_upgrade")) {
			return html(api.checkout(params));
		} else if (path.startsWith("/api/")) {
			return json(api.call(path.substring("/api/".length()), params, files));
		} else if (path.startsWith("/img/") && path.endsWith(".png")) {
			return new Reply(200, "image/png", Media.png(path.substring("/img/".length())));
		} else if (path.equals("/media/pixel.gif")) {
			api.pixel(params);
			return new Reply(200, "image/gif", Media.pixel());
		} else if (path.startsWith("/media/vast/") && path.endsWith(".xml")) {
			JsonObject ad = found(api.object(between(path, "/media/vast/", ".xml")), "vast");
			return new Reply(200, "application/xml", Media.vast(ad, baseUrl()).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/media/books/") && path.endsWith(".zip")) {
			return new Reply(200, "application/zip", Media.book(found(api.object(between(path, "/media/books/", ".zip")),
				"book")));
		} else if (path.startsWith("/media/games/") && path.endsWith(".html")) {
			return html(Media.game(found(api.object(between(path, "/media/games/", ".html")), "game")));
		} else if (path.startsWith("/media/") && path.indexOf('.') > 0) {
			String name = path.substring("/media/".length());
			return new Reply(200, mediaType(name), Media.placeholder(name));
		} else if (path.equals("/static/checkout.html")) {
			return html(api.pay(params));
		} else if (path.startsWith("/static/") && path.endsWith(".html")) {
			JsonObject page = api.staticPage(between(path, "/static/", ".html"));
			if (page == null) {
				throw new Api.Failure(404, "No such page: " + path);
			}
			return html(Media.page(page));
		} else if (path.startsWith("/uploads/") && !path.contains("..")) {
			Path file = uploads.resolve(path.substring("/uploads/".length()));
			if (!Files.isRegularFile(file)) {
				throw new Api.Failure(404, "No such upload: " + path);
			}
			String type = Files.probeContentType(file);
			return new Reply(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
		}
		throw new Api.Failure(404, "Not found: " + path);
	}

	private static JsonObject found(JsonObject object, String type) {
		if (object == null || !type.equals(object.get("type").getAsString())) {
			throw new Api.Failure(404, "No such " + type);
		}
		return object;
	}

	private static String between(String path, String prefix, String suffix) {
		return path.substring(prefix.length(), path.length() - suffix.length());
	}

	private static String mediaType(String name) {
		if (name.endsWith(".mp4")) {
			return "video/mp4";
		}
		if (name.endsWith(".mp3")) {
			return "audio/mpeg";
		}
		return name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip";
	}

	private static Reply json(JsonElement json) {
		return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String html) {
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Errors have the shape the app reads: {"error":{"code":...,"message":...}}. */
	private static Reply error(int status, String message) {
		JsonObject details = new JsonObject();
		details.addProperty("code", status);
		details.addProperty("message", message);
		JsonObject error = new JsonObject();
		error.add("error", details);
		return new Reply(status, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- request bodies

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				throw new IOException("connection closed");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
			size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
			body.write(in.readNBytes(size));
			readLine(in);
		}
		for (String trailer = readLine(in); !trailer.isEmpty(); trailer = readLine(in)) {
			// trailers are not used
		}
		return body.toByteArray();
	}

	/** Reads name=value pairs; the app posts some values unescaped, so a stray "%" is kept as it is. */
	static void decodeForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	static String decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int high = i + 2 < text.length() ? Character.digit(text.charAt(i + 1), 16) : -1;
			int low = i + 2 < text.length() ? Character.digit(text.charAt(i + 2), 16) : -1;
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && high >= 0 && low >= 0) {
				out.write(high * 16 + low);
				i += 2;
			} else {
				int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
				out.writeBytes(text.substring(i, end).getBytes(StandardCharsets.UTF_8));
				i = end - 1;
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Splits a multipart body: text parts become parameters, file parts are saved as uploads. */
	private void parseMultipart(byte[] body, String contentType, Map<String, String> params,
		Map<String, Upload> files) throws IOException {
		String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, headerEnd, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int dataStart = headersEnd + headerEnd.length;
			int dataEnd = Math.max(dataStart, next - 2);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (name != null && fileName == null) {
				params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
			} else if (name != null) {
				String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
				Path file = uploads.resolve(uploadCount.incrementAndGet() + "-" + safe);
				Files.write(file, Arrays.copyOfRange(body, dataStart, dataEnd));
				String type = headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1");
				files.put(name, new Upload(fileName, type.equals(headers) ? "" : type.trim(), file, dataEnd - dataStart));
			}
			at = next;
		}
	}

	private static String headerValue(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
