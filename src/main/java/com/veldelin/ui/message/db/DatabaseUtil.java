/*
 * Keeps one shared SQLite database for a class-group chat feature and for downloaded exercise
 * papers, and exposes one method per read or write. Chat data lives in TCLASS (class groups),
 * TCLASSMEMBER (members), TCLASSCONTACT (the conversation list) and one TCLASSMESSAGE_<classId>
 * table per class. Exercise data lives in an Exercises table of papers plus up to three question
 * tables per paper, named Exercises_<paperid>_<type> with type 1, 2 or 3. getInstance creates and
 * opens the object once, and setInstance closes it so the next getInstance reopens it. Many chat
 * queries filter by the current user's account id read from AppContext on each call, so a user
 * must be loaded before they run.
 */
package com.veldelin.ui.message.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.exercises.ExercisesContent;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.exercises.newExercisesContent;
import com.veldelin.ui.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseUtil {
	/** DB name*/
	private String DB_NAME = DB_NAME_TALK;
	
	/** DB instance */
	private static SQLiteDatabase mDatabase;

	/** DB Helper */
	private static IMSQLiteHelper mDbHelper;
	/** DB Version */
	private static final int DB_VERSION = 1;

	/** DB Talk Name*/
	private static final String DB_NAME_TALK = "IM_db";

	/**
	 * Singleton holder: null until getInstance, and reset to null by setInstance.
	 */
	private static DatabaseUtil databaseUtil = null;

	CurrentUser currentUserLocal;

	/**
	 * Application context cast to AppContext; its current user supplies the account id that most
	 * chat WHERE clauses and inserts use.
	 */
	private  AppContext mAppContext;

	/**
	 * Builds and opens the database on the first call only; later calls return the same object and
	 * ignore the ctx passed in.
	 */
	public static DatabaseUtil getInstance(Context ctx){
		if(null == databaseUtil){
			databaseUtil = new DatabaseUtil(ctx);
			databaseUtil.open();
		}
		return databaseUtil;
	}
	/**
	 * Closes the helper and clears the holder, so the next getInstance builds a fresh helper and
	 * calls open() again.
	 */
	public static void setInstance(){
		if(databaseUtil != null){
			databaseUtil.close();
			databaseUtil = null;
		}
	}

	/**
	 * Constructor
	 *
	 * @param context The Context within which to work
	 */
	DatabaseUtil(Context context){
		super();
		// The application object must be an AppContext, or this cast throws ClassCastException.
		mAppContext = (AppContext) context.getApplicationContext();
		// Only configures the helper with the database name and version 1; nothing is opened or
		// created until open() calls getWritableDatabase.
		mDbHelper = new IMSQLiteHelper(context, DB_NAME, null, DB_VERSION);
	}
	public void queryCreateClass(){
		

	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 *
	 * @throws SQLException if the database could be neither opened or created
	 */
	private void open() throws SQLException {
		// On first use the helper creates or upgrades the file; the handle is stored in the static
		// field that every other method reads.
		mDatabase = mDbHelper.getWritableDatabase();
	}

	/**
	 * close the database
	 */
	private void close(){
		// Closes what the helper opened; mDatabase still refers to the closed handle until the
		// next getInstance calls open().
		mDbHelper.close();
	}
	/**
	 * Writes a flag row into TCLASS keyed by ClassId 1, with a boolean stored in Account in place
	 * of an account id; SelectInternet and updateInternet read and rewrite that same column.
	 * Returns true when insert yields a positive row id, since insert returns -1 on failure.
	 */
	public boolean Internet(){
		ContentValues values = new ContentValues();
		values.put("ClassId", 1);
		values.put("Account", false);
		return mDatabase.insert("TCLASS",null,values)>0; 
	}

	/**
	 * Loops to the last ClassId 1 row, so with several rows the last one's Account wins; returns
	 * null when none exists.
	 */
	public String SelectInternet() {
		String font = null;
		String sqls = "select Account from TCLASS where ClassId = '1'";
		// query() has already moved the cursor to the first row, and moving to first again below
		// keeps the same position.
		Cursor c = query(sqls, null);
		if (c.moveToFirst()) {
			do {
				font = c.getString(0);
			}while (c.moveToNext());
		}
		return font;
	}

	/**
	 * Overwrites Account on every TCLASS row with ClassId 1 and returns the number of rows
	 * changed, 0 when the flag row was never written.
	 */
	public int updateInternet(String bo) {

		ContentValues values = new ContentValues();
		values.put("Account", bo);

		int update = mDatabase.update("TCLASS",
				values, " ClassId  = 1",
				null);
		return update;

	}
	//------------创建班群---------------------------------------------------
	/**
	 *  创建班群、
	 */
	public boolean createClass(ClassCreate classTable) {
		// 数据库中不存在时才插入
		String querySql = "select ClassName from TCLASS where ClassId="
				+ classTable.getClassId() + " and Account="+mAppContext.getCurrentUserLocal().getAccountId();
				
		// Looks for an existing class row for this id under the current user's account; only a
		// miss leads to an insert.
		Cursor rawQuery = mDatabase.rawQuery(querySql, null);
		boolean state = false;// 标记是否插入到数据库

		// On a fresh cursor moveToNext moves to the first row, so it returns true exactly when a
		// match exists.
		if (!rawQuery.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("ClassId",
					classTable.getClassId());
			// The stored Account comes from the passed object, while the duplicate check above
			// used the logged-in account; the two must agree or a later check will not find this
			// row.
			values.put("Account",classTable.getAccount());//用户id
			values.put("ClassName", classTable.getClassName());//班群名称
			values.put("MemeberCount",classTable.getMemeberCount());//班群成员数量
			values.put("NotifyCount",classTable.getNotifyCount());//消息未读数量
			values.put("Announcement",classTable.getAnnouncement());//班群公告信息
			values.put("IsForbided", classTable.isIsForbided()); //消息免扰
			//创建班群时间  if 不为空
			if(classTable.getJoinTime()==null){
				// A null join time becomes "1" so the column always holds a value for the joinTime
				// ordering used by getAllCreteClasss.
				values.put("joinTime", "1");
			}else{
				values.put("joinTime",
						classTable.getJoinTime());
			}
			// state becomes true only when the insert returns a positive row id; a duplicate or a
			// failed insert leaves it false.
			if (mDatabase.insert("TCLASS", null,
					values) > 0) {
				state = true;
			}

		}

		return state;
	}
	/**
	 * 获取  创建班群信息 
	 * @return
	 */
	public List<ClassCreate> getAllCreteClasss() {
		// Lists the current account's class groups, newest joinTime first, skipping rows that have
		// no usable id or name.
		List<ClassCreate> classList = new ArrayList<ClassCreate>();

		SQLiteDatabase db = mDatabase;
		Cursor cursor = null;

		try {
			// A NULL ClassName makes the != test NULL and the row is dropped, as with the ClassId
			// 1 flag row, which also fails the Account filter.
			String selectQuery="SELECT * FROM TCLASS where ( Account=" +mAppContext.getCurrentUserLocal().getAccountId()+" and ClassName !="+"\"\" )" + " order by joinTime desc";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ClassCreate classInfo = cursorToCreteClass(cursor);
					// Only positive ids are kept, so a row whose ClassId reads as 0 is skipped.
					if(classInfo.getClassId()>0){//如果classinfo  存在classId
						classList.add(classInfo);
					}
					
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			// Any failure is only printed; the caller gets whatever rows were added before it.
			e.printStackTrace();

		} finally {

			// The finally block closes the cursor on both the normal and the exception path.
			if (cursor != null) {
				cursor.close();
			}
		}

		return classList;
	}

	/**
	 * 根据班群 id 查询班群信息
	 * @param classId  班群id
	 * @return
	 */
	public ClassCreate getClassInfoByclassId(int classId) {
		// Returns the first matching row for the current account, or null when the class is not
		// stored.
		ClassCreate classInfo=null;
		String selectQuery = "SELECT * FROM TCLASS where Account="+mAppContext.getCurrentUserLocal().getAccountId()+" and ClassId="+ classId;
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			classInfo = cursorToCreteClass(cursor);
		}
		cursor.close();
		return classInfo;
	}
	/**
	 * Changes the mute flag only in TCLASS; the conversation list keeps its own IsForbided, set by
	 * updateContactIsIgonreMessage.
	 */
	public void updateClassIgnoreMsg(int classId,int flag){
		SQLiteDatabase db = mDatabase;
		ContentValues values = new ContentValues();
		values.put("IsForbided",flag);
		db.update("TCLASS", values, "Account = ? and ClassId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});

	}
	/**更新班群未读消息数量
	 * @param classId  班群id
	 * @param msgCount 班群未读数量
	 * 
	 */
	public void updateClassMessageCount(int classId,int msgCount){
		// Adds rather than replaces: with a stored count of 3 and msgCount 2, TCLASS gets 5 and
		// the class's contact row is then asked to take 5 as well.
		SQLiteDatabase db = mDatabase;
		ContentValues values = new ContentValues();
		// The stored count must be read before the update, because the new total is based on it.
		int queryClassMsgCount=queryClassMsgCount(classId);
		values.put("NotifyCount",queryClassMsgCount+msgCount);
		db.update("TCLASS", values, "Account = ? and ClassId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});
		// Mirrors the new total into TCLASSCONTACT as type 0; that method skips the write when the
		// class is muted.
		updateContactMessageCount(classId, queryClassMsgCount+msgCount,0);
	}
	/**清除班群未读消息数量
	 * @param classId  班群id
	 * @param msgCount 班群未读数量
	 * 
	 */
	public void clearCLassMsgCount(int classId,int msgCount){
		// Sets the count outright, for example to 0, in TCLASS and then in the class's contact
		// row.
		SQLiteDatabase db = mDatabase;
		ContentValues values = new ContentValues();
		values.put("NotifyCount",msgCount);
		db.update("TCLASS", values, "Account = ? and ClassId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});
		// Unlike updateContactMessageCount, this path does not check the mute flag, so a muted
		// class is still cleared.
		clearContactMsgCount(classId,msgCount,0);
	}
	/**清除联系人未读消息数量
	 * @param classId  班群id
	 * @param msgCount 班群未读数量
	 * @param type  0 班群  1 单条
	 */
	public void clearContactMsgCount(int classId,int msgCount,int type){
		// type 0 matches the row by ClassId and type 1 by ContactId; any other type updates
		// nothing.
		SQLiteDatabase db = mDatabase;
		ContentValues values = new ContentValues();
		values.put("NotifyCount",msgCount);
		if(0==type){
			db.update("TCLASSCONTACT", values,"Account = ? and ClassId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});

		}else if(1==type){
			db.update("TCLASSCONTACT", values,"Account = ? and ContactId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});
		}
	}
	/**查询班群未读数量
	 * @param classId
	 * @return
	 */
	public int queryClassMsgCount(int classId){
		// Reads NotifyCount as text and converts it with StringUtils.toInt, default 0; a missing
		// row also yields 0.
		int msgCount=0;
		String selectQuery="SELECT  * FROM TCLASS where Account="+mAppContext.getCurrentUserLocal().getAccountId()+" and ClassId="+classId;
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			String string = cursor.getString(cursor.getColumnIndex("NotifyCount"));
			msgCount=StringUtils.toInt(string, 0);
		}
		else{
			cursor.close();
		}
		return msgCount;
	}

	/**查询班群是否有聊天消息
	 * @param classId
	 * @return
	 */
	public boolean queryClassHaveMsg(int classId){
		// The message table is created lazily by insertMessagByClassId, so for a class that never
		// stored a message the query throws and the catch leaves the answer false.
		boolean have=false;
		String selectQuery="SELECT  * FROM TCLASSMESSAGE_"+classId;
		SQLiteDatabase db = mDatabase;
		Cursor cursor = null;
		try {

			cursor = db.rawQuery(selectQuery, null);
			// Counts every row in the table regardless of account; any row at all means true.
			int count = cursor.getCount();
			if(count>0){
				have=true;
				if(cursor!=null)
					cursor.close();
			}else{
				if(cursor!=null)
					cursor.close();
			}
		} catch (Exception e) {
			if(cursor!=null)
				cursor.close();
		}finally{
			if(cursor!=null)
				cursor.close();
		}

		return have;
	}

	/**查询联系人未读数量
	 * @param contactId
	 * @return
	 */
	public int querySomeContactMsgCount(int contactId){
		// Same as queryClassMsgCount but keyed by ContactId in TCLASSCONTACT for the current
		// account.
		int msgCount=0;
		String selectQuery="SELECT  * FROM TCLASSCONTACT where Account="+mAppContext.getCurrentUserLocal().getAccountId()+" and ContactId="+contactId;
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			String string = cursor.getString(cursor.getColumnIndex("NotifyCount"));
			msgCount=StringUtils.toInt(string, 0);
		}
		else{
			cursor.close();
		}
		return msgCount;
	}

	/**删除班群
	 * @param classTable
	 * @return
	 */
	public boolean deleteClasss(ClassCreate classTable) {
		// The WHERE clause is passed inside the table argument with a null whereClause;
		// SQLiteDatabase.delete then builds DELETE FROM TCLASS where ClassId=N. The result is true
		// only when exactly one row was removed, so zero or several give false.
		boolean flag = true;
		String selectQuery;
		selectQuery = "TCLASS where ClassId="
				+ classTable.getClassId();
		// The delete is not limited to the current account; rows with this class id under every
		// account go.
		if (mDatabase.delete(selectQuery, null, null) != 1)
			flag = false;
		return flag;
	}

	/**删除班群
	 * @return
	 */
	public boolean deleteClass() {
		// Deletes every TCLASS row of every account, flag row included; the return is true only
		// when exactly one row existed.
		boolean flag = true;
		String selectQuery;
		selectQuery = "TCLASS";
		if (mDatabase.delete(selectQuery, null, null) != 1)
			flag = false;
		return flag;
	}

	/**封装创建班群相关信息
	 * @param cursor
	 * @return
	 */
	private ClassCreate cursorToCreteClass(Cursor cursor) {
		// Reads columns by position, so TCLASS must list ClassId, Account, ClassName,
		// MemeberCount, NotifyCount, Announcement and IsForbided first in that order; joinTime is
		// not read back.
		ClassCreate classCreate = new ClassCreate();
		classCreate.setClassId(cursor.getInt(0));
		classCreate.setAccount(cursor.getString(1));
		classCreate.setClassName(cursor.getString(2));
		classCreate.setMemeberCount(cursor.getString(3));
		classCreate.setNotifyCount(cursor.getString(4));
		classCreate.setAnnouncement(cursor.getString(5));
		classCreate.setIsForbided(cursor.getInt(6));
		return classCreate;
	}

	//-----------------------------成员信息------------------------------------------

	/**添加成员
	 * @param classMember
	 */
	public void addMember(ClassMembers classMember) {
		// Inserts the member only when no row exists for the same member, class and current
		// account.
		String querySql = "select _id from TCLASSMEMBER where MemberId="
				+ classMember.getMemberId() + " and ClassId="
				+ classMember.getClassId() + " and Account="+mAppContext.getCurrentUserLocal().getAccountId();

		Cursor rawQuery = mDatabase.rawQuery(querySql, null);
		// A match only closes the cursor; an existing member is left unchanged, and updateMember
		// is the path for changes.
		if (rawQuery.moveToNext()) {

			rawQuery.close();
		} else {
			ContentValues values = new ContentValues();
			values.put("ClassId", classMember.getClassId());//班群id
			values.put("Account", classMember.getAccount());//用户id
			values.put("MemberId",
					classMember.getMemberId());//成员id
			values.put("MemeberName", classMember.getMemeberName());//成员名字
			System.out.println("添加数据库----成员名字" + classMember.getMemeberName());
			values.put("MemberPhoto",
					classMember.getMemberPhoto());//添加成员头像
			System.out.println("添加数据库----成员照片" + classMember.getMemberPhoto());
			values.put("Authority", classMember.getAuthority());//权限
			values.put("Sex", classMember.getSex());//性别
			values.put("DevType", classMember.getDevType());//设备类型
			// This second put replaces the Account set from the member object above, so the stored
			// account is always the logged-in user's.
			values.put("Account", mAppContext.getCurrentUserLocal().getAccountId());//添加用户id
			mDatabase.insert("TCLASSMEMBER", null, values);

			rawQuery.close();
		}
	}

	/**更新成员
	 * @param classMember
	 */
	public void updateMember(ClassMembers classMember) {
		// Matches by class and member id only, across every account, and overwrites Account with
		// the member object's value.
		ContentValues values = new ContentValues();
		values.put("ClassId", classMember.getClassId());
		values.put("Account", classMember.getAccount());
		values.put("MemberId",
				classMember.getMemberId());
		values.put("MemeberName", classMember.getMemeberName());
		values.put("MemberPhoto",
				classMember.getMemberPhoto());
		values.put("Authority", classMember.getAuthority());
		values.put("Sex", classMember.getSex());
		values.put("DevType", classMember.getDevType());
		mDatabase.update("TCLASSMEMBER", values,
				"ClassId = ? and MemberId = ?",
						new String[] { classMember.getClassId() + "",
						classMember.getMemberId() + "" });
	}
	/**查询成员是否是群主
	 * @param classId  班群id
	 * @param memberId  成员id
	 * @return  authority  是否是群主  1 群主 0成员
	 */
	public static int queryMemberIsAuthority(int classId, int memberId) {
		// Static and reads the shared static handle, so an instance must already be opened; it has
		// no account filter and returns the Authority of the first match, or 0 when none.
		String selectQuery = "SELECT  * FROM TCLASSMEMBER where ClassId="+classId+" and MemberId="
				+ memberId;
		SQLiteDatabase db = mDatabase;
		Cursor c = db.rawQuery(selectQuery, null);
		int authority=0;
		if (c.moveToFirst()) {
			authority = c .getInt(c .getColumnIndex("Authority"));
		}
		return authority;
	}


	/**成员信息
	 * @param memberId  成员id
	 * @return  classMembers  成员
	 */
	public ClassMembers queryMemberby(int memberId) {
		// Filters by member id alone, so when the person belongs to several classes the first row
		// returned is used; null when none.
		String selectQuery = "SELECT  * FROM TCLASSMEMBER where MemberId="
				+ memberId;
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery, null);
		ClassMembers classMembers = null;
		if (cursor.moveToFirst()) {
			classMembers = cursorToClassMember(cursor);
		}
		cursor.close();
		return classMembers;
	}

	/**删除某个成员
	 * @param classMember
	 */
	public void deleteMember(ClassMembers classMember) {
		// Removes one member from one class for every account.
		mDatabase
				.delete("TCLASSMEMBER",
						"ClassId = ? and MemberId = ?",
								new String[] { classMember.getClassId() + "",
								classMember.getMemberId() + "" });
	}

	/**根据班群id 删除所有成员
	 * @param classid
	 */
	public void deleteMember(int classid) {
		// Removes all members of the class for every account.
		mDatabase.delete("TCLASSMEMBER", "ClassId = ? ",
				new String[] { classid + "" });
	}
	/**
	 * Removes every TCLASSCONTACT row whose ContactId equals the given string, across accounts.
	 */
	public void deletecount(String accountId) {
		mDatabase
		.delete("TCLASSCONTACT",
				"ContactId = ? ",
				new String[] { accountId });
	}

	/**获取班群中所有成员
	 * @param classId  班群id
	 * @return  linkedList
	 */
	public LinkedList<ClassMembers> getAllMemberByClassId(int classId) {
		// Returns members of the class for every account; an empty list when none match.
		LinkedList<ClassMembers> linkedList = new LinkedList<ClassMembers>();
		try {
			String selectQuery =
					"SELECT  * FROM TCLASSMEMBER where ClassId=" + classId;
			SQLiteDatabase db = mDatabase;
			Cursor cursor = db.rawQuery(selectQuery, null);
			System.out.println("cursorcount" + cursor.getCount());
			// If the first result is empty the same query runs once more, and only a second empty
			// result returns the empty list.
			if (!cursor.moveToFirst()) {
				cursor = db.rawQuery(selectQuery, null);
				if (!cursor.moveToFirst()) {
					return linkedList;
				}
			}
			// A do-while is used because the cursor is already on the first row at this point.
			do {
				ClassMembers CreteClass = cursorToClassMember(cursor);
				linkedList.add(CreteClass);
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
		}
		return linkedList;
	}

	/** 
	 * 根据班群id 获取班群所有的成员
	 * @param classId
	 * @return
	 */
	public int queryAllMembersInClass(int classId) {
		// Counts the class's members under the current account; note getAllMemberByClassId has no
		// account filter, so the two can disagree.
		String selectQuery = "SELECT  * FROM TCLASSMEMBER where ClassId=" + classId+" and Account="+mAppContext.getCurrentUserLocal().getAccountId();
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery, null);
		int cursorcount = cursor.getCount();
		return cursorcount;
	}

	/**成员信息封装
	 * @param cursor
	 * @return
	 */
	private ClassMembers cursorToClassMember(Cursor cursor) {
		// Reads by column name, so unlike cursorToCreteClass it does not depend on column order.
		ClassMembers classMembers = new ClassMembers();
		classMembers.setClassId(cursor.getInt(cursor .getColumnIndex("ClassId")));
		classMembers.setAccount(cursor.getString(cursor .getColumnIndex("Account")));
		classMembers.setMemberId(cursor.getInt(cursor .getColumnIndex("MemberId")));
		classMembers.setMemeberName(cursor.getString(cursor .getColumnIndex("MemeberName")));
		classMembers.setMemberPhoto(cursor.getString(cursor .getColumnIndex("MemberPhoto")));
		classMembers.setAuthority(cursor.getInt(cursor .getColumnIndex("Authority")));
		classMembers.setSex(cursor.getString(cursor .getColumnIndex("Sex")));
		classMembers.setDevType(cursor.getString(cursor .getColumnIndex("DevType")));
		return classMembers;
	}

	// ------------------------聊天信息---------------------------------------------------
	/**创建班群聊天消息数据库表
	 */
	public void createMessageTableByClassId(int classId) {

		// The helper receives the open handle and the class id; insertMessagByClassId calls this
		// before every insert.
		mDbHelper.createMessageTableByClassId(mDatabase,classId);

	}
	/**添加聊天消息
	 * @param classId
	 * @param chatMessage
	 */
	public void insertMessagByClassId(int classId, ChatMessage chatMessage) {
		// Ensures the per-class table exists before writing to it.
		createMessageTableByClassId(classId);
		ContentValues values = new ContentValues();
		// The stored Account is always the logged-in user, whatever the message object holds.
		values.put("Account", mAppContext
				.getCurrentUserLocal().getAccountId());
		values.put("Chat_type",
				chatMessage.getChat_type());
		values.put("ContactId",
				chatMessage.getContactId());
		values.put("ContactName",
				chatMessage.getContactName());
		values.put("ContactPhoto",
				chatMessage.getContactPhoto());
		values.put("Content",
				chatMessage.getContent());
		values.put("Content_type",
				chatMessage.getContent_type());
		values.put("Datetime",
				chatMessage.getDatetime());
		values.put("Is_recieved",
				chatMessage.getIs_recieved());
		// The table name is TCLASSMESSAGE_ followed by the numeric class id, matching the name
		// created above.
		mDatabase.insert("TCLASSMESSAGE_" + classId, null, values);

	}
	/**查找班群消息
	 * @param classId
	 * @return
	 */
	public List<ChatMessage> queryMessageByclassId(int classId) {
		// Returns the current account's messages in the order SQLite yields them, as there is no
		// ORDER BY; a missing table throws, is printed, and gives an empty list.
		List<ChatMessage> chatMessagesList = new ArrayList<ChatMessage>();
		try {
			String selectQuery = "SELECT  * FROM TCLASSMESSAGE_" + classId
					+ " where Account="
					+ mAppContext.getCurrentUserLocal().getAccountId();
			SQLiteDatabase db = mDatabase;
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					ChatMessage chatMessage = cursorToChatMessage(cursor);
					chatMessagesList.add(chatMessage);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return chatMessagesList;
	}
	private ChatMessage cursorToChatMessage(Cursor cursor) {
		// Maps by column name; Chat_type, Content_type and Is_recieved are read as ints,
		// everything else as strings.
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setAccount(cursor.getString(cursor .getColumnIndex("Account")));
		chatMessage.setChat_type(cursor.getInt(cursor .getColumnIndex("Chat_type")));
		chatMessage.setContactId(cursor.getString(cursor .getColumnIndex("ContactId")));
		chatMessage.setContactName(cursor.getString(cursor .getColumnIndex("ContactName")));
		chatMessage.setContactPhoto(cursor.getString(cursor .getColumnIndex("ContactPhoto")));
		chatMessage.setContent(cursor.getString(cursor .getColumnIndex("Content")));
		chatMessage.setContent_type(cursor.getInt(cursor .getColumnIndex("Content_type")));
		chatMessage.setDatetime(cursor.getString(cursor .getColumnIndex("Datetime")));
		chatMessage.setIs_recieved(cursor.getInt(cursor .getColumnIndex("Is_recieved")));
		return chatMessage;
	}

	//-------------------------联系人----------------------------------------------------


	/**删除某个联系人
	 * 
	 * @param classId
	 * @return
	 */
	public boolean deleteContact(int classId) {
		// Uses the same table-plus-WHERE argument as deleteClasss, scoped to the current account;
		// true only when exactly one row went.
		boolean flag = true;
		String selectQuery;
		selectQuery = "TCLASSCONTACT where ClassId="
				+ classId+" and Account="+mAppContext
				.getCurrentUserLocal().getAccountId();
		if (mDatabase.delete(selectQuery, null, null) != 1)
			flag = false;
		return flag;
	}

	/**插入班群联系人
	 * @param contactsEntity
	 */
	public void insertContact(ContactsEntity contactsEntity) {
		// Inserts without any existence check; newContact is the update-or-insert variant.
		ContentValues values = new ContentValues();
		values.put("isClass", contactsEntity.getIsClass());
		values.put("Account",contactsEntity.getAccount());
		values.put("ClassId", contactsEntity.getClassId());
		values.put("ContactId",
				contactsEntity.getContactId());
		values.put("ContactName",
				contactsEntity.getContactName());
		values.put("ContactPhoto",
				contactsEntity.getContactPhoto());
		values.put("Datetime", contactsEntity.getDatetime());
		values.put("NotifyCount",
				contactsEntity.getNotifyCount());
		values.put("IsForbided",
				contactsEntity.getIsForbided());
		values.put("IsFront",
				contactsEntity.getIsFront());
		mDatabase.insert("TCLASSCONTACT", null, values);
	}

	/**增加联系人
	 * @param contactsEntity
	 * @return
	 */
	public boolean newContact(ContactsEntity contactsEntity) {
		// Tries an update first and inserts only on no match. With isClass 0 and ClassId 7 it
		// updates rows where ClassId is 7; exactly one updated row returns true. Zero or several
		// updated rows lead to an insert and a false result.
		boolean state = false;
		ContentValues values = new ContentValues();
		values.put("isClass", contactsEntity.getIsClass());
		values.put("Account",contactsEntity.getAccount());
		values.put("ClassId", contactsEntity.getClassId());
		values.put("ContactId",
				contactsEntity.getContactId());
		values.put("ContactName",
				contactsEntity.getContactName());
		values.put("ContactPhoto",
				contactsEntity.getContactPhoto());
		values.put("Datetime", contactsEntity.getDatetime());
		values.put("NotifyCount",
				contactsEntity.getNotifyCount());
		values.put("IsForbided",
				contactsEntity.getIsForbided());
		int update = 0;
		String isFront = contactsEntity.getIsFront();
		// A null IsFront is stored as "0", the same default cursorToContact applies when reading.
		if (isFront != null) {
			/** 是否置顶 */
			contactsEntity.setIsFront(isFront);
			values.put("IsFront",
					isFront);
		} else {
			values.put("IsFront", "0");
		}
		// 如果是班群
		if (contactsEntity.getIsClass() == 0) {

			// Class entries are matched by ClassId and others by ContactId; neither update filters
			// by account.
			update = mDatabase.update("TCLASSCONTACT", values,
					"ClassId = ?  ", new String[] { contactsEntity.getClassId() + "" });
		} else { // 是联系人
			update = mDatabase.update("TCLASSCONTACT", values,
					"ContactId = ?", new String[] { contactsEntity
							.getContactId() + "" });

		}
		if (1 != update) {
			mDatabase.insert("TCLASSCONTACT", null, values);
		} else {
			state = true;
		}

		return state;
	}

	/**更新时间
	 * @param contactsEntity
	 */
	public void updatatime(ContactsEntity contactsEntity) {
		// The OR matches rows whose ClassId equals the class id or whose ContactId equals the
		// contact id, across accounts.
		ContentValues values = new ContentValues();
		values.put("Datetime", contactsEntity.getDatetime());
		mDatabase.update("TCLASSCONTACT", values,
				"ClassId = ? or ContactId = ?",
						new String[] { contactsEntity.getClassId() + "",
						contactsEntity.getContactId() + "" });

	}

	/**更新联系人的置顶状态
	 * @param contactId  user为1时是班群id，否则是联系人名字
	 * @param type  1代表置顶
	 * @param user  1 班群
	 */
	public void updateContactChattingTop(String contactId, int type,int user){
		// With user 1 contactId is compared to ClassId, otherwise to ContactName, in both cases
		// for the current account; type is stored as the new IsFront value.
		SQLiteDatabase db = mDatabase;
		ContentValues values = new ContentValues();
		values.put("IsFront",type);
		if(user==1){
			db.update("TCLASSCONTACT", values, "Account = ? and ClassId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",contactId+""});
		}else{
			db.update("TCLASSCONTACT", values, "Account = ? and ContactName = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",contactId+""});	
		}

	}
	/**查询联系人是否置顶  返回值  true  代表置顶
	 * @param classId
	 * @param type
	 * @return
	 */
	public boolean  queryContactIsChatTop(int classId,int type){
		// type 0 looks up by ClassId and any other type by ContactId. The result is true when any
		// matching row's IsFront parses through StringUtils.toLong to more than 0, so "1" is
		// pinned and "0" or unparsable text is not.
		boolean isChattingTop=false;
		String selectQuery1;
		if(type==0){

			selectQuery1="SELECT * FROM TCLASSCONTACT where ClassId="+classId+" and Account="+mAppContext
					.getCurrentUserLocal().getAccountId();
		}else {

			selectQuery1="SELECT * FROM TCLASSCONTACT where ContactId="+classId+" and Account="+mAppContext
					.getCurrentUserLocal().getAccountId();
		}
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery1, null);
		if (cursor.moveToFirst()) {
			do {
				ContactsEntity contactsEntity = cursorToContact(cursor);
				if(StringUtils.toLong(contactsEntity.getIsFront(), 0)>0){  //isfront 值大于0代表置顶
					isChattingTop=true;
				}
			} while (cursor.moveToNext());
		
		}
		cursor.close();
		return isChattingTop;
	}

	/**更新班群消息免扰状态
	 * @param classId
	 * @param flag
	 * @param type  0 班群  其他 单条
	 */
	public void updateContactIsIgonreMessage(int classId,int flag,int type){
		// type 0 matches by ClassId and any other value by ContactId, both for the current
		// account.
		SQLiteDatabase db = mDatabase;
		ContentValues values = new ContentValues();
		values.put("IsForbided",flag);
		if(0==type){
			db.update("TCLASSCONTACT", values, "Account = ? and ClassId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});

		}else {
			db.update("TCLASSCONTACT", values, "Account = ? and ContactId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});
		}
	}

	/**更新班群或单条联系人的未读消息数量（免扰时不更新）
	 * @param classId
	 * @param msgCount
	 * @param type  0 班群  其他 单条
	 */
	public void updateContactMessageCount(int classId,int msgCount,int type){
		// Sets rather than adds the count. For type 0 the class must have a TCLASS row for the
		// current account, and for other types the contact must exist, because their IsForbided is
		// read before writing.
		SQLiteDatabase db = mDatabase;
		ContentValues values = new ContentValues();
		values.put("NotifyCount",msgCount);
		if(0==type){
			ClassCreate classInfoByclassId = getClassInfoByclassId(classId);
			// When the class is muted (IsForbided 1) the contact row keeps its old count.
			if(classInfoByclassId.getIsForbided()!=1){
				db.update("TCLASSCONTACT", values, "Account = ? and ClassId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});
			}
		}else {
			ContactsEntity queryContactbyContactId = queryContactbyContactId(classId);
			// Same rule for a single contact: a muted contact's count is left as it was.
			if(queryContactbyContactId.getIsForbided()!=1){
				db.update("TCLASSCONTACT", values, "Account = ? and ContactId = ?", new String[]{mAppContext.getCurrentUserLocal().getAccountId()+"",classId+""});
			}	
		}
	}
	/** 查询班群or 联系人
	 * @param contactsEntity
	 * @return
	 */
	public boolean queryContactsList(ContactsEntity contactsEntity) {
		// SQL binds AND tighter than OR, so the condition is ClassId match OR (ContactId match AND
		// current account). The result is true when any row matches; the converted entity is
		// discarded.
		String selectQuery = "SELECT * FROM TCLASSCONTACT where ClassId=" + contactsEntity.ClassId
				+ " or ContactId="
				+ contactsEntity.getContactId() + " and Account="+mAppContext
				.getCurrentUserLocal().getAccountId();
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery, null);
		boolean found = false;
		if (cursor.moveToFirst()) {
			cursorToContact(cursor);
			found = true;
		}
		else{
			cursor.close();
		}
		return found;
	}

	/**修改班群（更新班群最新时间）
	 * @param datetime
	 * @param classTable  班群id
	 * @return
	 */
	public int updateClasssDateTime(String datetime, int classTable) {

		// Sets joinTime for every row with this class id regardless of account and returns the
		// number of rows changed.
		ContentValues values = new ContentValues();
		values.put("joinTime", datetime);

		int update = mDatabase.update("TCLASS",
				values, " ClassId  = " + classTable,
				null);

		return update;

	}
	/**更新联系人的时间
	 * @param contactId  user为1时是班群id，否则是联系人名字
	 * @param user  1 班群
	 */
	public void updateContactDateTime(String datetime, String contactId,int user) {
		// With user 1 contactId is spliced in as a ClassId number; otherwise it is bound against
		// ContactName.
		ContentValues values = new ContentValues();
		values.put("Datetime", datetime);
		if(user==1){
			mDatabase.update("TCLASSCONTACT", values,
					" ClassId  = " + contactId,
					null);
		}else{
			mDatabase.update("TCLASSCONTACT", values,
					"ContactName = ?",
							new String[] { String.valueOf(contactId) });
		}

	}

	/** 获取所有的联系人
	 * @return
	 */
	public List<ContactsEntity> getAllContact() {
		// Orders pinned entries first, then newest Datetime, then muted before unmuted for equal
		// times; errors are swallowed and the rows read so far are returned.
		List<ContactsEntity> classMembers = new ArrayList<ContactsEntity>();
		SQLiteDatabase db = mDatabase;
		Cursor cursor = null;


		try {
			String selectQuery =
					"SELECT  * FROM TCLASSCONTACT where Account=" + mAppContext
					.getCurrentUserLocal().getAccountId() + " order by IsFront DESC,Datetime DESC,IsForbided DESC";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ContactsEntity CreteClass = cursorToContact(cursor);
					classMembers.add(CreteClass);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		}

		finally {
			if (cursor != null)
				cursor.close();
		}

		return classMembers;
	}

	/**查看一些联系人信息
	 * @param cursor
	 * @return
	 */
	private ContactsEntity cursorToContact(Cursor cursor) {
		// Also reads an id column, and turns a NULL IsFront into "0" so callers can parse it
		// without a null check.
		ContactsEntity contactsEntity = new ContactsEntity();
		contactsEntity.setIsClass(cursor.getInt(cursor
				.getColumnIndex("isClass")));
		contactsEntity.setId(cursor
				.getInt(cursor.getColumnIndex("id")));
		contactsEntity.setAccount(cursor.getString(cursor
				.getColumnIndex("Account")));
		contactsEntity.setClassId(cursor.getString(cursor
				.getColumnIndex("ClassId")));
		contactsEntity.setContactId(cursor.getString(cursor
				.getColumnIndex("ContactId")));
		contactsEntity.setContactName(cursor.getString(cursor
				.getColumnIndex("ContactName")));
		contactsEntity.setContactPhoto(cursor.getString(cursor
				.getColumnIndex("ContactPhoto")));
		contactsEntity.setDatetime(cursor.getString(cursor
				.getColumnIndex("Datetime")));
		contactsEntity.setIsForbided(cursor.getInt(cursor
				.getColumnIndex("IsForbided")));
		String isFront = cursor.getString(cursor
				.getColumnIndex("IsFront"));
		if (isFront != null) {
			contactsEntity.setIsFront(isFront);
		} else {
			contactsEntity.setIsFront("0");
		}
		contactsEntity.setNotifyCount(cursor.getInt(cursor
				.getColumnIndex("NotifyCount")));

		return contactsEntity;
	}

	/** 根据联系人id查询联系人
	 * @param contactId
	 * @return
	 */
	public ContactsEntity queryContactbyContactId(int contactId) {
		// Loops to the end, so with several rows for the same contact the last one is returned;
		// null when none.
		String selectQuery = "SELECT * FROM TCLASSCONTACT where ContactId=" + contactId+" and Account="+mAppContext
				.getCurrentUserLocal().getAccountId();
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery, null);
		ContactsEntity contactsEntity = null;
		if (cursor.moveToFirst()) {
			do {
				contactsEntity = cursorToContact(cursor);


			} while (cursor.moveToNext());

		}
		cursor.close();
		return contactsEntity;
	}


	/**删除消息
	 * @param accountId
	 */
	public void clearHistoryMsg(int accountId) {
		// Drops the whole TCLASSMESSAGE_ table for that id, all accounts; a missing table only
		// prints the error, and the next insertMessagByClassId recreates the table.
		String delsql = "drop table TCLASSMESSAGE_" + accountId;
		try{
			mDatabase.execSQL(delsql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@SuppressLint("NewApi")
	public Cursor query(String sql,String[] selectionArgs){
		Cursor mCursor= mDatabase.rawQuery(sql, selectionArgs);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Wraps a name in double quotes and doubles any quote inside, so Exercises_12_1 becomes
	 * "Exercises_12_1" and a"b becomes "a""b"; this keeps dynamic table names usable as one
	 * identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
	/**
	 * Compares ContactName across every account; returns the IsFront text of the last matching
	 * row, or null.
	 */
	public String queryIsFrontByName(String ContactName) {
		String font = null;
		String sqls = "select IsFront from TCLASSCONTACT where ContactName = ?";
		Cursor c = mDatabase.rawQuery(sqls, new String[] { String.valueOf(ContactName) });
		if (c.moveToFirst()) {
			do {
				font = c.getString(0);
			}while (c.moveToNext());
		}
		return font;
	}

	/**
	 * Same lookup for IsForbided, read as text; null when no row matches.
	 */
	public String queryIsForbidedByName(String ContactName) {
		String font = null;
		String sqls = "select IsForbided from TCLASSCONTACT where ContactName = ?";
		Cursor c = mDatabase.rawQuery(sqls, new String[] { String.valueOf(ContactName) });
		if (c.moveToFirst()) {
			do {
				font = c.getString(0);
			}while (c.moveToNext());
		}
		return font;
	}
			/**
			 * 根据班群id 获取班群成员数量
			 * @param classId
			 * @return
			 */
	public int queryClassMemberCount(int classId) {

		// Returns the stored MemeberCount of the last matching TCLASS row across accounts, or 0
		// when the class has no row.
		int Count=0;
		String selectQuery = "SELECT MemeberCount FROM TCLASS where ClassId=" + classId;
		SQLiteDatabase db = mDatabase;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				Count = cursor.getInt(0);
			} while (cursor.moveToNext());
			cursor.close();
		}else{
			cursor.close();
		}
		return Count;
	}
	
	/**
	 * Overwrites MemeberCount for every row with this class id and returns how many rows changed.
	 */
	public int  updateClassscount(int count,int ClassID){
		ContentValues values = new ContentValues();
		values.put("MemeberCount", count);
		
		int update = mDatabase.update("TCLASS",
				values, " ClassId  = " + ClassID,
				null);

		return update;

	}
   //--------------------------------------------------------------------------------

	
	//----------------创建习题，习题内容----------------------------------------
	public void createExercise() {
		// The helper creates the Exercises paper table on the shared handle.
		mDbHelper.CreateExercises(mDatabase);
	}

	public void createExercise(String Paperid) {
		// The helper creates a question table for the given paper id.
		mDbHelper.createExercisesType(mDatabase, Paperid);
	}


	/**
	 * Inserts one question into the table for this paper and type, unless the content is empty or
	 * a row with the derived id already exists; returns true only for a successful insert.
	 */
	public boolean createExercisesContent(String Paperid, ExercisesContent Exercises, int WhichQuestion,int type,String indexid) {
		long insertId = 0;
		String querySql;
		ArrayList<String> Content = new ArrayList<String>();
		// The row id checked is the zero-based question index plus one, so WhichQuestion 0 is
		// looked up as id 1.
		int idindex=WhichQuestion+1;
		String tabName=quoteIdentifier("Exercises_"+Paperid+"_"+type);

		// An empty question string skips all work and returns false; a null one is not equal to ""
		// and proceeds.
		if (!"".equals(Exercises.getQuestionContent())){
			querySql = "select PaperId from "
		+ tabName + " where " + "id" + " = ?";
			Cursor rawQuery = mDatabase.rawQuery(querySql, new String[] { String.valueOf(idindex) });
			// The inserted values carry no id column, so the id tested here is whichever one the
			// table assigns on insert.
			if (!rawQuery.moveToNext()) {
			ContentValues values = new ContentValues();
			String tigan= Exercises.getQuestionContent();
			String PerScore=Exercises.getScore();
			String jiexi=Exercises.getAnalysis();
			String daan= Exercises.getAnswer();
            values.put("PaperId",Paperid);
			values.put("titlecontent", tigan);

			Map<String,String> xuanxiang= Exercises.getOptionContent();

			Set<String> keySet = xuanxiang.keySet();
			Iterator<String> keyIt = keySet.iterator();
			// Gathers the option keys from the map; the value read inside the loop is not used.
			for(int j =0; j<keySet.size();j++){
				String key = keyIt.next();
				Content.add(key);
				String s = xuanxiang.get(key);
			}
			// Sorting then reversing gives descending key order: keys A, B, C become C, B, A.
			Collections.sort(Content);
			Collections.reverse(Content);

			for(int w=0;w <Content.size();w++){
				String value = xuanxiang.get(Content.get(w));
				// Slots are filled by position, so with keys A to C, OptionA receives "C_" plus
				// C's text and OptionC receives "A_" plus A's text. Past the eighth key every
				// option lands in OptionH and the last one wins.
				if(w==0){
					values.put("OptionA", Content.get(w) + "_" + value);
				}else if(w==1){
					values.put("OptionB", Content.get(w) + "_" + value);
				}else if(w==2){
					values.put("OptionC", Content.get(w) + "_" + value);
				}else if(w==3){
					values.put("OptionD", Content.get(w) + "_" + value);
				}else if(w==4){
					values.put("OptionE", Content.get(w) + "_" + value);
				}else if(w==5){
					values.put("OptionF", Content.get(w) + "_" + value);
				}else if(w==6){
					values.put("OptionG", Content.get(w) + "_" + value);
				}else {
					values.put("OptionH", Content.get(w) + "_" + value);
				}

			}
			values.put("PerScore", PerScore);
			values.put("Answer", daan);
			values.put("Analysis", jiexi);
			// Analysize stores the number of options as text, for example "4".
			values.put("Analysize",keySet.size()+"");
			// The type column receives indexid, not the numeric type used in the table name.
			values.put("type",indexid);

			insertId =mDatabase.insert(tabName, null,
					values);
			}
			rawQuery.close();
		}
		return insertId > 0;
	}

	//------------------习题--------------------------------

	public boolean Exercises(ExercisesName Exercises) {

		// Inserts a paper row only when its paperid is not stored yet; returns true only for a
		// successful insert.
		boolean state = false;
		String querySql = "select papername from Exercises where paperid = ?";

		Cursor rawQuery = mDatabase.rawQuery(querySql, new String[] { String.valueOf(Exercises.getPaperid()) });

		if (rawQuery.moveToNext()) {
			rawQuery.close();
		} else {
			rawQuery.close();
			ContentValues values = new ContentValues();
			values.put("videoid", Exercises.getVideoid());
			values.put("snapshot_id", Exercises.getSnapshot_id());
			values.put("orgid", Exercises.getOrgid());
			values.put("itemid", Exercises.getItemid());
			values.put("paperid", Exercises.getPaperid());
			values.put("papername", Exercises.getPapername());
			values.put("readcount", Exercises.getReadcount());
			if (mDatabase.insert("Exercises", null, values) > 0) {
				state = true;
			}
		}
		return state;
	}

	/**
	 * Stores the three per-kind question counts and their sum, so 10, 5 and 5 store a count of 20;
	 * true when at least one paper row was updated.
	 */
	public boolean Exercises(int Single,int Optionality, int Judge ,String Paperid){
		int Count=Single+Optionality+Judge;
		ContentValues values = new ContentValues();
		values.put("singlecount", Single);
		values.put("optionalitycount", Optionality);
		values.put("judgecount", Judge);
		values.put("count", Count);
		int update = mDatabase.update("Exercises", values,
				"paperid = ? ", new String[] { Paperid });
		return update>0;
	}

	/**
	 * Fills one object from columns 0 to 17 by position; with several rows the last wins, and with
	 * none an empty object is returned rather than null.
	 */
	public ExercisesName selectPaperId(String PaperId){
		ExercisesName ExercisesName = new ExercisesName();
		String sqls = "select * from Exercises where paperid = ?";
		Cursor c = mDatabase.rawQuery(sqls, new String[] { String.valueOf(PaperId) });
		if (c.moveToFirst()) {
			do {
				ExercisesName.setId(c.getString(0));
				ExercisesName.setVideoid(c.getString(1));
				ExercisesName.setSnapshot_id(c.getString(2));
				ExercisesName.setOrgid(c.getString(3));
				ExercisesName.setItemid(c.getString(4));
				ExercisesName.setPaperid(c.getString(5));
				ExercisesName.setPapername(c.getString(6));
				ExercisesName.setSinglecount(c.getString(7));
				ExercisesName.setSinglescore(c.getString(8));
				ExercisesName.setOptionalitycount(c.getString(9));
				ExercisesName.setOptionalityscore(c.getString(10));
				ExercisesName.setJudgecount(c.getString(11));
				ExercisesName.setJudgescore(c.getString(12));
				ExercisesName.setReadcount(c.getString(13));
				ExercisesName.setCount(c.getString(14));
				ExercisesName.setScore(c.getString(15));
				ExercisesName.setUsetime(c.getString(16));
				ExercisesName.setLastsubmittime(c.getString(17));
			}while (c.moveToNext());
		}
		c.close();
		return ExercisesName;
	}

	/**
	 * Reads one question by id from the table for this paper and type; returns null when the id is
	 * absent.
	 */
	public  newExercisesContent selectOne(String titleid, String Paperid,int Whichtable){
			newExercisesContent newExercisesContent = new  newExercisesContent();
			String tabName=quoteIdentifier("Exercises_"+Paperid+"_"+Whichtable);
			String sqls = "select * from "
					+ tabName + " where id = ?";
			Cursor c = query(sqls, new String[] { titleid });
		if (c.moveToFirst()) {
			do {
				 // Columns are read by position, so the question table's order must match these
				 // eighteen setters.
				 newExercisesContent.setId(c.getString(0));
				 newExercisesContent.setPaperId(c.getString(1));
				 newExercisesContent.setTitlecontent(c.getString(2));
				 newExercisesContent.setOptionA(c.getString(3));
				 newExercisesContent.setOptionB(c.getString(4));
				 newExercisesContent.setOptionC(c.getString(5));
				 newExercisesContent.setOptionD(c.getString(6));
				 newExercisesContent.setOptionE(c.getString(7));
				 newExercisesContent.setOptionF(c.getString(8));
				 newExercisesContent.setOptionG(c.getString(9));
				 newExercisesContent.setOptionH(c.getString(10));
				 newExercisesContent.setUserOption(c.getString(11));
				 newExercisesContent.setRecord(c.getString(12));
				 newExercisesContent.setPerScore(c.getString(13));
				 newExercisesContent.setAnswer(c.getString(14));
				 newExercisesContent.setAnalysis(c.getString(15));
				 newExercisesContent.setType(c.getString(16));
				 newExercisesContent.setAnalysize(c.getString(17));
			} while (c.moveToNext());

			c.close();
		}else{
			newExercisesContent = null;
		}
	return newExercisesContent;
}

	/** 更新题目用户选项
	 * @param content
	 * @return
	 */
	public boolean  updateExercises(newExercisesContent content,String Paperid,int type,String titleId){
		// A null or empty user option is stored as empty text, which finishedExercisesCount then
		// excludes from its answered count. Returns true when at least one row was updated.
		String tabName=quoteIdentifier("Exercises_"+Paperid+"_"+type);
		boolean state = true;
		ContentValues values = new ContentValues();
		System.out.println("getUserOption"+content.getUserOption());
		//加判断
		if ((content.getUserOption() != null) && content.getUserOption().length() > 0) {
			values.put("UserOption", content.getUserOption());
		} else {
			values.put("UserOption", "");
		}
		values.put("Record", content.getRecord());
		int update = mDatabase.update(tabName, values,"id = ? ", new String[] {titleId});
		if (update > 0) {
			state = true;
		} else {
			state = false;
		}
		return state;
		}

	/**
	 * 更新习题的做题时间和状态
	 */
	public boolean updateExercisesTime(ExercisesName content, String id) {
		// Only non-null fields are written; if all four are null the values are empty and
		// SQLiteDatabase.update throws IllegalArgumentException. Returns true when a row was
		// updated.
		boolean state = true;
		ContentValues values = new ContentValues();
		if (content.getUsetime() != null) {
			values.put("usetime", content.getUsetime());// 做题的时间
		}
		if (content.getReadcount() != null) {
			values.put("readcount", content.getReadcount());
		}
		if (content.getOrgid() != null) {
			values.put("orgid", content.getOrgid());
		}
		if (content.getLastsubmittime() != null) {
			values.put("lastsubmittime", content.getLastsubmittime());// 最后提交的时间
		}

		int update = mDatabase.update("Exercises", values, "paperid = ? ",
				new String[] { id });
		return update > 0;
	}


		/**
		 * Returns the papers whose readcount equals the given text, mapped by position; any
		 * failure is swallowed and yields the list read so far.
		 */
		public ArrayList<ExercisesName> selectPapertName(String PapertNum) {
			ArrayList<ExercisesName> ExercisesName1 = new ArrayList<ExercisesName>();
			try {
				String sqls = "select * from Exercises where readcount = ?";


				Cursor c = mDatabase.rawQuery(sqls, new String[] { String.valueOf(PapertNum) });
				if (c.moveToFirst()) {
					do {
						ExercisesName pitch = new ExercisesName();
						pitch.setId(c.getString(0));
						pitch.setVideoid(c.getString(1));
						pitch.setSnapshot_id(c.getString(2));
						pitch.setOrgid(c.getString(3));
						pitch.setItemid(c.getString(4));
						pitch.setPaperid(c.getString(5));
						pitch.setPapername(c.getString(6));
						pitch.setSinglecount(c.getString(7));
						pitch.setSinglescore(c.getString(8));
						pitch.setOptionalitycount(c.getString(9));
						pitch.setOptionalityscore(c.getString(10));
						pitch.setJudgecount(c.getString(11));
						pitch.setJudgescore(c.getString(12));
						pitch.setReadcount(c.getString(13));
						pitch.setCount(c.getString(14));
						pitch.setScore(c.getString(15));
						pitch.setUsetime(c.getString(16));
						pitch.setLastsubmittime(c.getString(17));
						ExercisesName1.add(pitch);

					} while (c.moveToNext());
				}
				c.close();

			} catch (Exception e) {

			}
			return ExercisesName1;
		}


		//整卷
		public int[] finishedExercisesCount(String PapertNum) {
			
			// For each question type 1, 2 and 3, score holds how many rows of that paper have a
			// non-empty UserOption, for example {3, 0, 2}. Each of the three tables must exist, or
			// rawQuery throws; tabbleIsExist can check first.
			int score[] = new int[3];

			int a[] = new int[]{1,2,3};

			Cursor cursor = null;
			int i;
			for (i = 0; i < a.length; i++) {
				String tabName = quoteIdentifier("Exercises_" + PapertNum + "_" + a[i]);
				// A NULL UserOption, as left by CleanExercisesContent, makes the != test NULL, so
				// those rows are not counted.
				String selectQuery = "SELECT  UserOption FROM " + tabName + " where  UserOption !=\"\" and PaperId = ?";


				cursor = mDatabase.rawQuery(selectQuery, new String[] { PapertNum });


				int cursorcount = cursor.getCount();
				score[i] = cursorcount;
				cursor.close();
			}

			return score;
		}
		/**
		 * Same loop as finishedExercisesCount but counts every question row per type, giving the
		 * totals that the answered counts compare against.
		 */
		public int[] ExercisesCount(String PapertNum) {

			int score[] = new int[3];

			int a[] = new int[]{1,2,3};

			Cursor cursor = null;
			int i;
			for (i = 0; i < a.length; i++) {
				String tabName = quoteIdentifier("Exercises_" + PapertNum + "_" + a[i]);
				String selectQuery = "SELECT id FROM " + tabName + " where PaperId = ?";


				cursor = mDatabase.rawQuery(selectQuery, new String[] { PapertNum });


				int cursorcount = cursor.getCount();
				score[i] = cursorcount;
			}

			cursor.close();
			return score;
		}

		/**
		 * 判断表是否存在
		 * @param Paperid
		 * @param talbename
		 * @return
		 */
	public boolean tabbleIsExist(String Paperid,String talbename){
		// Looks the unquoted table name up in sqlite_master; true when a table with exactly that
		// name exists. Errors leave the result false.
		boolean result = false;
		Cursor cursor = null;
		try {
			String tabName="Exercises_"+Paperid+"_"+talbename;
			String sql = "select count(*) from sqlite_master where type ='table' and name = ?";
		cursor = mDatabase.rawQuery(sql, new String[] { tabName });
		if(cursor.moveToNext()){
			int count = cursor.getInt(0);
			if(count>0){
			result = true;
				}
			}

		} catch (Exception e) {
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
		/**
		 * 根据试卷id查询某一类型的全部题目
		 *
		 */
	public ArrayList<newExercisesContent> selectListContent(String PaperId, String whichtype) {
			// Returns every row of the table for this paper and type, mapped by position; an empty
			// list when the table has no rows.
			ArrayList<newExercisesContent> ExercisesName1 = new ArrayList<newExercisesContent>();

			String tabName=quoteIdentifier("Exercises_"+PaperId+"_"+whichtype);
			String selectQuery = "select * from "
					+ tabName;
			Cursor c = mDatabase.rawQuery(selectQuery, null);

			if (c.moveToFirst()) {
				do {
					newExercisesContent newExercisesContent = new newExercisesContent();

					newExercisesContent.setId(c.getString(0));
					newExercisesContent.setPaperId(c.getString(1));
					newExercisesContent.setTitlecontent(c.getString(2));
					newExercisesContent.setOptionA(c.getString(3));
					newExercisesContent.setOptionB(c.getString(4));
					newExercisesContent.setOptionC(c.getString(5));
					newExercisesContent.setOptionD(c.getString(6));
					newExercisesContent.setOptionE(c.getString(7));
					newExercisesContent.setOptionF(c.getString(8));
					newExercisesContent.setOptionG(c.getString(9));
					newExercisesContent.setOptionH(c.getString(10));
					newExercisesContent.setUserOption(c.getString(11));
					newExercisesContent.setRecord(c.getString(12));
					newExercisesContent.setPerScore(c.getString(13));
					newExercisesContent.setAnswer(c.getString(14));
					newExercisesContent.setAnalysis(c.getString(15));
					newExercisesContent.setType(c.getString(16));
				    newExercisesContent.setAnalysize(c.getString(17));


					ExercisesName1.add(newExercisesContent);

				} while (c.moveToNext());
				c.close();
			}
			return ExercisesName1;
		}

	//从试卷名称里面获取分组的试卷
	public ArrayList<ExercisesName> selectLikeName(String id) {
		// Returns papers whose name contains the given text anywhere, through LIKE with % on both
		// sides, and whose readcount differs from the second argument. That argument is bound
		// exactly as written, spaces included.
		ArrayList<ExercisesName> ExercisesName1 = new ArrayList<ExercisesName>();

		try {



			String selectQuery = "select * from Exercises where papername like ? and readcount != ?";

			Cursor c = mDatabase.rawQuery(selectQuery, new String[] { "%" + id + "%"," 2 " });

			if (c.moveToFirst()) {
				do {
					ExercisesName pitch = new ExercisesName();

					pitch.setId(c.getString(0));
					pitch.setVideoid(c.getString(1));
					pitch.setSnapshot_id(c.getString(2));
					pitch.setOrgid(c.getString(3));
					pitch.setItemid(c.getString(4));
					pitch.setPaperid(c.getString(5));
					pitch.setPapername(c.getString(6));
					pitch.setSinglecount(c.getString(7));
					pitch.setSinglescore(c.getString(8));
					pitch.setOptionalitycount(c.getString(9));
					pitch.setOptionalityscore(c.getString(10));
					pitch.setJudgecount(c.getString(11));
					pitch.setJudgescore(c.getString(12));
					pitch.setReadcount(c.getString(13));
					pitch.setCount(c.getString(14));
					pitch.setScore(c.getString(15));
					pitch.setUsetime(c.getString(16));
					pitch.setLastsubmittime(c.getString(17));
					ExercisesName1.add(pitch);

				} while (c.moveToNext());
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ExercisesName1;
	}

	/**
	 * First clears usetime, lastsubmittime and orgid. Only when exactly one paper row changed is
	 * readcount then set: rank1 0 stores 0 and any other value stores "2". The result reflects the
	 * last update that ran.
	 */
	public boolean CleanExercises(String id,int rank1) {//重置习题的用时、提交时间和机构id
		boolean state = true;
		ContentValues value = new ContentValues();
		String usetime = null;
		String lastsubmittime = null;
		String orgid = null;
		value.put("usetime", usetime);
		value.put("lastsubmittime", lastsubmittime);
		value.put("orgid", orgid);
		int updateExercise = mDatabase.update("Exercises", value, "paperid = ? ",
				new String[] { id });
		if (updateExercise==1){
			ContentValues values = new ContentValues();
			if (rank1==0){
				values.put("readcount", rank1);
			}else {
				values.put("readcount", "2");
			}
		updateExercise = mDatabase.update("Exercises", values, "paperid = ? ",
				new String[] { id });
		}
		if (updateExercise > 0) {
			state = true;
		} else {
			state = false;
		}
		return state;
	}
	/**
	 * Sets UserOption and Record to NULL in all three question tables of the paper. The +1 keeps
	 * the count at 1 or more, so the result is true unless an update throws.
	 */
	public boolean CleanExercisesContent(String id) {//清空题目的用户选项和记录
		boolean state = true;
		String Record = null;
		String UserOption = null;
		int updateExercise =0;
		int w=1;
		for (w=1;w<4;w++) {
			ContentValues value = new ContentValues();
			value.put("UserOption", UserOption);
			value.put("Record", Record);
			updateExercise = mDatabase.update(quoteIdentifier("Exercises_"+id+"_"+w), value, "paperid = ? ",
					new String[] { id }) + 1;
		}
		if (updateExercise > 0) {
			state = true;
		} else {
			state = false;
		}
		return state;
	}
	/**
	 * Deletes the paper row from Exercises; true when at least one row matched.
	 */
	public boolean deleteExercises(String titleid) {//删除批次的所有
		boolean delete = mDatabase.delete("Exercises", "paperid = ?",
				new String[] { titleid })>0;
		return delete;
	}
	/**
	 * Runs the same delete on the Exercises table as deleteExercises; the question tables are not
	 * touched here.
	 */
	public boolean deleteExercisesContent(String titleid) {//删除批次的所有
		boolean delete = mDatabase.delete("Exercises", "paperid = ?",
				new String[] { titleid })>0;
		return delete;
	}

	/**
	 * Empties the three question tables of the paper but keeps the tables; the +1 makes the result
	 * true unless a delete throws, for example on a missing table.
	 */
	public boolean deleteAllExercisesContent(String paperId) {// 全部删除习题
		long state = 0;
		int w=1;
		for (w=1;w<4;w++) {
			state = mDatabase.delete(quoteIdentifier("Exercises_" + paperId + "_" + w), null,
					null)+1;

		}
		return state > 0;
	}

	/**
	 * 根据试卷id查询试卷
	 *
	 * @return
	 */

	public ArrayList<ExercisesName> selectPapers(String paperid) {
		// Returns every Exercises row with the given paperid, mapped by position; an empty list
		// when none match.
		ArrayList<ExercisesName> ExercisesName1 = new ArrayList<ExercisesName>();
		String sqls = "select * from Exercises where paperid = ?";

		Cursor c = mDatabase.rawQuery(sqls, new String[] { String.valueOf(paperid) });
		if (c.moveToFirst()) {
			do {
				com.veldelin.exercises.ExercisesName pitch = new com.veldelin.exercises.ExercisesName();

				pitch.setId(c.getString(0));
				pitch.setVideoid(c.getString(1));
				pitch.setSnapshot_id(c.getString(2));
				pitch.setOrgid(c.getString(3));
				pitch.setItemid(c.getString(4));
				pitch.setPaperid(c.getString(5));
				pitch.setPapername(c.getString(6));
				pitch.setSinglecount(c.getString(7));
				pitch.setSinglescore(c.getString(8));
				pitch.setOptionalitycount(c.getString(9));
				pitch.setOptionalityscore(c.getString(10));
				pitch.setJudgecount(c.getString(11));
				pitch.setJudgescore(c.getString(12));
				pitch.setReadcount(c.getString(13));
				pitch.setCount(c.getString(14));
				pitch.setScore(c.getString(15));
				pitch.setUsetime(c.getString(16));
				pitch.setLastsubmittime(c.getString(17));
				ExercisesName1.add(pitch);

			} while (c.moveToNext());
			c.close();
		}
		return ExercisesName1;
	}

	/**
	 * Wraps each stored paper in its own one-element list, so three papers give three lists of
	 * size one.
	 */
	public ArrayList<ArrayList<ExercisesName>> selectPapertName() {
		ArrayList<ArrayList<ExercisesName>> ExercisesName = new ArrayList<ArrayList<ExercisesName>>();


		String selectQuery = "select * from Exercises";


		Cursor c = query(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				ArrayList<ExercisesName> ExercisesName1 = new ArrayList<ExercisesName>();

				com.veldelin.exercises.ExercisesName pitch = new com.veldelin.exercises.ExercisesName();

				pitch.setId(c.getString(0));
				pitch.setVideoid(c.getString(1));
				pitch.setSnapshot_id(c.getString(2));
				pitch.setOrgid(c.getString(3));
				pitch.setItemid(c.getString(4));
				pitch.setPaperid(c.getString(5));
				pitch.setPapername(c.getString(6));
				pitch.setSinglecount(c.getString(7));
				pitch.setSinglescore(c.getString(8));
				pitch.setOptionalitycount(c.getString(9));
				pitch.setOptionalityscore(c.getString(10));
				pitch.setJudgecount(c.getString(11));
				pitch.setJudgescore(c.getString(12));
				pitch.setReadcount(c.getString(13));
				pitch.setCount(c.getString(14));
				pitch.setScore(c.getString(15));
				pitch.setUsetime(c.getString(16));
				pitch.setLastsubmittime(c.getString(17));
				ExercisesName1.add(pitch);

				ExercisesName.add(ExercisesName1);
			} while (c.moveToNext());
			c.close();
		}
		return ExercisesName;
	}



}
