/*
 * Puts a progress dialog and an optional OnExecuteListener around a background step that only
 * returns its first parameter. onPreExecute calls the listener, then shows the dialog with the
 * chosen message. onPostExecute or onCancelled(String) dismisses the dialog and reports through a
 * single listener callback. Both then clear the listener and the dialog, so one instance reports
 * only once. Cancelling the dialog and calling cancelAll both lead to cancel(true).
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;

/**
 * 共通版非同期通信種別問わず、通信が伴う処理を行う場合はこのクラスを利用するとよい
 */
public class SimpleCommunicatingAsyncTask
		extends AsyncTask<String, Integer, String>
		implements DialogInterface.OnCancelListener
{

	/*
	 * リスナインターフェース
	 */
	public interface OnExecuteListener {
		/**
		 * Called on the UI thread before the progress dialog appears.
		 */
		public void onPreExecute();

		public void onPostExecute(String result);

		/**
		 * Receives the string passed to execute when the task ends by cancellation instead of
		 * normally.
		 */
		public void onCancelled(String result);
	}

	/*
	 * プログレスダイアログ
	 */
	private MyScheProgressDialog ProgressDialog_ = null;
	/*
	 * リスナ
	 */
	private OnExecuteListener Listener_ = null;
	/*
	 * プログレスダイアログメッセージID
	 */
	private int ProgressMessageId_ = 0;

	/*
	 * コンストラクタ
	 */
	public SimpleCommunicatingAsyncTask(Activity activity) {
		// Uses the communicating message and, through the chained constructors, a cancellable
		// dialog.
		this(activity, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
	}

	/*
	 * コンストラクタ
	 *
	 * @param isCancellable true:キャンセル対応 false:キャンセル非対応
	 */
	public SimpleCommunicatingAsyncTask(Activity activity, boolean isCancellable) {
		this(activity, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING, isCancellable);
	}

	/*
	 * コンストラクタ
	 *
	 * プログレスダイアログに表示するメッセージの指定が可能
	 *
	 * @param activity アクティビティ
	 * @param progressMessageId プログレスダイアログに指定するメッセージID
	 */
	public SimpleCommunicatingAsyncTask(Activity activity, int progressMessageId) {
		// Every shorter constructor ends up here, with cancellation enabled by default.
		this(activity, progressMessageId, true);
	}

	/*
	 * コンストラクタ
	 *
	 * プログレスダイアログに表示するメッセージの指定が可能
	 *
	 * @param activity アクティビティ
	 * @param progressMessageId プログレスダイアログに指定するメッセージID
	 * @param isCancellable true:キャンセル対応 false:キャンセル非対応
	 */
	public SimpleCommunicatingAsyncTask(Activity activity, int progressMessageId, boolean isCancellable) {
		ProgressDialog_ = new MyScheProgressDialog(activity);
		ProgressDialog_.setOnCancelListener(this);
		// When this is false the user cannot cancel the dialog, so the task ends only normally or
		// through cancelAll.
		ProgressDialog_.setCancellable(isCancellable);
		ProgressMessageId_ = progressMessageId;
	}

	/*
	 * バックグランド処理開始前処理
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The listener runs before the dialog is shown, so it must be set before execute for this
		// call to reach it.
		if (Listener_ != null) {
			Listener_.onPreExecute();
		}
		/* プログレス表示 */
		ProgressDialog_.showProgressDialog(ProgressMessageId_);
	}

	/*
	 * バックグランド処理
	 *
	 * @return 渡された文字列をそのまま返す
	 */
	@Override
	protected String doInBackground(String... params) {
		// At least one argument must be passed to execute; params[0] is returned unchanged, null
		// included.
		String ret = params[0];
		return ret;
	}

	/*
	 * バックグランド処理終了後処理
	 *
	 * @param result doInBackground()で返却された文字列
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
		if (Listener_ != null) {
			// A run that is marked cancelled is reported through onCancelled rather than
			// onPostExecute.
			if (isCancelled()) {
				Listener_.onCancelled(result);

			} else {
				Listener_.onPostExecute(result);
			}
		}
		// Dropping both references stops any later callback from this instance and lets the
		// listener be released.
		Listener_ = null;
		ProgressDialog_ = null;
	}

	/*
	 * バックグランド処理キャンセル時の後処理
	 */
	@Override
	protected void onCancelled(String result) {
		// Runs instead of onPostExecute after cancel; result holds the value doInBackground
		// returned, or null if it never finished.
		super.onCancelled(result);
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
		if (Listener_ != null) {
			Listener_.onCancelled(result);
		}
		Listener_ = null;
		ProgressDialog_ = null;
	}

	/*
	 * ダイアログキャンセルイベント
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) interrupts the background thread and routes the end of the task to
		// onCancelled(String).
		cancel(true);
	}

	/*
	 * 非同期処理を中断させ、プログレスダイアログを消す
	 */
	public void cancelAll() {
		// The dialog is dismissed at once, even when the task has already finished and the cancel
		// below has no effect.
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
		cancel(true);
	}

	/*
	 * レスポンスを受けた後にコールするリスナを登録する
	 * ※登録するのはリスナーのみ。detachする場合は該当する場所で解除すること。
	 *
	 * @param listener リスナ
	 */
	public void setOnExecuteListener(OnExecuteListener listener) {
		// Replaces any earlier listener, and passing null detaches it; set it before execute to
		// receive onPreExecute.
		Listener_ = listener;
	}
}
