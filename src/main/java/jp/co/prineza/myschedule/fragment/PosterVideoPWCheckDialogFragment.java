/*
 * Checks the password typed into the poster-video mode dialog against the poster password held in
 * settings. It passes only when both strings are non-null and exactly equal, and then records in
 * settings that the correct password was entered. newInstance packs the title and message
 * resources and the caller's request code into the arguments through the parent's getBundle.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.os.Bundle;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.R;

/**
 * ポスター動画ブラウザのモード変換パスワード入力用のダイアログ
 */
public class PosterVideoPWCheckDialogFragment extends PasswordCheckDialogFragment {
	public static final String TAG = "poster_video_pw_checker_dialog";

	public PosterVideoPWCheckDialogFragment() {
	}

	/**
	 * @param requestCode  呼び出すFragmentで指定するリクエストコード
	 */
	public static PosterVideoPWCheckDialogFragment newInstance(int requestCode) {
    	PosterVideoPWCheckDialogFragment f = new PosterVideoPWCheckDialogFragment();
		Bundle bundle = PasswordCheckDialogFragment.getBundle(
				R.string.ja_browsedigitalPoster, R.string.ja_passwordSentence,
				1, requestCode);
		f.setArguments(bundle);
        return f;
	}

	@Override
	protected boolean isPasswordPassed(String password, int requestCode) {
		boolean isPassed = false;

		// A null entry fails without reading settings, and a null stored password also fails, so
		// an unset password can never be matched.
		if (password != null) {
			Context context = getActivity();
			String loggedPassword = SysSettei.getEPosterPassword(context);
			if (loggedPassword != null
					&& loggedPassword.equals(password)) {

				isPassed = true;
				SysSettei.setEPosterPasswordEnteredOK(context);
			}
		}

		return isPassed;
	}

}
