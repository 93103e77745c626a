/*
 * Adapts AsyncTask by forwarding each step to the MCAsyncTaskInterface given at construction.
 */
package com.zaldevo.imooc.logic.service_;

import android.os.AsyncTask;

/**
 * An AsyncTask that hands its steps to an MCAsyncTaskInterface.
 */
public class MCAsyncTask extends AsyncTask<Integer, Integer, String> {

	private MCAsyncTaskInterface taskInterface;

	public MCAsyncTask(MCAsyncTaskInterface taskInterface) {
		this.taskInterface = taskInterface;
	}

	@Override
	protected String doInBackground(Integer... params) {
		// The Integer params are ignored; the task passes itself.
		return taskInterface.DoInBackground(this);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only the first value is forwarded.
		taskInterface.onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		taskInterface.DoAfterExecute(result);
	}
}
