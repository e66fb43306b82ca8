// Stand-in for the course site's home and course-finding pages (the *.coursehub.example hosts) and its pictures.
package coursesite;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Banners, course lists (organisation, keyword, price), organisation search, chosen courses, custom
 * packages with their courses and categories, and the pictures, from data/courses.txt, chosen.txt,
 * packages.txt and the home_*.txt files.
 */
public class HomeEndpoints {

	private final CourseSiteServer s;

	private HomeEndpoints(CourseSiteServer s) {
		this.s = s;
	}

	static void register(CourseSiteServer s) {
		HomeEndpoints h = new HomeEndpoints(s);
		s.put("/mobileIndexBanner.do?action=mobileIndexList", h::banners);
		s.put("/organization.do?action=showCourseListForOrganizationCourse", h::orgCourses);
		s.put("/organization.do?action=getOrganizationAllCategoryInfo", h::categories);
		s.put("/course.do?action=getCoursePaginateResult", h::search);
		s.put("/mobile.do?action=course", h::byPrice);
		s.put("/mobile.do?action=searchOrganization", h::searchOrgs);
		s.put("/studyCenter.do?action=showOptionalCourseList", h::chosen);
		s.put("/studyCenter.do?action=showCustomCourseGroupList", h::packages);
		s.put("/studyCenter.do?action=showCustomCourseList", h::packageCourses);
		s.put("/content/pic/", h::picture);
	}

	/** The course ids the user has added to the favourites. */
	public static Set<Integer> favourites(CourseSiteServer s, String user) {
		Set<Integer> set = s.favourites.get(user);
		return set == null ? new HashSet<Integer>() : set;
	}

	// ---------------- helpers ----------------

	static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** True when the course's category lies in category (its id starts with it); an empty category takes all. */
	private static boolean inCategory(String[] course, String category) {
		return category == null || category.isEmpty() || course[11].startsWith(category);
	}

	/** rows[start, start+limit) as a {"result":{"list":[...]}} answer, each row made by item. */
	private static String page(List<String> items, int start, int limit) {
		StringBuilder sb = new StringBuilder("{\"result\":{\"list\":[");
		for (int i = Math.max(0, start), n = 0; i < items.size() && n < limit; i++, n++) {
			sb.append(n > 0 ? "," : "").append(items.get(i));
		}
		return sb.append("]}}").toString();
	}

	/** A course of courses.txt as the app's course lists read it. */
	private static String course(String[] c) {
		return "{\"id\":" + CourseSiteServer.q(c[0]) + ",\"title\":" + CourseSiteServer.q(c[1]) + ",\"username\":"
				+ CourseSiteServer.q(c[3]) + ",\"description\":" + CourseSiteServer.q(c[5]) + ",\"coursePhoto\":"
				+ CourseSiteServer.q(c[6]) + ",\"screenName\":" + CourseSiteServer.q(c[4]) + ",\"courseType\":"
				+ CourseSiteServer.q(c[8]) + ",\"serviceType\":" + CourseSiteServer.q(c[9]) + ",\"postTime\":"
				+ CourseSiteServer.q(c[10]) + "}";
	}

	/** courseType as the study-centre lists name it. */
	private static String studyType(String courseType) {
		return courseType.equals("course") ? "normal" : courseType.equals("thw") ? "threewin" : "package";
	}

