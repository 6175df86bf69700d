/*
 * Sends one POST on a nested AsyncTask held by a retained fragment and reports an IdNameDto. On
 * failure its id is ERROR_OTHERS or ERROR_TIMEOUT_CONNECT; otherwise it is whatever
 * JSONUtils.getResult parses from the response. Only the target fragment can listen: the task
 * casts it at creation and again in onActivityCreated, and a target that is not a listener gets no
 * callbacks. onDestroy detaches the listener as well as cancelling, so nothing is reported after
 * the fragment is gone.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;

/**
 * HTTP通信を行うためのRetainedフラグメント。<br>
 * <p>
 * {@link #startTask(String...)}で処理を開始し、
 * 処理はインナークラスの{@link HttpPostAsyncTask}で実行する。<br>
 * 通信結果はターゲットフラグメントが実装した{@link OnFinishHttpPostListener}に通知される。
 */
public class HttpPostRFragment extends Fragment {
	public static final String TAG = "http_post_r_fragment";

	/**
	 * Error ids placed in the returned IdNameDto; a timeout is reported separately from every
	 * other failure.
	 */
	public static final int ERROR_OTHERS = 5;
	public static final int ERROR_TIMEOUT_CONNECT = 10;
	private static final String NONE = "";


    private HttpPostAsyncTask mAsyncTask = null;

	public static HttpPostRFragment newInstance() {
		return new HttpPostRFragment();
	}
	
	public HttpPostRFragment() { }

    public interface OnFinishHttpPostListener {
		void onPreExecuteHttpPost();		// 処理前onPreExe
        void onPostExecuteHttpPost(IdNameDto result);
        void onCancelledHttpPost(IdNameDto result);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mAsyncTask != null) mAsyncTask.setListener(getTargetFragment());
	}

	@Override
	public void onDestroy() {
		if(isRunning()) {
			mAsyncTask.cancelAll();
		}
		mAsyncTask = null;
		super.onDestroy();
	}

	public void startTask(String... params) {	// url, data
		// params needs at least two elements, or an ArrayIndexOutOfBoundsException is thrown. An
		// empty URL or data, or a task still running, returns with no callback at all.
		if(params[0]==null || params[0].length()==0) return;
		if(params[1]==null || params[1].length()==0) return;
		if(isRunning()==true) return;

        mAsyncTask = new HttpPostAsyncTask(getTargetFragment());
        mAsyncTask.execute(params[0], params[1]);
	}

    public boolean isRunning() {		// 終了していればfalse
        return mAsyncTask != null && mAsyncTask.isRunning();
    }

    /**
     * As a static class the task holds no implicit reference to the fragment; it reaches the
     * listener only through mListener.
     */
    private static class HttpPostAsyncTask extends AsyncTask<String, Void, IdNameDto> {

        private OnFinishHttpPostListener mListener = null;

        public HttpPostAsyncTask(Fragment target) {
            try {
                mListener = (OnFinishHttpPostListener) target;
            } catch (ClassCastException e) {
                mListener = null;
            }
        }

        public void setListener(Fragment target) {
            try {
                mListener = (OnFinishHttpPostListener) target;
            } catch (ClassCastException e) {
                mListener = null;
            }
        }

        /**
         * cancel(false) lets the request finish, and nulling the listener makes onCancelled and
         * onPostExecute return early, so no result is delivered.
         */
        public void cancelAll() {
            cancel(false);
            mListener = null;
        }
        @Override
        protected void onPreExecute() {
            if(mListener==null) return;
            mListener.onPreExecuteHttpPost();
		}
        @Override
        protected void onPostExecute(IdNameDto result) {
			if(mListener==null) return;
			// Routes a result that arrived after cancellation to the cancelled callback.
			if(isCancelled()==false) {
				mListener.onPostExecuteHttpPost(result);
			} else
				mListener.onCancelledHttpPost(result);
        }
		@Override
        protected void onCancelled(IdNameDto result) {
			if(mListener==null) return;
            mListener.onCancelledHttpPost(result);
        }

		@Override
        protected IdNameDto doInBackground(String... params) {
            // Repeats startTask's checks; empty input yields ERROR_OTHERS with an empty name.
            if(params[0] == null || params[0].length() == 0)
                return new IdNameDto(ERROR_OTHERS, NONE);
            if(params[1] == null || params[1].length() == 0)
                return new IdNameDto(ERROR_OTHERS, NONE);

            String url = params[0];
            String postStr = params[1];
            String result;
            try {
                result = HttpUtils.getStringUsingPost(url, postStr);
            } catch (SocketTimeoutException ste) {
                return new IdNameDto(ERROR_TIMEOUT_CONNECT, NONE);
            }

            // A null or empty body counts as ERROR_OTHERS and is not passed to the JSON parser.
            if(result==null || result.length()==0)
                return new IdNameDto(ERROR_OTHERS, NONE);

            return JSONUtils.getResult(result);
        }

        public boolean isRunning() {		// 終了していればfalse
            // True while the task is PENDING or RUNNING, so a task created but not yet started
            // still blocks startTask.
            return getStatus() != AsyncTask.Status.FINISHED;
        }
    }
}
