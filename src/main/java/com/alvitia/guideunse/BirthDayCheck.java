package com.alvitia.guideunse;

import android.content.Intent;
import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 생년월일 확인 (화면 없음).
 * GuideUnseUserAdd 가 보낸 birthDate "년,월,일,구분" (구분: getSolarLunarArr2, "1" 양력, "0" 음력, "-1" 음력(윤달))
 * 를 확인하고 한국 음력(단기 달력, android.icu)으로 양력<->음력을 바꿔
 * aconfig.setBirthDate(양력, 음력), setDaejungsu, setBirthChk(true) 를 하고 끝난다.
 * 없는 날짜(양력 02-30, 그 해에 없는 윤달, 29일까지인 달의 30일)는 두 날짜를 "" 로 둔다.
 */
public class BirthDayCheck extends AppCompatActivity {

	AppConfig aconfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aconfig = AppConfig.getInstance();

		Intent intent = getIntent();
		String[] birthDate = intent.getStringExtra("birthDate").split(",");
		int year = Integer.parseInt(birthDate[0]);
		int month = Integer.parseInt(birthDate[1]);
		int day = Integer.parseInt(birthDate[2]);
		String solarLunar = birthDate[3];

		String solar = "";
		String lunar = "";
		int daejungsu = 0;

		TimeZone tz = TimeZone.getTimeZone("UTC");
		int yearOffset = lunarYearOffset(tz);

		if (aconfig.getSolarLunarArr2()[0].equals(solarLunar)) {		//양력 -> 음력
			GregorianCalendar g = new GregorianCalendar(tz);
			g.clear();
			g.set(year, month - 1, day, 12, 0, 0);
			if (g.get(Calendar.YEAR) == year && g.get(Calendar.MONTH) == month - 1 && g.get(Calendar.DAY_OF_MONTH) == day) {
				Calendar dangi = dangiCalendar(tz);
				dangi.setTimeInMillis(g.getTimeInMillis());
				solar = date(year, month, day);
				lunar = date(dangi.get(Calendar.EXTENDED_YEAR) - yearOffset, dangi.get(Calendar.MONTH) + 1, dangi.get(Calendar.DAY_OF_MONTH));
				daejungsu = dangi.get(Calendar.MONTH) + 1 + dangi.get(Calendar.DAY_OF_MONTH);
			}
		} else {														//음력(윤달) -> 양력
			int leap = aconfig.getSolarLunarArr2()[2].equals(solarLunar) ? 1 : 0;
			Calendar dangi = dangiCalendar(tz);
			dangi.clear();
			dangi.set(Calendar.EXTENDED_YEAR, year + yearOffset);
			dangi.set(Calendar.MONTH, month - 1);
			dangi.set(Calendar.IS_LEAP_MONTH, leap);
			dangi.set(Calendar.DAY_OF_MONTH, day);
			dangi.set(Calendar.HOUR_OF_DAY, 12);
			long time = dangi.getTimeInMillis();

			// 다시 읽어서 같은 날이어야 있는 날짜다 (없는 윤달, 없는 30일은 다른 날로 넘어간다)
			Calendar check = dangiCalendar(tz);
			check.setTimeInMillis(time);
			if (check.get(Calendar.EXTENDED_YEAR) == year + yearOffset && check.get(Calendar.MONTH) == month - 1
					&& check.get(Calendar.IS_LEAP_MONTH) == leap && check.get(Calendar.DAY_OF_MONTH) == day) {
				GregorianCalendar g = new GregorianCalendar(tz);
				g.setTimeInMillis(time);
				solar = date(g.get(Calendar.YEAR), g.get(Calendar.MONTH) + 1, g.get(Calendar.DAY_OF_MONTH));
				lunar = date(year, month, day);
				daejungsu = month + day;
			}
		}

		aconfig.setBirthDate(solar, lunar);
		// 대정수 : 음력 생월 + 음력 생일 (2..42). 오늘의 운세에서 TGseq 에 더해 괘를 찾는다.
		aconfig.setDaejungsu(daejungsu);
		aconfig.setBirthChk(true);

		finish();
	}

	private Calendar dangiCalendar(TimeZone tz) {
		return Calendar.getInstance(tz, new ULocale("ko_KR@calendar=dangi"));
	}

	// 단기 달력의 EXTENDED_YEAR 와 서기 해의 차이 (양력 7월 1일은 늘 같은 해의 음력이다)
	private int lunarYearOffset(TimeZone tz) {
		GregorianCalendar g = new GregorianCalendar(tz);
		g.clear();
		g.set(2000, 6, 1, 12, 0, 0);
		Calendar dangi = dangiCalendar(tz);
		dangi.setTimeInMillis(g.getTimeInMillis());
		return dangi.get(Calendar.EXTENDED_YEAR) - 2000;
	}

	private String date(int year, int month, int day) {
		return year + "-" + aconfig.pad(month) + "-" + aconfig.pad(day);
	}
}
