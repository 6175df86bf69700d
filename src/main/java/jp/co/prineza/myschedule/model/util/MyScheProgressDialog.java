/*
 * Manages one reusable Android ProgressDialog for an Activity and shows it as a spinner. The three
 * showProgressDialog overloads narrow down: a preset index becomes title and message resource ids,
 * those become strings, and the string overload configures and shows the dialog. The cancel
 * listener and cancelable flag are held in fields and applied on each show, so they must be set
 * before showing.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.MessageIdsDto;
import jp.co.prineza.myschedule.model.R;

public class MyScheProgressDialog {
	// 進捗ダイアログ表示用のメソッド引数で使用 ProgressDialogのメッセージの種類
	public static int DIALOG_MESSAGE_COMMUNICATING		= 0;
	public static int DIALOG_MESSAGE_PDF_DOWNLOADING	= 1;
	public static int DIALOG_MESSAGE_SYNCING			= 2;
	public static int DIALOG_MESSAGE_PRINTING			= 3;
	public static int DIALOG_MESSAGE_SEARCHING			= 4;
	
	private Activity Activity_ = null;

	/**
	 * Created once in the constructor and reused, so settings from earlier shows carry over.
	 */
	private ProgressDialog ProgressDialog_ = null;
	
	private DialogInterface.OnCancelListener Listener_ = null;
	
	/**
	 * Read at each show; changing it later has no effect on a dialog already shown.
	 */
	private boolean IsCancelable = true;
	
	public MyScheProgressDialog(Activity activity) {
		this.Activity_ = activity;
		this.ProgressDialog_ = new ProgressDialog(activity);
	}

	
	/**
	 * ProgressDialogを表示する。
	 */
	public void showProgressDialog(int dialogMessageId) {
		
		List<MessageIdsDto> list = new ArrayList<MessageIdsDto>();
		list.add(new MessageIdsDto(0, R.string.ja_communicationTitle));
		list.add(new MessageIdsDto(R.string.ja_downloadingFileTitle, R.string.ja_downloadingFileDetail));
		list.add(new MessageIdsDto(R.string.ja_communicationTitle, R.string.ja_communicationDetail));
		list.add(new MessageIdsDto(0, R.string.ja_printing));
		list.add(new MessageIdsDto(R.string.ja_searchingTitle,R.string.ja_searchingDetail));
		
		// An index outside 0 to 4 throws IndexOutOfBoundsException. For example,
		// DIALOG_MESSAGE_PRINTING (3) gives title id 0, so no title, and the printing message.
		showProgressDialog(list.get(dialogMessageId).getTitleId(),list.get(dialogMessageId).getMessageId());
	}
	
	/**
	 * ProgressDialogを表示する。
	 */
	public void showProgressDialog(int titleId, int messageId) {
		String title = null;
		// An id of 0 means no string. Other ids go through ResourceConverter.convertId before the
		// lookup.
		if(titleId != 0){
			title = Activity_.getString(ResourceConverter.convertId(titleId));
		}
		String message = null;
		if(messageId != 0){
			message = Activity_.getString(ResourceConverter.convertId(messageId));
		}
		
		showProgressDialog(title, message);
	}
	
	/**
	 * ProgressDialogを表示する。
	 */
	public void showProgressDialog(String title, String message) {
		// A null title or message leaves the earlier text on the reused dialog in place.
		if(title != null){
			this.ProgressDialog_.setTitle(title);
		}
		if(message != null){
			this.ProgressDialog_.setMessage(message);
		}
		this.ProgressDialog_.setIndeterminate(false);
		this.ProgressDialog_.setCancelable(IsCancelable);
		this.ProgressDialog_.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The dialog is dismissed and the cancel forwarded only when a listener has been
				// set.
				if(Listener_ != null){
					dismissProgressDialog();
					Listener_.onCancel(dialog);
				}
			}
		});
		this.ProgressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.ProgressDialog_.show();
	}
	
	/**
	 * ProgressDialogを削除する。
	 */
	public void dismissProgressDialog() {
		if(this.ProgressDialog_ != null && this.ProgressDialog_.isShowing()){
			this.ProgressDialog_.dismiss();
		}
	}
	
	/**
	 * キャンセル時のリスナーをセット
	 * @param listener
	 */
	public void setOnCancelListener (DialogInterface.OnCancelListener listener) {
		this.Listener_ = listener;
	}
	
	/**
	 * ＢＫボタンで閉じるかセット　初期値はtrue
	 * @param cancelable
	 */
	public void setCancellable(boolean cancelable) {
		this.IsCancelable = cancelable;
	}
}
