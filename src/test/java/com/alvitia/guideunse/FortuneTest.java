/*
 * Robolectric tests for the today's-fortune screen, the fortune database queries it relies on, and
 * the daily fortune alarm. The screen test adds two users and makes each in turn the
 * representative user. For each, it works out independently which fortune row the user's daejungsu
 * and today's sixty-cycle index should lead to, then compares the screen's texts and images with
 * that row. The database test runs every day of one year and six daejungsu offsets through the
 * same chain of getSql queries 17, 18, 9, 10 and 11. The alarm tests fire the scheduled alarm and
 * check the notification, the next alarm and the re-arming on boot.
 */
package com.alvitia.guideunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvitia.guideunse.util.Daejungsu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** 오늘의 운세 화면, 운세 DB, 일진알림 (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class FortuneTest {

    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    /**
     * The colour and direction lists line up index by index with COLOR_IMG and COMP_IMG, so
     * indexOf on a row's text picks the expected drawable. NUM_IMG is indexed by the digit itself.
     */
    private static final List<String> COLORS = Arrays.asList("청색", "적색", "황색", "백색", "흑색");
    private static final List<String> DIRECTIONS = Arrays.asList("동", "서", "남", "북");
    private static final int[] COLOR_IMG = {R.drawable.today_color_blue, R.drawable.today_color_red,
            R.drawable.today_color_yellow, R.drawable.today_color_white, R.drawable.today_color_black};
    private static final int[] COMP_IMG = {R.drawable.today_comp_east, R.drawable.today_comp_west,
            R.drawable.today_comp_south, R.drawable.today_comp_north};
    private static final int[] NUM_IMG = {R.drawable.today_num0, R.drawable.today_num1, R.drawable.today_num2,
            R.drawable.today_num3, R.drawable.today_num4, R.drawable.today_num5, R.drawable.today_num6,
            R.drawable.today_num7, R.drawable.today_num8, R.drawable.today_num9};

    private Application app;
    private AppConfig aconfig;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        aconfig = AppConfig.getInstance();
    }

    // ----- 1. 오늘의 운세 화면 -----

    @Test
    public void todayUnseShowsTheRowItsUsersKeysLeadTo() {
        SQL_DBHandler db = SQL_DBHandler.open(app);
        String[] f = aconfig.getTableField(7);
        // Values follow the getTableField(7) column order: device key, name, solar birth date,
        // lunar birth date, birth time, solar flag, leap flag, marriage, sex, registration time,
        // daejungsu and representative flag. The daejungsu values 3 and 4 are reused in the
        // expected-key computation below.
        long kim = db.insert(f, new String[]{"dev1", "김영희", "1990-05-01", "1990-04-07", "10:30", "1", "0", "1",
                "F", "2026-01-01 10:00:00", "3", "1"}, aconfig.getTableNames(0));
        long park = db.insert(f, new String[]{"dev1", "박철수", "1985-11-20", "1985-10-09", "23:10", "0", "0", "0",
                "M", "2026-01-01 10:05:00", "4", "0"}, aconfig.getTableNames(0));
        db.close();

        // The action string must resolve to TodayUnse through the manifest. The same intent then
        // launches the activity inside the loop.
        Intent intent = new Intent("com.alvitia.guideunse.TodayUnse");
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(TodayUnse.class.getName(), ri.activityInfo.name);

        String[] now = aconfig.getCurrentDateTimeString();
        LocalDate today = LocalDate.of(Integer.parseInt(now[0]), Integer.parseInt(now[1]), Integer.parseInt(now[2]));
        String[] names = {"김영희", "박철수"};
        long[] ids = {kim, park};
        int[] daejungsu = {3, 4};
        int[] rows = new int[2];
        for (int u = 0; u < 2; u++) {
            db = SQL_DBHandler.open(app);
            // A null where clause updates every user row, so clearing the flag on all rows and
            // then setting it on one _id leaves exactly one representative user.
            db.update(new String[]{f[11]}, new String[]{"0"}, aconfig.getTableNames(0), null);
            db.update(new String[]{f[11]}, new String[]{"1"}, aconfig.getTableNames(0), "_id='" + ids[u] + "'");
            // setUserId runs while the handler is still open, before the screen is built for this
            // user.
            aconfig.setUserId(0, db);
            db.close();

            TodayUnse a = Robolectric.buildActivity(TodayUnse.class, intent).setup().get();

            // 열쇠를 따로 셈: 이달 10일 일진 지지 + 태세 지지 + 대정수 -> 괘, 오늘 일진과 함께 운세 날
            LocalDate tenth = today.withDayOfMonth(10);
            // tgSeq adds the 1-based branch of the 10th of this month's cycle index to the 1-based
            // branch of the year, whose place in the sixty cycle is (year + 56) % 60. Example: a
            // day index of 54 gives 54 % 12 + 1 = 7, and a year place of 40 gives 40 % 12 + 1 = 5,
            // so tgSeq is 12.
            int tgSeq = ganji(tenth) % 12 + 1 + (today.getYear() + 56) % 60 % 12 + 1;
            int n = tgSeq + daejungsu[u];
            // fourHan joins the middle and lower digits exactly as Daejungsu.getDaejungsu(2) and
            // (3) compute them. Example: n = 15 gives 15 % 6 = 3, and 15 % 3 = 0, which becomes 3,
            // so fourHan is 33.
            int fourHan = (n % 6 == 0 ? 6 : n % 6) * 10 + (n % 3 == 0 ? 3 : n % 3);
            // The expected row key is always between 1 and 12. Example: fourHan 33 plus a day
            // index of 20 gives 53 % 12 + 1 = 6.
            rows[u] = (fourHan + ganji(today)) % 12 + 1;
            // Even months read the A variant of a row and odd months the B variant.
            String ab = today.getMonthValue() % 2 == 0 ? "A" : "B";
            String[] row = unseRow(rows[u], ab);

            // Each checked view shows one fixed column of the row; column 12, the direction, is
            // shown with 쪽 appended.
            assertEquals(row[0], text(a, R.id.tv_today_unse01));
            assertEquals(row[4], text(a, R.id.tv_today_unse05));
            assertEquals(row[5], text(a, R.id.tv_today_unse16));
            assertEquals(row[7], text(a, R.id.tv_today_unse06));
            assertEquals(row[9], text(a, R.id.tv_today_unse08));
            assertEquals(row[10], text(a, R.id.tv_today_unse09));
            assertEquals(row[12] + "쪽", text(a, R.id.tv_today_unse11));
            assertEquals(names[u] + "님의 오늘의 운세입니다. [ " + now[0] + "." + now[1] + "." + now[2] + " ]",
                    text(a, R.id.tv_today_unse10));
            // Column 11 holds three digits separated by ", ". Each digit is shown as the
            // background drawable of one of three image views.
            String[] nums = row[11].split(", ");
            int[] numViews = {R.id.iv_today_unse1, R.id.iv_today_unse2, R.id.iv_today_unse3};
            for (int k = 0; k < 3; k++) {
                View v = a.findViewById(numViews[k]);
                assertEquals(NUM_IMG[Integer.parseInt(nums[k])], shadowOf(v.getBackground()).getCreatedFromResId());
            }
            assertEquals(COMP_IMG[DIRECTIONS.indexOf(row[12])], image(a, R.id.iv_today_unse4));
            assertEquals(COLOR_IMG[COLORS.indexOf(row[10])], image(a, R.id.iv_today_unse5));
        }
        // 대정수가 다르면 다른 운세
        assertNotEquals(rows[0], rows[1]);
    }

    // 운세 DB: 어느 날, 어느 사용자(괘)든 한 줄을 찾는다. 알려진 일진과 태세로 간지 계산도 확인.
    @Test
    public void everyDateOfAYearAndEveryUserFindsARow() {
        SQL_DB2Handler dbh2 = SQL_DB2Handler.open(app);
        // Query 9 returns a string that ends in the day's sixty-cycle name, and a known pair pins
        // the table's alignment. Query 17 returns two columns for a date, and the checked date has
        // the same name in both.
        assertTrue(one(dbh2, aconfig.getSql(new String[]{"2000-01-01"}, 9)).endsWith("戊午"));
        Cursor c = dbh2.selectData(aconfig.getSql(new String[]{"2024-02-10"}, 17));
        assertTrue(c.moveToNext());
        assertEquals("甲辰", c.getString(0));
        assertEquals("甲辰", c.getString(1));
        c.close();

        // Walks every day of one year. The 10th of the month feeds the key through queries 17 and
        // 18, while today's value from query 9 changes daily.
        for (LocalDate d = LocalDate.of(2028, 1, 1); d.getYear() == 2028; d = d.plusDays(1)) {
            c = dbh2.selectData(aconfig.getSql(new String[]{d.withDayOfMonth(10).toString()}, 17));
            assertTrue(c.moveToNext());
            // The second character of each cycle name is its branch. Query 18 turns the pair of
            // branches into the numeric tgSeq.
            String[] tg = {c.getString(0).substring(1, 2), c.getString(1).substring(1, 2)};
            c.close();
            int tgSeq = Integer.parseInt(one(dbh2, aconfig.getSql(tg, 18)));
            String today = one(dbh2, aconfig.getSql(new String[]{d.toString()}, 9));
            // Month parity comes from the second dash-separated field of the query 9 string and
            // picks A or B, as the screen does.
            String ab = Integer.parseInt(today.split("-")[1]) % 2 == 0 ? "A" : "B";
            for (int user = 0; user < 6; user++) {
                // Adding 0 to 5 to tgSeq covers every residue mod 6, and the residue mod 3 follows
                // from it. The loop therefore reaches every fourHan value Daejungsu can produce.
                Daejungsu dj = new Daejungsu("" + (tgSeq + user));
                String fourHan = "" + dj.getDaejungsu(2) + dj.getDaejungsu(3);
                // Query 10 combines fourHan with the last two characters of today's string, the
                // day's cycle name, into the row key that query 11 looks up.
                String todayday = one(dbh2, aconfig.getSql(new String[]{fourHan, today.substring(today.length() - 2)}, 10));
                c = dbh2.selectData(aconfig.getSql(new String[]{todayday, ab}, 11));
                assertTrue(d + " " + fourHan, c.moveToNext());
                // Each fortune row must have 18 non-null columns. Column 10 must be a known
                // colour, column 11 three single digits and column 12 a known direction.
                assertEquals(18, c.getColumnCount());
                for (int k = 0; k < 18; k++) {
                    assertNotNull(c.getString(k));
                }
                assertTrue(COLORS.contains(c.getString(10)));
                assertTrue(c.getString(11).matches("\\d, \\d, \\d"));
                assertTrue(DIRECTIONS.contains(c.getString(12)));
                c.close();
            }
        }
        dbh2.close();
    }

    // ----- 2. 일진알림 -----

    @Test
    public void alarmPostsTheNextMessageMarksItAndSetsItselfForTomorrow() throws Exception {
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // The alarm time is stored as H:M text, the same form as the setting table's '8:0'
        // default.
        db.cmdExecDB("update " + aconfig.getTableNames(1) + " set today_push_time='7:30'");
        db.close();
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // Arms a single repeating alarm at 7:30; the loop then fires it three times.
        aconfig.setTodayUnseAlarm("repeat", 7, 30, app);

        GregorianCalendar c = new GregorianCalendar();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 7, 30, 0);
        // The expected next trigger is in whole seconds: today at 7:30:00 plus 86,400,000 ms.
        // Dividing by 1000 drops the milliseconds that GregorianCalendar keeps from the current
        // time.
        long tomorrow = (c.getTimeInMillis() + 86400000L) / 1000;

        // Run 0 posts message 1 under id 8999, run 1 posts message 31 under 8997, and run 2 posts
        // message 1 again under 8999. The shown marks afterwards are [1,0], [1,1] and [1,0], so
        // the third run clears message 31's mark.
        int[] ids = {8999, 8997, 8999};
        String[] messages = {message(1), message(31), message(1)};
        int[][] shown = {{1, 0}, {1, 1}, {1, 0}};
        for (int run = 0; run < 3; run++) {
            assertEquals(1, am.getScheduledAlarms().size());
            am.fireAlarm(am.peekNextScheduledAlarm());
            // Idling the main looper lets the fired receiver post its notification before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();

            Notification n = nm.getNotification(ids[run]);
            assertNotNull("run " + run, n);
            assertEquals("firstmeccaapp", n.getChannelId());
            assertEquals(app.getString(R.string.app_name2), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(messages[run], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(Arrays.toString(shown[run]), Arrays.toString(new int[]{shownMark(1), shownMark(31)}));

            List<ShadowAlarmManager.ScheduledAlarm> alarms = am.getScheduledAlarms();
            assertEquals(1, alarms.size());
            // After every firing exactly one alarm remains, set for tomorrow at 7:30 and aimed at
            // TodayUnseAlarmReceive, so the receiver schedules itself again.
            assertEquals(tomorrow, alarms.get(0).getTriggerAtMs() / 1000);
            assertEquals(TodayUnseAlarmReceive.class.getName(),
                    shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        }
        // Only two notifications remain because run 2 reuses id 8999 and replaces the first.
        assertEquals(2, nm.size());
        // 설정의 취소는 받는 쪽이 만든 알람을 지운다 (같은 PendingIntent)
        aconfig.setTodayUnseAlarm("cancel", 7, 30, app);
        assertEquals(0, am.getScheduledAlarms().size());

        // 알림을 누르면 NotificationLocation 이 GuideUnseIntro 를 inputNum 과 함께 연다
        for (int id : new int[]{8999, 8997}) {
            nm.getNotification(id).contentIntent.send();
            Intent tapped = shadowOf(app).getNextStartedActivity();
            assertEquals(NotificationLocation.class.getName(), tapped.getComponent().getClassName());
            NotificationLocation nl = Robolectric.buildActivity(NotificationLocation.class, tapped).setup().get();
            Intent next = shadowOf(nl).getNextStartedActivity();
            assertEquals(GuideUnseIntro.class.getName(), next.getComponent().getClassName());
            assertEquals("" + id, next.getStringExtra("inputNum"));
            assertTrue(nl.isFinishing());
        }
    }

    @Test
    public void bootSetsTheAlarmAgainOnlyWhenTheFlagIsOn() {
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // '21:5' is read as hour 21, minute 5.
        db.cmdExecDB("update " + aconfig.getTableNames(1) + " set today_push_time='21:5'");
        // With the check flag at 0, the boot broadcast must leave no alarm scheduled.
        aconfig.setAppAlarmChk(0, db);
        db.close();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(am.peekNextScheduledAlarm());

        db = SQL_DBHandler.open(app);
        aconfig.setAppAlarmChk(1, db);
        db.close();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Calendar next = Calendar.getInstance();
        long now = next.getTimeInMillis();
        next.set(Calendar.HOUR_OF_DAY, 21);
        next.set(Calendar.MINUTE, 5);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // The expected trigger is today at 21:05:00.000, moved one day ahead if that moment has
        // already passed, so the alarm is always in the future.
        if (next.getTimeInMillis() <= now) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        List<ShadowAlarmManager.ScheduledAlarm> alarms = am.getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(next.getTimeInMillis(), alarms.get(0).getTriggerAtMs());
        assertEquals(TodayUnseAlarmReceive.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        assertFalse(alarms.get(0).getTriggerAtMs() <= now);
    }

    // ----- 도움 -----

    /** 육십갑자 순서 (0 = 甲子): 2000-01-01 은 54 (戊午) */
    private static int ganji(LocalDate d) {
        // floorMod keeps days before the epoch non-negative. Example: epoch day 43 gives (43 + 17)
        // mod 60 = 0, the first of the cycle.
        return (int) Math.floorMod(d.toEpochDay() + 17, 60L);
    }

    /**
     * Reads the whole 18-column row that query 11 returns for a row key and an A/B variant. It
     * fails the test if no row exists.
     */
    private String[] unseRow(int todayday, String ab) {
        SQL_DB2Handler dbh2 = SQL_DB2Handler.open(app);
        Cursor c = dbh2.selectData(aconfig.getSql(new String[]{"" + todayday, ab}, 11));
        assertTrue(c.moveToNext());
        String[] row = new String[18];
        for (int k = 0; k < 18; k++) {
            row[k] = c.getString(k);
        }
        c.close();
        dbh2.close();
        return row;
    }

    /**
     * Returns column 0 of the first row. When the query returns nothing, it fails with the SQL
     * text as the message.
     */
    private static String one(SQL_DB2Handler dbh2, String sql) {
        Cursor c = dbh2.selectData(sql);
        assertTrue(sql, c.moveToNext());
        String s = c.getString(0);
        c.close();
        return s;
    }

    /**
     * Message text and shown mark are read straight from the alarm_msg table of the second
     * database, independently of the receiver.
     */
    private String message(int id) {
        SQL_DB2Handler dbh2 = SQL_DB2Handler.open(app);
        String s = one(dbh2, "select message from alarm_msg where _id=" + id);
        dbh2.close();
        return s;
    }

    private int shownMark(int id) {
        SQL_DB2Handler dbh2 = SQL_DB2Handler.open(app);
        int s = Integer.parseInt(one(dbh2, "select shown from alarm_msg where _id=" + id));
        dbh2.close();
        return s;
    }

    private static String text(TodayUnse a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, which is compared with
     * the drawable tables above.
     */
    private static int image(TodayUnse a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
