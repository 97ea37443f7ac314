package com.alvitia.guideunse;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.UUID;

/**
 * 앱 전역 설정과 상태 (싱글턴).
 */
public class AppConfig {

	private static AppConfig instance;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	// ===== 서버, 마켓, 프로젝트 =====

	/**
	 * 0: 앱 서버의 host[:port] (설정 guideunse.server, 이 기기), 1: 버전 확인과 메일 보내기 서버,
	 * 5: 회원 등록 경로, 6: 페이지 기본 경로, 7: 푸시 토큰 등록 경로.
	 */
	public String getServerUrl(int i) {
		switch (i) {
			case 0:
			case 1:
				return System.getProperty("guideunse.server", "localhost:8580");
			case 5:
				return "/guide/android/user_add.asp";
			case 6:
				return "/guide/";
			case 7:
				return "/guide/android/token_update.asp";
		}
		return "";
	}

	public int getMarketNum() {
		return 1;
	}

	public String getMarketUrl(int i) {
		String[] urls = {"market://details?id=com.alvitia.guideunse", "https://play.google.com/store/apps/details?id=com.alvitia.guideunse"};
		return urls[i];
	}

	public String getProjectNum() {
		return "1402";
	}

	// ===== 충전 상품, 지연 시간 =====

	// 충전 상품 여섯 개 (ll_charge2..7): 포인트, 가격(원), 마켓 1 상품 아이디, 구글 상품 아이디
	private static final int[] P_POINT = {3000, 5000, 10000, 30000, 50000, 100000};
	private static final int[] P_MONEY = {3300, 5500, 11000, 33000, 55000, 110000};
	private static final String[] P_ID = {"0910061001", "0910061002", "0910061003", "0910061004", "0910061005", "0910061006"};
	private static final String[] P_ID_GOOGLE = {"point_3000", "point_5000", "point_10000", "point_30000", "point_50000", "point_100000"};

	public int getPPointArr(int i) {
		return P_POINT[i];
	}

	public int getPMoneyArr(int i) {
		return P_MONEY[i];
	}

	public String getPID(int i) {
		return P_ID[i];
	}

	public String getPIDGoogle(int i) {
		return P_ID_GOOGLE[i];
	}

	/** 웹 화면을 기다리는 시간 (ms) */
	public int getDelaySecond() {
		return 10000;
	}

	// ===== 암호화 키, 푸시 아이디, 페이지 값, 회사정보, 종료 =====

	private String regId = "";
	private String contentCode = "";
	private int couponCount = 0;
	private String[] sendMailInfo = {"", ""};
	private String sendMail = "";
	private boolean sendMailFlag = false;

	/** StringEncrypter 키 (16 바이트) */
	public String getConKey() {
		return "gdunse0conkey#16";
	}

	/** StringEncrypter IV (16 바이트) */
	public String getConIV() {
		return "gdunse0coniv#016";
	}

	/** 서버에 보내는 푸시 아이디 */
	public String getRegId() {
		return regId;
	}

	/** 페이지가 알려준 지금 내용의 코드 (좋아요, 즐겨찾기) */
	public String getContentCode() {
		return contentCode;
	}

	public void setContentCode(String code) {
		contentCode = code;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(int count) {
		couponCount = count;
	}

	/** 메일 보내기 정보 {guplNoid, gmNoid} */
	public String[] getSendMailInfo() {
		return sendMailInfo;
	}

	public void setSendMailInfo(String guplNoid, String gmNoid) {
		sendMailInfo = new String[]{guplNoid, gmNoid};
	}

	/** 마지막으로 메일을 보낸 주소 */
	public String getSendMail() {
		return sendMail;
	}

	public void setSendMail(String mail) {
		sendMail = mail;
	}

	public void setSendMailFlag(boolean flag) {
		sendMailFlag = flag;
	}

	/** 회사정보 (옵션 메뉴) */
	public void companyInfoView(Activity activity) {
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.title1)
				.setMessage(activity.getString(R.string.app_name) + "\n버전 " + version + "\n\n제작 : 알비티아")
				.setPositiveButton(R.string.button1, null)
				.show();
	}

	/** 앱 종료: 이 태스크의 화면을 모두 닫는다 */
	public void finishApp(Activity activity) {
		activity.finishAffinity();
	}

	/** 메일 주소 형식 확인 */
	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// ===== 사용자, 설정 DB 문 =====

