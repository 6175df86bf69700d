/*
 * Asks for a password in a dialog and reports the outcome with the caller's request code.
 * newInstance or getBundle stores the title and message resource ids, the button kind and the
 * request code. onCreate copies them, and onCreateDialog builds the dialog, letting getTitle and
 * getMessage overrides take precedence. Each result goes to the host activity, kept in onAttach
 * when it implements OnCheckPasswordListener, and to the target fragment, kept in
 * onActivityCreated. OK hides the keyboard and asks isPasswordPassed. Text typed so far survives
 * re-creation through onSaveInstanceState and mInitialText.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * <h3>パスワード確認ダイアログフラグメント</h3>
 * パスワードダイアログ
 */
public class PasswordCheckDialogFragment extends DialogFragment {
    /**ダイアログを識別するタグ*/
    public static final String TAG = "password_check_dialog";
    /** ボタン：OK、Cancel */
    public static final int BUTTON_OK_CANCEL = 1;
    /** リクエストコードなし**/
    public static final int NO_REQUEST = Integer.MAX_VALUE;
    /** タイトルなし**/
    public static final int NO_TITLE = 0;

    private static final String REQUEST_CODE = "request_code";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BUTTON = "button";

    /**
     * Keeps NO_REQUEST only when there are no arguments, since getBundle always stores a request
     * code.
     */
    private int mRequestCode = NO_REQUEST;
    private int mTitle = NO_TITLE;
    private int mMessage = 0;
    private int mButton = 0;
    /**
     * Text put into the field when the dialog is built. It is empty unless restored from saved
     * state.
     */
    private String mInitialText = "";

    private OnCheckPasswordListener mListener = null;
    private OnCheckPasswordListener mListenerAtFragment = null;

    private final String BUNDLE_EDITING_TEXT = "editing_text";

    /**
     * フラグメントのインスタンス生成
     *
     * @param titleResId タイトルリソースID
     * @param messageId ダイアログに表示するメッセージ
     * @param buttonId ダイアログに表示するボタンの種類
     * @param requestCode 呼び出し元を表すコード
     * @return フラグメント
     */
    public static PasswordCheckDialogFragment newInstance(
            int titleResId, int messageId, int buttonId, int requestCode) {
        PasswordCheckDialogFragment fragment = new PasswordCheckDialogFragment();

        Bundle args = getBundle(titleResId, messageId, buttonId, requestCode);

        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle getBundle(int titleResId, int messageId, int buttonId, int requestCode) {
        Bundle args = new Bundle();
        // The title key is left out for NO_TITLE, so onCreate falls back to NO_TITLE and no title
        // resource is looked up.
        if (titleResId != NO_TITLE) {
            args.putInt(TITLE, titleResId);
        }
        args.putInt(MESSAGE, messageId);
        args.putInt(BUTTON, buttonId);
        args.putInt(REQUEST_CODE, requestCode);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 引数取得
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getInt(TITLE, NO_TITLE);
            mMessage = bundle.getInt(MESSAGE);
            mButton = bundle.getInt(BUTTON);
            mRequestCode = bundle.getInt(REQUEST_CODE);
        }

        if (savedInstanceState != null) {
            // Restores what the user had typed, for example "abc" before the fragment was
            // re-created, so that onCreateDialog puts it back into the field.
            mInitialText = savedInstanceState.getString(BUNDLE_EDITING_TEXT, mInitialText);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A target fragment without the interface makes this cast throw, leaving no fragment
            // listener. A null target simply stays null.
            mListenerAtFragment = (OnCheckPasswordListener) getTargetFragment();
        } catch (ClassCastException e) {
            mListenerAtFragment = null;
        }
    }

