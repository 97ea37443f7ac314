/*
 * Holds the fields of one user row for the user list; it has no methods.
 */
package com.alvitia.guideunse;

/**
 * 사용자 목록(GuideUnseUserList)의 한 사람.
 */
public class GuideUnseUser {
	int _id;
	String userName;
	String user_solar_birthdate;
	String user_lunar_birthdate;
	String user_birth_time;
	int user_solunar;
	int user_youn;
	int userMarried;
	String userSex;
}
