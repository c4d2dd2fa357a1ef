// Stand-in for the app's theme server (not part of the app): answers the URLs UrlUtils builds, computed from its data folder.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Data folder: theme/&lt;tid&gt;/ (package, zipped on request), theme/&lt;tid&gt;.json (category "type" and
 * "info"), theme/&lt;tid&gt;.png (icon); model/&lt;part&gt;/&lt;id&gt;/ (package) and model/&lt;part&gt;/&lt;id&gt;.png;
 * vmc/solvano.vmc; soft/soft.json ("version", "info") and soft/solvano.apk;
 * answerphone.txt (phone models that cannot answer automatically). Any data file is also served
 * under file/.
 */
public class ThemeServer implements HttpHandler {
	private static final int PAGE = 6;
	/** Entry time of the generated zips, so every request for a package gets the same bytes. */
	private static final long ZIP_TIME = 1338508800000L;

	private final File data;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Set<String> noAnswer = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException {
		ThemeServer s = start(new File(args.length > 0 ? args[0] : "stubs/server/data"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8765);
		System.out.println("theme server on http://127.0.0.1:" + s.port() + "/ serving " + s.data);
	}

	/** Listens on 127.0.0.1; port 0 picks a free port (see port()). */
	public static ThemeServer start(File data, int port) throws IOException {
		return new ThemeServer(data, port);
	}

	private ThemeServer(File data, int port) throws IOException {
		this.data = data;
		noAnswer.addAll(lines(new File(data, "answerphone.txt")));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			if (path.contains("..")) {
				empty(ex, 404);
			} else if (path.equals("/theme/list")) {
				json(ex, themeList(q, base));
			} else if (path.equals("/theme/download")) {
				send(ex, zip(new File(data, "theme/" + q.get("tid"))), "application/zip");
			} else if (path.equals("/model/list")) {
				json(ex, modelList(Integer.parseInt(q.get("part")), page(q), base));
			} else if (path.equals("/model/download")) {
				send(ex, zip(new File(data, "model/" + q.get("part") + "/" + q.get("id"))), "application/zip");
			} else if (path.equals("/config")) {
				json(ex, map("time", System.currentTimeMillis() / 1000));
			} else if (path.equals("/answerphone")) {
				String ua = q.getOrDefault("ua", "");
				if ("1".equals(q.get("failed"))) {
					noAnswer.add(ua);
				}
				json(ex, map("canAnswerPhone", !noAnswer.contains(ua)));
			} else if (path.equals("/soft/update")) {
				Map<?, ?> soft = obj(new File(data, "soft/soft.json"));
				String version = q.getOrDefault("version", "");
				if (newer((String) soft.get("version"), version)) {
					json(ex, map("url", base + "file/soft/solvano.apk", "oldInfo", version, "newInfo", soft.get("info")));
				} else {
					empty(ex, 200);
				}
			} else if (path.equals("/vmc/update")) {
				String v = vmcVersion();
				boolean update = q.getOrDefault("version", "").compareTo(v) < 0;
				json(ex, update ? map("result", "1", "downurl", base + "file/vmc/solvano.vmc", "msg", v)
						: map("result", "0", "msg", v));
			} else if (path.startsWith("/file/") && new File(data, path.substring(6)).isFile()) {
				byte[] b = Files.readAllBytes(new File(data, path.substring(6)).toPath());
				boolean png = b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
				send(ex, b, png ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
						: "application/octet-stream");
			} else {
				empty(ex, 404);
			}
		} catch (Exception e) {
			e.printStackTrace();
			empty(ex, 404);
		} finally {
			ex.close();
		}
	}

	/** E1: themes of category tid ("0" = all), newest first (sort 0) or most downloaded first (sort 1). */
	private Map<String, Object> themeList(Map<String, String> q, String base) throws IOException {
		String tid = q.getOrDefault("tid", "0");
		final String key = "1".equals(q.get("sort")) ? "downloadnum" : "publish";
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (File d : dirs(new File(data, "theme"))) {
			Map<?, ?> meta = obj(new File(d.getPath() + ".json"));
			if (!tid.equals("0") && !tid.equals(meta.get("type"))) {
				continue;
			}
			Map<?, ?> cfg = obj(new File(d, "config.json"));
			Map<Object, Object> info = new LinkedHashMap<Object, Object>((Map<?, ?>) meta.get("info"));
			info.put("size", (zip(d).length + 1023) / 1024 + "KB");
			String dir = base + "file/theme/" + d.getName(), icon = dir + ".png";
			String bg = dir + ((Map<?, ?>) cfg.get("bg")).get("imgurl");
			Map<?, ?> o = (Map<?, ?>) cfg.get("opt");
			// An old-format (themetype 0) opt lists its images as imgurl [{"answer":..},{"end":..}].
			String opt = dir + (o.containsKey("answer") ? o.get("answer") : ((Map<?, ?>) ((List<?>) o.get("imgurl")).get(0)).get("answer"));
			all.add(map("tid", d.getName(), "tname", cfg.get("name"), "icon", icon, "info", info,
					"image", Arrays.asList(bg, opt, icon, bg)));
		}
		Comparator<Map<String, Object>> order = Comparator.comparing(m -> {
			String v = (String) ((Map<?, ?>) m.get("info")).get(key);
			return key.equals("publish") ? v : String.format("%012d", Long.parseLong(v));
		});
		Collections.sort(all, order.reversed());
		return page(all, page(q), "part", Integer.parseInt(q.getOrDefault("part", "0")), "theme");
	}

