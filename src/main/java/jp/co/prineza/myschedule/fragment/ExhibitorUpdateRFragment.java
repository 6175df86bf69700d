/*
 * Runs the exhibitor refresh, ExhibitorUpdater.updateAll, on a background AsyncTask owned by a
 * retained fragment so that it survives activity recreation. mIsRunning guards against starting a
 * second task. The updater polls the task's isCancelled through a callback, which is how
 * onDestroy's cancel(false) stops it without interrupting the thread. The task's lifecycle methods
 * clear mIsRunning and forward to the listener, which is null while no listening activity is
 * attached.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.co.prineza.myschedule.model.ExhibitorUpdater;

/**
 * 出展社情報更新用Retainedフラグメント。<br>
 * 
 * {@link #startUpdate()}で処理を開始する。未アタッチの場合は
 * {@link #onActivityCreated(Bundle)}で開始される。<br>
 * 処理の進行は、Activityが実装した{@link ExhibitorUpdateRFragment.OnUpdateListener OnUpdateListener}に通知される。
 */
public class ExhibitorUpdateRFragment extends Fragment {
	
	public static final String TAG = "exhibitor_update_r_fragment";
	
	private ExhibitorUpdateAsyncTask mUpdateTask;
	
	private OnUpdateListener mUpdateListener;
	private boolean mIsRunning;
	/**
	 * Set when startUpdate is called before the fragment is added, and consumed once in
	 * onActivityCreated.
	 */
	private boolean mIsPendingStartUpdate;
	
	@NonNull
	public static ExhibitorUpdateRFragment newInstance() {
		return new ExhibitorUpdateRFragment();
	}
	
	@SuppressWarnings("EmptyMethod")
	public ExhibitorUpdateRFragment() {}
	
	public interface OnUpdateListener {
		void onPreExecute();								// 処理開始前に呼び出される
		void onPostExecute(@Nullable final Integer result);	// 処理完了した場合
		void onCancelled(@Nullable Integer result);			// 処理がキャンセルされた場合
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setRetainInstance(true);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		try {	// 未実装の場合(ClassCastException)は制御移管されないだけ
			mUpdateListener = (OnUpdateListener) getActivity();
		} catch (ClassCastException e) {
			mUpdateListener = null;
		}
		if(mIsPendingStartUpdate) {
			startUpdateTask();
			mIsPendingStartUpdate = false;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mUpdateListener = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mIsRunning && mUpdateTask!=null) {
			// Only flags the task; ExhibitorUpdater sees the flag through isUpdateCancelled.
			mUpdateTask.cancel(false);
		}
		mUpdateTask = null;
	}
	
	public int startUpdate() {
		if(mIsRunning) {
			// Returns 1 while a task runs. 0 covers both an immediate start and a deferred one,
			// and repeated calls before attach only set the same pending flag, so a single task
			// results.
			return 1;	// 処理中
		}
		if(isAdded()) {
			startUpdateTask();
		} else {
			mIsPendingStartUpdate = true;
		}
		return 0;
	}

	public boolean isRunning() {
		return mIsRunning;
	}
	
	private void startUpdateTask() {
		mUpdateTask = new ExhibitorUpdateAsyncTask() {
			@Override
			protected void onPreExecute() {
				if(mUpdateListener != null) {
					mUpdateListener.onPreExecute();
				}
			}
			@Override
			protected Context getAppContext() {	// getActivity()はアタッチ後に呼び出される事前提
				return getActivity().getApplicationContext();
			}
			@Override
			protected void onCancelled(Integer result) {
				mIsRunning = false;
				if (mUpdateListener != null) {
					mUpdateListener.onCancelled(result);
				}
			}
			@Override
			protected void onPostExecute(final Integer result) {
				if (isCancelled()) {
					onCancelled(result);
				}
				mIsRunning = false;
				if (mUpdateListener != null) {
					mUpdateListener.onPostExecute(result);
				}
			}
		};
		// execute() runs onPreExecute on this thread before returning, so the listener hears of
		// the start before mIsRunning is set.
		mUpdateTask.execute();
		mIsRunning = true;
	}
	
	/**
	 * The base task has no context of its own; startUpdateTask supplies one by overriding
	 * getAppContext, which doInBackground calls on the worker thread.
	 */
	private static class ExhibitorUpdateAsyncTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected Integer doInBackground(Void... params) {
			ExhibitorUpdater updater = new ExhibitorUpdater();
			return updater.updateAll(getAppContext(), new ExhibitorUpdater.OnUpdateCancelledListener() {
				@Override
				public boolean isUpdateCancelled() {
					// Lets the updater stop early once cancel has been called on this task.
					return isCancelled();
				}
			});
		}
		
		/**
		 * getActivity()を使用する場合はOverrideが必要
		 */
		protected Context getAppContext() {
			return null;
		}
	}
}
