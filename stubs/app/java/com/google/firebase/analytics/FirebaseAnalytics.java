/*
 * Stand-in for Firebase Analytics (Google's analytics service). The SDK sends events to Google's servers for the
 * maker's Firebase project, which this project lacks, so it is not rebuilt: getInstance gives an object that
 * records nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}
}
