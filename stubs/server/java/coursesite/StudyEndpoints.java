// Stand-in for the course site's study-centre and account pages (the *.coursehub.example hosts).
package coursesite;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


/**
 * Register, study-centre counts, favourites list and delete, study history (data/study_history.txt),
 * avatar upload and the account photos, feedback and the task trigger.
 */
public class StudyEndpoints {

	/** Feedback received: {user name or "guest", content}, in the order sent. */
	public static final List<String[]> feedback = Collections.synchronizedList(new ArrayList<String[]>());
	/** Host name each task trigger was sent to, in order. */
	public static final List<String> triggerHosts = Collections.synchronizedList(new ArrayList<String>());

	private final CourseSiteServer s;
	/** Uploaded photos by accountId. */
	private final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();

	private StudyEndpoints(CourseSiteServer s) {
		this.s = s;
	}

	static void register(CourseSiteServer s) {
		StudyEndpoints e = new StudyEndpoints(s);
		feedback.clear();
		triggerHosts.clear();
		s.put("/register.do", e::register);
		s.put("/studyCenter.do?action=getStudyCenterTotalCount", e::counts);
		s.put("/myFavorite.do?action=list", e::favourites);
		s.put("/changeFavorite.do?action=deleteCourseFromFavourite", e::deleteFavourite);
		s.put("/studyHistory.do?action=getStudyHistory", e::history);
		s.put("/account.do?action=uploadPhoto", e::uploadPhoto);
		s.put("/content/pic/accountphoto/", e::photo);
		s.put("/seekFeedback.do?action=postFeedback", e::feedback);
		s.put("/taskTrigger.do", e::taskTrigger);
	}

	private static String photoUrl(String accountId) {
		return "http://img1.coursehub-img.example/content/pic/accountphoto/" + accountId + ".png";
	}

	/** The row of data/courses.txt with that id, or null. */
	private String[] course(String id) throws IOException {
		for (String[] row : s.rows("courses.txt")) {
			if (row[0].equals(id)) {
				return row;
			}
		}
		return null;
	}

	private int count(String file, int userColumn, String user) throws IOException {
		int n = 0;
		for (String[] row : s.rows(file)) {
			if (row[userColumn].equals(user)) {
				n++;
			}
		}
		return n;
	}

	private Set<Integer> favouritesOf(String user) {
		return s.favourites.computeIfAbsent(user, k -> new LinkedHashSet<Integer>());
	}

