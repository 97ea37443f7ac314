/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), which the Firebase SDK returns.
 * Firebase is not rebuilt here (its SDK needs Google's servers and the maker's Firebase project); only the
 * members GuideUnseMain calls are kept.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

	public abstract boolean isSuccessful();

	public abstract Exception getException();

	public abstract TResult getResult();

	/** Calls the listener once the task is done, on the main thread. */
	public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
