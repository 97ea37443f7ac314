/*
 * Wraps a writable SQLite database for today's fortune data and fills it from code when the file
 * is first created. open builds a new helper and opens the database at once. selectData returns
 * raw-query cursors, which the caller must close. cmdExecDB runs statements, and close shuts the
 * helper. Callers pass in finished SQL text.
 */
package com.alvitia.guideunse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 오늘의 운세 DB (간지표, 운세 문구, 일진알림 메세지).
 * 처음 열 때 만들어지며, 자료는 코드로 만든다:
 * ganji(seq 0..59, name 甲子..癸亥), unse(todayday 1..UNSE_DAYS, ab 'A'/'B', c0..c17),
 * alarm_msg(_id, message, shown).
 * 문장은 AppConfig.getSql 9, 10, 11, 17, 18, 30, 31.
 */
public class SQL_DB2Handler {

    private static final String DB_NAME = "guideunse_unse.db";
    /**
     * onUpgrade is empty, so tables and rows come only from onCreate when the file is new.
     */
    private static final int DB_VERSION = 1;

    /** 천간, 지지 */
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    /**
     * Indexing by seq % 10 and seq % 12 gives 60 distinct pairs, because 60 is the least common
     * multiple of 10 and 12. For example, seq 10 gives 甲戌.
     */
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";

    /** unse 의 todayday 수 (A, B 두 줄씩) */
    private static final int UNSE_DAYS = 12;

    /** 행운색 이름 (AppConfig.getColorRes), 행운방향 (AppConfig.getCompImgRes) */
    private static final String[] COLORS = {"청색", "적색", "황색", "백색", "흑색"};
    /**
     * The order of these arrays feeds the modulo picks in onCreate, so reordering them changes
     * which row gets which value.
     */
    private static final String[] DIRECTIONS = {"동", "서", "남", "북"};

    private final DBHelper helper;
    private final SQLiteDatabase db;

    private SQL_DB2Handler(Context ctx) {
        helper = new DBHelper(ctx.getApplicationContext());
        // The first writable open of a new file runs DBHelper.onCreate before the constructor
        // returns.
        db = helper.getWritableDatabase();
    }

    public static SQL_DB2Handler open(Context ctx) {
        return new SQL_DB2Handler(ctx);
    }

    /**
     * No bind arguments are used, so the SQL must already contain its values, as AppConfig.getSql
     * builds them.
     */
    public Cursor selectData(String sql) {
        return db.rawQuery(sql, null);
    }

    public void cmdExecDB(String sql) {
        db.execSQL(sql);
    }

    public void close() {
        helper.close();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context ctx) {
            super(ctx, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table ganji (seq integer primary key, name text not null)");
            StringBuilder cols = new StringBuilder();
            for (int c = 0; c < 18; c++) {
                cols.append(", c").append(c).append(" text");
            }
            // The composite key allows one row per day and letter, which is the pair that getSql
            // 11 filters on.
            db.execSQL("create table unse (todayday integer not null, ab text not null" + cols + ", primary key (todayday, ab))");
            db.execSQL("create table alarm_msg (_id integer primary key, message text not null, shown integer not null default 0)");

            // 육십갑자: seq 0 = 甲子 ... 59 = 癸亥
            for (int seq = 0; seq < 60; seq++) {
                ContentValues cv = new ContentValues();
                cv.put("seq", seq);
                // The leading empty string makes this a string concatenation; two chars added on
                // their own would sum to an int.
                cv.put("name", "" + STEMS.charAt(seq % 10) + BRANCHES.charAt(seq % 12));
                db.insert("ganji", null, cv);
            }

            // 운세: 문구 자리는 자리표시 문구, 10 행운색, 11 행운수 "n, n, n", 12 행운방향
            String[] ab = {"A", "B"};
            for (int day = 1; day <= UNSE_DAYS; day++) {
                for (int k = 0; k < 2; k++) {
                    ContentValues cv = new ContentValues();
                    cv.put("todayday", day);
                    cv.put("ab", ab[k]);
                    for (int c = 0; c < 18; c++) {
                        cv.put("c" + c, "[" + day + ab[k] + "] 오늘의 운세 문구 " + (c + 1));
                    }
                    // For example, day 3 with k 1 gives n = 7, so c10 = 황색, c11 = "7, 2, 4", and
                    // c12 = 동 from (3 + 1) % 4 = 0. These values overwrite the placeholders
                    // written by the loop above.
                    int n = day * 2 + k;
                    cv.put("c10", COLORS[n % COLORS.length]);
                    cv.put("c11", (n % 10) + ", " + ((n * 3 + 1) % 10) + ", " + ((n * 7 + 5) % 10));
                    cv.put("c12", DIRECTIONS[(day + k) % DIRECTIONS.length]);
                    db.insert("unse", null, cv);
                }
            }

            // 일진알림 메세지: _id 31 미만은 오늘의 운세(8999), 이상은 소망(8997)으로 간다
            ContentValues cv = new ContentValues();
            // shown takes its default of 0, so both messages start unsent, and getSql 30 picks _id
            // 1 first.
            cv.put("_id", 1);
            cv.put("message", "오늘의 운세가 도착했습니다. 지금 확인해 보세요.");
            db.insert("alarm_msg", null, cv);
            cv = new ContentValues();
            cv.put("_id", 31);
            cv.put("message", "오늘의 소망을 빌어 보세요.");
            db.insert("alarm_msg", null, cv);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
