// Stand-in for the course site's course pages (the *.coursehub.example hosts): course detail.
package coursesite;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/** Course detail (course.do?action=getCourseDetail) from data/courses.txt, course_contents.txt and course_packages.txt. */
class CourseEndpoints {

	private final CourseSiteServer s;

	private CourseEndpoints(CourseSiteServer s) {
		this.s = s;
	}

	static void register(CourseSiteServer s) {
		CourseEndpoints c = new CourseEndpoints(s);
		s.put("/course.do?action=getCourseDetail", c::detail);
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

	private void detail(HttpExchange ex) throws IOException {
		Map<String, String> p = CourseSiteServer.query(ex);
		String[] c = course(String.valueOf(p.get("courseId")));
		if (c == null) {
			CourseSiteServer.send(ex, 404, CourseSiteServer.JSON, "{\"success\":false}");
			return;
		}
		StringBuilder list = new StringBuilder();
		int length = 0;
		String children = null;
		for (String[] row : s.rows("course_packages.txt")) {
			if (row[0].equals(c[0])) {
				children = row[1];
			}
		}
		if (children != null) {
			for (String id : children.split(",")) {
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
						.append(",\"timesLeft\":").append(CourseSiteServer.q(row[6]))
						.append(",\"convertStatus\":").append(CourseSiteServer.q(row[7])).append("}");
			}
		}
		int price = Integer.parseInt(c[7]);
		String body = "{\"overviewInfo\":{\"id\":" + CourseSiteServer.q(c[0]) + ",\"courseTitle\":" + CourseSiteServer.q(c[1])
				+ ",\"owner\":" + CourseSiteServer.q(c[4]) + ",\"photoUrl\":" + CourseSiteServer.q(c[6])
				+ ",\"coursePhotoUrl\":" + CourseSiteServer.q(c[6]) + ",\"createTime\":" + c[10]
				+ ",\"courseType\":" + CourseSiteServer.q(c[8]) + ",\"totalLength\":\"" + length + "\",\"studyTimes\":\"0\""
				+ ",\"commentCnt\":\"0\",\"canRead\":true,\"price\":" + price + ",\"isExternalLink\":false,\"isFree\":"
				+ (price == 0) + ",\"downloadEnabled\":true},\"descriptionInfo\":{\"FTopicTitle\":"
				+ CourseSiteServer.q(topic(c[11])) + ",\"STopicTitle\":null,\"TTopicTitle\":null,\"description\":"
				+ CourseSiteServer.q(c[5]) + ",\"tags\":\"\"},"
				+ (children != null ? "\"childrenCourseList\"" : "\"courseContentList\"") + ":{\"list\":[" + list + "]}}";
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, body);
	}
}
