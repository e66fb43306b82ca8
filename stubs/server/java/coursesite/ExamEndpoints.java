// Stand-in for the course site's exam pages (www.coursehub.example/exam/): exercise papers.
package coursesite;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Exercise papers (exam/examPaper.do?action=findPaperForApp&epId=) built from data/exam_papers.txt. */
class ExamEndpoints {

	private final CourseSiteServer s;

	private ExamEndpoints(CourseSiteServer s) {
		this.s = s;
	}

	static void register(CourseSiteServer s) {
		ExamEndpoints e = new ExamEndpoints(s);
		s.put("/exam/examPaper.do?action=findPaperForApp", e::paper);
	}

	/** A list of text fragments: {"list":[{"type":"text","content":...}]}. */
	private static String text(String content) {
		return "{\"list\":[{\"type\":\"text\",\"content\":" + CourseSiteServer.q(content) + "}]}";
	}

	/**
	 * The paper's questions grouped in sections by type. Options are ranked so that A has the highest
	 * rank (n-1) and the last option rank 0; the answer is the correct options' ranks, ascending.
	 */
	private void paper(HttpExchange ex) throws IOException {
		String epId = String.valueOf(CourseSiteServer.query(ex).get("epId"));
		Map<String, StringBuilder> sections = new LinkedHashMap<String, StringBuilder>();
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (String[] row : s.rows("exam_papers.txt")) {
			if (!row[0].equals(epId)) {
				continue;
			}
			String[] options = row[5].split("\\|");
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < options.length; i++) {
				list.append(i > 0 ? "," : "").append("{\"rank\":\"").append(options.length - 1 - i)
						.append("\",\"content\":").append(text(options[i])).append("}");
			}
			StringBuilder answer = new StringBuilder();
			for (int i = options.length - 1; i >= 0; i--) {
				if (row[6].indexOf('A' + i) >= 0) {
					answer.append(answer.length() > 0 ? "," : "").append(options.length - 1 - i);
				}
			}
			StringBuilder questions = sections.get(row[1]);
			if (questions == null) {
				sections.put(row[1], questions = new StringBuilder());
				names.put(row[1], row[2]);
			} else {
				questions.append(",");
			}
			questions.append("{\"score\":").append(row[3]).append(",\"audioName\":null,\"content\":").append(text(row[4]))
					.append(",\"analysis\":").append(text(row[7])).append(",\"answerSlotList\":{\"list\":[{\"objectiveAnswer\":")
					.append(CourseSiteServer.q(answer.toString())).append(",\"optionList\":{\"list\":[").append(list)
					.append("]}}]}}");
		}
		if (sections.isEmpty()) {
			CourseSiteServer.send(ex, 404, CourseSiteServer.JSON, "{\"success\":false}");
			return;
		}
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, StringBuilder> e : sections.entrySet()) {
			list.append(list.length() > 0 ? "," : "").append("{\"type\":").append(CourseSiteServer.q(e.getKey()))
					.append(",\"name\":").append(CourseSiteServer.q(names.get(e.getKey())))
					.append(",\"questionList\":{\"list\":[").append(e.getValue()).append("]}}");
		}
		CourseSiteServer.send(ex, 200, CourseSiteServer.JSON, "{\"result\":{\"id\":" + CourseSiteServer.q("r" + epId)
				+ ",\"topicQuestions\":{\"list\":[" + list + "]}}}");
	}
}
