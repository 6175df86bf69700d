/*
 * Asks for a password before an action on one gakkai entry and reports the outcome through
 * AlertDialogOnPasswordListener. When system settings require a password and isPassedPassword
 * finds the check still needed, a masked input dialog is shown; otherwise the passed callback
 * fires at once. On OK the input goes to checkPassword: a match fires the passed callback, while a
 * mismatch shows an error dialog whose OK fires the invalid callback. Cancel fires the negative
 * callback, and nothing is reported when no listener is set.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.R;

/**
 * 
 * 学会行用パスワードチェッククラス。
 */
public class GakkaiPasswordChecker extends PasswordChecker {
	
	/** アラートダイアログ表示後処理のリスナー */
	protected AlertDialogOnPasswordListener Listener_ = null;
	
	/** アラートタイトルID */
	private int TitleId_ = 0;
	
	
	/**
	 * Uses R.string.ja_downloadingFileErrorDetail as the mismatch dialog title; the null arguments
	 * go to PasswordChecker's constructor.
	 */
	public GakkaiPasswordChecker(Activity activity, int GakkaiId) {
		super(activity, null, null);
		this.GakkaiId_ = GakkaiId;
		TitleId_ = R.string.ja_downloadingFileErrorDetail;
	}
	
	/**
	 * TitleId is used only as the title of the mismatch dialog.
	 */
	public GakkaiPasswordChecker(Activity activity, int GakkaiId, int TitleId) {
		super(activity, null, null);
		this.GakkaiId_ = GakkaiId;
		TitleId_ = TitleId;
	}
	
	
	/**
	 * パスワードを入力するダイアログを表示する。<br>
	 * システム設定でパスワード不要の場合、あるいは既にパスワードチェックが行われている場合はダイアログを出さずに<br>
	 * OKボタンをタップしたのと同様の処理を行なう。<br>
	 * （リスナーがある場合のみ）
	 */
	@Override
	public void showPasswordCheckDialog() {
		// システム設定でパスワード必要、あるいはパスワードチェックがしていなければダイアログ表示
		if ( SysSettei.isExistPassword(Context_) && ! isPassedPassword() ) {
			// ダイアログ部品表示文言取得
			String msg = Common.toPlainText(SysSettei.getPasswordMessage(Context_));
			// The entry name is looked up in the database only when no name is already held; it
			// fills the {GAKKAI_NAME} placeholder in the configured message.
			String gakkaiName = GakkaiName_ != null ? GakkaiName_ : Gakkai.getGakkaiName(Context_, GakkaiId_);
			msg = msg.replace("{GAKKAI_NAME}", gakkaiName);
			EditText editView = new EditText(activity_);
			// The password variation masks the typed characters.
			editView.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
			AlertDialog dialog;
			dialog =
				new AlertDialog.Builder(activity_)
					// タイトル
					.setTitle(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordTitle)))
					// サブテキスト
					.setMessage(msg)
					// 描画処理
					.setView(editView)
					// OKボタン
					.setPositiveButton(activity_.getString(ResourceConverter.convertId(R.string.ja_ok)),
							
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Hides the soft keyboard before the dialog closes so it is not left
							// on screen.
							InputMethodManager imeManager = (InputMethodManager) activity_.getSystemService(Context.INPUT_METHOD_SERVICE);
							imeManager.hideSoftInputFromWindow(editView.getWindowToken(), 0);
							dialog.dismiss();
							
							// チェック
							if ( checkPassword(editView.getText().toString()) ) {
								// 一致
								
								// コールバック処理
								if ( Listener_ != null ) {
									Listener_.onDialogPasswordPassed();
								}
							} else {
								// 不一致
								
								// 確認ダイアログ
								new AlertDialog.Builder(activity_)
									.setTitle(activity_.getString(ResourceConverter.convertId(TitleId_)))
									.setMessage(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordErrorSentence)))
									.setPositiveButton(activity_.getString(ResourceConverter.convertId(R.string.ja_ok)), 
										
										new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// コールバック処理
												if ( Listener_ != null ) {
													// The invalid callback waits until the user
													// acknowledges the error dialog.
													Listener_.onDialogPasswordInvalid();
												}
												
											}
										}).show();
							}
						}
					})
					// キャンセルボタン
					.setNegativeButton(
							activity_.getApplicationContext().getString(ResourceConverter.convertId(R.string.ja_cancel)), 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									
									dialog.dismiss();
									
									// コールバック処理
									if ( Listener_ != null ) {
										Listener_.onDialogNegativeClick();
									}
								}
					})
					.create();
			
			dialog.show();
		} else {
			// コールバック処理
			if ( Listener_ != null ) {
				// Skipping the dialog counts as success, so callers get the same callback as for a
				// correct password.
				Listener_.onDialogPasswordPassed();
			}
		}
	}
	


	
	
	/**
	 * パスワードチェックを行うかを調べる。
	 * @return チェックを行わなければtrue、そうでなければfalse
	 */
	@Override
	protected boolean isPassedPassword() {
		// DBチェックを使う
	
		// パスワードが一致するか？
		if ( Gakkai.IsMatchedPassword(Context_, GakkaiId_) ) {
			// クリア済みのためパスワードチェックは不要
			return true;
		} else {
			// パスワードが存在するか？
			String[] passAndShozoku = Gakkai.getPasswordAndShozoku(Context_, GakkaiId_);
			
			// Overall, a stored match or both passwords being empty returns true; a missing entry
			// or any non-empty password returns false.
			if ( passAndShozoku == null ) {
				// 学会IDが無い
				return false;
			} else {
				// 所属パスワードと学会パスワードがブランクか？
				if ( ! StringUtils.isEmpty(passAndShozoku[1]) ) {
					// 所属パスワード存在
					return false;
				} else if ( ! StringUtils.isEmpty(passAndShozoku[0]) ) {
					// 所属パスワードが無いが、学会パスワード存在
					return false;
				} else {
					// どちらもパスワード未設定
					return true;
				}
			}
		}
	}
	
	/**
	 * AlertDialogクリック後用のコールバックインターフェースを設定する。(リスナー登録)
	 * @param listener リスナー
	 */
	public void setDialogInterfaceOnClickListener(AlertDialogOnPasswordListener listener) {
		try {
			// Passing null clears the listener, after which no outcome is reported.
			Listener_ = listener;
		} catch (ClassCastException e) {
			Listener_ = null;
		}
	}
	
}