	/** POST j_username, j_password, email: adds the account; refuses a taken or empty name. */
	private void register(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex);
		String name = p.getOrDefault("j_username", "").trim();
		String password = p.getOrDefault("j_password", "");
		String message = "success";
		synchronized (s.users) {
			if (name.isEmpty() || password.isEmpty()) {
				message = "用户名和密码不能为空";
			} else if (s.users.containsKey(name)) {
				message = "该用户名已被注册";
			} else {
				int id = 0;
				for (String[] account : s.users.values()) {
					id = Math.max(id, Integer.parseInt(account[1]));
				}
				s.users.put(name, new String[] { password, String.valueOf(id + 1), name, "user" });
			}
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":" + message.equals("success")
				+ ",\"message\":" + CourseSiteServer.q(message) + "}");
	}

	/** The session user's counts: favourites, chosen courses (chosen.txt), custom packages (packages.txt); "guest" without a session. */
	private void counts(HttpExchange ex) throws IOException {
		String name = s.user(ex);
		String[] account = name == null ? null : s.users.get(name);
		int favourites = 0;
		if (account != null) {
			Set<Integer> set = favouritesOf(name);
			synchronized (set) {
				favourites = set.size();
			}
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"username\":" + CourseSiteServer.q(account == null ? "guest" : account[2])
				+ ",\"myFavoriteTotalCount\":\"" + favourites + "\",\"optionalCourseTotalCount\":\""
				+ (account == null ? 0 : count("chosen.txt", 0, name)) + "\",\"customCourseTotalCount\":\""
				+ (account == null ? 0 : count("packages.txt", 1, name)) + "\",\"photoUrl\":"
				+ CourseSiteServer.q(photoUrl(account == null ? "0" : account[1])) + "}");
	}

	/** The session user's favourites from start (1-based); limit 0 means all. */
	private void favourites(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String name = s.user(ex);
		List<Integer> ids = new ArrayList<Integer>();
		if (name != null) {
			Set<Integer> set = favouritesOf(name);
			synchronized (set) {
				ids.addAll(set);
			}
		}
		int start = Math.max(1, Integer.parseInt(p.getOrDefault("start", "1")));
		int limit = Integer.parseInt(p.getOrDefault("limit", "0"));
		int end = limit <= 0 ? ids.size() : Math.min(ids.size(), start - 1 + limit);
		StringBuilder list = new StringBuilder();
		for (int i = start - 1; i < end; i++) {
			String[] c = course(String.valueOf(ids.get(i)));
			if (c == null) {
				continue;
			}
			list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"courseId\":").append(c[0])
					.append(",\"courseName\":").append(CourseSiteServer.q(c[1]))
					.append(",\"providerName\":").append(CourseSiteServer.q(c[3]))
					.append(",\"organizationName\":").append(CourseSiteServer.q(c[4]))
					.append(",\"courseDescription\":").append(CourseSiteServer.q(c[5]))
					.append(",\"coursePhoto\":").append(CourseSiteServer.q(c[6]))
					.append(",\"courseType\":").append(CourseSiteServer.q(c[8])).append("}");
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"result\":{\"list\":[" + list + "]}}");
	}

	/** Removes course id from the session user's favourites. */
	private void deleteFavourite(HttpExchange ex) throws IOException {
		String name = s.user(ex);
		String message = "success";
		if (name == null) {
			message = "notLogin";
		} else {
			Set<Integer> set = favouritesOf(name);
			try {
				synchronized (set) {
					if (!set.remove(Integer.valueOf(CourseSiteServer.query(ex).get("id").trim()))) {
						message = "notFavourite";
					}
				}
			} catch (RuntimeException e) {
				message = "courseId is not number";
			}
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":" + message.equals("success")
				+ ",\"message\":" + CourseSiteServer.q(message) + "}");
	}

	/** One page (start 0-based, limit rows) of the session user's rows of study_history.txt. */
	private void history(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String name = s.user(ex);
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : s.rows("study_history.txt")) {
			if (row[0].equals(name)) {
				rows.add(row);
			}
		}
		int start = Integer.parseInt(p.getOrDefault("start", "0"));
		int end = Math.min(rows.size(), start + Integer.parseInt(p.getOrDefault("limit", "12")));
		StringBuilder list = new StringBuilder();
		for (int i = start; i < end; i++) {
			String[] row = rows.get(i);
			String[] c = course(row[1]);
			list.append(list.length() > 0 ? "," : "").append("{\"title\":").append(CourseSiteServer.q(c[1]))
					.append(",\"courseType\":").append(CourseSiteServer.q(c[8]))
					.append(",\"itemId\":").append(row[1])
					.append(",\"endTime\":").append(CourseSiteServer.q(row[2]))
					.append(",\"studyTimeLength\":").append(CourseSiteServer.q(row[3])).append("}");
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"result\":{\"list\":[" + list + "]}}");
	}

	/** Multipart POST with a "photo" part: becomes the session user's photo. */
	private void uploadPhoto(HttpExchange ex) throws IOException {
		String name = s.user(ex);
		String[] account = name == null ? null : s.users.get(name);
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] photo = null;
		int b = type.indexOf("boundary=");
		if (b >= 0) {
			String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
			// ISO-8859-1 keeps one char per byte, so indexes in text are indexes in body
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int part = text.indexOf("name=\"photo\"");
			int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
			int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start);
			if (end >= 0) {
				photo = Arrays.copyOfRange(body, start + 4, end);
			}
		}
		if (account == null || photo == null || photo.length == 0) {
			CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":false,\"message\":"
					+ CourseSiteServer.q(account == null ? "notLogin" : "noPhoto") + "}");
			return;
		}
		photos.put(account[1], photo);
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":true,\"photoUrl\":" + CourseSiteServer.q(photoUrl(account[1])) + "}");
	}

	/** accountphoto/<accountId>.png: the uploaded photo, else a plain grey picture (data/photo.png). */
	private void photo(HttpExchange ex) throws IOException {
		String file = ex.getRequestURI().getPath().replaceAll(".*/", "");
		byte[] bytes = photos.get(file.replaceAll("\\.png$", ""));
		if (bytes == null) {
			bytes = Files.readAllBytes(new File(s.data(), "photo.png").toPath());
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.getResponseBody().close();
	}

	/** content= the feedback text: kept with the session user's name ("guest" without one). */
	private void feedback(HttpExchange ex) throws IOException {
		String content = CourseSiteServer.query(ex).getOrDefault("content", "").trim();
		String name = s.user(ex);
		if (!content.isEmpty()) {
			feedback.add(new String[] { name == null ? "guest" : name, content });
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":" + !content.isEmpty() + "}");
	}

	/** Records the host the trigger was sent to. */
	private void taskTrigger(HttpExchange ex) throws IOException {
		triggerHosts.add(String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", ""));
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":true}");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n = in.read(buf); n != -1; n = in.read(buf)) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The URL-encoded form of a POST body (UTF-8). */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
