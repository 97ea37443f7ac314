/*
 * Stand-in for Firebase Cloud Messaging (Google's push service; not rebuilt: it needs Google's servers and the
 * maker's Firebase project). Keeps the auto-init setting the app gives it.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private boolean autoInitEnabled;

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public void setAutoInitEnabled(boolean enable) {
		autoInitEnabled = enable;
	}
}
