/*
 * Builds the SQLite schema for class chat and exercises: class records, class members, a
 * conversation list, an exercise paper table, one message table per class and one question table
 * per exercise type. SQLiteOpenHelper calls onCreate when the database is first created, and that
 * creates the four fixed tables. The per-class and per-type tables are only created when
 * createMessageTableByClassId or createExercisesType is called, so callers must invoke these
 * before writing to those tables. Every statement uses CREATE TABLE IF NOT EXISTS, so a repeat
 * call leaves an existing table untouched, including its columns.
 */
package com.veldelin.ui.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class IMSQLiteHelper extends SQLiteOpenHelper {
	private Context mContext;
	private String DB_PATH = "";
	private String DB_NAME;
	private static final String DATABASE_NAME = "im.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Table with one row per class; ClassId is its INTEGER primary key, so a second insert with
	 * the same ClassId conflicts instead of adding a row.
	 */
	public static final String TCLASS = "TCLASS";
	public static final String TCLASS_COLUMN_ClassId = "ClassId";
	public static final String TCLASS_COLUMN_ContactId = "ContactId";
	public static final String TCLASS_COLUMN_Account = "Account";
	public static final String TCLASS_COLUMN_ClassName = "ClassName";
	public static final String TCLASS_COLUMN_MemeberCount = "MemeberCount";
	public static final String TCLASS_COLUMN_NotifyCount = "NotifyCount";
	public static final String TCLASS_COLUMN_Announcement = "Announcement";
	public static final String TCLASS_COLUMN_IsForbided = "IsForbided";
	/**加入时间*/
	public static final String TCLASS_COLUMN_JOIN_TIME = "joinTime";
	/**
	 * Projection over TCLASS in column order without joinTime, so a cursor made from it has seven
	 * columns, from index 0 ClassId to index 6 IsForbided.
	 */
	public static final String[] TCLASS_COLUMNS = { TCLASS_COLUMN_ClassId,
			TCLASS_COLUMN_Account, TCLASS_COLUMN_ClassName,
			TCLASS_COLUMN_MemeberCount, TCLASS_COLUMN_NotifyCount,
			TCLASS_COLUMN_Announcement, TCLASS_COLUMN_IsForbided};
	
	/**创建班级成员表*/
	public static final String TCLASSMEMBER = "TCLASSMEMBER";
	/**
	 * INTEGER primary key, so SQLite assigns it from the rowid when an insert leaves it out.
	 */
	public static final String TCLASSMEMBER_COLUMN_ID = "_id";
	public static final String TCLASSMEMBER_COLUMN_ClassId = "ClassId";
	public static final String TCLASSMEMBER_COLUMN_Account = "Account";
	public static final String TCLASSMEMBER_COLUMN_MemberId = "MemberId";
	public static final String TCLASSMEMBER_COLUMN_MemeberName = "MemeberName";
	public static final String TCLASSMEMBER_COLUMN_MemberPhoto = "MemberPhoto";
	public static final String TCLASSMEMBER_COLUMN_Authority = "Authority";
	public static final String TCLASSMEMBER_COLUMN_Sex = "Sex";
	public static final String TCLASSMEMBER_COLUMN_DevType = "DevType";
	/**
	 * Projection of nine member columns, from index 0 _id to index 8 DevType; the ClassName column
	 * that createTable also adds is not in it.
	 */
	public static final String[] TCLASSMEMBER_COLUMNS = { TCLASSMEMBER_COLUMN_ID,
			TCLASSMEMBER_COLUMN_ClassId, TCLASSMEMBER_COLUMN_Account, TCLASSMEMBER_COLUMN_MemberId,
			TCLASSMEMBER_COLUMN_MemeberName, TCLASSMEMBER_COLUMN_MemberPhoto,
			TCLASSMEMBER_COLUMN_Authority, TCLASSMEMBER_COLUMN_Sex, TCLASSMEMBER_COLUMN_DevType};

	/** 创建班级与联系人表 **/
	public static final String TCLASSCONTACT = "TCLASSCONTACT";
	public static final String TCLASSCONTACT_id = "id";
	public static final String TCLASSCONTACT_isClass = "isClass";
	public static final String TCLASSCONTACT_Account = "Account";
	/**
	 * Stored as TEXT here, while TCLASS keys classes by INTEGER; ContactsEntity holds it as a
	 * String to match.
	 */
	public static final String TCLASSCONTACT_ClassId = "ClassId";
	public static final String TCLASSCONTACT_ContactId = "ContactId";
	public static final String TCLASSCONTACT_ContactName = "ContactName";
	public static final String TCLASSCONTACT_ContactPhoto = "ContactPhoto";
	/**
	 * Kept as TEXT; ContactsEntityComparator parses it with Long.parseLong, so rows that get
	 * sorted need a decimal number here.
	 */
	public static final String TCLASSCONTACT_Datetime = "Datetime";
	public static final String TCLASSCONTACT_NotifyCount = "NotifyCount";
	public static final String TCLASSCONTACT_IsForbided = "IsForbided";
	public static final String TCLASSCONTACT_IsFront = "IsFront";
	
	/** 聊天表 **/
	public static final String TCLASSMESSAGE = "TCLASSMESSAGE_";
	public static final String TCLASSMESSAGE_id = "_id";
	public static final String TCLASSMESSAGE_Account = "Account";
	public static final String TCLASSMESSAGE_ContactId = "ContactId";
	public static final String TCLASSMESSAGE_ContactName = "ContactName";
	public static final String TCLASSMESSAGE_ContactPhoto = "ContactPhoto";
	public static final String TCLASSMESSAGE_Chat_type = "Chat_type";
	public static final String TCLASSMESSAGE_Is_recieved = "Is_recieved";
	public static final String TCLASSMESSAGE_Content = "Content";
	public static final String TCLASSMESSAGE_Content_type = "Content_type";
	public static final String TCLASSMESSAGE_Datetime = "Datetime";
	
	/** 练习模块表**/
	public static final String EXERCISES_TabName = "Exercises";
	/***试题id*/
	public static final String EXERCISES_Id = "id";
	public static final String EXERCISES_VideoId = "videoid";
	/***视屏快照name*/
	public static final String EXERCISES_ASC_SNAPSHOT_ID = "snapshot_id";
	/***视屏快照机构名*/
	public static final String EXERCISES_ASC_ORGID = "orgid";
	/***视屏快照ID*/
	public static final String EXERCISES_ASC_ITEMID = "itemid";
	/**试卷ID*/
	public static final String EXERCISES_PaperId = "paperid";
	/**试卷名称*/
	public static final String EXERCISES_PaperName = "papername";
	/**单选数量*/
	public static final String EXERCISES_SingleCount = "singlecount";
	/**单选分数*/
	public static final String EXERCISES_SingleScore = "singlescore";
	/**
	 * The count and score columns for single, multi-choice and judge questions are all INTEGER in
	 * the Exercises table.
	 */
	public static final String EXERCISES_OptionalityCount = "optionalitycount";
	/**多选分数*/
	public static final String EXERCISES_OptionalityScore = "optionalityscore";
	public static final String EXERCISES_JudgeCount = "judgecount";
	/**判断题分数*/
	public static final String EXERCISES_JudgeScore = "judgescore";
	/**题型类型*/
	public static final String EXERCISES_type = "type";
	/**
	 * readcount is TEXT while the other count columns are INTEGER, so readers must fetch it as a
	 * string.
	 */
	public static final String EXERCISES_ReadCount = "readcount";
	public static final String EXERCISES_Count = "count";
	public static final String EXERCISES_Score = "score";
	public static final String EXERCISES_UseTime = "usetime";
	/**最后提交时间*/
	public static final String EXERCISES_LastSubmitTime = "lastsubmittime";
	/**
	 * Prefix for question tables: createExercisesType appends the type, so the type single gives
	 * the table Exercises_single.
	 */
	public static final String ExercisesType = "Exercises_";
	/**题号*/
	public static final String EXERCISES_TypeId = "id";
	/**第几道题*/
	public static final String EXERCISES_PaperID = "PaperId";
	/**考试题目*/
	public static final String EXERCISES_TitleContent = "titlecontent";
	/**
	 * Eight answer option columns, A to H, all TEXT and without NOT NULL, so a question with fewer
	 * options can leave the rest null.
	 */
	public static final String EXERCISES_OptionA = "OptionA";
	public static final String EXERCISES_OptionB = "OptionB";
	public static final String EXERCISES_OptionC = "OptionC";
	public static final String EXERCISES_OptionD = "OptionD";
	public static final String EXERCISES_OptionE = "OptionE";
	public static final String EXERCISES_OptionF = "OptionF";
	public static final String EXERCISES_OptionG = "OptionG";
	public static final String EXERCISES_OptionH = "OptionH";
	/**用户答案|提交答案*/
	public static final String EXERCISES_UserOption = "UserOption";
	/**0是错误的，1是对的*/
	public static final String EXERCISES_Right = "Record";
	/**每道题的分值*/
	public static final String EXERCISES_PerScore = "PerScore";
	/**答案*/
	public static final String EXERCISES_Answer = "Answer";
	/**解析*/
	public static final String EXERCISES_Analysis = "Analysis";
	/**解析*/
	public static final String EXERCISES_Analsize = "Analysize";

	private final int COUNT = 9;
	private static int size = 0;

	/**
	 * Passes name and version straight to SQLiteOpenHelper, so the file name and schema version
	 * come from the caller; when the stored version is lower than version, onUpgrade runs instead
	 * of onCreate.
	 */
	public IMSQLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		DB_NAME = name;
		mContext = context;
	}

	// 如果不存在则创建表
	public void createTable(SQLiteDatabase db) {
		// Creates TCLASS and TCLASSMEMBER with one reused buffer; each statement goes to SQLite
		// through execSQL before the buffer is cleared for the next.
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(TCLASS);
		sqlBuffer.append(" (");
		// INTEGER primary key makes ClassId the rowid, so its values must be whole numbers and
		// unique per row.
		sqlBuffer.append(TCLASS_COLUMN_ClassId + " INTEGER primary key,");
		sqlBuffer.append(TCLASS_COLUMN_Account + " TEXT,");
		sqlBuffer.append(TCLASS_COLUMN_ClassName + " TEXT,");
		sqlBuffer.append(TCLASS_COLUMN_MemeberCount + " TEXT,");
		sqlBuffer.append(TCLASS_COLUMN_NotifyCount + " TEXT,");
		sqlBuffer.append(TCLASS_COLUMN_Announcement + " TEXT,");
		sqlBuffer.append(TCLASS_COLUMN_IsForbided + " INTEGER,");
		// The last column has no trailing comma; a column added after it needs a comma here, or
		// the CREATE statement fails to parse.
		sqlBuffer.append(TCLASS_COLUMN_JOIN_TIME + " TEXT");
		sqlBuffer.append(")");
		db.execSQL(sqlBuffer.toString());
		// Clears the buffer so the second statement does not start with the first one's text.
		sqlBuffer.setLength(0);
		sqlBuffer.append("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(TCLASSMEMBER);
		sqlBuffer.append(" (");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_ID + " INTEGER primary key,");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_MemberId + " INTEGER,");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_ClassId + " INTEGER,");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_Account + " TEXT,");
		// The member table also gets a ClassName column, named from the TCLASS constant.
		sqlBuffer.append(TCLASS_COLUMN_ClassName + " TEXT,");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_MemeberName + " TEXT,");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_MemberPhoto + " TEXT,");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_Authority + " INTEGER,");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_Sex + " TEXT,");
		sqlBuffer.append(TCLASSMEMBER_COLUMN_DevType + " TEXT");
		sqlBuffer.append(")");
		db.execSQL(sqlBuffer.toString());
		sqlBuffer.setLength(0);
	}
	
	/**
	 * Creates the message table for one class; onCreate does not call this, so it has to run
	 * before the first read or write of that class's messages, and running it again does nothing.
	 */
	public void createMessageTableByClassId(SQLiteDatabase db, int classId) {
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(TCLASSMESSAGE + classId);
		sqlBuffer.append(" (");
		sqlBuffer.append(TCLASSMESSAGE_id + " INTEGER primary key,");
		sqlBuffer.append(TCLASSMESSAGE_Account + " TEXT,");
		sqlBuffer.append(TCLASSMESSAGE_ContactId + " TEXT,");
		sqlBuffer.append(TCLASSMESSAGE_ContactName + " TEXT,");
		sqlBuffer.append(TCLASSMESSAGE_ContactPhoto + " TEXT,");
		// Chat_type is declared TEXT while Is_recieved and Content_type are INTEGER.
		sqlBuffer.append(TCLASSMESSAGE_Chat_type + " TEXT,");
		sqlBuffer.append(TCLASSMESSAGE_Is_recieved + " INTEGER,");
		sqlBuffer.append(TCLASSMESSAGE_Content + " TEXT,");
		sqlBuffer.append(TCLASSMESSAGE_Content_type + " INTEGER,");
		sqlBuffer.append(TCLASSMESSAGE_Datetime + " TEXT");
		sqlBuffer.append(")");
		db.execSQL(sqlBuffer.toString());
	}
	
	/**
	 * Creates the single conversation table that ContactsEntity rows map to, with id as its
	 * INTEGER primary key.
	 */
	public void createContactTable(SQLiteDatabase db) {
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(TCLASSCONTACT);
		sqlBuffer.append(" (");
		sqlBuffer.append(TCLASSCONTACT_id + " INTEGER primary key,");
		sqlBuffer.append(TCLASSCONTACT_isClass + " INTEGER,");
		sqlBuffer.append(TCLASSCONTACT_Account + " TEXT,");
		sqlBuffer.append(TCLASSCONTACT_ClassId + " TEXT,");
		sqlBuffer.append(TCLASSCONTACT_ContactId + " TEXT,");
		sqlBuffer.append(TCLASSCONTACT_ContactName + " TEXT,");
		sqlBuffer.append(TCLASSCONTACT_ContactPhoto + " TEXT,");
		sqlBuffer.append(TCLASSCONTACT_Datetime + " TEXT,");
		sqlBuffer.append(TCLASSCONTACT_NotifyCount + " INTEGER,");
		sqlBuffer.append(TCLASSCONTACT_IsForbided + " INTEGER,");
		sqlBuffer.append(TCLASSCONTACT_IsFront + " TEXT");
		sqlBuffer.append(")");
		db.execSQL(sqlBuffer.toString());
	}

	/**
	 * Creates the Exercises paper table with id as its INTEGER primary key; the type column is not
	 * part of it and appears only in the per-type question tables.
	 */
	public void CreateExercises(SQLiteDatabase db)
	{
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(EXERCISES_TabName);
		sqlBuffer.append(" (");
		sqlBuffer.append(EXERCISES_Id + " INTEGER primary key,");
		sqlBuffer.append(EXERCISES_VideoId + " TEXT,");
		sqlBuffer.append(EXERCISES_ASC_SNAPSHOT_ID + " TEXT,");
		sqlBuffer.append(EXERCISES_ASC_ORGID + " TEXT,");
		sqlBuffer.append(EXERCISES_ASC_ITEMID + " TEXT,");
		
		sqlBuffer.append(EXERCISES_PaperId + " TEXT,");
		sqlBuffer.append(EXERCISES_PaperName + " TEXT,");
		sqlBuffer.append(EXERCISES_SingleCount + " INTEGER,");		
		sqlBuffer.append(EXERCISES_SingleScore + " INTEGER,");		
		sqlBuffer.append(EXERCISES_OptionalityCount + " INTEGER,");		
		
		sqlBuffer.append(EXERCISES_OptionalityScore + " INTEGER,");		
		sqlBuffer.append(EXERCISES_JudgeCount + " INTEGER,");		
		sqlBuffer.append(EXERCISES_JudgeScore + " INTEGER,");		
		sqlBuffer.append(EXERCISES_ReadCount + " TEXT,");		
		sqlBuffer.append(EXERCISES_Count + " INTEGER,");		
		
		sqlBuffer.append(EXERCISES_Score + " INTEGER,");		
		sqlBuffer.append(EXERCISES_UseTime + " TEXT,");		
		sqlBuffer.append(EXERCISES_LastSubmitTime + " TEXT");		
	
		sqlBuffer.append(")");
		db.execSQL(sqlBuffer.toString());
	}

	/**
	 * Creates the question table for one exercise type; the type string is pasted into the SQL
	 * unquoted, so it may only hold characters valid in an SQLite identifier, and type 2 gives
	 * Exercises_2.
	 */
	public void createExercisesType(SQLiteDatabase db,String type)
	{
		StringBuffer sqlBuffer = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sqlBuffer.append(ExercisesType + type);
		sqlBuffer.append(" (");
		sqlBuffer.append(EXERCISES_TypeId + " INTEGER primary key,");
		sqlBuffer.append(EXERCISES_PaperID + " TEXT,");
		sqlBuffer.append(EXERCISES_TitleContent+ " TEXT,");
		sqlBuffer.append(EXERCISES_OptionA + " TEXT,");
		sqlBuffer.append(EXERCISES_OptionB + " TEXT,");
		
		sqlBuffer.append(EXERCISES_OptionC + " TEXT,");
		sqlBuffer.append(EXERCISES_OptionD + " TEXT,");
		sqlBuffer.append(EXERCISES_OptionE + " TEXT,");
		sqlBuffer.append(EXERCISES_OptionF + " TEXT,");
		sqlBuffer.append(EXERCISES_OptionG + " TEXT,");
		
		sqlBuffer.append(EXERCISES_OptionH + " TEXT,");
		sqlBuffer.append(EXERCISES_UserOption + " TEXT,");
		sqlBuffer.append(EXERCISES_Right + " INTEGER,");
		sqlBuffer.append(EXERCISES_PerScore + " TEXT,");
		sqlBuffer.append(EXERCISES_Answer + " TEXT,");
		
		sqlBuffer.append(EXERCISES_Analysis + " TEXT,");
		sqlBuffer.append(EXERCISES_type + " TEXT,");
		sqlBuffer.append(EXERCISES_Analsize + " TEXT");
		
	
		sqlBuffer.append(")");
		db.execSQL(sqlBuffer.toString());
	}

	/**
	 * Runs once, when SQLiteOpenHelper creates the database; it makes TCLASS, TCLASSMEMBER,
	 * TCLASSCONTACT and Exercises but no per-class message or per-type question tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		createTable(database);
		createContactTable(database);
		CreateExercises(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(IMSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Running onCreate again only adds fixed tables that are missing; existing tables keep
		// their rows and columns, and no DROP statement is issued.
		onCreate(db);
	}

}
