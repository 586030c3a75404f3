/*
 * The framework callbacks are final and only forward to the hooks, so a subclass cannot override
 * them and skip a hook. start goes through AsyncTask.execute, so an instance can run once; a
 * second start throws IllegalStateException.
 */
package com.valletro.android;

import android.os.AsyncTask;

/**
 * The app's background task: subclasses put their work in runInBackground and receive
 * onProgress/onResult on the main thread; start runs the task, cancelTask stops it.
 */
public abstract class AsyncTaskBase<P, Pr, R> extends AsyncTask<P, Pr, R> {

	protected abstract R runInBackground(P... params);

	protected void onProgress(Pr... progress) {
	}

	protected void onResult(R result) {
	}

	@Override
	protected final R doInBackground(P... params) {
		return runInBackground(params);
	}

	@Override
	protected final void onProgressUpdate(Pr... progress) {
		onProgress(progress);
	}

	@Override
	protected final void onPostExecute(R result) {
		onResult(result);
	}

	@SafeVarargs
	public final void start(P... params) {
		execute(params);
	}

	public final boolean cancelTask(boolean mayInterruptIfRunning) {
		return cancel(mayInterruptIfRunning);
	}
}