	/** 값은 DatabaseUtils.sqlEscapeString 으로 따옴표 처리해서 문에 넣는다. */
	private static String q(String value) {
		return DatabaseUtils.sqlEscapeString(value == null ? "" : value);
	}

	public String getSql(String[] data, int n) {
		switch (n) {
			// 사용자와 설정 (unse_user, unse_setting)
			case 0:		// 설정 (한 줄)
				return "select * from " + getTableNames(1) + " where _id=1";
			case 1:		// 대표사용자 (user_using_chk = data[0])
				return "select * from " + getTableNames(0) + " where user_using_chk=" + q(data[0]);
			case 2:		// 사용자 삭제
				return "delete from " + getTableNames(0) + " where _id=" + q(data[0]);
			case 4:		// 사용자 목록, 대표사용자가 먼저
				return "select * from " + getTableNames(0) + " order by user_using_chk desc, _id asc";
			case 5:		// 사용자 한 명
				return "select * from " + getTableNames(0) + " where _id=" + q(data[0]);
			case 7:		// 포인트 저장
				return "update " + getTableNames(1) + " set pstate_point=" + q(data[3]);
			case 8:		// 대표사용자 표시, data[1] 은 호출한 쪽이 만든 조건 (예: " _id='3'")
				return "update " + getTableNames(0) + " set user_using_chk=" + q(data[0]) + " where" + data[1];
			case 15:	// 사용자 수
				return "select count(*) from " + getTableNames(0);
			case 16:	// 사용자 모두 삭제
				return "delete from " + getTableNames(0);
			// 오늘의 운세와 일진알림 (ganji, unse, alarm_msg)
			case 9:		// 오늘 날짜 "yyyy-MM-dd" 뒤에 그날의 일진(간지) 두 글자: "2026-05-13甲子"
				return "select " + q(data[0]) + " || (select name from ganji where seq=(cast(julianday(" + q(data[0]) + ")+0.5 as integer)+49)%60)";
			case 10:	// 괘(FourHan)와 일진(OneHan)으로 운세 날 번호 (1..운세 날 수)
				return "select ((cast(" + q(data[0]) + " as integer)+seq)%(select count(distinct todayday) from unse))+1 from ganji where name=" + q(data[1]);
			case 11:	// 운세 날 번호와 A(짝)/B(홀)의 운세 18 칸
				return "select c0, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14, c15, c16, c17 from unse where todayday=" + q(data[0]) + " and ab=" + q(data[1]);
			case 17:	// "yyyy-MM-10" 의 일진과 그 해의 태세 (간지 이름)
				return "select (select name from ganji where seq=(cast(julianday(" + q(data[0]) + ")+0.5 as integer)+49)%60),"
						+ " (select name from ganji where seq=(cast(substr(" + q(data[0]) + ",1,4) as integer)+56)%60)";
			case 18:	// 일진과 태세의 지지 순서(子=1..亥=12)의 합
				return "select instr('子丑寅卯辰巳午未申酉戌亥', " + q(data[0]) + ")+instr('子丑寅卯辰巳午未申酉戌亥', " + q(data[1]) + ")";
			case 30:	// 아직 보내지 않은 첫 일진알림 메세지
				return "select _id, message from alarm_msg where shown=0 order by _id limit 1";
			case 31:	// 메세지 보냄 표시 {flag, _id}, {"0","0"} 은 모두 다시 보내지 않은 것으로
				if ("0".equals(data[1])) {
					return "update alarm_msg set shown=" + q(data[0]);
				}
				return "update alarm_msg set shown=" + q(data[0]) + " where _id=" + q(data[1]);
		}
		return "";
	}

	// ===== 테이블, 사용자, 설정값, 날짜, 입력 코드 =====

	private String userInfoDeviceId = "";
	private int userId = 0;
	private int userPoint = 0;
	private boolean memberZero = false;
	private boolean birthChk = false;
	private String birthDateSolar = "";
	private String birthDateLunar = "";
	private int daejungsu = 0;
	private int appPushChk = 1;
	private int appAlarmChk = 1;

	private static final String[] SOLAR_LUNAR = {"양력", "음력", "음력(윤달)"};
	private static final String[] SOLAR_LUNAR2 = {"1", "0", "-1"};
	private static final String[] USER_SEX = {"남자", "여자"};
	private static final String[] USER_SEX2 = {"M", "F"};
	private static final String[] USER_MARRIED = {"미혼", "기혼", "이혼/사별"};
	private static final String[] USER_MARRIED2 = {"0", "1", "2"};
	private static final String[] DAY_NAME = {"일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일"};

