package com.alvitia.guideunse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvitia.guideunse.stubserver.StubServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** 서브 페이지, 페이지 브리지, 공유, 하단 메뉴, 왼쪽 메뉴, 메인 화면의 입구 (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * The implicit action that resolves to GuideUnseSub. The page also passes it to cmdSubOpen.
     */
    private static final String SUB_ACTION = "com.alvitia.guideunse.GuideUnseSub";

    private Application app;
    private AppConfig aconfig;
    private StubServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        aconfig = AppConfig.getInstance();
        // The port passed to start and read back with port() feeds both the system property and
        // the expected base URL, so both must agree.
        server = StubServer.start(0);
        System.setProperty("guideunse.server", "localhost:" + server.port());
        base = "https://localhost:" + server.port() + "/guide/";
        // These resets keep values one test stores in the AppConfig singleton, such as a
        // member-zero flag or mail address, from reaching the next test.
        aconfig.setMemberZero(false);
        aconfig.setCouponCount(0);
        aconfig.setContentCode("");
        aconfig.setSendMailInfo("", "");
        aconfig.setSendMail("");
    }

    @After
    public void tearDown() {
        // Runs in @After, so the server stops even when a test fails.
        server.stop();
    }

    /** 대표사용자 홍길동 (양력 1990-05-01 13:30, 미혼, 남) 과 설정의 포인트 */
    private void addUser(int point) {
        SQL_DBHandler db = SQL_DBHandler.open(app);
        // The last '1' makes this the representative user, and '3' is the daejungsu.
        db.insert(aconfig.getTableField(7), new String[]{"dev", "홍길동", "1990-05-01", "1990-04-07", "13:30", "1", "0",
                "0", "M", "2026-01-01 10:00:00", "3", "1"}, aconfig.getTableNames(0));
        // Only the fourth value is set, which stores the points; addUser(2500) later shows as
        // "2,500 P" in the left menu.
        db.cmdExecDB(aconfig.getSql(new String[]{"", "", "", "" + point}, 7));
        aconfig.setUserId(0, db);
        db.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** 비동기 작업(서버 호출) 뒤에 시작된 화면을 5 초까지 기다린다 */
    private Intent waitForStart() throws InterruptedException {
        // Each round idles the looper first, so work posted back from a background thread can
        // start its screen before next() is read.
        for (int i = 0; i < 250; i++) {
            idle();
            Intent started = next();
            if (started != null) return started;
            Thread.sleep(20);
        }
        return null;
    }

    private GuideUnseSub sub(String mode) {
        return Robolectric.buildActivity(GuideUnseSub.class, new Intent(app, GuideUnseSub.class).putExtra("mode", mode))
                .setup().get();
    }

    private static void assertScreen(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static String lastUrl(Activity a) {
        // Page replies are read from the last loaded URL because the bridge answers the page by
        // loading javascript: URLs into wv_webview1.
        return shadowOf((WebView) a.findViewById(R.id.wv_webview1)).getLastLoadedUrl();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** user_key 규약: AES/CBC/PKCS5Padding(getConKey, getConIV) 의 Base64 */
    private String encryptedDeviceId() throws Exception {
        // Recomputes user_key without StringEncrypter. The JDK Base64 encoder produces the same
        // single-line text with padding as the app's NO_WRAP encoding.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aconfig.getConKey().getBytes("UTF-8"), "AES"),
                new IvParameterSpec(aconfig.getConIV().getBytes("UTF-8")));
        return java.util.Base64.getEncoder().encodeToString(c.doFinal(aconfig.getUserInfoDeviceId().getBytes("UTF-8")));
    }

    /** 자바스크립트 escape(): Base64 글자 중 '=' 만 바뀐다 */
    private String userKey() throws Exception {
        // Only '=' changes, because escape() keeps A-Z, a-z, 0-9, '+' and '/' as they are; a
        // trailing "==" becomes "%3D%3D".
        return encryptedDeviceId().replace("=", "%3D");
    }

    // ----- 1. 서브 페이지 -----

    @Test
    public void subPageOpensByActionLoadsItsModeGoesBackInThePageAndClosesWhenAChildGoesHome() {
        addUser(0);
        // Tapping iv_noleter3 must start the sub page for a result through the action, not through
        // a class name.
        GuideUnseNoleter noleter = Robolectric.buildActivity(GuideUnseNoleter.class).setup().get();
        noleter.findViewById(R.id.iv_noleter3).performClick();
        ShadowActivity.IntentForResult started = shadowOf(noleter).getNextStartedActivityForResult();
        assertEquals(SUB_ACTION, started.intent.getAction());
        assertEquals(GuideUnseSub.class.getName(),
                app.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);

        GuideUnseSub sub = Robolectric.buildActivity(GuideUnseSub.class, started.intent).setup().get();
        // This entry sends an empty mode and puts the page path in go_url, with the content code
        // in acode.
        assertEquals(base + "?mode=&go_url=/guide/unse/west/showtaro/select_answer.asp&acode=WE184", lastUrl(sub));

        WebView wv = sub.findViewById(R.id.wv_webview1);
        // When the WebView has history, BACK goes back once inside the page, the key is consumed
        // and the activity stays open.
        shadowOf(wv).setCanGoBack(true);
        assertTrue(sub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(sub.isFinishing());

        // 페이지가 하위 화면을 GO_HOME 으로 열고, 그 화면이 RESULT_OK 로 끝나면 이 화면도 RESULT_OK 로 닫힌다
        sub.ab.cmdSubOpen("32", SUB_ACTION, 1);
        idle();
        ShadowActivity.IntentForResult child = shadowOf(sub).getNextStartedActivityForResult();
        // With a last argument of 1, cmdSubOpen starts the child with request code 2 and passes
        // "32" as its mode.
        assertEquals(2, child.requestCode);
        assertEquals("32", child.intent.getStringExtra("mode"));
        // A RESULT_OK from that child must finish the sub page with RESULT_OK as well.
        shadowOf(sub).receiveResult(child.intent, Activity.RESULT_OK, null);
        assertTrue(sub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
    }

    // ----- 2. 페이지 브리지 -----

    @Test
    public void bridgeAnswersThePageWithUsersPointsKeysAndDeviceFacts() throws Exception {
        addUser(0);
        SQL_DBHandler db = SQL_DBHandler.open(app);
        db.insert(aconfig.getTableField(7), new String[]{"dev", "김영희", "1985-11-20", "1985-10-09", "23:10", "0", "1",
                "1", "F", "2026-01-01 10:05:00", "4", "0"}, aconfig.getTableNames(0));
        db.close();
        GuideUnseSub sub = sub("13");
        AndroidBridge ab = sub.ab;

        ab.cmdGetUserInfo();
        idle();
        // The reply lists name, year, month, day, hour, minute, calendar flag, leap flag, marriage
        // and sex; the month is sent as '5', without a leading zero.
        assertEquals("javascript:androidGetUserInfo('홍길동','1990','5','1','13','30','1','0','0','M')", lastUrl(sub));

        // 사용자 고르기: 고른 사람(음력이면 음력 날짜)이 androidGetPartInfo 로
        ab.cmdGetUserInfoList(1);
        idle();
        // The dialog lists both users. Position 1 is the lunar-born second user, so the lunar date
        // columns are sent instead of the solar ones.
        ListView users = dialog().getListView();
        assertEquals(2, users.getAdapter().getCount());
        users.performItemClick(null, 1, 1);
        assertEquals("javascript:androidGetPartInfo('김영희','1985','10','9','23','10','0','1','1','F')", lastUrl(sub));

        // 포인트: 저장되고 왼쪽 메뉴에 보인다
        ab.setPoint("1500");
        idle();
        ab.cmdGetUserPoint();
        idle();
        assertEquals("javascript:androidGetUserPoint('1500')", lastUrl(sub));
        // The point is shown with a thousands separator and the P suffix, and is stored in the
        // setting table's pstate_point.
        assertEquals("1,500 P", text(sub, R.id.tv_point1));
        db = SQL_DBHandler.open(app);
        Cursor c = db.selectData(aconfig.getSql(null, 0));
        assertTrue(c.moveToNext());
        assertEquals(1500, c.getInt(c.getColumnIndex("pstate_point")));
        c.close();
        db.close();

        ab.cmdGetUserKey();
        idle();
        // cmdGetUserKey answers with the escaped encrypted device id, and cmdGetUserKey2 with the
        // raw device id.
        assertEquals("javascript:androidGetUserKey('" + userKey() + "')", lastUrl(sub));
        ab.cmdGetUserKey2();
        idle();
        assertEquals("javascript:androidGetUserKey('" + aconfig.getUserInfoDeviceId() + "')", lastUrl(sub));
        ab.cmdGetVersion();
        idle();
        // The version reply Base64-encodes the already encrypted key a second time. The trailing
        // empty argument matches cmdGetRegId returning an empty string here.
        assertEquals("javascript:androidGetVersionRegid('1.5.6','"
                + java.util.Base64.getEncoder().encodeToString(encryptedDeviceId().getBytes()) + "','')", lastUrl(sub));
        assertEquals("", ab.cmdGetRegId());
        ab.cmdGetDeviceInfo();
        idle();
        assertEquals("javascript:androidGetDeviceInfo('" + Build.MODEL + "')", lastUrl(sub));
        ab.cmdGetIsNetwork();
        idle();
        // Only the callback prefix is checked, because the network state depends on the test
        // environment.
        assertTrue(lastUrl(sub).startsWith("javascript:cmdSetNetwork('"));
    }

    @Test
    public void bridgeCarriesOutThePagesCommands() {
        addUser(0);
        GuideUnseSub sub = sub("49");
        AndroidBridge ab = sub.ab;
        WebView wv = sub.findViewById(R.id.wv_webview1);

        ab.cmdToast("저장했습니다");
        idle();
        assertEquals("저장했습니다", ShadowToast.getTextOfLatestToast());
        // sendMessage unescapes its escape()-encoded argument before showing it in a dialog, as
        // the expected text shows.
        ab.sendMessage("%uC624%uB298%uC758%20%uC6B4%uC138%21");
        idle();
        assertEquals("오늘의 운세!", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ab.cmdTitle("궁합");
        idle();
        assertEquals("궁합", text(sub, R.id.tv_title));
        // The fifth icon's tag records the last menu code passed, here 10.
        ab.setBottomMenuBar(1, 6, 7, 8, 10);
        idle();
        assertEquals("10", sub.findViewById(R.id.iv_bottom_icon5).getTag().toString());
        ab.cmdCouponCount(3);
        ab.setContentCode("C1");
        ab.setSendMailInfo("328", "10");
        idle();
        assertEquals(3, aconfig.getCouponCount());
        assertEquals("C1", aconfig.getContentCode());
        assertArrayEquals(new String[]{"328", "10"}, aconfig.getSendMailInfo());

        // cmdActionView starts ACTION_VIEW on the URI string exactly as given.
        ab.cmdActionView("tel:0215881234");
        idle();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:0215881234", view.getDataString());
        // Visibility and cache clearing take effect on the main looper, so both are checked after
        // a single idle().
        ab.cmdWebViewVisibility(View.INVISIBLE);
        ab.cmdCacheRemove();
        idle();
        assertEquals(View.INVISIBLE, wv.getVisibility());
        assertTrue(shadowOf(wv).wasClearCacheCalled() && shadowOf(wv).wasClearHistoryCalled());

        ab.cmdSubOpen("46", SUB_ACTION, 0);
        idle();
        Intent open = next();
        assertEquals(SUB_ACTION, open.getAction());
        assertEquals("46", open.getStringExtra("mode"));

        // 사용자를 지우면 (사용자 없음) 서브 페이지 대신 사용자 등록으로
        ab.cmdDeleteUser();
        idle();
        SQL_DBHandler db = SQL_DBHandler.open(app);
        Cursor c = db.selectData(aconfig.getSql(null, 15));
        c.moveToNext();
        // Query 15 returns the user count, which must be 0 after cmdDeleteUser.
        assertEquals(0, c.getInt(0));
        c.close();
        db.close();
        // With the member-zero flag set, cmdSubOpen goes to user registration with memberCount 0
        // instead of the sub page.
        aconfig.setMemberZero(true);
        ab.cmdSubOpen("46", SUB_ACTION, 0);
        idle();
        Intent add = next();
        assertScreen(GuideUnseUserAdd.class, add);
        assertEquals(0, add.getIntExtra("memberCount", -1));

        // The result code is checked after idling, while isFinishing is checked right after
        // cmdFinish without an idle.
        ab.cmdSetResultOk(Activity.RESULT_OK);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
        ab.cmdFinish();
        assertTrue(sub.isFinishing());
    }

    // ----- 3. 공유 -----

    @Test
    public void sharingUsesKakaoStoryWhenInstalledElseTheStoreAndTheWebFallbacks() throws Exception {
        GuideUnseSub sub = sub("49");
        AndroidBridge ab = sub.ab;

        // With no app handling storylink, sharing opens the store listing for the story app.
        ab.cmdKakaoStoryShare("오늘의 운세", "guideunse://open", "", "", "제목", "설명", "http://x/a.png", "article");
        assertEquals("market://details?id=com.kakao.story", next().getDataString());

        // 글쓰기 스킴을 받는 앱이 있으면 storylink://posting 으로
        ComponentName posting = new ComponentName("com.kakao.story", "com.kakao.story.PostingActivity");
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.addActivityIfNotPresent(posting);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("storylink");
        // The filter needs CATEGORY_DEFAULT because isAvailableIntent queries with
        // MATCH_DEFAULT_ONLY.
        spm.addIntentFilterForActivity(posting, filter);
        ab.cmdKakaoStoryShare("오늘의 운세", "guideunse://open", "", "", "제목", "설명", "http://x/a.png", "article");
        Intent sent = next();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri u = sent.getData();
        assertEquals("storylink://posting", u.getScheme() + "://" + u.getHost());
        assertEquals("오늘의 운세", u.getQueryParameter("post"));
        assertEquals("com.alvitia.guideunse", u.getQueryParameter("appid"));
        assertEquals("1.5.6", u.getQueryParameter("appver"));
        assertEquals("1.0", u.getQueryParameter("apiver"));
        assertEquals("guideunse://open", u.getQueryParameter("appname"));
        // urlinfo is the JSON from StoryLink.toJson, in which the imageurl value has become an
        // array.
        JSONObject info = new JSONObject(u.getQueryParameter("urlinfo"));
        assertEquals("제목", info.getString("title"));
        assertEquals("http://x/a.png", info.getJSONArray("imageurl").getString(0));

        // Both sharer calls open the sharer with u set to the unencoded link. The tweet call, with
        // no app installed, toasts message50 and opens the store.
        ab.cmdFacebook("제목", "http://x/p");
        idle();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://x/p", next().getDataString());
        ab.cmdFacebook2("제목", "http://x/p");
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://x/p", next().getDataString());
        ab.cmdTweeter("제목", "http://x/p");
        idle();
        assertEquals(app.getString(R.string.message50), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.twitter.android", next().getDataString());
    }

    // ----- 4. 하단 메뉴 -----

    @Test
    public void bottomBarOpensItsScreensClosingTheSubPageAndSendsNewcomersToUserAdd() {
        addUser(0);
        GuideUnseSub sub = sub("49");
        // Icons 2 to 5 open, in order, the user list, point charge, settings and a sub page with
        // mode 46. The loop keeps the last started intent for the mode check.
        int[] icons = {R.id.iv_bottom_icon2, R.id.iv_bottom_icon3, R.id.iv_bottom_icon4, R.id.iv_bottom_icon5};
        Class<?>[] screens = {GuideUnseUserList.class, GuideUnsePointCharge.class, GuideUnseSetting.class, GuideUnseSub.class};
        Intent started = null;
        for (int i = 0; i < icons.length; i++) {
            sub.findViewById(icons[i]).performClick();
            started = next();
            assertScreen(screens[i], started);
        }
        assertEquals("46", started.getStringExtra("mode"));
        // Opening a screen from the bottom bar finishes this sub page with RESULT_OK.
        assertTrue(sub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());

        // For a newcomer, icon 3 goes to user registration with message1 as a toast, and icon 1
        // only closes the page.
        aconfig.setMemberZero(true);
        GuideUnseSub newcomer = sub("49");
        newcomer.findViewById(R.id.iv_bottom_icon3).performClick();
        Intent add = next();
        assertScreen(GuideUnseUserAdd.class, add);
        assertEquals(0, add.getIntExtra("memberCount", -1));
        assertEquals(app.getString(R.string.message1), ShadowToast.getTextOfLatestToast());
        newcomer.findViewById(R.id.iv_bottom_icon1).performClick();
        assertTrue(newcomer.isFinishing());
    }

    @Test
    public void bottomBarPageButtonsCallThePageAndSendMailOnlyToARightAddress() throws Exception {
        addUser(0);
        // A mode with a code2 part lets the reload icon swap code2; menu code 9 on icon 5 loads
        // mode=3&code2=2.
        GuideUnseSub sub = sub("3&code2=5");
        // Menu codes 6, 7 and 8 put like, bookmark and mail on icons 2 to 4. Like and bookmark
        // call the page with the content code and the escaped user_key.
        sub.ab.setBottomMenuBar(1, 6, 7, 8, 9);
        sub.ab.setContentCode("C77");
        idle();

        sub.findViewById(R.id.iv_bottom_icon2).performClick();
        assertEquals("javascript:cmdLike('C77','" + userKey() + "')", lastUrl(sub));
        sub.findViewById(R.id.iv_bottom_icon3).performClick();
        assertEquals("javascript:cmdBookmark('C77','" + userKey() + "')", lastUrl(sub));
        sub.findViewById(R.id.iv_bottom_icon5).performClick();
        assertEquals(base + "?mode=3&code2=2", lastUrl(sub));

        // 메일: 페이지가 메일 정보를 주기 전에는 못 보냄
        View mail = sub.findViewById(R.id.iv_bottom_icon4);
        mail.performClick();
        assertEquals("메일을 보낼 수가 없습니다.", ShadowToast.getTextOfLatestToast());
        sub.ab.setSendMailInfo("328", "10");
        idle();
        // Mail is sent by loading a URL into the hidden background WebView, so an empty last URL
        // there shows that nothing was sent.
        WebView background = sub.findViewById(R.id.wv_webview_background);
        mail.performClick();
        ((EditText) dialog().findViewById(R.id.toolEvent_popup_input)).setText("hong.example.com");
        // An address without '@' is rejected with a toast and nothing is loaded.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("정확한 이메일 주소를 입력 해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(background).getLastLoadedUrl());
        mail.performClick();
        ((EditText) dialog().findViewById(R.id.toolEvent_popup_input)).setText("hong@example.com");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The accepted address is URL-encoded, with '@' as %40. gm_noid takes the second mail-info
        // value and gupl_noid the first.
        assertEquals(base + "include/sendmail.asp?gm_noid=10&gupl_noid=328&send_email=hong%40example.com",
                shadowOf(background).getLastLoadedUrl());
        assertEquals("hong@example.com", aconfig.getSendMail());

        // Menu code 10 on icon 2 loads mode=62.
        sub.ab.setBottomMenuBar(1, 10, 2, 3, 4);
        idle();
        sub.findViewById(R.id.iv_bottom_icon2).performClick();
        assertEquals(base + "?mode=62", lastUrl(sub));
    }

    // ----- 5. 왼쪽 메뉴 -----

    @Test
    public void leftMenuSlidesOverTheDisabledPageShowsTheUserAndOpensItsItems() {
        addUser(2500);
        // A coupon count above 0 makes the new icon visible in the left menu.
        aconfig.setCouponCount(2);
        GuideUnseSub sub = sub("49");
        assertEquals("홍길동", text(sub, R.id.tv_name1));
        assertEquals("(1990-05-01)", text(sub, R.id.tv_birth));
        assertEquals("2,500 P", text(sub, R.id.tv_point1));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.iv_icon_new).getVisibility());

        View sliding = sub.findViewById(R.id.slidingPanel);
        View menu = sub.findViewById(R.id.leftMenuPanel);
        View page = sub.findViewById(R.id.wv_webview1);
        // The menu's layout width is the distance the panel slides, so the open margin must equal
        // it.
        int panelWidth = menu.getLayoutParams().width;
        sub.findViewById(R.id.bt_left).performClick();
        // One second of looper time covers the 400 ms ExpandAnimation, whose end sets the margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(panelWidth, ((ViewGroup.MarginLayoutParams) sliding.getLayoutParams()).leftMargin);
        // While the menu is open, the page is disabled and ll_empty is visible. Closing reverses
        // both and returns the margin to 0.
        assertFalse(page.isEnabled());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.ll_empty).getVisibility());

        sub.findViewById(R.id.bt_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) sliding.getLayoutParams()).leftMargin);
        assertTrue(page.isEnabled());
        assertEquals(View.GONE, sub.findViewById(R.id.ll_empty).getVisibility());

        // rl_main19 opens the search page with mode 91 and finishes this sub page.
        sub.findViewById(R.id.rl_main19).performClick();
        Intent search = next();
        assertScreen(GuideUnseSub.class, search);
        assertEquals("91", search.getStringExtra("mode"));
        assertTrue(sub.isFinishing());
    }

    // ----- 6. 메인 화면의 입구 -----

    private Intent mainIntent() {
        return new Intent(app, GuideUnseMain.class).putExtra("version_update_chk", "no");
    }

    @Test
    public void mainOptionsMenuBackTwiceAndSearch() {
        addUser(0);
        GuideUnseMain main = Robolectric.buildActivity(GuideUnseMain.class, mainIntent()).setup().get();
        main.findViewById(R.id.iv_search_button).performClick();
        Intent search = next();
        assertScreen(GuideUnseSub.class, search);
        assertEquals("91", search.getStringExtra("mode"));

        shadowOf(main).clickMenuItem(R.id.action_settings1);
        String info = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // The info dialog must mention both the app name and the version string.
        assertTrue(info.contains(app.getString(R.string.app_name)) && info.contains("1.5.6"));
        shadowOf(main).clickMenuItem(R.id.action_settings2);
        assertScreen(GuideUnseSetting.class, next());

        // The first BACK only shows a toast and the second finishes the activity. action_settings3
        // on a fresh main screen finishes it directly.
        main.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        GuideUnseMain other = Robolectric.buildActivity(GuideUnseMain.class, mainIntent()).setup().get();
        shadowOf(other).clickMenuItem(R.id.action_settings3);
        assertTrue(other.isFinishing());
    }

    @Test
    public void mainOpensThePageItsInputNumberOrPushAsksFor() throws Exception {
        addUser(0);
        // Each case gives the extra name, the extra value and the expected mode, with KEY replaced
        // by the escaped user_key. For inputNum 8999 the user's name arrives as %uXXXX escapes.
        // Mode cases also carry the fcm extra FCM_sendNotification.
        String[][] cases = {
                {"inputNum", "8999", "13&userName=%uD64D%uAE38%uB3D9&userSex=M&userBirthY=1990&userBirthM=05&userBirthD=01"
                        + "&userBirthHour=13&userBirthMin=30&userBirthMType=1&userMarry=0"},
                {"inputNum", "8997", "46"},
                {"inputNum", "9996", "32&user_key=KEY"},
                {"inputNum", "9997", "39&user_key=KEY"},
                {"inputNum", "9998", "37&user_key=KEY"},
                {"mode", "1", "39&faq_project_num=1402&user_key=KEY"},
                {"mode", "2", "32&user_key=KEY&faq_project_num=1402"},
                {"mode", "3", "97&user_key=KEY&faq_project_num=1402"},
                {"mode", "4", "37&user_key=KEY"},
        };
        for (String[] cs : cases) {
            Intent intent = mainIntent().putExtra(cs[0], cs[1]);
            if ("mode".equals(cs[0])) intent.putExtra("fcm", "FCM_sendNotification");
            Robolectric.buildActivity(GuideUnseMain.class, intent).setup();
            Intent page = next();
            assertScreen(GuideUnseSub.class, page);
            assertEquals(cs[1], cs[2].replace("KEY", userKey()), page.getStringExtra("mode"));
        }
    }

    @Test
    public void deepLinkUrlGoesThroughIntroAndMainToTheSubPage() throws Exception {
        addUser(0);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("guideunse://open?url=/guide/unse/event.asp"));
        assertEquals(GuideUnseIntro.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(GuideUnseIntro.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The intro's start of the main screen only appears after a second of looper time and then
        // polling, because it comes after asynchronous work.
        Intent toMain = waitForStart();
        assertScreen(GuideUnseMain.class, toMain);
        assertEquals("/guide/unse/event.asp", toMain.getStringExtra("go_url"));

        Robolectric.buildActivity(GuideUnseMain.class, toMain).setup();
        Intent page = next();
        assertScreen(GuideUnseSub.class, page);
        // The sub page mode begins empty and appends go_url followed by the escaped user_key.
        assertEquals("&go_url=/guide/unse/event.asp&user_key=" + userKey(), page.getStringExtra("mode"));
    }

    @Test
    public void mainSendsThePushTokenAndShowsTheNoticeOnEverySixthReturn() throws Exception {
        addUser(0);
        server.setNotice("55");
        ActivityController<GuideUnseMain> main = Robolectric.buildActivity(GuideUnseMain.class, mainIntent()).setup();
        idle();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        String sent;    // 토큰은 메인 스레드 밖에서 간다
        // Polls the stub server for up to about 5 seconds for the token request. That request must
        // carry the token and the unescaped Base64 user_key.
        for (int i = 0; (sent = server.lastRequest("/guide/android/token_update.asp")) == null && i < 250; i++) Thread.sleep(20);
        assertNotNull(sent);
        assertTrue(sent.contains("newToken=" + token) && sent.contains("user_key=" + encryptedDeviceId()));

        // Together with setup, resumes 2 to 5 make no notice request and start nothing. Only the
        // sixth resume asks the server with mode=86 and opens PopUp with the notice id.
        for (int i = 2; i <= 5; i++) {
            main.pause().resume();
        }
        idle();
        assertNull(next());
        assertNull(server.lastRequest("mode=86"));
        main.pause().resume();
        Intent popup = waitForStart();
        assertScreen(PopUp.class, popup);
        assertEquals("55", popup.getStringExtra("noid"));
        assertNotNull(server.lastRequest("mode=86"));

        PopUp popUp = Robolectric.buildActivity(PopUp.class, popup).setup().get();
        // PopUp loads mode 74 with the noid and user_key. The today-close button calls
        // cmdRejectPopUp in the page, and the close button finishes the activity.
        assertEquals(base + "?mode=74&noid=55&user_key=" + userKey(), lastUrl(popUp));
        popUp.findViewById(R.id.popup_today_close_button).performClick();
        assertEquals("javascript:cmdRejectPopUp()", lastUrl(popUp));
        popUp.findViewById(R.id.popup_close_button).performClick();
        assertTrue(popUp.isFinishing());
    }
}
