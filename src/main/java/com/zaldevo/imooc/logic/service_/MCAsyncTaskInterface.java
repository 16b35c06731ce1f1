/*
 * Work that MCAsyncTask delegates, one method per AsyncTask stage.
 */
package com.zaldevo.imooc.logic.service_;

/**
 * MCAsyncTask 的具体工作
 */
public interface MCAsyncTaskInterface {
	String DoInBackground(MCAsyncTask task);

	void DoAfterExecute(String result);

	void onProgressUpdate(Integer values);
}
