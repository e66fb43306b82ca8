/*
 * Turns JSON response text into the app's entity and domain objects, with one method for each
 * response shape. Most methods expect a top-level "result" object that holds a "list" array, and
 * they map each element field by field with strict getters, so a missing or mistyped key ends the
 * parse with a JSONException. The login, current-user and tag parsers instead fall back to
 * defaults or only print errors. Three methods fill static lists held by activities instead of
 * returning a result, and two of them are instance methods, so a caller needs a JsonUtil object
 * for those. The class keeps no fields, so calls share no state apart from those activity lists.
 */
package com.veldelin.ui.util;

import com.veldelin.app.entity.Course;
import com.veldelin.app.entity.CourseList;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.app.entity.FindCourseBean;
import com.veldelin.app.entity.FindCourseByOrganizationBean;
import com.veldelin.app.entity.FindCourseSecondBean;
import com.veldelin.app.entity.FindCourseTag;
import com.veldelin.app.entity.IndexBanner;
import com.veldelin.app.entity.IndexBannerList;
import com.veldelin.app.entity.LoginResult;
import com.veldelin.exercises.ExercisesContent;
import com.veldelin.exercises.JudgeExercisesContent;
import com.veldelin.exercises.MultipleExercisesContent;
import com.veldelin.exercises.SingleExercisesContent;
import com.veldelin.exercises.TestPaper;
import com.veldelin.ui.activity.CollectActivity;
import com.veldelin.ui.activity.DingzhiDetailActivity;
import com.veldelin.ui.activity.SearchByPriceResultActivity;
import com.veldelin.ui.domain.ChildrenCourse;
import com.veldelin.ui.domain.CourseContent;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.CourseInfoComment;
import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.domain.Custom_courseInfo;
import com.veldelin.ui.domain.Dingzhi_CourseInfo;
import com.veldelin.ui.domain.Dingzhifenlei;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.domain.Xuelijilu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method builds new objects from the text it is given, apart from the three that write into
 * activity lists; nothing here caches or keeps parsed data between calls.
 */
public class JsonUtil {

