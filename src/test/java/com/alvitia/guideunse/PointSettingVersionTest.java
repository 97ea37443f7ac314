/*
 * Robolectric tests that drive the point-charge, settings and version-check screens against a
 * local stub HTTP server. They check on-screen text, the settings row in the local database, state
 * held by the stub, and the intents each screen starts. setUp starts the stub, stores one user row
 * with zero points, and derives the encrypted and escaped forms of the user key that the stub and
 * the URLs use; tearDown stops the stub. Background requests are awaited with waitFor, which idles
 * the main looper between polls, and stored settings are read back through settingString and
 * settingInt.
 */
package com.alvitia.guideunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvitia.guideunse.market.IAPPopup;
import com.alvitia.guideunse.stubserver.StubServer;
import com.alvitia.guideunse.util.EscapeUnescape;
import com.alvitia.guideunse.util.StringEncrypter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** 포인트 충전, 설정, 버전 (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class PointSettingVersionTest {

    private Application app;
    /**
     * Process-wide singleton, so the device id, user id and point value set in setUp are what
     * every screen opened by a test sees.
     */
    private AppConfig aconfig;
    private StubServer server;
    private String key;         // 서버가 아는 user_key (암호화한 기기 아이디)
    private String escapedKey;  // 앱이 URL 에 넣는 값

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        aconfig = AppConfig.getInstance();
        // Port 0 lets the stub choose a free port, which is read back on the next line.
        server = StubServer.start(0);
        // Requests the tests wait on are expected to reach this host:port; tearDown clears the
        // property again.
        System.setProperty("guideunse.server", "localhost:" + server.port());

        SQL_DBHandler db = SQL_DBHandler.open(app);
        aconfig.setUserInfoDeviceId(db);    // 새 DB: 새 기기 아이디, 인앱알림 1, 일진알림 1
        // The name, sex, birth date and birth time stored here reappear in the mode 13 extra
        // checked in settingRowsOpenTheirScreens.
        db.insert(aconfig.getTableField(7), new String[]{aconfig.getUserInfoDeviceId(), "김영희", "1990-05-01",
                "1990-04-07", "10:30", "1", "0", "1", "F", "2026-01-01 10:00:00", "3", "1"}, aconfig.getTableNames(0));
        aconfig.setUserId(0, db);
        db.close();
        // Starting from 0 means the later 1234 and 777 checks can only pass if the value came from
        // the stub.
        aconfig.setUserPoint(0);
        // The stub keeps its per-user state (points, push flag, tokens) under this encrypted
        // device id.
        key = new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId());
        // The escaped form appears in URLs and intent extras, while the mode 78 request ends with
        // the raw key.
        escapedKey = new EscapeUnescape().escape(key);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("guideunse.server");
    }

    // ----- 1. 포인트 충전 -----

    @Test
    public void chargeShowsServerPointsOffersProductsAndComesBackUnpaid() {
        // The stub answers this user's point query with 1234.
        server.setPoint(key, 1234);
        GuideUnsePointCharge charge = Robolectric.buildActivity(GuideUnsePointCharge.class,
                new Intent(app, GuideUnsePointCharge.class)).setup().get();
        TextView points = charge.findViewById(R.id.tv_charge4);
        // The point fetch runs in the background, so the test polls until the label shows 1234
        // with a thousands separator and " P".
        waitFor(() -> "1,234 P".equals(points.getText().toString()));
        // The fetched value is written both to the pstate_point column and to the singleton.
        assertEquals(1234, settingInt("pstate_point"));
        assertEquals(1234, aconfig.getUserPoint());

        // 사용 내역 탭
        WebView web = charge.findViewById(R.id.wv_webview1);
        // The usage-history tab loads the mode 63 page into the WebView.
        charge.findViewById(R.id.tv_charge2).performClick();
        assertEquals(base() + "?mode=63&user_key=" + escapedKey, shadowOf(web).getLastLoadedUrl());

        // 상품 두 개: 확인창 "%sP/%s원" 다음 결제 화면
        Intent[] purchases = new Intent[2];
        // Parallel arrays: clicking ll_charge2 is expected to offer product index 0, and
        // ll_charge7 product index 5.
        int[] rows = {R.id.ll_charge2, R.id.ll_charge7};
        int[] numbers = {0, 5};
        for (int k = 0; k < 2; k++) {
            int n = numbers[k];
            charge.findViewById(rows[k]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // "%,d" groups digits, so 1000 becomes "1,000", the same text used in both the message
            // and the positive button.
            String p = String.format("%,d", aconfig.getPPointArr(n));
            String m = String.format("%,d", aconfig.getPMoneyArr(n));
            assertEquals(app.getString(R.string.message16, p, m),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(p + "P/" + m + "원", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work posted by the button click, so the payment activity has been
            // started before it is read.
            shadowOf(Looper.getMainLooper()).idle();

            // The payment screen is started for a result, which is later handed back through
            // receiveResult.
            Intent iap = shadowOf(charge).getNextStartedActivityForResult().intent;
            assertEquals(IAPPopup.class.getName(), iap.getComponent().getClassName());
            assertEquals(aconfig.getPID(n), iap.getStringExtra("PID"));
            assertEquals(app.getString(R.string.sidemenustr15), iap.getStringExtra("pName"));
            // pTid joins the product id and the device id with a comma.
            assertEquals(aconfig.getPID(n) + "," + aconfig.getUserInfoDeviceId(), iap.getStringExtra("pTid"));
            assertEquals(aconfig.getUserInfoDeviceId(), iap.getStringExtra("pBpInfo"));
            assertEquals(n, iap.getIntExtra("number", -1));
            // After each confirmation the WebView is expected to show the mode 65 page for market
            // 1.
            assertEquals(base() + "?mode=65&market_num=1&user_key=" + escapedKey, shadowOf(web).getLastLoadedUrl());
            purchases[k] = iap;
        }

        // 쿠폰 탭: mode 80 화면
        charge.findViewById(R.id.tv_charge3).performClick();
        Intent coupon = shadowOf(charge).getNextStartedActivity();
        assertEquals(GuideUnseSub.class.getName(), coupon.getComponent().getClassName());
        assertEquals("80", coupon.getStringExtra("mode"));

        // 결제 화면은 결제 없이 돌아온다: 충전되지 않았다고 알리고 포인트는 그대로
        ActivityController<IAPPopup> iap = Robolectric.buildActivity(IAPPopup.class, purchases[1]).create();
        assertTrue(iap.get().isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(iap.get()).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("결제가 완료되지 않아"));
        // Passing the cancel result back makes the charge screen finish too.
        shadowOf(charge).receiveResult(purchases[1], shadowOf(iap.get()).getResultCode(), shadowOf(iap.get()).getResultIntent());
        assertTrue(charge.isFinishing());
        // Neither the stub nor the database gained points, so a cancelled purchase credits
        // nothing.
        assertEquals(1234, server.point(key));
        assertEquals(1234, settingInt("pstate_point"));
    }

    // ----- 2. 설정 -----

    @Test
    public void pushRowTogglesSettingAndServerAndBadgesFollowServer() {
        // With this event state, badge row 10 is expected to appear and row 11 to stay hidden.
        server.setEvent(key, true, false);
        server.setPoint(key, 777);
        GuideUnseSetting setting = Robolectric.buildActivity(GuideUnseSetting.class).setup().get();
        waitFor(() -> setting.findViewById(R.id.tr_setting10_new).getVisibility() == View.VISIBLE);
        assertTrue(setting.findViewById(R.id.tr_setting11_new).getVisibility() != View.VISIBLE);
        // 서버의 포인트: 설정 행과 왼쪽 메뉴
        waitFor(() -> "777 P".equals(((TextView) setting.findViewById(R.id.tv_point1)).getText().toString()));
        assertEquals(777, settingInt("pstate_point"));
        assertEquals(777, aconfig.getUserPoint());

        TextView push = setting.findViewById(R.id.tv_setting1);
        assertEquals(app.getString(R.string.setting_text10), push.getText().toString());
        // The database flag and the label change at once on click, but the stub is updated in the
        // background, hence the waitFor that follows.
        setting.findViewById(R.id.tr_setting1).performClick();
        assertEquals(0, settingInt("app_push_chk"));
        assertEquals(app.getString(R.string.setting_text12), push.getText().toString());
        waitFor(() -> "0".equals(server.pushChk(key)));

        setting.findViewById(R.id.tr_setting1).performClick();
        assertEquals(1, settingInt("app_push_chk"));
        assertEquals(app.getString(R.string.setting_text10), push.getText().toString());
        waitFor(() -> "1".equals(server.pushChk(key)));
        // The query carries the raw key, not the escaped one used in page URLs.
        assertTrue(server.lastRequest("mode=78").endsWith("push_chk=1&user_key=" + key));
    }

    @Test
    public void alarmRowAndTimeDialogSetTheDailyAlarm() {
        // The shadow records every alarm the screen schedules or cancels.
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        GuideUnseSetting setting = Robolectric.buildActivity(GuideUnseSetting.class).setup().get();
        View timeRow = setting.findViewById(R.id.tr_setting1_2);
        TextView alarm = setting.findViewById(R.id.tv_setting1_1);
        // The time row starts visible because the new settings row has the daily alarm switched
        // on.
        assertEquals(View.VISIBLE, timeRow.getVisibility());

        setting.findViewById(R.id.tr_setting1_1).performClick();   // 끄기
        assertEquals(0, settingInt("today_alarm_chk"));
        assertEquals(app.getString(R.string.setting_text12), alarm.getText().toString());
        assertEquals(View.GONE, timeRow.getVisibility());
        // Switching the alarm off also cancels the scheduled alarm.
        assertNull(am.peekNextScheduledAlarm());

        // Switching it on again reschedules at the stored time, 8:00.
        setting.findViewById(R.id.tr_setting1_1).performClick();   // 켜기: 저장된 8:0
        assertEquals(1, settingInt("today_alarm_chk"));
        assertEquals(app.getString(R.string.setting_text10), alarm.getText().toString());
        assertEquals(View.VISIBLE, timeRow.getVisibility());
        assertAlarmAt(am, 8, 0);

        timeRow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner hour = dialog.findViewById(R.id.spinner_hour);
        Spinner minute = dialog.findViewById(R.id.spinner_minute);
        // Spinner positions map directly to values: position 21 gives hour 21, and position 45
        // gives minute 45.
        hour.setSelection(21);
        minute.setSelection(45);
        // Idling lets the selection listeners run before the positive button reads the spinners.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("21:45", settingString("today_push_time"));
        // The row label pads the time and adds a trailing arrow.
        assertEquals("21:45      >", ((TextView) setting.findViewById(R.id.tv_setting1_2)).getText().toString());
        assertAlarmAt(am, 21, 45);
    }

    @Test
    public void settingRowsOpenTheirScreens() {
        GuideUnseSetting setting = Robolectric.buildActivity(GuideUnseSetting.class).setup().get();
        String name = new EscapeUnescape().escape("김영희");
        // Rows and expected modes pair by index; tr_setting9 is checked separately because it
        // opens the version screen instead of GuideUnseSub.
        int[] rows = {R.id.tr_setting2, R.id.tr_setting3, R.id.tr_setting4, R.id.tr_setting5, R.id.tr_setting6,
                R.id.tr_setting7, R.id.tr_setting8, R.id.tr_setting10, R.id.tr_setting11};
        // Mode 13 carries the stored profile with the name escaped, mode 18 the birth date, 66 and
        // 32 no key, and the rest the escaped user key, with the project number added for 97 and
        // 96.
        String[] modes = {
                "13&userName=" + name + "&userSex=F&userBirthY=1990&userBirthM=05&userBirthD=01"
                        + "&userBirthHour=10&userBirthMin=30&userBirthMType=1&userMarry=1",
                "18&year=1990&month=05&day=01&mtype=1",
                "66", "32", "37&user_key=" + escapedKey, "31&user_key=" + escapedKey, "39&user_key=" + escapedKey,
                "97&user_key=" + escapedKey + "&faq_project_num=" + aconfig.getProjectNum(),
                "96&user_key=" + escapedKey + "&faq_project_num=" + aconfig.getProjectNum()};
        for (int k = 0; k < rows.length; k++) {
            setting.findViewById(rows[k]).performClick();
            Intent next = shadowOf(setting).getNextStartedActivity();
            assertEquals(GuideUnseSub.class.getName(), next.getComponent().getClassName());
            assertEquals(modes[k], next.getStringExtra("mode"));
        }
        setting.findViewById(R.id.tr_setting9).performClick();
        assertEquals(GuideUnseVersionCheck.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    // ----- 3. 버전 -----

    @Test
    public void versionScreenShowsLatestAndOpensTheStoreWhenNewer() {
        // The stub reports version 1.6.0 with code 101, which is newer than the installed 1.5.6.
        server.setLatestVersion("1.6.0", 101, "cancel");
        GuideUnseVersionCheck v = Robolectric.buildActivity(GuideUnseVersionCheck.class).setup().get();
        TextView latest = v.findViewById(R.id.tv_version4);
        waitFor(() -> "1.6.0".equals(latest.getText().toString()));
        assertEquals("1.5.6", ((TextView) v.findViewById(R.id.tv_version2)).getText().toString());

        // Because the stub's version is newer, the button opens the store URL at index
        // getMarketNum() - 1 and closes the screen with RESULT_OK.
        v.findViewById(R.id.iv_version2).performClick();
        Intent store = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(aconfig.getMarketUrl(aconfig.getMarketNum() - 1), store.getDataString());
        assertTrue(v.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(v).getResultCode());
    }

    @Test
    public void versionScreenSameOrNoAnswerKeepsTheInstalledOne() {
        server.setLatestVersion("1.5.6", 100, "no");
        GuideUnseVersionCheck same = Robolectric.buildActivity(GuideUnseVersionCheck.class).setup().get();
        // Waiting for the request first ensures the 1.5.6 shown afterwards is the stub's answer
        // and not a value shown before the reply.
        waitFor(() -> server.lastRequest("version_check_ok.asp?market_num=1") != null);
        waitFor(() -> "1.5.6".equals(((TextView) same.findViewById(R.id.tv_version4)).getText().toString()));
        same.findViewById(R.id.iv_version2).performClick();
        assertNull(shadowOf(same).getNextStartedActivity());

        // With the stub stopped, the screen falls back to the installed version, and the button
        // starts nothing.
        server.stop();
        GuideUnseVersionCheck down = Robolectric.buildActivity(GuideUnseVersionCheck.class).setup().get();
        TextView latest = down.findViewById(R.id.tv_version4);
        waitFor(() -> "1.5.6".equals(latest.getText().toString()));
        down.findViewById(R.id.iv_version2).performClick();
        assertNull(shadowOf(down).getNextStartedActivity());
    }

    @Test
    public void mainAsksToUpdateWhenServerVersionNameOrCodeIsAbove() {
        // 시작 화면이 서버의 mode=1 답에서 꺼낸 값으로 메인을 연다
        server.setLatestVersion("1.6.0", 100, "cancel");
        Robolectric.buildActivity(GuideUnseIntro.class).setup();
        // Advancing the clock by one second lets delayed work in the intro run before polling for
        // the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(app).getNextStartedActivity();
        // The intro passes the stub's version name, code and update flag to the main screen as
        // string extras.
        assertEquals("1.6.0", toMain.getStringExtra("needLastVersion"));
        assertEquals("100", toMain.getStringExtra("needLastVersionCode"));
        assertEquals("cancel", toMain.getStringExtra("version_update_chk"));

        AlertDialog dialog = startMain(toMain);
        // With "cancel" the update prompt offers a negative button.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Opening the main screen also sent exactly one push token for this user to the stub.
        waitFor(() -> server.tokens(key).size() == 1);     // 푸시 토큰도 서버에 갔다

        // 코드만 높고 취소가 아니면 취소 버튼 없이
        dialog = startMain(mainIntent("1.5.6", "101", "force"));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(aconfig.getMarketUrl(aconfig.getMarketNum() - 1), store.getDataString());

        // 주 버전이 높으면 부 버전·패치가 낮아도 묻는다
        assertNotNull(startMain(mainIntent("2.0.9", "100", "cancel")));

        // 같은 버전, 또는 "no" 면 묻지 않는다
        assertNull(startMain(mainIntent("1.5.6", "100", "cancel")));
        // "no" suppresses the prompt even though both the name and the code are higher.
        assertNull(startMain(mainIntent("1.6.0", "101", "no")));
    }

    // ----- 도움 -----

    private Intent mainIntent(String name, String code, String chk) {
        // inputNum is put explicitly as null, and popup "0" is passed with the three version
        // extras.
        return new Intent(app, GuideUnseMain.class).putExtra("inputNum", (String) null).putExtra("popup", "0")
                .putExtra("needLastVersion", name).putExtra("needLastVersionCode", code)
                .putExtra("version_update_chk", chk);
    }

    /** 메인을 열고 새로 뜬 업데이트 창을 돌려준다 (없으면 null). */
    private AlertDialog startMain(Intent intent) {
        // getLatestDialog keeps returning the last dialog from earlier screens, so only a
        // different instance counts as a new prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(GuideUnseMain.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || d == before) return null;
        AlertDialog dialog = (AlertDialog) d;
        // Any new dialog must be the update prompt, with message44.
        assertEquals(app.getString(R.string.message44),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void assertAlarmAt(ShadowAlarmManager am, int hour, int minute) {
        // Expected trigger is hour:minute today, or tomorrow if that time is not after now: at
        // 22:00, 21:45 becomes 21:45 the next day.
        Calendar next = Calendar.getInstance();
        long now = next.getTimeInMillis();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= now) next.add(Calendar.DAY_OF_MONTH, 1);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = am.getScheduledAlarms();
        // Exactly one alarm: turning the alarm back on or picking a new time replaces the earlier
        // alarm instead of adding one.
        assertEquals(1, alarms.size());
        assertEquals(next.getTimeInMillis(), alarms.get(0).getTriggerAtMs());
        // The alarm's pending intent must target TodayUnseAlarmReceive.
        assertEquals(TodayUnseAlarmReceive.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    private String base() {
        // Base page URL: https plus server entries 0 and 6 joined with no separator.
        return "https://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6);
    }

    private String settingString(String column) {
        // Opening the database on each call lets the test see what the activity has just written.
        SQL_DBHandler db = SQL_DBHandler.open(app);
        Cursor c = db.selectData(aconfig.getSql(null, 0));
        // Fails the test if the settings query returns no row; only the first row is read.
        assertTrue(c.moveToNext());
        String v = c.getString(c.getColumnIndex(column));
        c.close();
        db.close();
        return v;
    }

    private int settingInt(String column) {
        // A null or non-numeric column value throws NumberFormatException here.
        return Integer.parseInt(settingString(column));
    }

    /** 배경 작업(HTTP)을 기다리며 메인 루퍼를 돌린다, 5초까지. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250; i++) {
            // Idling before each check runs callbacks that background HTTP work posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last check after the 250 polls, so a result that arrives during the final sleep
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
