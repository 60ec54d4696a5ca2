// Stand-in for the app's own backend, its file storage hosts and Baidu's LBS nearby search, which cannot be had here.
package naoni.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's own backend (ServerPath.SERVER), its UpYun-style file storage (IMG_PATH_UPYUN,
 * VIDEO_PATH_UPYUN) and Baidu's LBS nearby search, none of which can be had here: one plain-JDK HTTP process on
 * 127.0.0.1 answering the app's requests. This class does the HTTP side and the files (kept in a temporary folder);
 * {@link Api} holds the state (in memory) and the endpoints.
 */
public class NaoNiBackend {
	static final String TEXT = "text/plain; charset=utf-8", JSON = "application/json; charset=utf-8";
	static final List<String> IMAGES = List.of("jpg", "jpeg", "png", "gif", "bmp");
	private final HttpServer server;
	private final ExecutorService pool;
	private final Path root;
	private final Api api = new Api();

	private NaoNiBackend(int port) throws IOException {
		root = Files.createTempDirectory("naoni-backend");
		seed();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "naoni-backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::exchange);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = a free port). */
	public static NaoNiBackend start(int port) throws IOException {
		return new NaoNiBackend(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** Stops listening and removes the stored files. */
	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		try (Stream<Path> w = Files.walk(root)) {
			w.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// the temporary folder stays behind
		}
	}

	public static void main(String[] args) throws Exception {
		NaoNiBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(b.base());
		System.out.println("-Dnaoni.server=" + b.base() + " -Dnaoni.img=" + b.base() + "/img -Dnaoni.video=" + b.base()
				+ "/video -Dnaoni.lbs=" + b.base());
		Thread.currentThread().join();
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equals(ex.getRequestMethod());
			if (!post && path.matches("/(img|video|uploads)/.+")) serve(ex, path);
			else if (post && path.matches("/(img|video)/?")) storageUpload(ex, new Req(ex), path.replace("/", ""));
			else {
				Req r = new Req(ex);
				reply(ex, path.equals("/api/uploads/images") ? appUpload(r) : api.handle(r));
			}
		} catch (Api.Fail f) {
			send(ex, f.code, TEXT, f.getMessage().getBytes(UTF_8));
		} catch (IllegalArgumentException | DateTimeException e) {
			send(ex, 400, TEXT, "参数错误".getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, TEXT, "服务器错误".getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, Object res) throws IOException {
		if (res instanceof String) send(ex, 200, TEXT, ((String) res).getBytes(UTF_8));
		else if (res instanceof Api.Html) send(ex, 200, "text/html; charset=utf-8", ascii(((Api.Html) res).text(), true).getBytes(UTF_8));
		else send(ex, 200, JSON, json(res).getBytes(UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** UpYun-style upload: the file goes to <kind>/yyyy/MM and the answer names it from the host's base. */
	private void storageUpload(HttpExchange ex, Req r, String kind) throws IOException {
		// Any multipart form is accepted here: no policy or signature field is read or checked,
		// and the stored path is built from the kind, the current year and month and a random name
		// rather than from a save-key sent by the caller, whereas UpYun's form upload rejects
		// requests without a valid signature and places the file by the policy's save-key.
		Part f = r.file();
		if (f == null) {
			send(ex, 400, JSON, json(Api.obj("code", 400, "message", "没有收到文件")).getBytes(UTF_8));
			return;
		}
		String dir = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM"));
		String url = "/" + dir + "/" + store(kind + "/" + dir, f.ext(), f.data);
		send(ex, 200, JSON, json(Api.obj("code", 200, "message", "ok", "url", url, "time", System.currentTimeMillis() / 1000)).getBytes(UTF_8));
	}

	/** The app's own upload endpoint: absolute URLs of the file and of its thumbnail. */
	private Object appUpload(Req r) throws IOException {
		Part f = r.file();
		if (f == null) throw new Api.Fail(400, "没有收到文件");
		String dir = "uploads/" + YearMonth.now(), at = r.base + "/" + dir + "/";
		String src = at + store(dir, f.ext(), f.data);
		String thumb = IMAGES.contains(f.ext()) ? src : at + store(dir, "png", png(0x37474F, true));
		return Api.obj("src", src, "thumbnail_src", thumb);
	}

	/** Stores bytes under a new unique name keeping the extension; returns the name. */
	private String store(String dir, String ext, byte[] data) throws IOException {
		String name = UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
		Files.createDirectories(root.resolve(dir));
		Files.write(root.resolve(dir).resolve(name), data);
		return name;
	}

	/** Serves a stored file with Content-Length and Accept-Ranges, and one byte range (206) when asked. */
	private void serve(HttpExchange ex, String path) throws IOException {
		Path f = root.resolve(path.substring(1)).normalize();
		if (!f.startsWith(root) || !Files.isRegularFile(f)) {
			send(ex, 404, TEXT, "文件不存在".getBytes(UTF_8));
			return;
		}
		long len = Files.size(f), a = 0, b = len - 1;
		int code = 200;
		String ext = Part.ext(path);
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "amr", "audio/amr",
				"mp4", "video/mp4", "3gp", "video/3gpp").getOrDefault(ext, "application/octet-stream"));
		h.set("Accept-Ranges", "bytes");
		Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (m.lookingAt() && !(m.group(1) + m.group(2)).isEmpty()) {
			if (m.group(1).isEmpty()) a = Math.max(0, len - Long.parseLong(m.group(2)));
			else {
				a = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty()) b = Math.min(b, Long.parseLong(m.group(2)));
			}
			if (a > b) {
				h.set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + a + "-" + b + "/" + len);
		}
		long n = b - a + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			h.set("Content-Length", String.valueOf(n));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, n == 0 ? -1 : n);
		try (InputStream in = Files.newInputStream(f); OutputStream out = ex.getResponseBody()) {
			in.skipNBytes(a);
			byte[] buf = new byte[8192];
			for (int k; n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= k) out.write(buf, 0, k);
		}
	}

	/** Official messages have no creating route: seed one of each type with media drawn here. */
	private void seed() throws IOException {
		String dir = "uploads/" + YearMonth.now(), at = "/" + dir + "/";
		String img1 = at + store(dir, "png", png(0x3F51B5, false)), img2 = at + store(dir, "png", png(0xFF9800, false));
		ByteArrayOutputStream amr = new ByteArrayOutputStream();
		amr.writeBytes("#!AMR\n".getBytes(ISO_8859_1));
		for (int i = 0; i < 50; i++) amr.writeBytes(frame());
		String audio = at + store(dir, "amr", amr.toByteArray());
		ByteBuffer mp4 = ByteBuffer.allocate(32).putInt(24).put("ftypisom".getBytes(ISO_8859_1)).putInt(0x200)
				.put("isommp41".getBytes(ISO_8859_1)).putInt(8).put("mdat".getBytes(ISO_8859_1));
		api.seed(img1, img2, audio, at + store(dir, "mp4", mp4.array()));
	}

	/** One AMR-NB 12.2 kbit/s frame: header byte (FT=7, Q=1) and 31 bytes of silence. */
	private static byte[] frame() {
		byte[] f = new byte[32];
		f[0] = 0x3C;
		return f;
	}

	/** A small PNG: a coloured field with a white disc, or a play mark for media thumbnails. */
	static byte[] png(int rgb, boolean play) throws IOException {
		BufferedImage im = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		if (play) g.fillPolygon(new int[]{65, 65, 105}, new int[]{40, 80, 60}, 3);
		else g.fillOval(55, 35, 50, 50);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	/** A tiny JSON writer for maps, collections, strings, numbers and booleans; non-ASCII is escaped. */
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) sb.append(o);
		else if (o instanceof Map) {
			String sep = "";
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep).append(ascii(e.getKey().toString(), false)).append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			String sep = "";
			sb.append('[');
			for (Object v : (Collection<?>) o) {
				sb.append(sep);
				write(sb, v);
				sep = ",";
			}
			sb.append(']');
		} else sb.append(ascii(o.toString(), false));
	}

