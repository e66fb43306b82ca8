package com.veldelin.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.veldelin.app.entity.CourseList;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.app.entity.IndexBannerList;
import com.veldelin.service.CoreService;
import com.veldelin.service.IMApi;
import com.veldelin.service.OnlineService;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.URLs;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The application: screen scale values, login state, stored properties and objects, the guest's
 * local favourites and the course-site calls made with the session cookie.
 */
public class AppContext extends Application {

	/** Design size the scale values refer to. */
	private static final float BASE_WIDTH = 480f;
	private static final float BASE_HEIGHT = 800f;

	/** Most courses a guest can keep in the local favourites. */
	public static final int LOCAL_COLLECTION_MAX = 20;

	private static final String PROPERTIES = "config";
	private static final String LOCAL_COLLECTION = "localc";
	private static final String CURRENT_USER = "currentuser";

	public static float SCALE_X = 1f;
	public static float SCALE_Y = 1f;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float DENSITY = 1f;
	public static int DENSITY_DPI;
	/**
	 * Null until onCreate has run.
	 */
	public static Context context;
	/** Session cookie of the logged-in user, null when there is none. */
	public static String cookie;
	public static String CUR_ACTIVITY = "";

	private boolean login = false;
	private boolean errorLogin = false;
	private CurrentUser currentUser;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		DENSITY = dm.density;
		DENSITY_DPI = dm.densityDpi;
		// Example: a 720x1280 screen gives SCALE_X 1.5 and SCALE_Y 1.6; both stay 1 until
		// onCreate.
		SCALE_X = SCREEN_WIDTH / BASE_WIDTH;
		SCALE_Y = SCREEN_HEIGHT / BASE_HEIGHT;
	}

	/** True when a network connection is up. */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as offline.
		return ni != null && ni.isConnected();
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/** True when the classroom (IM) login failed. */
	public boolean isErrorLogin() {
		return errorLogin;
	}

	public void setErrorLogin(boolean errorLogin) {
		this.errorLogin = errorLogin;
	}

	/** Stored value of key, or null when unset. */
	public String getProperty(String key) {
		return getSharedPreferences(PROPERTIES, MODE_PRIVATE).getString(key, null);
	}

	/** Stores value under key; null removes it. */
	public void setProperty(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(PROPERTIES, MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously, so the value is on disk when this returns; it blocks the
		// calling thread meanwhile.
		editor.commit();
	}

	/** Forgets the session: login flag, cookie and current user. The saved credentials stay. */
	public void cleanLoginInfo() {
		login = false;
		cookie = null;
		setProperty("cookie", null);
		// LoginExamineService checks the session only while this property is "true".
		setProperty("isLogin", "false");
		currentUser = null;
		// Without the file, getCurrentUserLocal cannot reload the old user.
		deleteFile(CURRENT_USER);
		IMApi.close();
	}

	/** Cookie sent with each request: the session in memory, else the stored one. */
	String getCookie() {
		// After a process restart the static field is null, so the stored cookie keeps the session
		// until cleanLoginInfo.
		return cookie != null ? cookie : getProperty("cookie");
	}

	/** Keeps a new session cookie in memory and in the properties. */
	void saveCookie(String c) {
		cookie = c;
		setProperty("cookie", c);
	}

	/** Reads an object saved with saveObject, or null. */
	public Serializable readObject(String key) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(openFileInput(key));
			return (Serializable) in.readObject();
		} catch (Exception e) {
			// Any failure (no file, unknown class, broken stream) returns null, so callers cannot
			// tell a missing object from an unreadable one.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Saves obj in app storage under key; false when writing failed. */
	public boolean saveObject(Serializable obj, String key) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(openFileOutput(key, MODE_PRIVATE));
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Stores the current user (null = logged out). */
	public void setCurrentUser(CurrentUser user) throws AppException {
		// The field is set before the write, so after a failed save the user is still in memory
		// but not on disk.
		currentUser = user;
		if (user == null) {
			deleteFile(CURRENT_USER);
		} else if (!saveObject(user, CURRENT_USER)) {
			throw new AppException("current user not saved");
		}
	}

	/** The logged-in user, or null. */
	public CurrentUser getCurrentUserLocal() {
		if (currentUser == null) {
			// A null result leaves the field null, so the file is read again on the next call.
			currentUser = (CurrentUser) readObject(CURRENT_USER);
		}
		return currentUser;
	}

	// ---------------- local favourites of a guest ----------------

	/** The guest's favourites; empty when none are stored. */
	@SuppressWarnings("unchecked")
	public ArrayList<FavoriteInfo> getLocalCollection() throws AppException {
		Serializable obj = readObject(LOCAL_COLLECTION);
		if (obj == null) {
			return new ArrayList<FavoriteInfo>();
		}
		// Only the list type is checked, not the element type; a bad element fails later with
		// ClassCastException.
		if (!(obj instanceof ArrayList)) {
			throw new AppException("bad local collection");
		}
		return (ArrayList<FavoriteInfo>) obj;
	}

	/** Adds the course to the local favourites; false when it is already there. */
	public boolean saveLocalCollection(KnowledgeBaseInfo k) throws AppException {
		// LOCAL_COLLECTION_MAX is not checked here; callers ask getLocalCollectioSizeIsFull first.
		// The whole list is rewritten on every add.
		ArrayList<FavoriteInfo> list = getLocalCollection();
		// A non-numeric k.id throws here, before anything is written.
		if (indexOf(list, k) >= 0) {
			return false;
		}
		FavoriteInfo f = new FavoriteInfo();
		f.id = courseId(k);
		// Both fields hold the parsed id; indexOf matches on courseId.
		f.courseId = f.id;
		f.courseName = k.title;
		f.courseDescription = k.description;
		f.coursePhoto = k.coursePhoto;
		f.courseType = k.courseType;
		list.add(f);
		if (!saveObject(list, LOCAL_COLLECTION)) {
			throw new AppException("local collection not saved");
		}
		return true;
	}

	/** True when the local favourites hold LOCAL_COLLECTION_MAX courses. */
	public boolean getLocalCollectioSizeIsFull() {
		try {
			// An unreadable list counts as not full.
			return getLocalCollection().size() >= LOCAL_COLLECTION_MAX;
		} catch (AppException e) {
			return false;
		}
	}

	/** True when the course is not yet in the local favourites. */
	public boolean isNotInLocalCollection(KnowledgeBaseInfo k) throws AppException {
		return indexOf(getLocalCollection(), k) < 0;
	}

	public void clearLocalCollection() {
		deleteFile(LOCAL_COLLECTION);
	}

	private static int courseId(KnowledgeBaseInfo k) throws AppException {
		try {
			// " 42 " parses to 42; a null or non-numeric id ends in AppException.
			return Integer.parseInt(k.id.trim());
		} catch (Exception e) {
			throw new AppException("bad course id " + k.id, e);
		}
	}

	private static int indexOf(ArrayList<FavoriteInfo> list, KnowledgeBaseInfo k) throws AppException {
		int id = courseId(k);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).courseId == id) {
				return i;
			}
		}
		return -1;
	}

	// ---------------- course-site calls ----------------

	/**
	 * Logs in with the passport URL and returns its answer. The session cookie of the answer is
	 * kept; on success ("sS":"0") the current user is fetched too.
	 */
	public String login(String url) throws AppException {
		String body = ApiClient.get(this, url, true);
		// Plain text search on the raw answer: it matches only this exact spacing and quoting.
		if (body.contains("\"sS\":\"0\"")) {
			// Lets the watchdog show its notice again for the new session.
			LoginExamineService.isPopup = false;
			try {
				// Sent with the cookie just saved by get(..., true).
				setCurrentUser(JsonUtil.parserCurrentUser(ApiClient.http_get(this, URLs.GET_CURRENT_USER)));
				startChat();
			} catch (Exception e) {
				// the login stands; the user is fetched again at the next login
				e.printStackTrace();
			}
		}
		return body;
	}

	/** Starts the classroom session of the logged-in user: the chat services and the chat client. */
	void startChat() {
		startService(new Intent(this, CoreService.class));
		startService(new Intent(this, OnlineService.class));
		IMApi im = new IMApi();
		im.startSocket();
		im.joinSystem();
	}

	public String logout(String url) throws AppException {
		return ApiClient.http_get(this, url);
	}

	/** Study-centre counts of the session's user ("guest" when the session is gone). */
	public StudyCenterInfo getUserInfo(String url) throws AppException {
		try {
			// AppException passes unchanged; any other failure, such as a parser exception, is
			// wrapped so callers catch only AppException.
			return JsonUtil.GetStudyInfo(ApiClient.http_get(this, url));
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("bad study info", e);
		}
	}

	/** Tells the site the client is online. */
	public void getonline() throws AppException {
		ApiClient.http_get(this, URLs.GET_CURRENT_USER);
	}

	public IndexBannerList getRecommendCourse(String url) throws AppException {
		try {
			return JsonUtil.parseRecommendCourse(ApiClient.http_get(this, url));
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("bad recommend course list", e);
		}
	}

	public CourseList getFreeCourse(String url) throws AppException {
		try {
			return JsonUtil.parseCourse(ApiClient.http_get(this, url));
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("bad course list", e);
		}
	}

	public CourseInfo getCourseInfo(String url) throws AppException {
		try {
			return JsonUtil.CourseInfoJson(ApiClient.http_get(this, url));
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw new AppException("bad course info", e);
		}
	}

	public String getKnowledgeBase(String url) throws AppException {
		return ApiClient.http_get(this, url);
	}

	public String buycourse(String url) throws AppException {
		return ApiClient.http_get(this, url);
	}

	public String getcourseurl(String url) throws AppException {
		return ApiClient.http_get(this, url);
	}

	public String getFavoritelist(String url) throws AppException {
		return ApiClient.http_get(this, url);
	}

	public String addcourseFavorite(String url) throws AppException {
		return ApiClient.http_get(this, url);
	}

	public String getcustom_courseinfo(String url) throws AppException {
		return ApiClient.http_get(this, url);
	}

	public String getStudyHistory(String url) throws AppException {
		return ApiClient.http_get(this, url);
	}

	/** Sends the viewing progress recorded while logged out (a URL-encoded JSON array). */
	public void setStudyProgressForClient(String progressList) throws AppException {
		// progressList is appended as given; the caller must have URL-encoded it.
		ApiClient.http_get(this, URLs.SYNC_COURCE + "progressList=" + progressList);
	}
}