    /**
     * @see android.support.v4.app.DialogFragment#onCreateDialog(Bundle)
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Title order: a non-empty getTitle result wins, then the mTitle resource unless it is
        // NO_TITLE. If both are missing, the dialog has no title.
        String title = getTitle(mRequestCode);
        if ((title == null || title.isEmpty())
        && mTitle != NO_TITLE) {
            title = getString(ResourceConverter.convertId(mTitle));
        }

        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        String message = getMessage(mRequestCode); // サブクラスからのメッセージ取得
        // Falls back to the mMessage resource only when the override gives null or empty. Unlike
        // the title, a message is always set.
        if (message == null || message.isEmpty()) { // サブクラスからのメッセージが取得できなければ
            message = getString(ResourceConverter.convertId(mMessage));
        }
        builder.setMessage(message);

        View v = activity.getLayoutInflater().inflate(R.layout.password_check_dialog_fragment_view, null);
        final EditText editT = (EditText) v.findViewById(R.id.password);
        editT.setText(mInitialText);
        builder.setView(v);

        int[] btnWordIds = getBttnsWordIds();
        DialogInterface.OnClickListener dialogListener =
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dialog is dismissed on either button before any listener is called.
                PasswordCheckDialogFragment.this.dismiss();
                DialogFragment fragment = PasswordCheckDialogFragment.this;

                switch (whichButton) {
                    case Dialog.BUTTON_POSITIVE: // パスワード確認
                        // キーボードを閉じるためIMEの取得と閉じる動作
                        InputMethodManager imm = (InputMethodManager)activity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard used by the EditText before the result is
                        // reported.
                        imm.hideSoftInputFromWindow(editT.getWindowToken(), 0);

                        String password = editT.getText().toString();
                        // isPasswordPassed chooses between the passed and invalid callbacks. The
                        // base version returns false, so without an override every entry is
                        // reported invalid.
                        if (isPasswordPassed(password, mRequestCode)) {
                            // The activity listener is called before the target fragment listener,
                            // and both receive the same fragment and request code.
                            if(mListener != null){
                                mListener.onPasswordPassed(fragment, mRequestCode);
                            }
                            if (mListenerAtFragment != null) {
                                mListenerAtFragment.onPasswordPassed(fragment, mRequestCode);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onPasswordInvalid(fragment, mRequestCode);
                            }
                            if (mListenerAtFragment != null) {
                                mListenerAtFragment.onPasswordInvalid(fragment, mRequestCode);
                            }
                        }
                        break;
                    case Dialog.BUTTON_NEGATIVE: // キャンセル
                        if(mListener != null){
                            mListener.onNegativeClick(fragment, mRequestCode);
                        }
                        if (mListenerAtFragment != null) {
                            mListenerAtFragment.onNegativeClick(fragment, mRequestCode);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Both buttons share one listener and are told apart by whichButton.
        builder.setPositiveButton(
                ResourceConverter.convertId(btnWordIds[0]), dialogListener);
        builder.setNegativeButton(
                ResourceConverter.convertId(btnWordIds[1]), dialogListener);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnCheckPasswordListener)activity;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the field from the dialog's view. When it is not found nothing is saved, and
        // mInitialText stays empty on re-creation.
        EditText editT = (EditText) getDialog().findViewById(R.id.password);
        if (editT != null) {
            outState.putString(BUNDLE_EDITING_TEXT, editT.getText().toString());
        }
    }

    /**ボタンの文言リソースIDを取得する.<br>
     * @return 文言リソースID(肯定、否定の順)
     */
    private int[] getBttnsWordIds() {

        // Every mButton value, known or not, gives OK and Cancel and is normalized to
        // BUTTON_OK_CANCEL. The ids are converted by ResourceConverter when the buttons are set.
        switch (mButton) {
            case BUTTON_OK_CANCEL:
            default:
                mButton = BUTTON_OK_CANCEL;
                return new int[] {R.string.ja_ok, R.string.ja_cancel};
        }
    }

    /**
     * サブクラスからタイトルを取得する.<p>
     * サブクラスでオーバーライドすれば、呼び出し元から設定された
     * タイトルより優先する。
     * @param requestCode 呼び出し元を表すコード
     * @return タイトル
     */
    protected String getTitle(int requestCode) {
        return null;
    }

    /**
     * サブクラスからメッセージを取得する。<p>
     * サブクラスでオーバーライドすれば、呼び出し元から設定された
     * メッセージより優先する。
     * @param requestCode 呼び出し元を表すコード
     * @return メッセージ
     */
    protected String getMessage(int requestCode) {
        return null;
    }

    /**
     * パスワードが一致しているかのチェックを行う.<p>
     * @param password ダイアログで入力・編集されたパスワード
     * @param requestCode 呼び出し元を表すコード
     * @return パスワードが一致していればtrue.<br>
     *     ＊この実装では常にfalseを返すので、サブクラスで実装するべし
     */
    protected boolean isPasswordPassed(String password, int requestCode) {
        return false;
    }
}
