/*
 * Keeps one HTTP POST task alive across activity recreation and starts it with a URL and a
 * parameter string. startHttpPost2Task returns ERROR when either string is empty by
 * StringUtils.isEmpty, RUNNING while the held task reports running, and OK after executing a new
 * task. The listener comes from the target fragment, or else from the activity, and is rebound to
 * a surviving task in onActivityCreated.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.co.prineza.myschedule.asynctask.HttpPost2AsyncTask;
import jp.co.prineza.myschedule.asynctask.OnHttpPost2Listener;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class HttpPost2RFragment extends Fragment {

	public static final String TAG = "http_post2_r_fragment";
	
	public static final int OK = 0;
	public static final int RUNNING = -1;
	public static final int ERROR = -2;

	private HttpPost2AsyncTask mAsyncTask = null;

	public static HttpPost2RFragment newInstance() {
		return new HttpPost2RFragment();
	}

	public HttpPost2RFragment() { }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mAsyncTask != null) mAsyncTask.setListener(getHttpPost2Listener());
	}

	@Override
	public void onDestroy() {
		// Interrupts a running task with cancel(true) before the retained instance is finally
		// destroyed.
		if (isRunning()) mAsyncTask.cancel(true);
		mAsyncTask = null;
		super.onDestroy();
	}
	
	public int startHttpPost2Task(String url, String parameter) {
		int result = OK;
		
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(parameter)) result = ERROR;
		else if (isRunning()) result = RUNNING;
		else {
			mAsyncTask = new HttpPost2AsyncTask(getHttpPost2Listener());
			mAsyncTask.execute(url, parameter);
		}

		return result;
	}

	public boolean isRunning() {
		return mAsyncTask != null && mAsyncTask.isRunning();
	}

	public void cancel() {
		if (mAsyncTask != null) mAsyncTask.cancel(true);
	}

	private OnHttpPost2Listener getHttpPost2Listener() {
		OnHttpPost2Listener listener = null;

		try {
			// A target that is null or not a listener falls back to the activity; if neither
			// matches, the result is null.
			listener = (OnHttpPost2Listener) getTargetFragment();
		} catch (ClassCastException e) {
		}

		if (listener == null) {
			try {
				listener = (OnHttpPost2Listener) getActivity();
			} catch (ClassCastException e) {
			}
		}

		return listener;
	}
}
