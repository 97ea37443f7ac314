/*
 * Stand-in for Firebase Instance ID (the push token of this install from Google's push service). The SDK needs
 * Google's servers and the maker's Firebase project, which this project lacks, so it is not rebuilt: the token is
 * made here, at random, once per process, and handed out through a finished Task.
 */
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	private final String token;

	private FirebaseInstanceId() {
		byte[] b = new byte[24];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		token = sb.toString();
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		final InstanceIdResult result = new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		};
		return new Task<InstanceIdResult>() {
			@Override
			public boolean isSuccessful() {
				return true;
			}

			@Override
			public Exception getException() {
				return null;
			}

			@Override
			public InstanceIdResult getResult() {
				return result;
			}

			/*
			 * Like a real Task, the listener runs on the main thread (posted, so after the caller's onCreate).
			 */
			@Override
			public Task<InstanceIdResult> addOnCompleteListener(final OnCompleteListener<InstanceIdResult> listener) {
				final Task<InstanceIdResult> task = this;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(task);
					}
				});
				return this;
			}
		};
	}
}
