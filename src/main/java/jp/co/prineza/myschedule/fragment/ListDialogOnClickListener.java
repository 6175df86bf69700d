/*
 * Callback through which a list dialog reports its request code and the chosen item index.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.DialogInterface;

public interface ListDialogOnClickListener {
    public void onClick(int requestCode, DialogInterface dialog, int which);
}
