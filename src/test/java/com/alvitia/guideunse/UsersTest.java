/*
 * Tests user registration and management by driving the real screens under Robolectric against a
 * fresh StubServer for each test. Input goes in through views (touch events, spinners in dialogs,
 * list dialogs, the page's JavaScript bridge), and results are read back from SQLite through
 * SQL_DBHandler and AppConfig's numbered statements, from toasts and dialog messages, and from the
 * requests the server recorded. A user row's columns, as addUser writes them, are: id, device id,
 * name, solar date, lunar date, time, solar/lunar flag, leap-month flag, married, sex,
 * registration time, a number column and the representative flag. Server calls made in the
 * background are awaited by polling the main looper in waitFor.
 */
package com.alvitia.guideunse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Issue 6: first-run registration, adding and editing a user by form, the user list. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	/**
	 * Started in setUp and stopped in tearDown, so no test sees another's requests.
	 */
	private StubServer server;
	private AppConfig aconfig;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		System.setProperty("guideunse.server", "localhost:" + server.port());
		app = RuntimeEnvironment.getApplication();
		aconfig = AppConfig.getInstance();
		SQL_DBHandler db = SQL_DBHandler.open(app);
		// Gives AppConfig a device id; the encrypted user_key and each inserted row are built from
		// it.
		aconfig.setUserInfoDeviceId(db);
		aconfig.setUserId(0, db);
		db.close();
		// The flags the tests assert on are reset so each test begins from the same state; the
		// first test expects member-zero to be turned on by the main screen itself.
		aconfig.setMemberZero(false);
		aconfig.setBirthChk(false);
		aconfig.setBirthDate("", "");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// 1. 처음 실행: 사용자가 없으면 메뉴 -> GuideUnseUserAdd(memberCount 0) -> AgreementUserAdd, 페이지가 등록한다.
	@Test
	public void firstRunRegistersTheUserThroughThePage() throws Exception {
		// {married (the page's first argument lands in user_married), name, sex index, birth date, time, 양력/음력 code, push}
		String[][] users = {
				{"1", "홍길동", "0", "1990-05-01", "10:30", "1", "1"},
				{"0", "김영희", "1", "2020-04-10", "07:05", "-1", "0"}};
		// Traced from the inputs: calendar code "1" gives solunar 1 and youn 0, code "-1" gives
		// solunar 0 and youn 1; sex index 0 gives M and 1 gives F.
		String[][] expect = {{"1", "0", "M"}, {"0", "1", "F"}};	// user_solunar, user_youn, user_sex
		// The second run deletes every user first, so the first-run path is taken again with a
		// different user.
		for (int run = 0; run < 2; run++) {
			if (run == 1) {
				exec(aconfig.getSql(null, 16));	// 서버가 "탈퇴"라고 하면 Intro 가 사용자를 모두 지운다
			}
			Activity main = Robolectric.buildActivity(GuideUnseMain.class).setup().get();
			// With no user rows, building the main screen is expected to set member-zero.
			assertTrue(aconfig.getMemberZero());
			main.findViewById(R.id.iv_bottom_icon2).performClick();
			Intent toAdd = started(main, GuideUnseUserAdd.class);
			// A memberCount of 0 marks the first-run path, which goes on to the agreement page
			// instead of the form.
			assertEquals(0, toAdd.getIntExtra("memberCount", -1));
			assertEquals(app.getString(R.string.message1), ShadowToast.getTextOfLatestToast());

			Activity add = Robolectric.buildActivity(GuideUnseUserAdd.class, toAdd).setup().get();
			Intent toAgreement = started(add, AgreementUserAdd.class);
			String mode = toAgreement.getStringExtra("mode");
			// The mode extra carries the rest of the query: page 99, the project number and the
			// escaped user key.
			assertEquals("99&faq_project_num=" + aconfig.getProjectNum() + "&user_key=" + escapedKey(), mode);

			AgreementUserAdd agreement = Robolectric.buildActivity(AgreementUserAdd.class, toAgreement).setup().get();
			WebView wv = agreement.findViewById(R.id.wv_webview1);
			assertEquals("https://localhost:" + server.port() + "/guide/?mode=" + mode, shadowOf(wv).getLastLoadedUrl());
			// The page reaches the app through the JavaScript interface registered as
			// AndroidBridge; the test calls that object directly, as the page would.
			AndroidBridge bridge = (AndroidBridge) shadowOf(wv).getJavascriptInterface("AndroidBridge");
			String[] u = users[run];
			bridge.cmdSetAppUserAdd(u[0], u[1], u[2], u[3], u[4], u[5], u[6]);
			// Runs the work the bridge posted to the main thread before the results are checked.
			idle();

			assertTrue(agreement.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
			assertFalse(aconfig.getMemberZero());
			List<String[]> rows = rows();
			assertEquals(1, rows.size());
			String[] r = rows.get(0);
			assertEquals(aconfig.getUserInfoDeviceId(), r[1]);
			assertEquals(u[1], r[2]);
			assertEquals(u[3], r[3]);
			// Both date columns hold the page's date unchanged, whatever calendar code it sent.
			assertEquals(u[3], r[4]);
			assertEquals(u[4], r[5]);
			assertEquals(expect[run][0], r[6]);
			assertEquals(expect[run][1], r[7]);
			assertEquals(u[0], r[8]);
			assertEquals(expect[run][2], r[9]);
			// Column 10 starts with today's date in yyyy-MM-dd form.
			assertTrue(r[10], r[10].startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
			// Column 12 is 1, so the newly registered user is the representative.
			assertEquals("1", r[12]);
			String[] setting = setting();
			// The push choice is stored in settings columns 3 and 4 and in AppConfig.
			assertEquals(u[6], setting[3]);
			assertEquals(u[6], setting[4]);
			assertEquals(Integer.parseInt(u[6]), aconfig.getAppPushChk());
		}
	}

	// 2. 폼으로 추가: 양력은 음력으로, 음력(윤달)은 양력으로 바꿔 저장되고, 새 사용자가 대표가 되며 서버에 등록된다.
	@Test
	public void formAddsUsersWithConvertedDates() {
		// A representative already exists, so the form is opened with memberCount 1 instead of the
		// first-run path.
		long first = addUser("대표", "1980-01-15", "1979-12-18", 1, 0, "M", 0, 1);

		GuideUnseUserAdd add = openAdd(new Intent(app, GuideUnseUserAdd.class).putExtra("memberCount", 1));
		fillForm(add, "홍길동", "1990", "05", "01", 10, 30, 0, 0, 0);
		touch(add, R.id.imageViewSave);
		assertEquals(app.getString(R.string.message41), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		List<String[]> rows = rows();
		assertEquals(2, rows.size());
		String[] r = rows.get(0);
		assertEquals("홍길동", r[2]);
		assertEquals("1990-05-01", r[3]);
		// The entered solar date is kept in column 3, and column 4 holds the lunar date
		// BirthDayCheck computed, 1990-04-07.
		assertEquals("1990-04-07", r[4]);
		assertEquals("10:30", r[5]);
		assertEquals("1", r[6]);
		assertEquals("0", r[7]);
		assertEquals("0", r[8]);
		assertEquals("M", r[9]);
		assertEquals("11", r[11]);	// 대정수: 음력 4월 + 7일
		assertEquals("1", r[12]);
		// The earlier user moves to second place and loses the representative flag.
		assertEquals(first + "", rows.get(1)[0]);
		assertEquals("0", rows.get(1)[12]);
		// The registration request is sent in the background, so the test polls for it.
		waitFor(() -> server.lastRequest("/guide/android/user_add.asp") != null);
		String reg = server.lastRequest("/guide/android/user_add.asp");
		assertTrue(reg, reg.contains("userBirth=1990-05-01") && reg.contains("user_solar_lunar=0"));

		add = openAdd(new Intent(app, GuideUnseUserAdd.class).putExtra("memberCount", 2));
		// Calendar choice 2 is stored as lunar with leap month (column 6 is 0, column 7 is 1), sex
		// 1 as F and married 1; the entered date is kept as the lunar date and 2020-06-01 is
		// computed as the solar one.
		fillForm(add, "김영희", "2020", "04", "10", 7, 5, 2, 1, 1);
		touch(add, R.id.imageViewSave);
		rows = rows();
		assertEquals(3, rows.size());
		r = rows.get(0);
		assertEquals("김영희", r[2]);
		assertEquals("2020-06-01", r[3]);
		assertEquals("2020-04-10", r[4]);
		assertEquals("07:05", r[5]);
		assertEquals("0", r[6]);
		assertEquals("1", r[7]);
		assertEquals("1", r[8]);
		assertEquals("F", r[9]);
		// One user_add request per saved form, two in all.
		waitFor(() -> server.requests().stream().filter(q -> q.startsWith("/guide/android/user_add.asp")).count() == 2);
	}

	// 2. 수정: 채워진 폼에서 이름만 바꿔 저장하면 그 줄이 바뀌고 줄은 늘지 않는다.
	@Test
	public void formEditsTheRowInPlace() {
		long id = addUser("홍길동", "1990-05-01", "1990-04-07", 1, 0, "M", 0, 1);
		addUser("김영희", "2020-06-01", "2020-04-10", 0, 1, "F", 1, 0);

		// A userKey extra opens the form on that row, with its values filled in.
		GuideUnseUserAdd add = openAdd(new Intent(app, GuideUnseUserAdd.class)
				.putExtra("userKey", (int) id).putExtra("memberCount", 2));
		EditText name = add.findViewById(R.id.txtName);
		assertEquals("홍길동", name.getText().toString());
		// Compared after trim, so spaces around the button text do not matter.
		assertEquals("1990-05-01", ((TextView) add.findViewById(R.id.btnBirthDay)).getText().toString().trim());
		name.setText("홍길순");
		touch(add, R.id.imageViewSave);
		assertEquals(app.getString(R.string.message42), ShadowToast.getTextOfLatestToast());

		List<String[]> rows = rows();
		assertEquals(2, rows.size());
		String[] r = rows.get(0);
		// The id is unchanged, so the row was updated rather than added.
		assertEquals(id + "", r[0]);
		assertEquals("홍길순", r[2]);
		assertEquals("1990-05-01", r[3]);
		assertEquals("1990-04-07", r[4]);
		assertEquals("김영희", rows.get(1)[2]);
		waitFor(() -> server.lastRequest("/guide/android/user_add.asp") != null);
	}

	// 2. 거절: 이름이 없으면, 없는 날짜(양력 2월 30일)면 저장하지 않고 알린다.
	@Test
	public void formRefusesAnEmptyNameAndAnImpossibleDate() {
		addUser("대표", "1980-01-15", "1979-12-18", 1, 0, "M", 0, 1);
		GuideUnseUserAdd add = openAdd(new Intent(app, GuideUnseUserAdd.class).putExtra("memberCount", 1));
		// Saving the empty form is refused with a dialog.
		touch(add, R.id.imageViewSave);
		assertEquals("성함을 입력해주세요.", dialogMessage());

		// Feb 30 passes the form but is rejected at save, so the screen stays open and only the
		// first row exists.
		fillForm(add, "홍길동", "1990", "02", "30", 10, 30, 0, 0, 0);
		touch(add, R.id.imageViewSave);
		assertTrue(dialogMessage().startsWith("생년월일이 올바르지 않습니다"));
		assertFalse(add.isFinishing());
		assertEquals(1, rows().size());
	}

	// BirthDayCheck: 한국 음력으로 바꾸고, 그 해에 없는 윤달과 없는 30일은 날짜를 비운다.
	@Test
	public void birthDayCheckUsesTheKoreanLunarCalendar() {
		// birthCheck input is year, month, day and a calendar code (1 solar, 0 lunar, -1 leap
		// lunar); these first two cases give the same date pair from either direction.
		assertArrayEquals2("1988-02-17", "1987-12-30", birthCheck("1988,2,17,1"));	// 중국 음력으로는 1988-01-01
		assertArrayEquals2("1988-02-17", "1987-12-30", birthCheck("1987,12,30,0"));
		assertArrayEquals2("", "", birthCheck("2021,4,10,-1"));	// 2021 년에는 윤달이 없다
		assertArrayEquals2("", "", birthCheck("2020,4,30,-1"));	// 2020 년 윤4월은 29일까지
		assertArrayEquals2("", "", birthCheck("2021,2,29,1"));
		// birthCheck resets the flag before each run, so this true comes from the last run, even
		// though its dates were emptied.
		assertTrue(aconfig.getBirthChk());
	}

	// 3. 사용자 목록: 대표가 먼저, 다른 사람을 누르면 대표, 대표는 못 지움, 지우기, 추가, 웹 탭, 포인트.
	@Test
	public void userListShowsSwitchesAndDeletesUsers() throws Exception {
		long hong = addUser("홍길동", "1990-05-01", "1990-04-07", 1, 0, "M", 0, 1);
		long kim = addUser("김영희", "2020-06-01", "2020-04-10", 0, 1, "F", 1, 0);
		// The server is given the encrypted device id with a point total of 1200.
		server.setPoint(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()), 1200);

		GuideUnseUserList list = Robolectric.buildActivity(GuideUnseUserList.class).setup().get();
		// The points arrive in the background and are stored in settings column 2.
		waitFor(() -> "1200".equals(setting()[2]));
		assertEquals("1,200 P", ((TextView) list.findViewById(R.id.tv_point1)).getText().toString());

		ListView lv = list.findViewById(R.id.userListView);
		View[] item = items(lv);
		// The married label is looked up in getUserMarriedArr by the row's married value: 0 for
		// the first user, 1 for the second.
		assertEquals("홍길동(남) , " + aconfig.getUserMarriedArr()[0], text(item[0], R.id.user_text_name));
		// A solar user shows the solar date; the leap-month lunar user shows the lunar date and
		// the label 음력(윤달).
		assertEquals("1990-05-01/10:30/양력", text(item[0], R.id.user_text_saju));
		assertEquals("김영희(여) , " + aconfig.getUserMarriedArr()[1], text(item[1], R.id.user_text_name));
		assertEquals("2020-04-10/07:05/음력(윤달)", text(item[1], R.id.user_text_saju));
		// Only the representative's item shows the checked icon.
		assertEquals(View.VISIBLE, item[0].findViewById(R.id.iv_user_list_chkbx_on).getVisibility());
		assertNotEquals(View.VISIBLE, item[1].findViewById(R.id.iv_user_list_chkbx_on).getVisibility());

		item[0].findViewById(R.id.userImgButtonDel).performClick();
		assertEquals("대표 사용자는 삭제할 수 없습니다.", dialogMessage());
		assertEquals(2, rows().size());

		// Tapping the second user makes that user the representative: the toast, the new row
		// order, the flags and AppConfig's user id all change.
		lv.performItemClick(item[1], 1, 0);
		idle();
		assertEquals(app.getString(R.string.message40), ShadowToast.getTextOfLatestToast());
		assertEquals(kim + "", rows().get(0)[0]);
		assertEquals("1", rows().get(0)[12]);
		assertEquals("0", rows().get(1)[12]);
		assertEquals((int) kim, aconfig.getUserId());

		// Item views are built again because the adapter's order has changed.
		item = items(lv);
		assertEquals(View.VISIBLE, item[0].findViewById(R.id.iv_user_list_chkbx_on).getVisibility());
		item[1].findViewById(R.id.userImgButtonDel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.message43), ShadowToast.getTextOfLatestToast());
		List<String[]> rows = rows();
		assertEquals(1, rows.size());
		assertEquals(kim + "", rows.get(0)[0]);
		assertNotEquals(hong + "", rows.get(0)[0]);

		list.findViewById(R.id.iv_user_add).performClick();
		Intent toAdd = started(list, GuideUnseUserAdd.class);
		// memberCount is the number of users left, here 1.
		assertEquals(1, toAdd.getIntExtra("memberCount", -1));

		WebView wv = list.findViewById(R.id.wv_webview1);
		String base = "https://localhost:" + server.port() + "/guide/?mode=";
		list.findViewById(R.id.tv_user_list2).performClick();
		// The two tabs load pages 4 and 5 with the same escaped user key.
		assertEquals(base + "4&user_key=" + escapedKey(), shadowOf(wv).getLastLoadedUrl());
		list.findViewById(R.id.tv_user_list3).performClick();
		assertEquals(base + "5&user_key=" + escapedKey(), shadowOf(wv).getLastLoadedUrl());
	}

	// ===== helpers =====

	private GuideUnseUserAdd openAdd(Intent intent) {
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(GuideUnseUserAdd.class, intent).setup().get();
	}

	/** Fills the form as a user does; choosing the last field opens BirthDayCheck, which is run. */
	private void fillForm(GuideUnseUserAdd add, String name, String y, String m, String d, int hour, int minute,
			int solunar, int sex, int married) {
		((EditText) add.findViewById(R.id.txtName)).setText(name);
		// The form fields react to touch events, so touch is used rather than performClick.
		touch(add, R.id.btnBirthDay);
		spin(R.id.spinner_year, y);
		spin(R.id.spinner_month, m);
		spin(R.id.spinner_day, d);
		positive();
		touch(add, R.id.btnBirthTime);
		spin(R.id.spinner_hour, aconfig.pad(hour));
		spin(R.id.spinner_minute, aconfig.pad(minute));
		positive();
		touch(add, R.id.btnSolunar);
		pick(solunar);
		touch(add, R.id.btnSex);
		pick(sex);
		touch(add, R.id.btnMarried);
		pick(married);
		// The last choice starts BirthDayCheck; building that activity here computes the converted
		// dates that the save then stores.
		Intent check = started(add, BirthDayCheck.class);
		Robolectric.buildActivity(BirthDayCheck.class, check).setup();
	}

	private void touch(Activity a, int id) {
		// Sends a single ACTION_DOWN at (0,0) with no ACTION_UP, so the views under test must act
		// on the down event.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	private void spin(int id, String value) {
		Spinner sp = ShadowDialog.getLatestDialog().findViewById(id);
		@SuppressWarnings("unchecked")
		int pos = ((ArrayAdapter<String>) sp.getAdapter()).getPosition(value);
		sp.setSelection(pos);
		// The listener is called directly so the choice takes effect at once, without waiting for
		// the spinner to notify it.
		sp.getOnItemSelectedListener().onItemSelected(sp, null, pos, pos);
	}

	private void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void pick(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
		idle();
	}

	private String dialogMessage() {
		// Idle first so a dialog still queued on the main thread is showing before its message is
		// read.
		idle();
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return message.getText().toString();
	}

	private String[] birthCheck(String birthDate) {
		Intent it = new Intent(app, BirthDayCheck.class).putExtra("userSex", "M").putExtra("userName", "홍길동")
				.putExtra("birthDate", birthDate).putExtra("birthTime", "10,30").putExtra("userMarriedInt", "0");
		// Reset so the flag reflects only this run.
		aconfig.setBirthChk(false);
		Robolectric.buildActivity(BirthDayCheck.class, it).setup();
		// Returns {solar, lunar}: getBirthDate(1) is the solar date and getBirthDate(0) the lunar
		// one.
		return new String[]{aconfig.getBirthDate(1), aconfig.getBirthDate(0)};
	}

	private static void assertArrayEquals2(String solar, String lunar, String[] got) {
		assertEquals(solar, got[0]);
		assertEquals(lunar, got[1]);
	}

	/** The next started intent for the given screen (others started before it are skipped). */
	private static Intent started(Activity from, Class<?> cls) {
		Intent it;
		// Drains started intents in order, skipping other screens; any intent taken here cannot be
		// found by a later call.
		while ((it = shadowOf(from).getNextStartedActivity()) != null) {
			if (it.getComponent() != null && cls.getName().equals(it.getComponent().getClassName())) return it;
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	private static View[] items(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		View[] v = new View[adapter.getCount()];
		// A null convertView makes the adapter build a new view for each position from its current
		// data.
		for (int i = 0; i < v.length; i++) v[i] = adapter.getView(i, null, lv);
		return v;
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private String escapedKey() throws Exception {
		// Encrypts the device id with AppConfig's key and IV and escapes the result, the same
		// user_key value the screens put in their URLs.
		return new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
	}

	private long addUser(String name, String solar, String lunar, int solunar, int youn, String sex, int married, int using) {
		// The time depends only on solunar, 10:30 for solar users and 07:05 otherwise; the
		// registration time and number column are fixed.
		String[] v = {aconfig.getUserInfoDeviceId(), name, solar, lunar, solunar == 1 ? "10:30" : "07:05", solunar + "", youn + "",
				married + "", sex, "2024-01-01 00:00:00", "5", using + ""};
		SQL_DBHandler db = SQL_DBHandler.open(app);
		// insert returns the new row's id, which the tests compare with column 0.
		long id = db.insert(aconfig.getTableField(7), v, aconfig.getTableNames(0));
		db.close();
		return id;
	}

	/** All users in statement 4's order (representative first), every column as text. */
	private List<String[]> rows() {
		SQL_DBHandler db = SQL_DBHandler.open(app);
		// Statement 4 lists users with the representative first.
		Cursor c = db.selectData(aconfig.getSql(null, 4));
		List<String[]> rows = new ArrayList<>();
		while (c.moveToNext()) {
			String[] r = new String[c.getColumnCount()];
			for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
			rows.add(r);
		}
		c.close();
		db.close();
		return rows;
	}

	private String[] setting() {
		SQL_DBHandler db = SQL_DBHandler.open(app);
		// The settings row must exist; statement 0 selects it.
		Cursor c = db.selectData(aconfig.getSql(null, 0));
		assertTrue(c.moveToNext());
		String[] r = new String[c.getColumnCount()];
		for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
		c.close();
		db.close();
		return r;
	}

	private void exec(String sql) {
		SQL_DBHandler db = SQL_DBHandler.open(app);
		db.cmdExecDB(sql);
		db.close();
	}

	private static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) {
		// Polls at most 250 times, 20 ms apart, about 5 seconds, running main-thread work between
		// checks.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails with "timed out" if the condition is still false after the last try.
		assertTrue("timed out", done.getAsBoolean());
	}
}
