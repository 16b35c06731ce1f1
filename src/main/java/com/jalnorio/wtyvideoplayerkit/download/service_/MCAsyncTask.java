/*
 * AsyncTask adapter that hands each stage to an MCAsyncTaskInterface. The background step passes
 * the task itself, which lets that interface report progress through publishProgress. The returned
 * string goes to DoAfterExecute, and the first progress value goes to onProgressUpdate. The
 * execute parameters are ignored.
 */
package com.jalnorio.wtyvideoplayerkit.download.service_;

import android.os.AsyncTask;

/************************************************************************/
/** 功能描述：异步任务，具体工作交给 MCAsyncTaskInterface 完成
 /************************************************************************/
public class MCAsyncTask extends AsyncTask<Integer, Integer, String>
{
	public static final String SUCCESS = "SUCCESS";
	public static final String FAIL = "FAIL";

	private MCAsyncTaskInterface taskInterface;

	public MCAsyncTask(MCAsyncTaskInterface interface_)
	{
		taskInterface = interface_;
	}

	/**
	 * Leaves taskInterface null. Only the other constructor sets it, and every callback
	 * dereferences it.
	 */
	public MCAsyncTask(){}
	

	/**************************************************************/
	/** 功 能：在后台线程执行 taskInterface 的任务
	 /**************************************************************/
	@Override
	protected String doInBackground(Integer... params)
	{
		return taskInterface.DoInBackground(this);

	}

	@Override
	protected void onPostExecute(String result)
	{
		taskInterface.DoAfterExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		try
		{
			// Only the first value is forwarded. An empty array throws, and the catch only prints
			// the error.
			int value = values[0];
			taskInterface.onProgressUpdate(value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A single-value overload that is reachable from this package, so the interface can report
	 * progress through the task it receives.
	 */
	protected void publishProgress(Integer value)
	{
		super.publishProgress(value);
	}

}
