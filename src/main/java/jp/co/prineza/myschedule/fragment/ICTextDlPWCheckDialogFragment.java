/*
 * Checks the password typed for the IC text download against the stored one and records a match.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.R;

/**
 * ICテキストダウンロード用のパスワード入力ダイアログフラグメント。
 */
public class ICTextDlPWCheckDialogFragment
            extends PasswordCheckDialogFragment {

	public static final String TAG = "ic_text_dl_pw_checker_dialog";
	
	public static ICTextDlPWCheckDialogFragment newInstance(int requestCode) {
		ICTextDlPWCheckDialogFragment fragment = new ICTextDlPWCheckDialogFragment();
		Bundle args = getBundle(R.string.ja_textDl, R.string.ja_passwordSentence,
										InputType.TYPE_CLASS_TEXT, requestCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean isPasswordPassed(@Nullable String password, int requestCode) {
		// Returns true only for an exact, case-sensitive match with the stored password; a null
		// entry or no stored password gives false.
		boolean isInputOK = false;
		if(password!=null){
            Context context = getActivity();
			String masterPW = SysSettei.getICTextDlPassword(context);
			if(masterPW!=null && masterPW.equals(password)) {
				// Success is saved through SysSettei before returning, so only a passing check is
				// recorded.
				SysSettei.setICTextDlPasswordEnteredOK(context);
				isInputOK = true;
			}
		}
		return isInputOK;
	}
}
