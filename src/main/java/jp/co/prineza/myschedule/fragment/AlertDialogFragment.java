/*
 * Shows a one-button alert and reports the tap back to the hosting activity. The title and message
 * come either from a fixed table of string resources picked by a MESSAGE_* index, or from literal
 * strings. The static factories only pack their inputs into the argument Bundle; onCreate later
 * unpacks that Bundle into mTitle, mMessage and mRequestCode, and onCreateDialog builds the dialog
 * from those fields. onAttach casts the activity to AlertDialogListener, and both the positive tap
 * and the dismissal pass mRequestCode to it so the activity can tell which dialog answered.
 * Keeping the inputs in arguments lets them survive fragment recreation.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.MessageIdsDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class AlertDialogFragment extends DialogFragment {

    /** Dialog用Fragmentのタグ */
    public static final String TAG = "alert_dialog";

    /** 地図が正しく表示されないことの確認 */
    public static final int MESSAGE_MAP_NO_CONNECTION = 0;
    /** カレンダーの設定ボタン押下の確認 */
    public static final int MESSAGE_CONFIRM_CALENDAR_SELECT = 1;
    /** 同期の初回同期のログインIDを入力するように */
    public static final int MESSAGE_ERROR_SYNC_START_ID = 2;
    /** ネットワークに接続されていない旨のメッセージ */
    public static final int MESSAGE_ERROR_NETWORK_CONNECTION = 3;
    /** ログインIDがメールアドレスでない旨のメッセージ(登録Dialog用) */
    public static final int MESSAGE_ERROR_NOT_MAIL_ADDRESS = 4;
    /** ログインIDが既に登録している旨のメッセージ */
    public static final int MESSAGE_REGISTERED_LOGIN_ID = 5;
    /** メールアドレスを入力する旨のメッセージ */
    public static final int MESSAGE_INPUT_MAIL_ADDRESS = 6;
    /** ログインIDを入力するように */
    public static final int MESSAGE_SYNC_INPUT_LOGIN_ID = 7;
    /** ログインIDがメールアドレスでない旨のメッセージ(同期Dialog用) */
    public static final int MESSAGE_SYNC_NOT_MAIL_ADDRESS = 8;
    /** メールアドレスを入力してくださいの旨のメッセージ */
    public static final int MESSAGE_ACCOUNT_NOT_MAIL_ADDRESS = 9;
    /** pdfをインストールしていない旨のメッセージ */
    public static final int MESSAGE_NO_PDF_APP = 10;
    /** PDFダウンロードエラーのメッセージ */
    public static final int MESSAGE_FAIL_PDF_DOWNLOAD = 11;
    /** PDFダウンロード成功時のメッセージ */
    public static final int MESSAGE_PDF_SAVE_DOWNLOAD = 12;
    /** パスワードエラーの旨の文章 */
    public static final int MESSAGE_ERROR_PASSWD = 13;

    /** リクエストコード(不明) */
    public static final int NO_REQUEST = Integer.MAX_VALUE;
    /** タイトルを出さない */
    public static final int NO_TITLE = 0;

    /**
     * The resource-id keys and the literal-string keys are kept apart, so onCreate can tell which
     * factory built the fragment.
     */
    private static final String MESSAGE_RES = "message_res";
    private static final String TITLE_RES = "title_res";
    private static final String MESSAGE = "message";
    private static final String TITLE = "title";
    private static final String REQUEST_CODE = "request_code";

    /**
     * Stays NO_REQUEST only when no arguments were set; otherwise onCreate overwrites it with the
     * stored code.
     */
    private int mRequestCode = NO_REQUEST;
    private String mTitle = null;
    private String mMessage = null;
    private AlertDialogListener mListener = null;

    /**
     * <PRE>
     * インスタンス化します。
     * </PRE>
     * 
     * @param dialogMessageId メッセージID
     * @param requestCode リクエストコード
     * @return Dialog
     */
    public static AlertDialogFragment newInstance(int dialogMessageId, int requestCode) {
        // Dialogに設定する情報をリスト化する
        List<MessageIdsDto> list = new ArrayList<MessageIdsDto>();
        // Each entry's position must equal its MESSAGE_* constant, so list order is the lookup
        // key: index 3 (MESSAGE_ERROR_NETWORK_CONNECTION) yields ja_errorTitle with
        // ja_noConnectNetwork. Appending keeps existing ids valid, while inserting shifts every
        // later one.
        list.add(new MessageIdsDto(R.string.ja_canNotShowCorrectlyMapTitle,
                R.string.ja_canNotShowCorrectlyMapDetail));
        list.add(new MessageIdsDto(R.string.ja_bookmarkOffTitle, R.string.ja_confirmSettingCalendarDetail));
        list.add(new MessageIdsDto(R.string.ja_loginError, R.string.ja_inputLoginId));
        list.add(new MessageIdsDto(R.string.ja_errorTitle, R.string.ja_noConnectNetwork));
        list.add(new MessageIdsDto(R.string.ja_loginError, R.string.ja_loginNotMailAddress));
        // NO_TITLE here makes the resource factory leave out the title key, so this dialog shows
        // only its message.
        list.add(new MessageIdsDto(NO_TITLE, R.string.ja_registeredLoginId));
        list.add(new MessageIdsDto(R.string.ja_createAccountError, R.string.ja_inputMailAddress));
        list.add(new MessageIdsDto(R.string.ja_syncError, R.string.ja_inputLoginId));
        list.add(new MessageIdsDto(R.string.ja_syncError, R.string.ja_loginNotMailAddress));
        list.add(new MessageIdsDto(R.string.ja_createAccountError, R.string.ja_notMailAddress));
        list.add(new MessageIdsDto(R.string.ja_confirmApplicationTitle, R.string.ja_noInstallPdfApplication));
        list.add(new MessageIdsDto(R.string.ja_downloadingFileErrorTitle,
                R.string.ja_downloadingFileErrorDetail));
        list.add(new MessageIdsDto(R.string.ja_savedInDownloadDirectory, R.string.ja_youCanSeeFromSetting));
        list.add(new MessageIdsDto(R.string.ja_errorTitle, R.string.ja_passwordErrorSentence));

        AlertDialogFragment fragment;
        // Ids past the last entry (14 or more) return null instead of a fragment, so callers must
        // check the result. A negative id is not caught here and makes list.get throw
        // IndexOutOfBoundsException.
        if (dialogMessageId >= list.size()) {
            fragment = null;
        } else {
            MessageIdsDto ids = list.get(dialogMessageId);
            fragment = newInstance(ids.getTitleId(), ids.getMessageId(), requestCode);
        }
        return fragment;
    }

    /**
     * <PRE>
     * インスタンス化します。
     * </PRE>
     * 
     * @param titleResId タイトルのリソースID
     * @param messageResId メッセージのリソースID
     * @param requestCode リクエストコード
     * @return Dialog
     */
    public static AlertDialogFragment newInstance(int titleResId, int messageResId,
            int requestCode) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putInt(MESSAGE_RES, messageResId);
        // The title key is left out rather than stored as 0, so onCreate can read it back with
        // NO_TITLE as the default and skip the title lookup.
        if (titleResId != NO_TITLE) {
            args.putInt(TITLE_RES, titleResId);
        }
        args.putInt(REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * <PRE>
     * インスタンス化します。
     * </PRE>
     * 
     * @param title タイトル
     * @param message メッセージ
     * @param requestCode リクエストコード
     * @return Dialog
     */
    public static AlertDialogFragment newInstance(String title, String message, int requestCode) {
        AlertDialogFragment fragment = null;
        // A null message yields null instead of a fragment. A null or empty title is simply left
        // out, giving a dialog without a title.
        if (message != null) {
            fragment = new AlertDialogFragment();
            Bundle args = new Bundle();
            args.putString(MESSAGE, message);
            if (title != null && title.length() != 0) {
                args.putString(TITLE, title);
            }
            args.putInt(REQUEST_CODE, requestCode);

            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A literal message marks the string factory. When it is absent, the dialog was built
            // from resource ids, which go through ResourceConverter.convertId before getString.
            mMessage = args.getString(MESSAGE);
            if (mMessage != null) {
                mTitle = args.getString(TITLE);
            } else {
                // If neither message key was stored, getInt returns 0, and that 0 is what gets
                // converted and looked up.
                int messageRes = ResourceConverter.convertId(args.getInt(MESSAGE_RES));
                mMessage = getString(messageRes);
                int titleRes = args.getInt(TITLE_RES, NO_TITLE);
                if(titleRes!=NO_TITLE){
                    titleRes = ResourceConverter.convertId(titleRes);
                    mTitle = getString(titleRes);
                }
                else{
                    mTitle = null;
                }
            }
            mRequestCode = args.getInt(REQUEST_CODE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(mMessage);

        // A null or empty title leaves the builder's title unset.
        if (mTitle != null && mTitle.length() != 0) {
            builder.setTitle(mTitle);
        }
        // ボタンの処理を決めます
        DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismissing the dialog also reaches onDismiss below, so a positive tap gives the
                // activity both onDialogPositiveClick and onDismiss for the same request code.
                dismiss();
                if (mListener != null) {
                    // Only BUTTON_POSITIVE is handled, matching the single button set below.
                    switch (whichButton) {
                    case Dialog.BUTTON_POSITIVE:
                        mListener.onDialogPositiveClick(mRequestCode);
                        break;
                    }
                }
            }

        };

        // ボタンを設定
        builder.setPositiveButton(ResourceConverter.convertId(R.string.ja_ok), mDialogListener);

        return builder.create();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement AlertDialogListener leaves mListener null, and every
        // callback is then skipped rather than failing.
        try {
            // イベントリスナーとして登録しに行く。
            mListener = (AlertDialogListener) activity;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for any kind of closing, including the back key, so shared cleanup per dialog can
        // go in the listener's onDismiss.
        if (mListener != null)
            mListener.onDismiss(mRequestCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference here keeps the destroyed fragment from calling into the activity.
        mListener = null;
    }

    /**
     * このフラグメントからの通知を受け取るためのリスナーです。 アンドロイドのガイドラインに従い、親のActivityクラスで実装されている事を前提とします
     */
    public interface AlertDialogListener {
        /**
         * ダイアログからのポジティブな回答を受け取ります
         * 
         * @param requestCode 該当のダイアログのリクエストコード
         */
        public void onDialogPositiveClick(int requestCode);

        /**
         * ダイアログを閉じたことを通知します。ダイアログごとの共通処理を定義することを想定します。
         * 
         * @param requestCode 該当のダイアログのリクエストコード
         */
        public void onDismiss(int requestCode);
    }

}
