/*
 * Callbacks a password dialog sends, with itself and its request code, for a correct password, a
 * wrong one, or cancel.
 */
package jp.co.prineza.myschedule.fragment;

import android.support.v4.app.DialogFragment;

public interface OnCheckPasswordListener {
    void 	onPasswordPassed(DialogFragment dialog, int requestCode);
    void 	onPasswordInvalid(DialogFragment dialog, int requestCode);
    void 	onNegativeClick(DialogFragment dialog, int requestCode);
}
