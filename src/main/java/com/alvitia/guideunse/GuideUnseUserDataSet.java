package com.alvitia.guideunse;

import android.content.Context;
import android.database.Cursor;

/**
 * 사용자 한 명의 사주 정보.
 */
public class GuideUnseUserDataSet {

	Context context;
	AppConfig aconfig;

	public GuideUnseUserDataSet(Context context) {
		this.context = context;
		this.aconfig = AppConfig.getInstance();
	}

	/**
	 * _id 사용자의 줄을 컬럼 순서대로 돌려준다.
	 * [0] _id, [1] 사용자키, [2] 이름, [3] 양력생년월일, [4] 음력생년월일, [5] 태어난시, [6] 양력(1)/음력(0),
	 * [7] 윤달, [8] 결혼여부, [9] 성별, [10] 등록일시, [11] 대정수, [12] 대표사용자
	 */
	public String[] setUserSajuData(int _id) {
		SQL_DBHandler dbHandler = SQL_DBHandler.open(context);
		String[] sqlspa = {_id + ""};
		Cursor cursor = dbHandler.selectData(aconfig.getSql(sqlspa, 5));
		String[] userData = new String[cursor.getColumnCount()];
		if (cursor.moveToNext()) {
			for (int i = 0; i < userData.length; i++) {
				userData[i] = cursor.getString(i);
			}
		}
		cursor.close();
		dbHandler.close();
		return userData;
	}
}