	/** E4: modules of one part in id order; downurl is the module's zip. */
	private Map<String, Object> modelList(int part, int page, String base) throws IOException {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (File d : dirs(new File(data, "model/" + part))) {
			Map<?, ?> cfg = obj(new File(d, "config.json"));
			String dir = base + "file/model/" + part + "/" + d.getName();
			Map<String, Object> m = map("id", d.getName(), "name", cfg.get("name"));
			if (new File(d.getPath() + ".png").isFile()) {
				m.put("icon", dir + ".png");
			}
			if (part == 1) {
				m.put("wfIconurl", dir + cfg.get("imgurl"));
			}
			m.put("downurl", base + "model/download?part=" + part + "&id=" + d.getName());
			all.add(m);
		}
		return page(all, page, "part", part, "model");
	}

	/** The E1/E4 envelope; an empty list answers cpage 0, a page past the end an empty list. */
	private static Map<String, Object> page(List<Map<String, Object>> all, int page, String partKey, int part,
			String listKey) {
		int tpage = (all.size() + PAGE - 1) / PAGE;
		int from = Math.min(Math.max(page - 1, 0) * PAGE, all.size());
		return map("result", 1, "cpage", all.isEmpty() ? 0 : page, "tpage", tpage, partKey, part, listKey,
				all.subList(from, Math.min(from + PAGE, all.size())));
	}

	private static int page(Map<String, String> q) {
		return Integer.parseInt(q.getOrDefault("page", "1"));
	}

	/** The database version without its "VM" prefix, the form the app sends. */
	private String vmcVersion() throws IOException {
		return lines(new File(data, "vmc/solvano.vmc")).get(0).substring(2);
	}

	/** Dotted versions compared number by number; missing or non-numeric parts count as 0. */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = num(x, i) - num(y, i);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static long num(String[] v, int i) {
		return i < v.length && v[i].matches("\\d+") ? Long.parseLong(v[i]) : 0;
	}

	/** Files of dir in path order, stored with a fixed time. */
	private static byte[] zip(File dir) throws IOException {
		if (!dir.isDirectory()) {
			throw new IOException("no package " + dir);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> walk = Files.walk(dir.toPath())) {
			for (Path p : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				ZipEntry e = new ZipEntry(dir.toPath().relativize(p).toString().replace(File.separatorChar, '/'));
				e.setTime(ZIP_TIME);
				z.putNextEntry(e);
				z.write(Files.readAllBytes(p));
				z.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** A bare-number Range header is the offset to start from. */
	private static void send(HttpExchange ex, byte[] b, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		body(ex, b, range != null && range.matches("\\d+") ? (int) Math.min(Long.parseLong(range), b.length) : 0, type);
	}

	private static void json(HttpExchange ex, Object o) throws IOException {
		body(ex, JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8), 0, "application/json; charset=utf-8");
	}

	/** Status 200 with Content-Length (0 when nothing is left), no chunking, no compression. */
	private static void body(HttpExchange ex, byte[] b, int off, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length == off ? -1 : b.length - off);
		if (b.length > off) {
			ex.getResponseBody().write(b, off, b.length - off);
		}
	}

	private static void empty(HttpExchange ex, int status) throws IOException {
		ex.sendResponseHeaders(status, -1);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<?, ?> obj(File f) throws IOException {
		return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	private static List<String> lines(File f) throws IOException {
		List<String> l = new ArrayList<String>();
		if (f.isFile()) {
			for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (!s.isEmpty()) {
					l.add(s);
				}
			}
		}
		return l;
	}

	private static List<File> dirs(File root) {
		File[] all = root.listFiles(File::isDirectory);
		List<File> l = new ArrayList<File>(all == null ? Collections.<File>emptyList() : Arrays.asList(all));
		Collections.sort(l);
		return l;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
