/*
 * Adapts AsyncTask to a callback interface: the background work, the final string result and
 * integer progress are each forwarded to the MCAsyncTaskInterface given at construction.
 */
package com.jalnorio.webkit.wtymainframekit.downloadresourse.download.service_;

import android.os.AsyncTask;

public class MCAsyncTask extends AsyncTask<Integer, Integer, String>{
	
	public static final String SUCCESS="SUCCESS";
	public static final String FAIL="FAIL";
	private MCAsyncTaskInterface taskInterface;
	/**
	 * @param doWhat 实现的接口
	 */
	public MCAsyncTask(MCAsyncTaskInterface doWhat) {
		this.taskInterface=doWhat;
	}
	public MCAsyncTask(){}
	@Override
	protected String doInBackground(Integer... params) {
		// Passes the task itself so the callback can report progress; the Integer params are
		// ignored.
		return taskInterface.DoInBackground(this);
	}
	@Override
	protected void onPostExecute(String result) {
		taskInterface.DoAfterExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		try {
			// Only the first progress value is forwarded. An empty array throws, and the exception
			// is only printed.
			int value=values[0];
			taskInterface.onProgressUpdate(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void publishProgress(Integer progress){
		super.publishProgress(progress);
	}
}