	private String[] courseRow(String id) throws IOException {
		for (String[] c : s.rows("courses.txt")) {
			if (c[0].equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, body);
	}

	// ---------------- endpoints ----------------

	/** mobileIndexBanner.do: the banners, the recommended and the hot courses. */
	private void banners(HttpExchange ex) throws IOException {
		StringBuilder banners = new StringBuilder();
		for (String[] b : s.rows("home_banners.txt")) {
			banners.append(banners.length() > 0 ? "," : "").append("{\"id\":").append(b[0]).append(",\"rank\":")
					.append(b[1]).append(",\"type\":").append(CourseSiteServer.q(b[2])).append(",\"linkurl\":")
					.append(CourseSiteServer.q(b[3])).append(",\"photoUrl\":").append(CourseSiteServer.q(b[4])).append("}");
		}
		List<String> rec = new ArrayList<String>();
		List<String> hot = new ArrayList<String>();
		for (String[] c : s.rows("courses.txt")) {
			if (c[12].equals("1")) {
				rec.add(course(c));
			}
			if (c[13].equals("1")) {
				hot.add(course(c));
			}
		}
		json(ex, "{\"indexBanner\":{\"list\":[" + banners + "]},\"recommendCourse\":{\"list\":[" + String.join(",", rec)
				+ "]},\"hotCourse\":{\"list\":[" + String.join(",", hot) + "]}}");
	}

	/**
	 * organization.do?action=showCourseListForOrganizationCourse: the courses of orgId, newest first, in
	 * categoryId and ti (category prefixes); type "rec" keeps the recommended, "free" the free ones; paged
	 * by start and limit (all when they are missing).
	 */
	private void orgCourses(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String type = p.containsKey("type") ? p.get("type") : "";
		List<String> items = new ArrayList<String>();
		List<String[]> rows = s.rows("courses.txt");
		for (int i = rows.size() - 1; i >= 0; i--) {
			String[] c = rows.get(i);
			if (c[2].equals(p.get("orgId")) && inCategory(c, p.get("categoryId")) && inCategory(c, p.get("ti"))
					&& (!type.equals("rec") || c[12].equals("1")) && (!type.equals("free") || c[7].equals("0"))) {
				items.add(course(c));
			}
		}
		json(ex, page(items, num(String.valueOf(p.get("start")), 0), num(String.valueOf(p.get("limit")), items.size())));
	}

	/** course.do?action=getCoursePaginateResult: courses whose title, description or organisation holds tag, in category ti. */
	private void search(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String key = String.valueOf(p.get("tag")).trim();
		List<String> items = new ArrayList<String>();
		for (String[] c : s.rows("courses.txt")) {
			if (!key.isEmpty() && (c[1].contains(key) || c[5].contains(key) || c[4].contains(key)) && inCategory(c, p.get("ti"))) {
				items.add(course(c));
			}
		}
		json(ex, page(items, num(String.valueOf(p.get("start")), 0), num(String.valueOf(p.get("limit")), 20)));
	}

	/** mobile.do?action=course: courses priced from priceFloor to priceCeilin (a missing or non-number bound is open). */
	private void byPrice(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		int floor = num(String.valueOf(p.get("priceFloor")), Integer.MIN_VALUE);
		int ceiling = num(String.valueOf(p.get("priceCeilin")), Integer.MAX_VALUE);
		List<String> items = new ArrayList<String>();
		for (String[] c : s.rows("courses.txt")) {
			int price = Integer.parseInt(c[7]);
			if (price >= floor && price <= ceiling) {
				items.add(course(c));
			}
		}
		json(ex, page(items, num(String.valueOf(p.get("start")), 0), num(String.valueOf(p.get("limit")), 12)));
	}

	/** mobile.do?action=searchOrganization: organisations whose name holds key, with topic ti, 12 a page (curPage from 1). */
	private void searchOrgs(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String key = String.valueOf(p.get("key")).trim();
		String ti = p.containsKey("ti") ? p.get("ti") : "";
		Map<String, String> names = new HashMap<String, String>();
		for (String[] c : s.rows("home_categories.txt")) {
			names.put(c[0], c[2]);
		}
		List<String> items = new ArrayList<String>();
		for (String[] o : s.rows("home_orgs.txt")) {
			List<String> topics = Arrays.asList(o[4].split(","));
			if (key.isEmpty() || !(o[2].contains(key) || o[1].contains(key)) || !(ti.isEmpty() || topics.contains(ti))) {
				continue;
			}
			StringBuilder t = new StringBuilder();
			for (String id : topics) {
				t.append(t.length() > 0 ? "," : "").append(CourseSiteServer.q(names.get(id)));
			}
			items.add("{\"orgId\":" + CourseSiteServer.q(o[0]) + ",\"userName\":" + CourseSiteServer.q(o[1])
					+ ",\"screenName\":" + CourseSiteServer.q(o[2]) + ",\"photoURL\":" + CourseSiteServer.q(o[3])
					+ ",\"topicNames\":{\"list\":[" + t + "]}}");
		}
		json(ex, page(items, (num(String.valueOf(p.get("curPage")), 1) - 1) * 12, 12));
	}

	/** studyCenter.do?action=showOptionalCourseList: the session user's chosen courses with progress. */
	private void chosen(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String user = s.user(ex);
		List<String> items = new ArrayList<String>();
		for (String[] r : s.rows("chosen.txt")) {
			String[] c = courseRow(r[1]);
			if (r[0].equals(user) && c != null) {
				items.add("{\"courseId\":" + c[0] + ",\"courseTitle\":" + CourseSiteServer.q(c[1]) + ",\"coursePhoto\":"
						+ CourseSiteServer.q(c[6]) + ",\"courseType\":" + CourseSiteServer.q(studyType(c[8]))
						+ ",\"studyProgress\":" + r[2] + ",\"courseSnapshotInfoId\":" + (r[3].isEmpty() ? "null" : r[3]) + "}");
			}
		}
		json(ex, page(items, num(String.valueOf(p.get("start")), 0), num(String.valueOf(p.get("limit")), 12)));
	}

	/** studyCenter.do?action=showCustomCourseGroupList: the session user's custom packages. */
	private void packages(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String user = s.user(ex);
		List<String> items = new ArrayList<String>();
		for (String[] k : s.rows("packages.txt")) {
			if (!k[1].equals(user)) {
				continue;
			}
			int count = k[8].split(",").length;
			int learnt = k[9].isEmpty() ? 0 : k[9].split(",").length;
			int minutes = Integer.parseInt(k[7]);
			items.add("{\"id\":" + k[0] + ",\"orgId\":" + k[3] + ",\"itemType\":" + CourseSiteServer.q(k[4]) + ",\"itemId\":"
					+ k[5] + ",\"customCourseName\":" + CourseSiteServer.q(k[2]) + ",\"photoUrl\":" + CourseSiteServer.q(k[6])
					+ ",\"studyTime\":" + CourseSiteServer.q(minutes / 60 + "小时" + minutes % 60 + "分") + ",\"courseCount\":"
					+ count + ",\"completeCourseCount\":" + learnt + ",\"studyProgress\":"
					+ CourseSiteServer.q(learnt * 100 / count + "%") + "}");
		}
		json(ex, page(items, num(String.valueOf(p.get("start")), 0), num(String.valueOf(p.get("limit")), items.size())));
	}

	/**
	 * studyCenter.do?action=showCustomCourseList&ccgId=: the courses of the session user's package ccgId;
	 * classifyId 2 keeps the learnt ones, 3 the others; categoryId keeps a category.
	 */
	private void packageCourses(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String user = s.user(ex);
		String classify = String.valueOf(p.get("classifyId"));
		List<String> items = new ArrayList<String>();
		for (String[] k : s.rows("packages.txt")) {
			if (!k[0].equals(p.get("ccgId")) || !k[1].equals(user)) {
				continue;
			}
			List<String> learnt = Arrays.asList(k[9].split(","));
			for (String id : k[8].split(",")) {
				String[] c = courseRow(id);
				boolean done = learnt.contains(id);
				String category = p.get("categoryId");
				if (c == null || (classify.equals("2") && !done) || (classify.equals("3") && done)
						|| !inCategory(c, "0".equals(category) ? "" : category)) {
					continue;
				}
				items.add("{\"courseId\":" + c[0] + ",\"courseTitle\":" + CourseSiteServer.q(c[1]) + ",\"coursePhoto\":"
						+ CourseSiteServer.q(c[6]) + ",\"courseType\":" + CourseSiteServer.q(studyType(c[8]))
						+ ",\"studyProgress\":" + (done ? 100 : 0) + "}");
			}
		}
		json(ex, page(items, 0, items.size()));
	}

	/**
	 * organization.do?action=getOrganizationAllCategoryInfo: the subcategories of categoryId (first level
	 * when missing or 0) that hold a course of orgId.
	 */
	private void categories(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String parent = p.containsKey("categoryId") && !p.get("categoryId").isEmpty() ? p.get("categoryId") : "0";
		List<String[]> all = s.rows("home_categories.txt");
		List<String> items = new ArrayList<String>();
		for (String[] c : all) {
			if (!c[1].equals(parent) || !orgHas(p.get("orgId"), c[0])) {
				continue;
			}
			boolean children = false;
			for (String[] d : all) {
				children |= d[1].equals(c[0]) && orgHas(p.get("orgId"), d[0]);
			}
			items.add("{\"categoryId\":" + c[0] + ",\"categoryName\":" + CourseSiteServer.q(c[2]) + ",\"hasChildren\":"
					+ children + "}");
		}
		json(ex, page(items, 0, items.size()));
	}

	private boolean orgHas(String orgId, String category) throws IOException {
		for (String[] c : s.rows("courses.txt")) {
			if (c[2].equals(orgId) && inCategory(c, category)) {
				return true;
			}
		}
		return false;
	}

	/** Any picture under /content/pic/: a small grey PNG (data/picture.png). */
	private void picture(HttpExchange ex) throws IOException {
		CourseSiteServer.serveFile(ex, new File(s.data(), "picture.png"));
	}
}