	/** 0: 사용자 테이블, 1: 설정 테이블 */
	public String getTableNames(int i) {
		String[] names = {"unse_user", "unse_setting"};
		return names[i];
	}

	/**
	 * 7: 사용자 테이블의 _id 다음 12 컬럼 (순서대로).
	 * 3: 설정 테이블 컬럼 (0 _id, 1 기기 아이디, 2 포인트, 3 인앱알림, 4 일진알림, 5 푸시 아이디, 6 만든 일시, 7 일진알림 시간 "H:M").
	 */
	public String[] getTableField(int i) {
		switch (i) {
			case 3:
				return new String[]{"_id", "device_id", "pstate_point", "app_push_chk", "today_alarm_chk", "push_regid", "reg_date", "today_push_time"};
			case 7:
				return new String[]{"user_key", "user_name", "user_solar_birthdate", "user_lunar_birthdate", "user_birth_time",
						"user_solunar", "user_youn", "user_married", "user_sex", "user_reg_date", "user_daejungsu", "user_using_chk"};
		}
		return new String[0];
	}

	public String getUserInfoDeviceId() {
		return userInfoDeviceId;
	}

	/** 설정 줄의 기기 아이디를 읽는다. 처음이면 만들어서 저장한다. */
	public void setUserInfoDeviceId(SQL_DBHandler db) {
		String id = readSetting(db);
		if (id == null || "".equals(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			String[] field = getTableField(3);
			db.update(new String[]{field[1]}, new String[]{id}, getTableNames(1), field[0] + "=1");
		}
		userInfoDeviceId = id;
	}

	/** 설정 줄을 읽어 인앱알림, 일진알림 값을 메모리에 맞추고 기기 아이디를 돌려준다. */
	private String readSetting(SQL_DBHandler db) {
		String id = "";
		Cursor cursor = db.selectData(getSql(null, 0));
		if (cursor.moveToNext()) {
			id = cursor.getString(1);
			appPushChk = cursor.getInt(3);
			appAlarmChk = cursor.getInt(4);
		}
		cursor.close();
		return id;
	}

	public int getUserId() {
		return userId;
	}

	/** 0 이면 대표사용자의 _id */
	public void setUserId(int id, SQL_DBHandler db) {
		if (id == 0) {
			Cursor cursor = db.selectData(getSql(new String[]{"1"}, 1));
			if (cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		userId = id;
	}

	public int getUserPoint() {
		return userPoint;
	}

	public void setUserPoint(int point) {
		userPoint = point;
	}

	/** true : 등록된 사용자가 없음 */
	public boolean getMemberZero() {
		return memberZero;
	}

	public void setMemberZero(boolean zero) {
		memberZero = zero;
	}

	public boolean getBirthChk() {
		return birthChk;
	}

	public void setBirthChk(boolean chk) {
		birthChk = chk;
	}

	/** 1: 양력생년월일, 0: 음력생년월일 (yyyy-MM-dd, 틀린 날짜면 "") */
	public String getBirthDate(int i) {
		return i == 1 ? birthDateSolar : birthDateLunar;
	}

	public void setBirthDate(String solar, String lunar) {
		birthDateSolar = solar;
		birthDateLunar = lunar;
	}

	public int getDaejungsu() {
		return daejungsu;
	}

	public void setDaejungsu(int n) {
		daejungsu = n;
	}

	/** 인앱알림 (설정 컬럼 3) */
	public int getAppPushChk() {
		return appPushChk;
	}

	public void setAppPushChk(int chk, SQL_DBHandler db) {
		String[] field = getTableField(3);
		db.update(new String[]{field[3]}, new String[]{chk + ""}, getTableNames(1), field[0] + "=1");
		readSetting(db);
	}

	/** 일진알림 (설정 컬럼 4) */
	public int getAppAlarmChk() {
		return appAlarmChk;
	}

	public void setAppAlarmChk(int chk, SQL_DBHandler db) {
		String[] field = getTableField(3);
		db.update(new String[]{field[4]}, new String[]{chk + ""}, getTableNames(1), field[0] + "=1");
		readSetting(db);
	}

	/** {년, 월(1-12), 일, 시, 분} */
	public int[] getCurrentDateTimeInt() {
		Calendar c = Calendar.getInstance();
		return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
	}

	/** {"yyyy", "MM", "dd", "HH", "mm", 요일 (예: "목요일")} */
	public String[] getCurrentDateTimeString() {
		Calendar c = Calendar.getInstance();
		return new String[]{c.get(Calendar.YEAR) + "", pad(c.get(Calendar.MONTH) + 1), pad(c.get(Calendar.DAY_OF_MONTH)),
				pad(c.get(Calendar.HOUR_OF_DAY)), pad(c.get(Calendar.MINUTE)), DAY_NAME[c.get(Calendar.DAY_OF_WEEK) - 1]};
	}

	/** 생년 스피너 : 1900 부터 올해까지 */
	public String[] getDateYear() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[thisYear - 1900 + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (1900 + i) + "";
		}
		return years;
	}

	public String[] getDateMonth() {
		return padRange(1, 12);
	}

	public String[] getDateDay() {
		return padRange(1, 31);
	}

	/** 위치 = 시 ("00".."23") */
	public String[] getDateHour() {
		return padRange(0, 23);
	}

	/** 위치 = 분 ("00".."59") */
	public String[] getDateMinute() {
		return padRange(0, 59);
	}

	private String[] padRange(int from, int to) {
		String[] arr = new String[to - from + 1];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = pad(from + i);
		}
		return arr;
	}

	/** 두 자리 숫자 */
	public String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		}
		return "0" + c;
	}

	public String[] getSolarLunarArr() {
		return SOLAR_LUNAR;
	}

	/** 양력 "1", 음력 "0", 음력(윤달) "-1" (GuideUnseUserAdd 가 == 로 비교하므로 리터럴) */
	public String[] getSolarLunarArr2() {
		return SOLAR_LUNAR2;
	}

	public String[] getUserSexArr() {
		return USER_SEX;
	}

	public String[] getUserSexArr2() {
		return USER_SEX2;
	}

	public String[] getUserMarriedArr() {
		return USER_MARRIED;
	}

	public String[] getUserMarriedArr2() {
		return USER_MARRIED2;
	}

	// ===== 오늘의 운세: 일진알림, 행운 이미지 =====

	/**
	 * 일진알림 등록("repeat": 다음 hour:minute, 오늘 지났으면 내일) 또는 취소("cancel").
	 * TodayUnseAlarmReceive 가 다음 알람을 만들 때와 같은 PendingIntent 라서 서로 바꿔 쓴다.
	 */
	public void setTodayUnseAlarm(String mode, int hour, int minute, Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(ctx.getApplicationContext(), TodayUnseAlarmReceive.class);
		PendingIntent pi = PendingIntent.getBroadcast(ctx.getApplicationContext(),
				Integer.parseInt(getProjectNum()),
				i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		if ("cancel".equals(mode)) {
			am.cancel(pi);
			return;
		}

		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		long firsttime = c.getTimeInMillis();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firsttime, pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, firsttime, pi);
		}
	}

	/** 행운색 이름 -> [0] 색 이미지 */
	public int[] getColorRes(String name) {
		String[] names = {"청색", "적색", "황색", "백색", "흑색"};
		int[] images = {R.drawable.today_color_blue, R.drawable.today_color_red, R.drawable.today_color_yellow,
				R.drawable.today_color_white, R.drawable.today_color_black};
		for (int k = 0; k < names.length; k++) {
			if (names[k].equals(name)) {
				return new int[]{images[k]};
			}
		}
		return new int[]{0};
	}

	/** 행운수 0..9 의 숫자 이미지 */
	public int getNumImg(int num) {
		int[] images = {R.drawable.today_num0, R.drawable.today_num1, R.drawable.today_num2, R.drawable.today_num3,
				R.drawable.today_num4, R.drawable.today_num5, R.drawable.today_num6, R.drawable.today_num7,
				R.drawable.today_num8, R.drawable.today_num9};
		return images[num];
	}

	/** 행운방향 동/서/남/북 의 나침반 이미지 */
	public int getCompImgRes(String name) {
		String[] names = {"동", "서", "남", "북"};
		int[] images = {R.drawable.today_comp_east, R.drawable.today_comp_west, R.drawable.today_comp_south,
				R.drawable.today_comp_north};
		for (int k = 0; k < names.length; k++) {
			if (names[k].equals(name)) {
				return images[k];
			}
		}
		return 0;
	}
}