	/**
	 * Expects {"result":{"list":[...]}} and returns one KnowledgeBaseInfo per element, in array
	 * order, with eight string fields each. An empty array gives an empty list. Any missing key
	 * throws, so the caller gets either the whole list or an exception and never a partial list.
	 */
	public static List<KnowledgeBaseInfo> KnowledgeBaseInfoJson(String jsonString)
			throws JSONException {
		try {
			List<KnowledgeBaseInfo> KnowledgeBaseInfoList = new ArrayList<KnowledgeBaseInfo>();
			JSONObject obj = new JSONObject(jsonString);
			JSONObject result = obj.getJSONObject("result");

			JSONArray jsonArray = result.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				// opt(i) is cast straight to JSONObject, so every element of "list" must be an
				// object for the loop to work.
				JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
				KnowledgeBaseInfo KnowledgeBaseInfo = new KnowledgeBaseInfo();
				KnowledgeBaseInfo.id = jsonObjects.getString("id");
				KnowledgeBaseInfo.title = jsonObjects.getString("title");
				KnowledgeBaseInfo.username = jsonObjects.getString("username");
				KnowledgeBaseInfo.description = jsonObjects
						.getString("description");
				KnowledgeBaseInfo.coursePhoto = jsonObjects
						.getString("coursePhoto");
				KnowledgeBaseInfo.screenName = jsonObjects
						.getString("screenName");
				KnowledgeBaseInfo.serviceType = jsonObjects
						.getString("serviceType");
				KnowledgeBaseInfo.courseType = jsonObjects.getString("courseType");
				KnowledgeBaseInfoList.add(KnowledgeBaseInfo);
			}

			return KnowledgeBaseInfoList;

		} catch (JSONException e) {
			// The exception is rethrown unchanged, so the caller sees the same JSONException it
			// would see without the try block.
			throw e;
		}
	}

	/**
	 * 找出按所有价格分类的数据列表
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	public static void parserSearchByPrices(String jsonString) throws Exception {

		// Returns nothing: each parsed item is appended to the static
		// SearchByPriceResultActivity.list, so the caller reads the result from there.
		JSONObject object = new JSONObject(jsonString);
		
		JSONObject result = object.getJSONObject("result");

		JSONArray jsonArray = result.getJSONArray("list");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
			KnowledgeBaseInfo KnowledgeBaseInfo = new KnowledgeBaseInfo();
			KnowledgeBaseInfo.id = jsonObjects.getString("id");
			KnowledgeBaseInfo.title = jsonObjects.getString("title");
			KnowledgeBaseInfo.username = jsonObjects.getString("username");
			KnowledgeBaseInfo.description = jsonObjects
					.getString("description");
			KnowledgeBaseInfo.coursePhoto = jsonObjects.getString("coursePhoto");
			KnowledgeBaseInfo.screenName = jsonObjects.getString("screenName");
			KnowledgeBaseInfo.serviceType = jsonObjects.getString("serviceType");
			// The list is not cleared here, so items from earlier calls stay in front. If parsing
			// fails partway, the items parsed before the failure stay in the list.
			SearchByPriceResultActivity.list.add(KnowledgeBaseInfo);
		}

	}

	/**
	 * Reads result.list into Custom_courseInfo objects. studyProgress and courseId must be JSON
	 * numbers that getInt accepts, while courseType and the photo and title are kept as text.
	 */
	public static List<Custom_courseInfo> Custom_courseinfo(String jsonString)
			throws Exception {
		JSONArray jsonArray;
		try {
			List<Custom_courseInfo> custom_courseInfoList = new ArrayList<Custom_courseInfo>();
			JSONObject obj = new JSONObject(jsonString);
			JSONObject result = obj.getJSONObject("result");
			jsonArray = result.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
				Custom_courseInfo custom_courseInfo = new Custom_courseInfo();
				custom_courseInfo.coursePhoto = jsonObjects
						.getString("coursePhoto");
				custom_courseInfo.courseTitle = jsonObjects.getString("courseTitle");
				// When courseSnapshotInfoId reads back as the text "null", the assignment is
				// skipped and the field keeps its default value. Any other value must parse as an
				// int, or the whole call throws.
				if(jsonObjects.getString("courseSnapshotInfoId").equals("null")){
					
				}else{
					custom_courseInfo.courseSnapshotInfoId = jsonObjects.getInt("courseSnapshotInfoId");
				}
				custom_courseInfo.studyProgress = jsonObjects
						.getInt("studyProgress");
				custom_courseInfo.courseId = jsonObjects.getInt("courseId");
				custom_courseInfo.courseType = jsonObjects
						.getString("courseType");
				custom_courseInfoList.add(custom_courseInfo);
			}

			return custom_courseInfoList;
		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * Unlike the list parsers, this reads its keys straight from the top-level object with no
	 * "result" wrapper. The three totals are stored as the text that getString returns, not as
	 * numbers.
	 */
	public static StudyCenterInfo GetStudyInfo(String jsonString)
			throws Exception {

		StudyCenterInfo studyCenterInfo = new StudyCenterInfo();

		JSONObject jsonobject = new JSONObject(jsonString);
		studyCenterInfo.setUsername(jsonobject.getString("username"));
		studyCenterInfo.setMyFavoriteTotalCount(jsonobject
				.getString("myFavoriteTotalCount"));
		studyCenterInfo.setOptionalCourseTotalCount(jsonobject
				.getString("optionalCourseTotalCount"));
		studyCenterInfo.setCustomCourseTotalCount(jsonobject
				.getString("customCourseTotalCount"));
		studyCenterInfo.setPhotoUrl(jsonobject.getString("photoUrl"));

		return studyCenterInfo;
	}

	/**
	 * Each of the three sections is optional and checked with has(). A section that is absent
	 * leaves its setter uncalled, so the returned IndexBannerList keeps its own default for that
	 * list. For example, a response that holds only "hotCourse" calls setHotCourseList and nothing
	 * else.
	 */
	public static IndexBannerList parseRecommendCourse(String jsonString)
			throws Exception {
		IndexBannerList indexBannerList = new IndexBannerList();
		List<Course> recommandList = new ArrayList<Course>();
		List<Course> hotCourseList = new ArrayList<Course>();
		// One array variable is reused for all three sections. Each section assigns it again
		// before looping, so the order of the blocks does not matter.
		JSONArray jsonArray;
		JSONObject jsonBanner = new JSONObject(jsonString);
		if (jsonBanner.has("recommendCourse")) {
			JSONObject listCourse = jsonBanner.getJSONObject("recommendCourse");
			jsonArray = listCourse.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
				Course course = new Course();
				course.id = jsonObjects.getString("id");
				course.title = jsonObjects.getString("title");
				course.username = jsonObjects.getString("username");
				course.description = jsonObjects.getString("description");
				course.coursePhoto = jsonObjects.getString("coursePhoto");
				course.screenName = jsonObjects.getString("screenName");
				course.courseType = jsonObjects.getString("courseType");
				course.serviceType = jsonObjects.getString("serviceType");
				course.postTime = jsonObjects.getString("postTime");
				recommandList.add(course);

			}
			indexBannerList.setRecommandList(recommandList);
		}
		if (jsonBanner.has("hotCourse")) {
			// Hot-course entries fill only five Course fields (photo, serviceType, id, title,
			// courseType). username, description, screenName and postTime stay unset on these
			// objects.
			JSONObject hotCourse = jsonBanner.getJSONObject("hotCourse");
			jsonArray = hotCourse.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
				Course course = new Course();
				course.coursePhoto = jsonObjects.getString("coursePhoto");
				course.serviceType = jsonObjects.getString("serviceType");
				course.id = jsonObjects.getString("id");
				course.title = jsonObjects.getString("title");
				course.courseType = jsonObjects.getString("courseType");

				hotCourseList.add(course);

			}
			indexBannerList.setHotCourseList(hotCourseList);
		}

		if (jsonBanner.has("indexBanner")) {
			JSONObject object = jsonBanner.getJSONObject("indexBanner");
			List<IndexBanner> bannerList = new ArrayList<IndexBanner>();
			jsonArray = object.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsObject = (JSONObject) jsonArray.opt(i);
				IndexBanner indexBanner = new IndexBanner();
				// Banner id and rank must be JSON numbers, while linkurl, photoUrl and type are
				// read as text.
				indexBanner.id = jsObject.getInt("id");
				indexBanner.rank = jsObject.getInt("rank");
				indexBanner.linkurl = jsObject.getString("linkurl");
				indexBanner.photoUrl = jsObject.getString("photoUrl");
				indexBanner.type = jsObject.getString("type");
				bannerList.add(indexBanner);
			}
			indexBannerList.setBannerList(bannerList);
		}

		return indexBannerList;
	}

	/**
	 * Reads result.list into Course objects with all nine fields required, including postTime. The
	 * list is wrapped in a CourseList through setAllCourseList, so the caller reads it from there.
	 */
	public static CourseList parseCourse(String jsonString) throws Exception {
		CourseList courseList = new CourseList();
		JSONObject obj = new JSONObject(jsonString);
		JSONObject result = obj.getJSONObject("result");
		List<Course> Courses = new ArrayList<Course>();
		JSONArray jsonArray = result.getJSONArray("list");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
			Course course = new Course();
			course.id = jsonObjects.getString("id");
			course.title = jsonObjects.getString("title");
			course.username = jsonObjects.getString("username");
			course.description = jsonObjects.getString("description");
			course.coursePhoto = jsonObjects.getString("coursePhoto");
			course.screenName = jsonObjects.getString("screenName");
			course.courseType = jsonObjects.getString("courseType");
			course.serviceType = jsonObjects.getString("serviceType");
			course.postTime = jsonObjects.getString("postTime");
			Courses.add(course);
		}
		courseList.setAllCourseList(Courses);

		return courseList;
	}

	/**
	 * Fills the static CollectActivity.list instead of returning a list. Entries are appended
	 * without clearing, so the caller controls whether old favourites stay. courseId and id must
	 * be ints.
	 */
	public static void FavoriteInfoJson(String jsonString) throws Exception {

		try {

			JSONObject obj = new JSONObject(jsonString);
			JSONObject result = obj.getJSONObject("result");

			JSONArray jsonArray = result.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
				FavoriteInfo FavoriteInfo = new FavoriteInfo();
				FavoriteInfo.organizationName = jsonObjects
						.getString("organizationName");
				FavoriteInfo.courseName = jsonObjects.getString("courseName");
				FavoriteInfo.providerName = jsonObjects
						.getString("providerName");
				FavoriteInfo.courseDescription = jsonObjects
						.getString("courseDescription");
				FavoriteInfo.coursePhoto = jsonObjects
						.getString("coursePhoto");
				FavoriteInfo.courseId = jsonObjects.getInt("courseId");
				FavoriteInfo.courseType = jsonObjects.getString("courseType");
				FavoriteInfo.id = jsonObjects.getInt("id");
				CollectActivity.list.add(FavoriteInfo);
			}

		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * The element's "id" is stored in course_id. completeCourseCount, orgId, courseCount and
	 * itemId must be ints, while studyProgress and studyTime are kept as text.
	 */
	public static List<Dingzhi_CourseInfo> Dingzhi_courseinfo(String jsonString)
			throws Exception {
		try {
			JSONObject obj = new JSONObject(jsonString);
			JSONObject result = obj.getJSONObject("result");
			JSONArray jsonArray = result.getJSONArray("list");

			List<Dingzhi_CourseInfo> dingzhi_CourseInfoList = new ArrayList<Dingzhi_CourseInfo>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
				Dingzhi_CourseInfo dingzhi_CourseInfo = new Dingzhi_CourseInfo();
				dingzhi_CourseInfo.completeCourseCount = jsonObjects
						.getInt("completeCourseCount");
				dingzhi_CourseInfo.course_id = jsonObjects.getInt("id");
				dingzhi_CourseInfo.orgId = jsonObjects.getInt("orgId");
				dingzhi_CourseInfo.customCourseName = jsonObjects
						.getString("customCourseName");
				dingzhi_CourseInfo.courseCount = jsonObjects
						.getInt("courseCount");
				dingzhi_CourseInfo.itemType = jsonObjects
						.getString("itemType");
				dingzhi_CourseInfo.studyProgress = jsonObjects
						.getString("studyProgress");
				dingzhi_CourseInfo.itemId = jsonObjects.getInt("itemId");
				dingzhi_CourseInfo.photoUrl = jsonObjects
						.getString("photoUrl");
				dingzhi_CourseInfo.studyTime = jsonObjects
						.getString("studyTime");
				dingzhi_CourseInfoList.add(dingzhi_CourseInfo);
			}

			return dingzhi_CourseInfoList;
		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * Maps the history entries from result.list to Xuelijilu objects, with every field kept as
	 * text. The JSON keys courseType, itemId, endTime and studyTimeLength go into the lower-case
	 * fields coursetype, itemid, endtime and studylength.
	 */
	public static List<Xuelijilu> getStudyHistory(String JsonString)
			throws Exception {
		try {
			List<Xuelijilu> xueliListInfoList = new ArrayList<Xuelijilu>();
			JSONObject obj = new JSONObject(JsonString);
			JSONObject result = obj.getJSONObject("result");
			JSONArray jsonArray = result.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
				Xuelijilu xuelijilu = new Xuelijilu();
				xuelijilu.title = jsonObjects.getString("title");
				xuelijilu.coursetype = jsonObjects.getString("courseType");
				xuelijilu.itemid = jsonObjects.getString("itemId");
				xuelijilu.endtime = jsonObjects.getString("endTime");
				xuelijilu.studylength = jsonObjects
						.getString("studyTimeLength");
				xueliListInfoList.add(xuelijilu);
			}

			return xueliListInfoList;
		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * Every element is parsed and checked whatever classifyId is. classifyId only decides whether
	 * elements are kept: 1, 2 and 3 keep them all, and any other value returns an empty list. For
	 * example, classifyId 0 with five valid elements gives an empty list, but a malformed element
	 * still throws.
	 */
	public static List<Custom_courseDetailInfo> Dingzhi_courseDetailInfo(
			String jsonString, int classifyId) throws Exception {
		try {
			List<Custom_courseDetailInfo> custom_courseDetailInfoList = new ArrayList<Custom_courseDetailInfo>();
			JSONObject obj = new JSONObject(jsonString);
			JSONObject result = obj.getJSONObject("result");
			JSONArray jsonArray = result.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);

				Custom_courseDetailInfo custom_courseDetailInfo = new Custom_courseDetailInfo();
				custom_courseDetailInfo.courseTitle = jsonObjects
						.getString("courseTitle");
				custom_courseDetailInfo.studyProgress = jsonObjects
						.getInt("studyProgress");
				custom_courseDetailInfo.courseType = jsonObjects
						.getString("courseType");
				custom_courseDetailInfo.courseId = jsonObjects.getInt("courseId");
				custom_courseDetailInfo.coursePhoto = jsonObjects
						.getString("coursePhoto");

				// The three cases act the same way, each adding the element. Only the default
				// branch differs, because it drops it.
				switch (classifyId) {
				case 1:
					custom_courseDetailInfoList.add(custom_courseDetailInfo);
					break;
				case 2:
					custom_courseDetailInfoList.add(custom_courseDetailInfo);
					break;

				case 3:
					custom_courseDetailInfoList.add(custom_courseDetailInfo);
					break;

				default:
					break;
				}

			}

			return custom_courseDetailInfoList;
		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * This is an instance method, so it needs a JsonUtil object. postTime must be a number
	 * readable as a long, and the commenter's screenName is stored through setUserName.
	 */
	public List<CourseInfoComment> CourseInfoCommentJson(String jsonString)
			throws Exception {
		JSONArray jsonArray;
		List<CourseInfoComment> CourseInfoCommentList = new ArrayList<CourseInfoComment>();
		JSONObject obj = new JSONObject(jsonString);
		JSONObject result = obj.getJSONObject("result");
		jsonArray = result.getJSONArray("list");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
			CourseInfoComment courseInfocomment = new CourseInfoComment();
			courseInfocomment.setPhotoUrl(jsonObjects.getString("photoUrl"));
			courseInfocomment.setContent(jsonObjects.getString("content"));
			courseInfocomment.setPostTime(jsonObjects.getLong("postTime"));
			courseInfocomment.setUserName(jsonObjects.getString("screenName"));

			CourseInfoCommentList.add(courseInfocomment);
		}

		return CourseInfoCommentList;

	}

	/**
	 * Requires both an "overviewInfo" and a "descriptionInfo" object. Then it fills either the
	 * child-course list or the content list, never both, depending on whether "childrenCourseList"
	 * is present.
	 */
	public static CourseInfo CourseInfoJson(String jsonString) throws Exception {
		JSONObject obj = new JSONObject(jsonString);
		// All overview keys here are mandatory apart from snapshotId and threewinType. createTime
		// must read as a long, price as a double, and the four flags as booleans. The JSON key
		// coursePhotoUrl feeds setCoursePhoto.
		JSONObject overviewInfo = obj.getJSONObject("overviewInfo");
		CourseInfo courseinfo = new CourseInfo();
		courseinfo.setId(overviewInfo.getString("id"));
		courseinfo.setCourseTitle(overviewInfo.getString("courseTitle"));
		courseinfo.setOwner(overviewInfo.getString("owner"));
		courseinfo.setPhotoUrl(overviewInfo.getString("photoUrl"));
		courseinfo.setCoursePhoto(overviewInfo.getString("coursePhotoUrl"));
		courseinfo.setCreateTime(overviewInfo.getLong("createTime"));
		courseinfo.setCourseType(overviewInfo.getString("courseType"));
		courseinfo.setTotalLength(overviewInfo.getString("totalLength"));
		courseinfo.setStudyTimes(overviewInfo.getString("studyTimes"));
		courseinfo.setCommentCnt(overviewInfo.getString("commentCnt"));
		courseinfo.setCanRead(overviewInfo.getBoolean("canRead"));
		courseinfo.setPrice(overviewInfo.getDouble("price"));
		courseinfo.setExternalLink(overviewInfo.getBoolean("isExternalLink"));
		courseinfo.setFree(overviewInfo.getBoolean("isFree"));
		courseinfo.setDowmload(overviewInfo.getBoolean("downloadEnabled"));
		// These two keys are optional. When they are absent, their setters are not called and the
		// CourseInfo keeps its defaults.
		if (overviewInfo.has("snapshotId")) {
			courseinfo.setSnapshotId(overviewInfo.getString("snapshotId"));
		}
		if (overviewInfo.has("threewinType")) {
			courseinfo.setThreewinType(overviewInfo.getString("threewinType"));
		}

		JSONObject descriptionInfo = obj.getJSONObject("descriptionInfo");
		courseinfo.setFTopicTitle(descriptionInfo.getString("FTopicTitle"));
		courseinfo.setTTopicTitle(descriptionInfo.getString("TTopicTitle"));
		courseinfo.setSTopicTitle(descriptionInfo.getString("STopicTitle"));
		courseinfo.setDescription(descriptionInfo.getString("description"));
		courseinfo.setTags(descriptionInfo.getString("tags"));
		// The presence of "childrenCourseList" takes precedence. When that key exists,
		// "courseContentList" is never read, even if the response holds it.
		if (obj.has("childrenCourseList")) {

			JSONObject childrenCourseList = obj
					.getJSONObject("childrenCourseList");
			// isNull is true both for a missing "list" and for a JSON null. In either case
			// setChildrenCourseLists is not called.
			if (!childrenCourseList.isNull("list")) {
				JSONArray jsonArray = childrenCourseList.getJSONArray("list");
				List<ChildrenCourse> childrenCourses = new ArrayList<ChildrenCourse>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject childrenCourse = (JSONObject) jsonArray.opt(i);
					ChildrenCourse childrencourse = new ChildrenCourse();
					childrencourse.setId(childrenCourse.getString("id"));
					childrencourse.setCourseTitle(childrenCourse
							.getString("courseTitle"));
					childrencourse.setDescription(childrenCourse
							.getString("description"));
					childrencourse.setPhotoUrl(childrenCourse
							.getString("photoUrl"));
					childrencourse.setSnapShotId(childrenCourse
							.getString("snapShotId"));
					childrenCourses.add(childrencourse);
				}

				courseinfo.setChildrenCourseLists(childrenCourses);
			}
		} else {
			// In this branch the "courseContentList" key must exist, because getString throws when
			// it is absent. When its value reads as the text "null", no content list is set.
			if (!obj.getString("courseContentList")
					.equals("null")) {
				JSONObject courseContentList = obj
						.getJSONObject("courseContentList");
				if (!courseContentList.isNull("list")) {
					JSONArray jsonArray = courseContentList.getJSONArray("list");
					List<CourseContent> courseContents = new ArrayList<CourseContent>();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject childrenCourse = (JSONObject) jsonArray
								.opt(i);
						CourseContent coursecontent = new CourseContent();
						coursecontent.setPaperId(childrenCourse
								.getString("paperId"));
						coursecontent.setPaperName(childrenCourse
								.getString("paperName"));
						coursecontent.setPaperHasQuestion(childrenCourse
								.getString("paperHasQuestion"));
						coursecontent.setContentType(childrenCourse
								.getString("contentType"));
						coursecontent.setId(childrenCourse.getString("id"));
						coursecontent.setContentTitle(childrenCourse
								.getString("contentTitle"));
						coursecontent.setTimesLeft(childrenCourse
								.getString("timesLeft"));
						// convertStatus is optional per content entry. Every other content key
						// listed here is required.
						if (childrenCourse.has("convertStatus")) {
							coursecontent.setConvertStatus(childrenCourse
									.getString("convertStatus"));
						}
						courseContents.add(coursecontent);

					}
					courseinfo.setCourseContentLists(courseContents);
				}
			}
		}

		return courseinfo;
	}

	@SuppressWarnings("null")
	public static TestPaper CourseTestInfoJson(String jsonString)
			throws Exception {

		TestPaper testPaper = null;

		JSONObject obj = new JSONObject(jsonString);
		JSONObject jsonObject = obj.getJSONObject("result");

		if (jsonObject == null) {
			return null;
		} else {
			String resultId = jsonObject.getString("id");
			JSONObject object = jsonObject.getJSONObject("topicQuestions");
			JSONArray shiju = object.getJSONArray("list");
			testPaper = new TestPaper();
			testPaper.setResultId(resultId);
			SingleExercisesContent singleExercisescontent = new SingleExercisesContent();
			MultipleExercisesContent multipleExercisescontent = new MultipleExercisesContent();
			JudgeExercisesContent judgeExercisescontent = new JudgeExercisesContent();
			List<ExercisesContent> singlelist = new ArrayList<ExercisesContent>();
			List<ExercisesContent> multiplelist = new ArrayList<ExercisesContent>();
			List<ExercisesContent> judgelist = new ArrayList<ExercisesContent>();
			for (int i = 0; i < shiju.length(); i++) {
				System.out.println("-------------------->" + i);
				JSONObject tixing = shiju.getJSONObject(i);
				String leixing = tixing.getString("type");
				System.out.println("asdasdasdasd======" + leixing);
				// Only the three known section types are processed. Their section name and
				// question list are read only inside this branch.
				if (leixing.equals("1") || leixing.equals("2")
						|| leixing.equals("3")) {
					String name = tixing.getString("name");
					JSONObject tiObject = tixing.getJSONObject("questionList");
					JSONArray tiArray = tiObject.getJSONArray("list");
					for (int j = 0; j < tiArray.length(); j++) {
						// flag records whether a question is made only of text. It is cleared by
						// an audio name, by any non-text part in the stem, analysis or an option,
						// or by an empty option list. Only questions whose flag is still true are
						// added to a type list.
						Boolean flag = true;
						StringBuffer tigan = new StringBuffer();
						StringBuffer jiexi = new StringBuffer();
						ExercisesContent exercisesContent = new ExercisesContent();
						JSONObject ti = tiArray.getJSONObject(j);
						String defen = ti.getString("score");
						System.out.println("------------"
								+ ti.getString("audioName"));
						// Any audioName other than the text "null" marks the question as audio,
						// and such a question is then left out of the paper.
						if (ti.getString("audioName") != null
								&& !ti.getString("audioName").equals("null")) {
							flag = false;
							System.out.println("asdasdasdasdasd");
						}
						JSONObject tiganObject = ti.getJSONObject("content");
						JSONArray tiganArray = tiganObject.getJSONArray("list");
						// Text parts of the stem are joined with "\r" between them and none after
						// the last one. For example, parts "A", "B", "C" give "A\rB\rC". Non-text
						// parts add nothing and clear the flag.
						for (int a = 0; a < tiganArray.length(); a++) {
							JSONObject tiganContent = tiganArray
									.getJSONObject(a);
							String tiganContentType = tiganContent
									.getString("type");

							if (tiganContentType.equals("text")) {
								String content = tiganContent
										.getString("content");
								if (tiganArray.length() - 1 == a) {
									tigan.append(content);
								} else {

									if (tiganArray.length() == 1) {
										tigan.append(content);
									}

									tigan.append(content + "\r");
								}
							} else {
								flag = false;
							}
						}
						Boolean jiexiFlag = false;
						JSONObject jiexiObject = null;
						// When a question has no "analysis" object, getJSONObject throws, and
						// continue moves on to the next question without adding this one.
						try {
							jiexiObject = ti.getJSONObject("analysis");
						} catch (Exception e) {
							jiexiFlag = false;
							continue;
						}
						if (jiexiObject == null) {
							jiexiFlag = false;

						} else {
							JSONArray jiexiArray = jiexiObject
									.getJSONArray("list");
							// The analysis parts are joined the same way as the stem. An empty
							// analysis list leaves the analysis as a single space.
							if (jiexiArray != null && jiexiArray.length() != 0) {
								for (int b = 0; b < jiexiArray.length(); b++) {
									JSONObject jiexiContent = jiexiArray
											.getJSONObject(b);
									String jiexiContentType = jiexiContent
											.getString("type");
									if (jiexiContentType.equals("text")) {
										String content = jiexiContent
												.getString("content");
										if (jiexiArray.length() - 1 == b) {
											jiexi.append(content);
										} else {

											if (jiexiArray.length() == 1) {
												jiexi.append(content);
											}

											jiexi.append(content + "\r");
										}
									} else {
										flag = false;
									}
								}
							} else {
								jiexi.append(" ");
							}
							// The answer comes from objectiveAnswer of the first answer slot only.
							// A question with no slots throws from getJSONObject(0) and ends the
							// whole parse.
							JSONObject daan = ti.getJSONObject("answerSlotList");
							JSONArray daanList = daan.getJSONArray("list");
							JSONObject daanObj = daanList.getJSONObject(0);
							String answer = daanObj
									.getString("objectiveAnswer");
							JSONObject optionlist = daanObj
									.getJSONObject("optionList");
							JSONArray optionlistarray = optionlist
									.getJSONArray("list");
							// Maps each option's rank to its text. Options that share a rank
							// overwrite each other, and the last one wins.
							HashMap<String, String> map = new HashMap<String, String>();
							if (optionlistarray == null
									|| optionlistarray.length() == 0) {
								flag = false;
							} else {
								int length = optionlistarray.length();
								for (int k = 0; k < length; k++) {
									JSONObject optionlistItem = optionlistarray
											.getJSONObject(k);
									JSONObject content = optionlistItem
											.getJSONObject("content");
									String rank = optionlistItem
											.getString("rank");
									JSONArray contentarray = content
											.getJSONArray("list");
									StringBuffer optionlistItemContent = new StringBuffer();
									for (int l = 0; l < contentarray.length(); l++) {
										JSONObject contentItem = contentarray
												.getJSONObject(l);
										String type = contentItem
												.getString("type");
										if (type.equals("text")) {
											String strOption = contentItem
													.getString("content");

											if (contentarray.length() - 1 == l) {
												optionlistItemContent
														.append(strOption);
											} else {
												if (contentarray.length() == 1) {
													optionlistItemContent
															.append(strOption);
												}
												optionlistItemContent
														.append(strOption
																+ "\r");
											}
											// put runs after each text part with the text built so
											// far, so the final value for a rank is the full
											// joined text. For example, rank "A" with parts "x"
											// and "y" ends as "x\ry".
											map.put(rank,
													optionlistItemContent
															.toString());
										} else {
											flag = false;
										}
									}
								}
							}

							// The three branches set the same fields and differ only in which list
							// gets the question. The list is chosen by the section type.
							if (flag) {
								if (leixing.equals("1")) {
									exercisesContent.setScore(defen);
									exercisesContent
											.setQuestionContent(tigan.toString());
									exercisesContent.setAnalysis(jiexi
											.toString());
									exercisesContent.setOptionContent(map);
									exercisesContent.setAnswer(answer);
									singlelist.add(exercisesContent);
								} else if (leixing.equals("2")) {
									exercisesContent.setScore(defen);
									exercisesContent
											.setQuestionContent(tigan.toString());
									exercisesContent.setAnalysis(jiexi
											.toString());
									exercisesContent.setOptionContent(map);
									exercisesContent.setAnswer(answer);
									multiplelist.add(exercisesContent);
								} else if (leixing.equals("3")) {
									exercisesContent.setScore(defen);
									exercisesContent
											.setQuestionContent(tigan.toString());
									exercisesContent.setAnalysis(jiexi
											.toString());
									exercisesContent.setOptionContent(map);
									exercisesContent.setAnswer(answer);
									judgelist.add(exercisesContent);
								}
							}
						}
					}

					// The three content holders and their lists are created once for the whole
					// paper. A second section of the same type adds its questions to the same
					// list, and its name replaces the first one's name.
					if (leixing.equals("1")) {
						singleExercisescontent
								.setExercisesContentList(singlelist);
						singleExercisescontent.setName(name);
						testPaper.setSingleList(singleExercisescontent);
					} else if (leixing.equals("2")) {
						multipleExercisescontent
								.setExercisesContentList(multiplelist);
						multipleExercisescontent.setName(name);
						testPaper.setMultipleList(multipleExercisescontent);
					} else if (leixing.equals("3")) {
						judgeExercisescontent.setExercisesContentList(judgelist);
						judgeExercisescontent.setName(name);
						testPaper.setJudgeList(judgeExercisescontent);
					}
				}
			}

		}

		return testPaper;
	}

	/**
	 * Reads organisations from result.list. Each element needs orgId, userName, photoURL and
	 * screenName as text, plus a "topicNames" object whose "list" holds plain strings, which
	 * become the topicNames list.
	 */
	public static List<FindCourseByOrganizationBean> FindOrgjson(
			String jsonString) throws JSONException {
		List<FindCourseByOrganizationBean> sfinfo = new ArrayList<FindCourseByOrganizationBean>();
		JSONObject obj = new JSONObject(jsonString);
		JSONObject result = obj.getJSONObject("result");
		JSONArray jsonArray = result.getJSONArray("list");
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = (JSONObject) jsonArray.opt(i);
				FindCourseByOrganizationBean findCourseByOrganizationBean = new FindCourseByOrganizationBean();
				findCourseByOrganizationBean.orgId = jobj.getString("orgId");
				findCourseByOrganizationBean.userName = jobj
						.getString("userName");
				findCourseByOrganizationBean.photoURL = jobj
						.getString("photoURL");
				findCourseByOrganizationBean.screenName = jobj
						.getString("screenName");
				List<String> topList = new ArrayList<String>();
				JSONObject jObj = jobj.getJSONObject("topicNames");				
				
				JSONArray jsonArray2 = jObj.getJSONArray("list");
				for (int j = 0; j < jsonArray2.length(); j++) {
					String name = (String) jsonArray2.opt(j);
					topList.add(name);

				}
				findCourseByOrganizationBean.topicNames = topList;
				sfinfo.add(findCourseByOrganizationBean);

			}

			return sfinfo;
		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * Accepts two layouts of result.list. The nested layout, where each element holds a
	 * "courseList" object with its own "list" of courses, is tried first. If anything in that pass
	 * throws, the elements are read again as flat course objects.
	 */
	public static List<KnowledgeBaseInfo> parserSearchAll(String jsonString)
			throws JSONException {
		List<KnowledgeBaseInfo> sfinfo = new ArrayList<KnowledgeBaseInfo>();
		JSONObject obj = new JSONObject(jsonString);
		JSONObject result = obj.getJSONObject("result");
		JSONArray jsonArray = result.getJSONArray("list");

		try {
			for (int i = 0; i < jsonArray.length(); i++) {

				// In the nested layout, the courses of every group are added in order to one flat
				// list, so the group boundaries are lost.
				JSONObject jsonobject = (JSONObject) jsonArray.opt(i);
				JSONObject jObj = jsonobject.getJSONObject("courseList");
				JSONArray jsonArray2 = jObj.getJSONArray("list");
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jsonObjects = (JSONObject) jsonArray2.opt(j);
					KnowledgeBaseInfo ki = new KnowledgeBaseInfo();
					ki.id = jsonObjects.getString("id");
					ki.title = jsonObjects.getString("title");
					ki.username = jsonObjects.getString("username");
					ki.description = jsonObjects.getString("description");
					ki.coursePhoto = jsonObjects.getString("coursePhoto");
					ki.screenName = jsonObjects.getString("screenName");
					ki.serviceType = jsonObjects.getString("serviceType");
					ki.courseType = jsonObjects.getString("courseType");
					sfinfo.add(ki);
				}
			}

			return sfinfo;
		} catch (Exception e) {
			// This fallback treats each result.list element as a course with the same eight text
			// fields. If a flat element is missing a key, the JSONException is rethrown to the
			// caller.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObjects = (JSONObject) jsonArray.opt(i);
					KnowledgeBaseInfo ki = new KnowledgeBaseInfo();
					ki.id = jsonObjects.getString("id");
					ki.title = jsonObjects.getString("title");
					ki.username = jsonObjects.getString("username");
					ki.description = jsonObjects.getString("description");
					ki.coursePhoto = jsonObjects.getString("coursePhoto");
					ki.screenName = jsonObjects.getString("screenName");
					ki.serviceType = jsonObjects.getString("serviceType");
					ki.courseType = jsonObjects.getString("courseType");
					sfinfo.add(ki);
				} catch (JSONException e1) {

					throw e1;
				}
			}
		}
		return sfinfo;
	}

	/**
	 * Parses the course category tree from a top-level "data" array, where each entry has a
	 * "title" and an "attr" array. Each entry becomes one FindCourseBean, whose secondName holds
	 * the second level and whose threeName holds the third-level lists when they exist.
	 */
	public static List<FindCourseBean> getCourseSort(String jsonString)
			throws Exception {
		List<FindCourseBean> findCourseBeanList = new ArrayList<FindCourseBean>();

		JSONObject jobj1 = new JSONObject(jsonString);
		// 获得 data 数组
		JSONArray jsonArray = jobj1.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {

			List<FindCourseSecondBean> secondNameList = new ArrayList<FindCourseSecondBean>();
			List<List<FindCourseSecondBean>> threeNameList = new ArrayList<List<FindCourseSecondBean>>();
			JSONObject jobj2 = (JSONObject) jsonArray.opt(i);
			FindCourseBean findCourseBean = new FindCourseBean();

			findCourseBean.firstName = jobj2.getString("title");
			JSONArray jsonArray2 = jobj2.getJSONArray("attr");
			int j = 0;
			// First this tries the two-level layout, where every attr item has an int id and a
			// title. In that case threeName stays an empty list.
			try {
				for (; j < jsonArray2.length(); j++) {
					JSONObject jobj = (JSONObject) jsonArray2.opt(j);
					FindCourseSecondBean fcsb = new FindCourseSecondBean();
					fcsb.setId(jobj.getInt("id"));
					fcsb.setTitle(jobj.getString("title"));
					secondNameList.add(fcsb);
				}
				findCourseBean.secondName = secondNameList;
				findCourseBean.threeName = threeNameList;
				findCourseBeanList.add(findCourseBean);
			} catch (Exception e) {
				// 二级分类下还有三级分类时按嵌套结构解析
				try {
					// In the nested layout, second-level entries get id 0 and take only their
					// title. Each one's own "attr" array becomes one list of third-level entries,
					// with real ids, added to threeName.
					for (int m = 0; m < jsonArray2.length(); m++) {
						JSONObject jobj = (JSONObject) jsonArray2.opt(m);
						FindCourseSecondBean fcsb = new FindCourseSecondBean();
						fcsb.setId(0);
						fcsb.setTitle(jobj.getString("title"));
						secondNameList.add(fcsb);
						JSONArray jsonArray3 = jobj.getJSONArray("attr");
						List<FindCourseSecondBean> threeTmpNameList = new ArrayList<FindCourseSecondBean>();
						for (int k = 0; k < jsonArray3.length(); k++) {
							JSONObject jobj3 = (JSONObject) jsonArray3.opt(k);
							FindCourseSecondBean fcsb1 = new FindCourseSecondBean();
							fcsb1.setId(jobj3.getInt("id"));
							fcsb1.setTitle(jobj3.getString("title"));
							threeTmpNameList.add(fcsb1);
						}
						threeNameList.add(threeTmpNameList);

					}
				} catch (Exception e1) {
					// Errors in the nested pass are only printed. The bean is still added below
					// with whatever was collected, so one bad category does not stop the others.
					e1.printStackTrace();
				}

				findCourseBean.secondName = secondNameList;
				findCourseBean.threeName = threeNameList;
				findCourseBeanList.add(findCourseBean);
			}
		}
		return findCourseBeanList;
	}

	/**
	 * This is an instance method that rebuilds the static DingzhiDetailActivity.dingzhifenleilist
	 * from result.list. It needs categoryId as an int, categoryName as text and hasChildren as a
	 * boolean.
	 */
	public void getfenlei(String jsonString) throws JSONException {
		// The list is cleared first, so repeated calls replace the list instead of adding to it.
		// If parsing fails after this point, the list keeps the entries added so far and has no
		// leading entry.
		DingzhiDetailActivity.dingzhifenleilist.clear();
		try {
			JSONObject obj = new JSONObject(jsonString);
			JSONObject result = obj.getJSONObject("result");

			JSONArray jsonArray = result.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = (JSONObject) jsonArray.opt(i);
				Dingzhifenlei df = new Dingzhifenlei();
				df.categoryId = jsonobject.getInt("categoryId");
				df.categoryName = jsonobject.getString("categoryName");
				df.hasChildren = jsonobject.getBoolean("hasChildren");
				DingzhiDetailActivity.dingzhifenleilist.add(df);
			}

			Dingzhifenlei dfl = new Dingzhifenlei();
			dfl.setCategoryId(0);
			dfl.setCategoryName("全部课程");
			dfl.setHasChildren(false);
			// The entry with id 0 for all courses is inserted at index 0 after the loop, so it
			// always comes first. For example, two categories from the server give three entries,
			// and entry 0 has id 0 and hasChildren false.
			DingzhiDetailActivity.dingzhifenleilist.add(0, dfl);

		} catch (JSONException e) {
			throw e;
		}
	}

	/**
	 * Builds a LoginResult from top-level keys, using defaults for missing ones ("sS" -1, a failure).
	 */
	public static LoginResult parserLoginResult(String jsonString)
			throws JSONException {
		LoginResult loginResult = new LoginResult();
		// Text that is not valid JSON still throws here, because only the reads of single keys are
		// lenient.
		JSONObject json = new JSONObject(jsonString);

		// Each value is read leniently, so a missing key yields " ", false or (for "sS") -1, which no
		// caller takes for success, instead of throwing.
		loginResult.setMessage(jsonGetStringValue(json, "message"));
		// optInt also falls back to -1 when the value is present but cannot be read as a number.
		loginResult.setsS(json.optInt("sS", -1));
		loginResult.setiI(jsonGetBoolValue(json, "iI"));
		loginResult.setiP(jsonGetBoolValue(json, "iP"));
		loginResult.setSuccess(jsonGetBoolValue(json, "success"));
		loginResult.setAlertMessage(jsonGetStringValue(json, "alertMessage"));

		return loginResult;
	}

	/**
	 * Reads a key as text. On failure it prints the stack trace and returns the default set below
	 * instead of passing the exception on, which lets the login and current-user parsers cope with
	 * absent keys.
	 */
	private static String jsonGetStringValue(JSONObject json, String key) {
		// The fallback is a single space, not null, so a failed read still gives a non-null
		// string.
		String value = " ";
		try {
			value = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * This is the boolean form of the lenient read. A failed read is printed, and false is
	 * returned in its place.
	 */
	private static Boolean jsonGetBoolValue(JSONObject json, String key) {
		Boolean value = false;
		try {
			value = json.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Errors from malformed JSON are only printed, so callers may get a partly filled user. A
	 * missing "accountId" or "id" gives 0, as for a guest.
	 */
	public static CurrentUser parserCurrentUser(String jsonString) {
		CurrentUser currentUser = new CurrentUser();

		try {
			// All the key reads below use helpers or optInt, which do not throw. So the catch only
			// fires when the text itself cannot be parsed, and then the user returned has only its
			// constructor defaults.
			JSONObject json = new JSONObject(jsonString);
			currentUser.setAverageUser(jsonGetBoolValue(json, "isAverageUser"));
			currentUser
					.setDescendantUserWithoutAuth(jsonGetBoolValue(json, "isDescendantUserWithoutAuth"));
			// The "screenName" key is stored as the username.
			currentUser.setUsername(jsonGetStringValue(json, "screenName"));
			currentUser.setAccountId(json.optInt("accountId"));
			currentUser.setShareFrom(jsonGetStringValue(json, "shareFrom"));
			currentUser.setClientOnline(jsonGetBoolValue(json, "isClientOnline"));
			currentUser.setInternal(jsonGetBoolValue(json, "isInternal"));
			currentUser.setSuccess(jsonGetBoolValue(json, "success"));
			currentUser
					.setDescendantUserWithAuth(jsonGetBoolValue(json, "isDescendantUserWithAuth"));
			currentUser.setSuperOrganizationManager(jsonGetBoolValue(json,
					"isSuperOrganizationManager"));
			currentUser.setId(json.optInt("id"));
			currentUser.setPhotoUrl(jsonGetStringValue(json, "photoUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return currentUser;
	}

	/**
	 * Reads category tags from result.list. Errors are only printed, so on a failure the caller
	 * gets the tags collected before it, or an empty list if the text could not be parsed at all.
	 */
	public static List<FindCourseTag> parserTag(String jsonString) {

		List<FindCourseTag> courseTags = new ArrayList<FindCourseTag>();
		try {
			JSONObject object = new JSONObject(jsonString);
			JSONObject result = object.getJSONObject("result");
			JSONArray array = result.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.opt(i);
				FindCourseTag courseTag = new FindCourseTag();
				courseTag.setCategoryId(obj.getInt("categoryId"));
				courseTag.setCategoryName(obj.getString("categoryName"));
				// hasChildren is stored as text here, while getfenlei reads the same kind of key
				// as a boolean.
				courseTag.setHasChildren(obj.getString("hasChildren"));
				courseTags.add(courseTag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return courseTags;
	}
}
