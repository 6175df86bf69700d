/*
 * Keeps one file download task alive across activity recreation. It starts either a show task for
 * a single Uri or a copy to a public location from one Uri to another. Both starters return ERROR
 * for a null Uri, RUNNING while the held task reports running, and OK once a new task is executed.
 * Results go to an OnFileDownloadListener taken from the target fragment first and the host
 * activity second, and onActivityCreated hands that listener to a task that survived recreation.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.co.prineza.myschedule.asynctask.FileDownloadAsyncTask;
import jp.co.prineza.myschedule.asynctask.FileDownloadShowAsyncTask;
import jp.co.prineza.myschedule.asynctask.FileDownloadToPublicAsyncTask;
import jp.co.prineza.myschedule.asynctask.OnFileDownloadListener;

public class FileDownloadShowRFragment extends Fragment {

	public static final String TAG = "file_download_show_r_fragment";
	
	public static final int OK = 0;
	public static final int RUNNING = -1;
	public static final int ERROR = -2;
	
	private FileDownloadAsyncTask mAsyncTask = null;

	public static FileDownloadShowRFragment newInstance() {
		return new FileDownloadShowRFragment();
	}

	public FileDownloadShowRFragment() { }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mAsyncTask != null) mAsyncTask.setListener(getFileDownloadListener());
	}

	@Override
	public void onDestroy() {
		// cancel(true) may interrupt the worker thread; the task reference is dropped either way.
		if (isRunning()) mAsyncTask.cancel(true);
		mAsyncTask = null;
		super.onDestroy();
	}

	public int startShowTask(Context context, Uri shareUri) {
		int result = OK;

		if (shareUri == null) result = ERROR;
		else if (isRunning()) result = RUNNING;
		else {
			mAsyncTask = new FileDownloadShowAsyncTask(context, getFileDownloadListener());
			mAsyncTask.execute(shareUri);
		}

		return result;
	}

	public int startDownloadTask(Context context, Uri fromUri, Uri toUri) {
		int result = OK;

		if (fromUri == null || toUri == null) result = ERROR;
		else if (isRunning()) result = RUNNING;
		else {
			mAsyncTask = new FileDownloadToPublicAsyncTask(context, getFileDownloadListener());
			mAsyncTask.execute(fromUri, toUri);
		}

		return result;
	}

	public boolean isRunning() {
		return mAsyncTask != null && mAsyncTask.isRunning();
	}

	public void cancel() {
		if (mAsyncTask != null) mAsyncTask.cancel(true);
	}

	private OnFileDownloadListener getFileDownloadListener() {
		OnFileDownloadListener listener = null;

		try {
			// A null target casts to null and falls through to the activity. A target that is not
			// a listener throws, the exception is ignored, and the code also falls through.
			listener = (OnFileDownloadListener) getTargetFragment();
		} catch (ClassCastException e) {
		}

		if (listener == null) {
			try {
				listener = (OnFileDownloadListener) getActivity();
			} catch (ClassCastException e) {
			}
		}
		
		return listener;
	}
}
