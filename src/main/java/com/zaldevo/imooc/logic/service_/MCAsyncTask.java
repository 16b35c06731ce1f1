/*
 * Runs an MCAsyncTaskInterface on an AsyncTask. The background step returns a string, which is
 * handed to DoAfterExecute on the main thread, and progress flows from publishProgress to
 * onProgressUpdate.
 */
package com.zaldevo.imooc.logic.service_;

import android.os.AsyncTask;

/************************************************************************/
/** 功能描述：异步任务，具体工作交给 MCAsyncTaskInterface 完成
 /************************************************************************/
public class MCAsyncTask extends AsyncTask<Integer, Integer, String>
{
	private MCAsyncTaskInterface taskInterface;

	public MCAsyncTask(MCAsyncTaskInterface interface_)
	{
		taskInterface = interface_;
	}

	@Override
	protected String doInBackground(Integer... params)
	{
		// The task passes itself in, so the work can call publishProgress.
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
			// Only the first value is forwarded; any exception from the handler is printed and
			// swallowed.
			taskInterface.onProgressUpdate(values[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void publishProgress(Integer value)
	{
		// Wraps the single value in the varargs array that AsyncTask expects.
		super.publishProgress(value);
	}
}
