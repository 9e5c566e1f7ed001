/*
 * Starts an AsyncTask on the shared thread pool, so several tasks can run at once.
 */
package com.tormevex.etool.common.util;

import android.os.AsyncTask;

public class AsyncTasks {

	@SafeVarargs
	public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> asyncTask, P... params) {
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
