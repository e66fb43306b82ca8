// Stand-in for the course site (the *.coursehub.example and *.coursehub-img.example hosts the app calls).
package coursesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Small HTTP server on 127.0.0.1 that answers the app's course-site requests from the files in stubs/server/data. */
public class CourseSiteServer {

	/** Answers one request. */
	public interface Endpoint {
		void handle(HttpExchange ex) throws IOException;
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	/** The public port; see relay. */
	private final ServerSocket front = new ServerSocket();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File data;
	/** Endpoints by path (double slashes folded); a key ending in "/" takes every path below it. */
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** Accounts of data/users.txt by user name: password, accountId, screenName, kind (user, orgadmin, internal). */
	final Map<String, String[]> users = new ConcurrentHashMap<String, String[]>();
	/** Logged-in user name by session id (cookie JSESSIONID). */
	final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** Favourite course ids by user name, in the order added. */
	final Map<String, Set<Integer>> favourites = new ConcurrentHashMap<String, Set<Integer>>();
	/** Version update.xml offers instead of the data file's, or null. */
	private volatile String updateVersion;
	/** Milliseconds update.xml waits before it answers (a slow site). */
	private volatile long updateDelay;

	private CourseSiteServer(int port, File data) throws IOException {
		this.data = data;
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(System.getProperty("coursesite.bind", "127.0.0.1"), port));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(executor);
		server.createContext("/", this::dispatch);

		endpoints.put("/client/android/OrgApp/update.xml", this::updateXml);
		endpoints.put("/client/android/OrgApp/app.apk", ex -> serveFile(ex, new File(data, "app.apk")));
		for (String[] row : rows("users.txt")) {
			users.put(row[0], new String[] { row[1], row[2], row[3], row[4] });
		}
		endpoints.put("/login.do", this::login);
		endpoints.put("/mobilelogout.do", ex -> {
			sessions.remove(session(ex));
			send(ex, 200, JSON, "{\"success\":true}");
		});
		endpoints.put("/getCurrentUser.do", this::currentUser);
		endpoints.put("/changeFavorite.do?action=addCourseToFavourite", this::addFavourite);
		CourseEndpoints.register(this);
		StudyEndpoints.register(this);
		ExamEndpoints.register(this);
		HomeEndpoints.register(this);
		ChatEndpoints.register(this);
	}

	/** Starts a server on port over the data directory (system property coursesite.data, default stubs/server/data). */
	public static CourseSiteServer start(int port) throws IOException {
		CourseSiteServer s = new CourseSiteServer(port,
				new File(System.getProperty("coursesite.data", "stubs/server/data")));
		s.server.start();
		s.executor.execute(s::accept);
		return s;
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return front.getLocalPort();
	}

	/** Adds an endpoint: a path, or "path?action=x" for one action of a path, or a "/dir/" prefix. */
	public void put(String key, Endpoint endpoint) {
		endpoints.put(key, endpoint);
	}

	/** The data directory. */
	public File data() {
		return data;
	}

	/** Makes update.xml offer this version; null goes back to the data file's. */
	public void setUpdateVersion(String version) {
		updateVersion = version;
	}

