// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The ERP server stand-in: answers the app's posts to /uPhoneServer.pas from a SQLite database
 * filled from seed.sql, and serves the files in its file folder (uploaded photos) by URL.
 * Listens on 127.0.0.1 only.
 */
public class ErpServer {
	/** The path the app posts to. */
	public static final String SERVICE_PATH = "/uPhoneServer.pas";

	/**
	 * Area classes; each has a public static void register(ErpServer) that registers its FuncTypes.
	 */
	private static final Class<?>[] AREAS = {
			LoginHandlers.class,
			SysHandlers.class,
			BillHandlers.class,
			SaleByOrderHandlers.class,
			ReportHandlers.class,
			SearchHandlers.class,
			CustomerHandlers.class,
			SignInHandlers.class,
			PhotoHandlers.class,
			NoticeHandlers.class,
			MainHandlers.class,
	};

	private final int requestedPort;
	private final File tempRoot;
	private final File dbFile;
	private final File fileDir;
	private final Connection connection;
	private final Db db;
	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private HttpServer http;
	private ExecutorService executor;
	private boolean stopped;
	private int boundPort;

	/**
	 * A server with a fresh database from the seed file and an empty file folder, both in a new
	 * temporary folder. Port 0 takes any free port on start().
	 */
	public ErpServer(int port) {
		this.requestedPort = port;
		File root = null;
		Connection conn = null;
		try {
			root = Files.createTempDirectory("erpstub").toFile();
			File files = new File(root, "files");
			if (!files.mkdirs()) {
				throw new IOException("cannot create " + files);
			}
			File dbf = new File(root, "erp.db");
			Class.forName("org.sqlite.JDBC");
			conn = DriverManager.getConnection("jdbc:sqlite:" + dbf.getAbsolutePath());
			final Db d = new Db(conn);
			final String seed = readSeed();
			d.transaction(new Db.Work<Void>() {
				@Override
				public Void run() throws Exception {
					d.script(seed);
					return null;
				}
			});
			tempRoot = root;
			dbFile = dbf;
			fileDir = files;
			connection = conn;
			db = d;
		} catch (Exception e) {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ignored) {
					// failing anyway
				}
			}
			if (root != null) {
				deleteTree(root);
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new IllegalStateException("ERP server stand-in: cannot create its database: " + e, e);
		}
		try {
			for (Class<?> area : AREAS) {
				registerArea(area);
			}
		} catch (RuntimeException e) {
			stop();
			throw e;
		}
	}

	/** The seed file: system property erp.seed, default stubs/server/seed.sql under the working directory. */
	public static File seedFile() {
		return new File(System.getProperty("erp.seed", "stubs/server/seed.sql"));
	}

	private static String readSeed() throws IOException {
		File f = seedFile();
		if (!f.isFile()) {
			throw new IOException("seed file not found: " + f.getAbsolutePath()
					+ " (set -Derp.seed=<path of stubs/server/seed.sql>)");
		}
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		return text.startsWith("\uFEFF") ? text.substring(1) : text;
	}

	private void registerArea(Class<?> area) {
		try {
			Method m = area.getMethod("register", ErpServer.class);
			m.invoke(null, this);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException("register of " + area.getName() + " failed: " + cause, cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(area.getName() + " needs public static void register(ErpServer)", e);
		}
	}

	// ---- handlers ----

	/** Registers the handler of a FuncType; a FuncType (compared ignoring case) can be registered once. */
	public synchronized void register(String funcType, Handler handler) {
		if (findKey(funcType) != null) {
			throw new IllegalStateException("FuncType registered twice: " + funcType);
		}
		handlers.put(funcType, handler);
	}

	/** Sets the handler of a FuncType, replacing any earlier one (tests); the earlier one or null. */
	public synchronized Handler replace(String funcType, Handler handler) {
		String key = findKey(funcType);
		Handler old = key == null ? null : handlers.remove(key);
		if (handler != null) {
			handlers.put(funcType, handler);
		}
		return old;
	}

	/** The handler of the FuncType (exact name first, then ignoring case), or null. */
	public synchronized Handler handler(String funcType) {
		Handler h = handlers.get(funcType);
		if (h != null) {
			return h;
		}
		String key = findKey(funcType);
		return key == null ? null : handlers.get(key);
	}

	/** The registered FuncTypes. */
	public synchronized Set<String> funcTypes() {
		return new TreeSet<String>(handlers.keySet());
	}

	private String findKey(String funcType) {
		for (String k : handlers.keySet()) {
			if (k.equalsIgnoreCase(funcType)) {
				return k;
			}
		}
		return null;
	}

	// ---- life cycle ----

	/** Binds 127.0.0.1 at the port and starts answering. */
	public synchronized void start() {
		if (http != null) {
			return;
		}
		if (stopped) {
			throw new IllegalStateException("a stopped ERP server stand-in cannot start again");
		}
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot bind 127.0.0.1:" + requestedPort, e);
		}
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "erpstub-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange(exchange);
			}
		});
		http.start();
		boundPort = http.getAddress().getPort();
	}

	/** Stops answering, closes the database and deletes the temporary files. */
	public synchronized void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
		}
		synchronized (connection) {
			try {
				connection.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
		deleteTree(tempRoot);
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	/** The bound port after start(), else the port given. */
	public synchronized int getPort() {
		return http != null ? boundPort : requestedPort;
	}

	/** http://127.0.0.1:port/ */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** http://127.0.0.1:port/uPhoneServer.pas */
	public String getServiceUrl() {
		return "http://127.0.0.1:" + getPort() + SERVICE_PATH;
	}

	// ---- data ----

	/** The SQLite connection; synchronize on it when using it directly. */
	public Connection getConnection() {
		return connection;
	}

	/** The SQLite database file (for looking inside while debugging). */
	public File getDbFile() {
		return dbFile;
	}

	/** JDBC helpers over the connection. */
	public Db db() {
		return db;
	}

	/** The folder whose files GET requests serve (uploaded photos go here). */
	public File getFileDir() {
		return fileDir;
	}

	/** The file at a relative path (with / separators) in the file folder. */
	public File file(String relativePath) {
		return new File(fileDir, relativePath.replace('/', File.separatorChar));
	}

	/** Stores bytes at a relative path in the file folder; its URL. */
	public String saveFile(String relativePath, byte[] bytes) throws IOException {
		File f = file(relativePath);
		new UploadedFile("", f.getName(), null, bytes).saveTo(f);
		return fileUrl(relativePath);
	}

	/** The URL of a relative path in the file folder, each segment percent-encoded. */
	public String fileUrl(String relativePath) {
		StringBuilder sb = new StringBuilder(getBaseUrl());
		String[] segments = relativePath.replace('\\', '/').split("/");
		boolean first = true;
		for (String s : segments) {
			if (s.isEmpty()) {
				continue;
			}
			if (!first) {
				sb.append('/');
			}
			first = false;
			try {
				sb.append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	// ---- calls received ----

	/** The calls to /uPhoneServer.pas so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The latest call of the FuncType (ignoring case), or null. */
	public Request lastRequest(String funcType) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (requests.get(i).funcType().equalsIgnoreCase(funcType)) {
					return requests.get(i);
				}
			}
			return null;
		}
	}

	public void clearRequests() {
		requests.clear();
	}

	// ---- HTTP ----

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			String path = ex.getRequestURI().getPath();
			if (path == null || path.isEmpty()) {
				path = "/";
			}
			if (path.equalsIgnoreCase(SERVICE_PATH)) {
				service(ex, method, path);
			} else if (method.equals("GET") || method.equals("HEAD")) {
				serveFile(ex, method, path);
			} else {
				send(ex, 404, "application/json; charset=utf-8", json(Json.result(-1, "not found")));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "application/json; charset=utf-8", json(Json.result(-1, String.valueOf(t))));
			} catch (IOException ignored) {
				// the client went away
			}
		} finally {
			ex.close();
		}
	}

	private void service(HttpExchange ex, String method, String path) throws IOException {
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		List<UploadedFile> files = new ArrayList<UploadedFile>();
		FormParser.parseUrlEncoded(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, values);
		byte[] body = readAll(ex.getRequestBody());
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> ctParams = FormParser.headerParams(contentType == null ? "" : contentType);
		Charset charset = StandardCharsets.UTF_8;
		if (ctParams.containsKey("charset")) {
			try {
				charset = Charset.forName(ctParams.get("charset"));
			} catch (RuntimeException e) {
				charset = StandardCharsets.UTF_8;
			}
		}
		String mediaType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
		if (mediaType.equals("multipart/form-data")) {
			String boundary = ctParams.get("boundary");
			if (boundary == null || boundary.isEmpty()) {
				send(ex, 400, "application/json; charset=utf-8", json(Json.result(-1, "multipart without boundary")));
				return;
			}
			FormParser.parseMultipart(body, boundary, charset, values, files);
		} else if (body.length > 0 && !mediaType.startsWith("application/json")
				&& !mediaType.equals("application/octet-stream")) {
			FormParser.parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), charset, values);
		}
		Map<String, String> headers = new LinkedHashMap<String, String>();
		Headers h = ex.getRequestHeaders();
		for (String name : h.keySet()) {
			headers.put(name.toLowerCase(Locale.ROOT), h.getFirst(name));
		}
		Request request = new Request(this, method, path, values, files, headers);
		requests.add(request);
		if (Boolean.getBoolean("erp.log")) {
			System.err.println("erpstub: " + request);
		}
		Handler handler = handler(request.funcType());
		if (handler == null) {
			send(ex, 404, "application/json; charset=utf-8", json(Json.result(-1, "unknown FuncType")));
			return;
		}
		Object answer;
		try {
			answer = handler.handle(request);
		} catch (Throwable t) {
			System.err.println("erpstub: FuncType " + request.funcType() + " failed");
			t.printStackTrace();
			String msg = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
			send(ex, 500, "application/json; charset=utf-8", json(Json.result(-1, msg)));
			return;
		}
		if (answer instanceof byte[]) {
			send(ex, 200, "application/octet-stream", (byte[]) answer);
		} else if (answer instanceof String) {
			String s = (String) answer;
			String t = s.trim();
			boolean isJson = t.startsWith("{") || t.startsWith("[");
			send(ex, 200, (isJson ? "application/json" : "text/plain") + "; charset=utf-8",
					s.getBytes(StandardCharsets.UTF_8));
		} else if (answer == null) {
			send(ex, 200, "application/json; charset=utf-8", json(new JsonObject()));
		} else {
			JsonElement e = Json.value(answer);
			send(ex, 200, "application/json; charset=utf-8", json(e));
		}
	}

	private void serveFile(HttpExchange ex, String method, String path) throws IOException {
		File root = fileDir.getCanonicalFile();
		File f = new File(root, path.substring(1).replace('/', File.separatorChar)).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "application/json; charset=utf-8", json(Json.result(-1, "not found")));
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		if (method.equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Type", contentTypeOf(f.getName()));
			ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		send(ex, 200, contentTypeOf(f.getName()), bytes);
	}

	private static String contentTypeOf(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (n.endsWith(".png")) {
			return "image/png";
		}
		if (n.endsWith(".gif")) {
			return "image/gif";
		}
		if (n.endsWith(".zip")) {
			return "application/zip";
		}
		if (n.endsWith(".json")) {
			return "application/json; charset=utf-8";
		}
		if (n.endsWith(".txt")) {
			return "text/plain; charset=utf-8";
		}
		if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static byte[] json(JsonElement e) {
		return Json.GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.flush();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Starts the stand-in on args[0] (default 8090; 0 = any free port) and prints the port. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8090;
		final ErpServer server = new ErpServer(port);
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				server.stop();
			}
		}));
		System.out.println("ERP server stand-in listening on 127.0.0.1 port " + server.getPort());
		System.out.println("port=" + server.getPort());
		System.out.flush();
	}
}