	/** A JSON string literal, or (html) the text with character references, both pure ASCII. */
	static String ascii(String s, boolean html) {
		StringBuilder sb = new StringBuilder(html ? "" : "\"");
		for (char c : s.toCharArray()) {
			if (html) sb.append(c < 128 ? String.valueOf(c) : "&#" + (int) c + ";");
			else if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 32 || c > 126) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return html ? sb.toString() : sb.append('"').toString();
	}

	/** A request: path segments, a route key (digit segments as "*"), query/form/multipart fields and files. */
	static class Req {
		final String base, key;
		final List<String> seg = new ArrayList<>();
		final Map<String, String> p = new HashMap<>();
		final List<Part> files = new ArrayList<>();

		Req(HttpExchange ex) throws IOException {
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
			StringBuilder k = new StringBuilder();
			for (String s : ex.getRequestURI().getPath().split("/")) {
				if (s.isEmpty()) continue;
				seg.add(s);
				k.append(k.length() > 0 ? "/" : "").append(s.matches("\\d+") ? "*" : s);
			}
			key = k.toString();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher m = Pattern.compile("(?i)multipart/.*boundary=\"?([^\";]+)").matcher(ct);
			if (m.find()) multipart(body, ("--" + m.group(1)).getBytes(ISO_8859_1));
			else form(new String(body, UTF_8));
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}

		private void multipart(byte[] b, byte[] delim) {
			byte[] crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
			for (int i = indexOf(b, delim, 0); i >= 0; ) {
				int start = i + delim.length, head = indexOf(b, crlf2, start);
				int next = head < 0 ? -1 : indexOf(b, delim, head + 4);
				if (next < 0) return;
				String h = new String(b, start, head - start, UTF_8);
				byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
				String name = attr(h, "name"), file = attr(h, "filename");
				if (file != null) files.add(new Part(name, file, data));
				else if (name != null) p.put(name, new String(data, UTF_8));
				i = next;
			}
		}

		private static String attr(String head, String key) {
			Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] b, byte[] t, int from) {
			outer:
			for (int i = from; i <= b.length - t.length; i++) {
				for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
				return i;
			}
			return -1;
		}

		/** The part named "file", else the first file part. */
		Part file() {
			return files.stream().filter(f -> "file".equals(f.name)).findFirst().orElse(files.isEmpty() ? null : files.get(0));
		}

		/** A field's value, "" when absent or "null". */
		String s(String k) {
			String v = p.get(k);
			return v == null || v.trim().equals("null") ? "" : v;
		}

		boolean has(String k) {
			return !s(k).trim().isEmpty();
		}

		int i(String k, int def) {
			return has(k) ? Integer.parseInt(s(k).trim()) : def;
		}

		boolean b(String k) {
			return s(k).trim().equals("true") || s(k).trim().equals("1");
		}

		int n(int i) {
			return Integer.parseInt(seg.get(i));
		}
	}

	static class Part {
		final String name, file;
		final byte[] data;

		Part(String name, String file, byte[] data) {
			this.name = name;
			this.file = file;
			this.data = data;
		}

		String ext() {
			return ext(file);
		}

		static String ext(String name) {
			String n = name.substring(name.lastIndexOf('/') + 1);
			return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1).toLowerCase() : "";
		}
	}
}
