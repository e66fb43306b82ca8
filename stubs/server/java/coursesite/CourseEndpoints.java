// Stand-in for the course site's course pages (the *.coursehub.example hosts): course detail, comments,
// buying, the play and download permissions, the media files and the study progress the player sends.
package coursesite;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Course detail, comments, buying, statistic (play permission), offline download path, the video URL
 * that redirects to a media file, the media files, study progress and the download-authority upload,
 * from data/courses.txt, course_contents.txt, course_packages.txt, course_comments.txt,
 * course_accounts.txt, course_authorities.txt, home_categories.txt and media/.
 */
public class CourseEndpoints {

	private static final Pattern ITEM = Pattern.compile("\\{[^}]*\\}");

	/** Study progress lists received by studyProgressForClient.do, by user name ("" for a guest). */
	public static final Map<String, List<String>> PROGRESS = new ConcurrentHashMap<String, List<String>>();

	private final CourseSiteServer s;
	/** Balance (yuan) by user name. */
	private final Map<String, Double> balances = new ConcurrentHashMap<String, Double>();
	/** Views left by user name, then content id, for the courses the user has bought. */
	private final Map<String, Map<String, Integer>> authorities = new ConcurrentHashMap<String, Map<String, Integer>>();
	/** Bought course ids by user name. */
	private final Map<String, Set<String>> bought = new ConcurrentHashMap<String, Set<String>>();
	/** What a media path handed out by statistic or the offline download stands for: a content id, or a failure marker. */
	private final Map<String, String> paths = new ConcurrentHashMap<String, String>();

	private CourseEndpoints(CourseSiteServer s) throws IOException {
		this.s = s;
		for (String[] row : s.rows("course_accounts.txt")) {
			balances.put(row[0], Double.valueOf(row[1]));
		}
		for (String[] row : s.rows("course_authorities.txt")) {
			grant(row[0], row[1], row[2], Integer.parseInt(row[3]));
		}
	}

	static void register(CourseSiteServer s) throws IOException {
		CourseEndpoints c = new CourseEndpoints(s);
		s.put("/course.do?action=getCourseDetail", c::detail);
		s.put("/courseComment.do?action=getComments", c::comments);
		s.put("/paymentcourse.do?action=buyCourse", c::buy);
		s.put("/course.do?action=statistic", c::statistic);
		s.put("/course.do?action=getVideoUrlForOfflineDownload", c::offlinePath);
		s.put("/course.do?action=videoUrlForMobile", c::videoUrl);
		s.put("/media/", ex -> CourseSiteServer.serveFile(ex,
				new File(new File(s.data(), "media"), new File(ex.getRequestURI().getPath()).getName())));
		s.put("/err/", ex -> CourseSiteServer.send(ex, 404, "text/plain; charset=UTF-8", ex.getRequestURI().getPath()));
		s.put("/studyProgressForClient.do", c::progress);
		s.put("/course.do?action=batchDeductCourseAuthority", c::deduct);
	}

	private void grant(String user, String courseId, String contentId, int timesLeft) {
		bought.computeIfAbsent(user, k -> Collections.synchronizedSet(new HashSet<String>())).add(courseId);
		authorities.computeIfAbsent(user, k -> new ConcurrentHashMap<String, Integer>()).put(contentId, timesLeft);
	}

	/** The row of data/course_contents.txt with that content id, or null. */
	private String[] content(String contentId) throws IOException {
		for (String[] row : s.rows("course_contents.txt")) {
			if (row[1].equals(contentId)) {
				return row;
			}
		}
		return null;
	}

	/** The child course ids of a package course, or null. */
	private String[] children(String courseId) throws IOException {
		for (String[] row : s.rows("course_packages.txt")) {
			if (row[0].equals(courseId)) {
				return row[1].split(",");
			}
		}
		return null;
	}

	/** True when the user may watch the course: it is free, or the user has bought it. */
	private boolean canRead(String user, String[] course) {
		Set<String> set = user == null ? null : bought.get(user);
		return Integer.parseInt(course[7]) == 0 || (set != null && set.contains(course[0]));
	}

	/** Views left of a content item for the user: the bought authority, else the item's own value. */
	private String timesLeft(String user, String[] content) {
		Map<String, Integer> left = user == null ? null : authorities.get(user);
		Integer n = left == null ? null : left.get(content[1]);
		return n != null ? String.valueOf(n) : content[6];
	}