	/** Makes update.xml answer after this many milliseconds; 0 answers at once. */
	public void setUpdateDelay(long millis) {
		updateDelay = millis;
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				executor.execute(() -> relay(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * Hands one connection to the HttpServer on its inner port. The JDK's HttpServer refuses a request
	 * target that starts with "//", which the app sends (URLs.BASE_URL03 + "/changeFavorite.do"), so the
	 * request line gets its leading slashes folded; "Connection: close" keeps it to one request per
	 * connection, so that no later request line passes unfolded.
	 */
	private void relay(Socket client) {
		try (Socket c = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
				line.write(b);
			}
			String[] parts = new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim().split(" ");
			if (parts.length == 3) {
				parts[1] = parts[1].replaceFirst("^/+", "/");
			}
			OutputStream out = inner.getOutputStream();
			out.write((String.join(" ", parts) + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			executor.execute(() -> copy(in, out));
			copy(inner.getInputStream(), c.getOutputStream());
		} catch (IOException e) {
			// the client or stop() closed the connection
		}
	}

	private static void copy(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			// tells the client the relayed connection ends here (see relay)
			ex.getResponseHeaders().set("Connection", "close");
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			// "path?action=x" keys one action of a path, before the plain path
			Endpoint endpoint = endpoints.get(path + "?action=" + query(ex).get("action"));
			if (endpoint == null) {
				endpoint = endpoints.get(path);
			}
			if (endpoint == null) {
				// the longest "/dir/" key that path lies below
				String prefix = null;
				for (String key : endpoints.keySet()) {
					if (key.endsWith("/") && path.startsWith(key) && (prefix == null || key.length() > prefix.length())) {
						prefix = key;
					}
				}
				endpoint = prefix == null ? null : endpoints.get(prefix);
			}
			if (endpoint == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "not found: " + path);
			} else {
				endpoint.handle(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (ex.getResponseCode() == -1) {
				send(ex, 500, "text/plain; charset=UTF-8", e.toString());
			}
		} finally {
			ex.close();
		}
	}

	/** update.xml (GET or POST): the data file, with the version set by setUpdateVersion if any. */
	private void updateXml(HttpExchange ex) throws IOException {
		String xml = new String(Files.readAllBytes(new File(data, "update.xml").toPath()), StandardCharsets.UTF_8);
		if (updateVersion != null) {
			xml = xml.replaceFirst("<version>[^<]*</version>", "<version>" + updateVersion + "</version>");
		}
		try {
			Thread.sleep(updateDelay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		send(ex, 200, "text/xml; charset=UTF-8", xml);
	}

	public static final String JSON = "application/json; charset=UTF-8";

	/** The request's query parameters, URL-decoded (UTF-8); a later one of the same name wins. */
	public static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				} catch (IllegalArgumentException e) {
					// not URL-encoded (the app sends raw JSON in some queries)
					params.put(name, value);
				}
			}
		}
		return params;
	}

	/** A JSON string literal. */
	public static String q(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** The tab-separated rows of a data file, # lines and blank lines left out. */
	public List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	/** The request's session id (cookie JSESSIONID), or null. */
	static String session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(cookie != null ? cookie : "");
		return m.find() ? m.group(1) : null;
	}

	/** The user name logged in with the request's session, or null. */
	public String user(HttpExchange ex) {
		String id = session(ex);
		return id == null ? null : sessions.get(id);
	}

	/** Passport login (GET j_username, j_password): "sS":"0" and a new session cookie, or a refusal. */
	private void login(HttpExchange ex) throws IOException {
		Map<String, String> p = query(ex);
		String[] account = users.get(String.valueOf(p.get("j_username")));
		String sS = "0";
		String message = "";
		if (account == null || !account[0].equals(p.get("j_password"))) {
			sS = "1";
			message = "用户名或密码错误";
		} else if (account[3].equals("orgadmin")) {
			sS = "2";
			message = "机构管理员暂不能登录手机版";
		} else if (account[3].equals("internal")) {
			sS = "3";
			message = "内训用户暂不能登录手机版";
		}
		if (sS.equals("0")) {
			String id = UUID.randomUUID().toString().replace("-", "");
			sessions.put(id, p.get("j_username"));
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}
		send(ex, 200, JSON, "{\"sS\":" + q(sS) + ",\"message\":" + q(message) + ",\"iI\":" + sS.equals("3")
				+ ",\"iP\":" + sS.equals("2") + ",\"success\":" + sS.equals("0") + ",\"alertMessage\":\"\"}");
	}

	/** The session's user; "success":false (ids 0) without one. */
	private void currentUser(HttpExchange ex) throws IOException {
		String name = user(ex);
		String[] account = name == null ? null : users.get(name);
		String accountId = account == null ? "0" : account[1];
		send(ex, 200, JSON, "{\"isAverageUser\":true,\"isDescendantUserWithoutAuth\":false,\"screenName\":"
				+ q(account == null ? "guest" : account[2]) + ",\"accountId\":" + q(accountId) + ",\"shareFrom\":\"\","
				+ "\"isClientOnline\":true,\"isInternal\":false,\"success\":" + (account != null)
				+ ",\"isDescendantUserWithAuth\":false,\"isSuperOrganizationManager\":false,\"id\":" + q(accountId)
				+ ",\"photoUrl\":" + q("http://img1.coursehub-img.example/content/pic/accountphoto/" + accountId + ".png") + "}");
	}

	/** changeFavorite.do?action=addCourseToFavourite&id=: adds the course to the session user's favourites. */
	private void addFavourite(HttpExchange ex) throws IOException {
		String name = user(ex);
		String message = "success";
		if (name == null) {
			message = "notLogin";
		} else {
			try {
				Set<Integer> set = favourites.computeIfAbsent(name, k -> new LinkedHashSet<Integer>());
				synchronized (set) {
					set.add(Integer.valueOf(query(ex).get("id").trim()));
				}
			} catch (RuntimeException e) {
				message = "courseId is not number";
			}
		}
		send(ex, 200, JSON, "{\"message\":" + q(message) + ",\"success\":" + message.equals("success") + "}");
	}

	/** Sends a whole text body. */
	public static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/** Sends a file with Content-Length, or the part a "Range: bytes=a-b" header asks for (206); 404 if it is missing. */
	public static void serveFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found: " + file.getName());
			return;
		}
		long length = file.length();
		long start = 0;
		long end = length - 1;
		int code = 200;
		String type = URLConnection.guessContentTypeFromName(file.getName());
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range != null ? range.trim() : "");
		if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) {
				// "bytes=-n": the last n bytes
				start = Math.max(0, length - Long.parseLong(m.group(2)));
			} else {
				start = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty()) {
					end = Math.min(end, Long.parseLong(m.group(2)));
				}
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		long count = end - start + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		OutputStream out = ex.getResponseBody();
		try {
			in.seek(start);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** Runs the server by hand: java coursesite.CourseSiteServer [port], from the project root (default port 80). */
	public static void main(String[] args) throws IOException {
		CourseSiteServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("course-site stand-in on http://127.0.0.1:" + s.getPort() + "/ (data: " + s.data + ")");
	}
}
