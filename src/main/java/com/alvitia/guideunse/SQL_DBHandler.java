package com.alvitia.guideunse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 앱 DB (사용자 테이블, 설정 테이블) 핸들러.
 * 처음 열 때 두 테이블과 설정 테이블의 한 줄을 만든다.
 * 테이블 이름과 컬럼 순서는 AppConfig.getTableNames / getTableField 를 따른다.
 */
public class SQL_DBHandler {

	private static final String DB_NAME = "guideunse.db";
	private static final int DB_VERSION = 1;

	private DBHelper helper;
	private SQLiteDatabase db;

	private SQL_DBHandler(Context context) {
		helper = new DBHelper(context.getApplicationContext());
		db = helper.getWritableDatabase();
	}

	public static SQL_DBHandler open(Context context) {
		return new SQL_DBHandler(context);
	}

	// 두 번 불러도 된다
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

	public Cursor selectData(String sql) {
		return db.rawQuery(sql, null);
	}

	public void cmdExecDB(String sql) {
		db.execSQL(sql);
	}

	public long insert(String[] fields, String[] values, String table) {
		return db.insert(table, null, toValues(fields, values));
	}

	// where : 호출한 쪽이 만든 조건 (예: " _id='3'")
	public int update(String[] fields, String[] values, String table, String where) {
		return db.update(table, toValues(fields, values), where, null);
	}

	private ContentValues toValues(String[] fields, String[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < fields.length; i++) {
			cv.put(fields[i], values[i]);
		}
		return cv;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			AppConfig aconfig = AppConfig.getInstance();

			// 사용자 테이블 : _id 다음에 getTableField(7) 의 12 컬럼
			String[] user = aconfig.getTableField(7);
			db.execSQL("create table " + aconfig.getTableNames(0) + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ user[0] + " TEXT, "			// 사용자키(기기 아이디)
					+ user[1] + " TEXT, "			// 이름
					+ user[2] + " TEXT, "			// 양력생년월일 yyyy-MM-dd
					+ user[3] + " TEXT, "			// 음력생년월일 yyyy-MM-dd
					+ user[4] + " TEXT, "			// 태어난시 HH:mm
					+ user[5] + " INTEGER, "		// 1 양력, 0 음력
					+ user[6] + " INTEGER, "		// 1 윤달
					+ user[7] + " INTEGER, "		// 결혼여부 0,1,2
					+ user[8] + " TEXT, "			// 성별
					+ user[9] + " TEXT, "			// 등록일시
					+ user[10] + " INTEGER, "		// 대정수
					+ user[11] + " INTEGER)");	// 1 대표사용자

			// 설정 테이블 : 한 줄
			String[] setting = aconfig.getTableField(3);
			db.execSQL("create table " + aconfig.getTableNames(1) + " ("
					+ setting[0] + " INTEGER PRIMARY KEY, "
					+ setting[1] + " TEXT DEFAULT '', "			// 기기 아이디
					+ setting[2] + " INTEGER DEFAULT 0, "		// 포인트
					+ setting[3] + " INTEGER DEFAULT 1, "		// 인앱알림
					+ setting[4] + " INTEGER DEFAULT 1, "		// 일진알림
					+ setting[5] + " TEXT DEFAULT '', "			// 푸시 아이디
					+ setting[6] + " TEXT DEFAULT '', "			// 만든 일시
					+ setting[7] + " TEXT DEFAULT '8:0')");		// 일진알림 시간 H:M

			ContentValues cv = new ContentValues();
			cv.put(setting[0], 1);
			cv.put(setting[6], new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			db.insert(aconfig.getTableNames(1), null, cv);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