	/** The row of data/courses.txt with that id, or null. */
	String[] course(String id) throws IOException {
		for (String[] row : s.rows("courses.txt")) {
			if (row[0].equals(id)) {
				return row;
			}
		}
		return null;
	}

	private static String topic(String categoryId) {
		return categoryId.startsWith("30") ? "IT互联网" : categoryId.startsWith("31") ? "语言学习"
				: categoryId.startsWith("32") ? "职业考试" : "其他";
	}

	/** The names of the category levels down to categoryId, the first level first (data/home_categories.txt). */
	private List<String> levels(String categoryId) throws IOException {
		List<String> names = new ArrayList<String>();
		List<String[]> rows = s.rows("home_categories.txt");
		for (String id = categoryId, parent = null; !id.equals(parent); ) {
			parent = id;
			for (String[] row : rows) {
				if (row[0].equals(id)) {
					names.add(0, row[2]);
					id = row[1];
					break;
				}
			}
		}
		return names;
	}

	private void detail(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String[] c = course(String.valueOf(p.get("courseId")));
		if (c == null) {
			CourseSiteServer.send(ex, 404, CourseSiteServer.JSON, "{\"success\":false}");
			return;
		}
		String user = s.user(ex);
		StringBuilder list = new StringBuilder();
		int length = 0;
		boolean pack = c[8].equals("package") || c[8].equals("presell_package");
		String[] children = pack ? children(c[0]) : null;
		if (pack) {
			for (String id : children != null ? children : new String[0]) {
				String[] child = course(id);
				list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(CourseSiteServer.q(child[0]))
						.append(",\"courseTitle\":").append(CourseSiteServer.q(child[1]))
						.append(",\"description\":").append(CourseSiteServer.q("<p>" + child[5] + "</p>"))
						.append(",\"photoUrl\":").append(CourseSiteServer.q(child[6]))
						.append(",\"snapShotId\":\"0\"}");
			}
		} else {
			for (String[] row : s.rows("course_contents.txt")) {
				if (!row[0].equals(c[0])) {
					continue;
				}
				length += Integer.parseInt(row[5]);
				list.append(list.length() > 0 ? "," : "").append("{\"paperId\":").append(CourseSiteServer.q(row[8]))
						.append(",\"paperName\":").append(CourseSiteServer.q(row[9]))
						.append(",\"paperHasQuestion\":").append(CourseSiteServer.q(row[10]))
						.append(",\"contentType\":").append(CourseSiteServer.q(row[3]))
						.append(",\"id\":").append(CourseSiteServer.q(row[1]))
						.append(",\"contentTitle\":").append(CourseSiteServer.q(row[2]))
						.append(",\"timesLeft\":").append(CourseSiteServer.q(timesLeft(user, row)))
						.append(",\"convertStatus\":").append(CourseSiteServer.q(row[7])).append("}");
			}
		}
		int price = Integer.parseInt(c[7]);
		List<String> levels = levels(c[11]);
		String body = "{\"overviewInfo\":{\"id\":" + CourseSiteServer.q(c[0]) + ",\"courseTitle\":" + CourseSiteServer.q(c[1])
				+ ",\"owner\":" + CourseSiteServer.q(c[4]) + ",\"photoUrl\":" + CourseSiteServer.q(c[6])
				+ ",\"coursePhotoUrl\":" + CourseSiteServer.q(c[6]) + ",\"createTime\":" + c[10]
				+ ",\"courseType\":" + CourseSiteServer.q(c[8].equals("thw") ? "course" : c[8]) + ",\"totalLength\":\"" + length
				+ "\",\"studyTimes\":\"0\",\"commentCnt\":\"" + comments(c[0]).size() + "\",\"canRead\":" + canRead(user, c)
				+ ",\"price\":" + price + ",\"isExternalLink\":false,\"isFree\":" + (price == 0) + ",\"downloadEnabled\":true"
				+ (c[8].equals("thw") ? ",\"threewinType\":\"thw\"" : "") + "},\"descriptionInfo\":{\"FTopicTitle\":"
				+ CourseSiteServer.q(topic(c[11])) + ",\"STopicTitle\":" + CourseSiteServer.q(levels.size() > 1 ? levels.get(1) : null)
				+ ",\"TTopicTitle\":" + CourseSiteServer.q(levels.size() > 2 ? levels.get(2) : null) + ",\"description\":"
				+ CourseSiteServer.q(c[5]) + ",\"tags\":\"\"},"
				+ (pack ? "\"childrenCourseList\"" : "\"courseContentList\"") + ":{\"list\":[" + list + "]}}";
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, body);
	}

	/** The rows of data/course_comments.txt for a course. */
	private List<String[]> comments(String courseId) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] row : s.rows("course_comments.txt")) {
			if (row[0].equals(courseId)) {
				list.add(row);
			}
		}
		return list;
	}

	/** courseComment.do?action=getComments&courseId=&start=&limit=: one page of a course's comments. */
	private void comments(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		List<String[]> rows = comments(String.valueOf(p.get("courseId")));
		int start = Integer.parseInt(p.getOrDefault("start", "0"));
		int limit = Integer.parseInt(p.getOrDefault("limit", "100"));
		StringBuilder list = new StringBuilder();
		for (int i = start; i < rows.size() && i < start + limit; i++) {
			String[] row = rows.get(i);
			list.append(list.length() > 0 ? "," : "").append("{\"photoUrl\":").append(CourseSiteServer.q(row[3]))
					.append(",\"content\":").append(CourseSiteServer.q(row[4])).append(",\"postTime\":").append(row[2])
					.append(",\"screenName\":").append(CourseSiteServer.q(row[1])).append("}");
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"result\":{\"list\":[" + list + "]}}");
	}

	/**
	 * paymentcourse.do?action=buyCourse&courseId=: the session user pays the price from the balance and
	 * gets the course's items (a package's child courses too) with their views; money is the balance.
	 */
	private void buy(HttpExchange ex) throws IOException {
		String user = s.user(ex);
		String[] c = course(String.valueOf(CourseSiteServer.query(ex).get("courseId")));
		Double balance = user == null ? null : balances.getOrDefault(user, 0.0);
		boolean success = false;
		String message;
		if (user == null) {
			message = "用户未登录";
		} else if (c == null) {
			message = "课程不存在";
		} else if (canRead(user, c)) {
			message = "该课程已购买";
		} else if (balance < Integer.parseInt(c[7])) {
			message = "余额不足";
		} else {
			List<String> ids = new ArrayList<String>();
			ids.add(c[0]);
			String[] children = children(c[0]);
			if (children != null) {
				Collections.addAll(ids, children);
			}
			List<String[]> items = new ArrayList<String[]>();
			for (String[] row : s.rows("course_contents.txt")) {
				if (ids.contains(row[0])) {
					items.add(row);
				}
			}
			message = "success";
			for (String[] row : items) {
				if (!row[7].equals("done")) {
					message = "课程正在转换";
				}
			}
			if (message.equals("success")) {
				success = true;
				balance -= Integer.parseInt(c[7]);
				balances.put(user, balance);
				for (String id : ids) {
					bought.computeIfAbsent(user, k -> Collections.synchronizedSet(new HashSet<String>())).add(id);
				}
				for (String[] row : items) {
					grant(user, row[0], row[1], Integer.parseInt(row[6]));
				}
			}
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":" + success + ",\"message\":"
				+ CourseSiteServer.q(message) + ",\"money\":" + (balance == null ? 0 : balance) + "}");
	}

	/** A new media path standing for what (a content id or a failure marker). */
	private String path(String what) {
		String path = UUID.randomUUID().toString().replace("-", "");
		paths.put(path, what);
		return path;
	}

	/**
	 * course.do?action=statistic&id=<contentId>&courseId=&type=: permission to play one item. A bought
	 * item with views left uses one up; the answer carries the path for videoUrlForMobile.
	 */
	private void statistic(HttpExchange ex) throws IOException {
		String user = s.user(ex);
		String[] item = content(String.valueOf(CourseSiteServer.query(ex).get("id")));
		String[] c = item == null ? null : course(item[0]);
		String message = "success";
		String path = "";
		if (user == null) {
			message = "notLogin";
		} else if (c == null) {
			message = "课件不存在";
		} else if (!canRead(user, c)) {
			message = "对不起，您没有权限执行这个操作，请与管理员联系！";
		} else {
			Map<String, Integer> left = authorities.get(user);
			synchronized (this) {
				Integer n = left == null ? null : left.get(item[1]);
				if (n != null && n == 0) {
					message = "此课程授权数已用完";
				} else {
					if (n != null && n > 0) {
						left.put(item[1], n - 1);
					}
					path = path(item[1]);
				}
			}
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":" + message.equals("success")
				+ ",\"message\":" + CourseSiteServer.q(message) + ",\"path\":" + CourseSiteServer.q(path) + "}");
	}

	/**
	 * course.do?action=getVideoUrlForOfflineDownload&id=<contentId>&courseId=&type=: the path to download
	 * an item; for a guest, or an item the user may not watch, the path leads to a failure marker.
	 */
	private void offlinePath(HttpExchange ex) throws IOException {
		String user = s.user(ex);
		String[] item = content(String.valueOf(CourseSiteServer.query(ex).get("id")));
		String[] c = item == null ? null : course(item[0]);
		String what = item == null ? "not_exist" : item[1];
		if (user == null) {
			what = "not_login";
		} else if (c != null && (!canRead(user, c) || timesLeft(user, item).equals("0"))) {
			what = "no_auth";
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"path\":" + CourseSiteServer.q(path(what)) + "}");
	}

	/**
	 * course.do?action=videoUrlForMobile&id=<path>&courseId=<contentId>: redirects to the item's media
	 * file, or to /err/<marker> (not_exist, not_login, no_auth, doing, done_fail).
	 */
	private void videoUrl(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String what = paths.get(String.valueOf(p.get("id")));
		String[] item = what == null ? null : content(what);
		String location;
		if (what == null || (item == null && what.matches("\\d+")) || (item != null && !item[1].equals(p.get("courseId")))) {
			location = "/err/not_exist";
		} else if (item == null) {
			location = "/err/" + what;
		} else if (item[7].equals("done")) {
			location = "/media/" + item[4];
		} else {
			location = "/err/" + (item[7].equals("done_fail") ? "done_fail" : "doing");
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		ex.getResponseHeaders().set("Location", "http://" + (host != null ? host : "www.coursehub.example") + location);
		ex.sendResponseHeaders(302, -1);
	}

	/** studyProgressForClient.do?progressList=<URL-encoded JSON array>: keeps the list for the session user. */
	private void progress(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawQuery();
		String list = raw == null ? "" : URLDecoder.decode(raw.replaceFirst("^progressList=", ""), "UTF-8");
		String user = s.user(ex);
		PROGRESS.computeIfAbsent(user == null ? "" : user, k -> Collections.synchronizedList(new ArrayList<String>())).add(list);
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"success\":true}");
	}

	/**
	 * course.do?action=batchDeductCourseAuthority&authoritiesToDeduct=[...]: for each item, the session
	 * user's views left after timesToDeduct (-1 = unlimited stays), kept as the user's views left.
	 */
	private void deduct(HttpExchange ex) throws IOException {
		String user = s.user(ex);
		String list = String.valueOf(CourseSiteServer.query(ex).get("authoritiesToDeduct"));
		StringBuilder sb = new StringBuilder();
		Matcher m = ITEM.matcher(list);
		while (m.find()) {
			String[] item = content(field(m.group(), "courseContentId"));
			if (item == null) {
				continue;
			}
			int times;
			synchronized (this) {
				times = Integer.parseInt(timesLeft(user, item));
				if (times > 0) {
					times = Math.max(0, times - HomeEndpoints.num(field(m.group(), "timesToDeduct"), 0));
					if (user != null) {
						authorities.computeIfAbsent(user, k -> new ConcurrentHashMap<String, Integer>()).put(item[1], times);
					}
				}
			}
			sb.append(sb.length() > 0 ? "," : "").append("{\"courseContentId\":").append(CourseSiteServer.q(item[1]))
					.append(",\"timesLeft\":").append(times).append("}");
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"deductOperList\":{\"list\":[" + sb + "]}}");
	}

	/** The value of a flat JSON object's field, quotes dropped, or "". */
	private static String field(String object, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(object);
		return m.find() ? m.group(1) : "";
	}
}
