/*
 * Shows a dialog with one text field and OK/Cancel buttons, and reports the typed text with the
 * caller's request code to the host activity if it implements SimpleEditTextDialogListener.
 * newInstance packs title, input type, initial text, button flags and request code into the
 * arguments; onCreate reads them back and then prefers any text saved by onSaveInstanceState, so
 * edits survive recreation. onCreateDialog builds the AlertDialog: the IME Go action and the OK
 * button both dismiss and report a positive click, while Cancel reports a negative one.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.MessageIdsIdDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 単純にテキストを編集して、結果を通知するダイアログです。
 */
public class SimpleEditTextDialogFragment extends DialogFragment {

    public static final String TAG = "simple_edittext_dialog";
    // 入力形式
    public static final int LOGIN_ID = 0;           // ログインID用
    // ボタン設定
    public static final int BUTTON_OK_CANCEL = 5; // OKとキャンセルボタン
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them.
     */
    private static final String INITIAL_TEXT = "initial_text";
    private static final String INPUT_TYPE = "dialog_type";
    private static final String TITLE = "title";
    private static final String BUTTON = "button";
    private static final String REQUEST_CODE = "request_code";
    /**
     * A title of 0 means none: newInstance leaves it out of the arguments and onCreate's getInt
     * falls back to NO_TITLE.
     */
    private static final int NO_TITLE = 0;
    /**
     * Request code held until onCreate reads REQUEST_CODE from the arguments.
     */
    public static final int NO_REQUEST = Integer.MAX_VALUE;
    /**
     * Key for the text being edited in the saved state, separate from INITIAL_TEXT so the argument
     * value stays as passed.
     */
    private final String BUNDLE_EDITING_TEXT = "editing_text";
    // 固定値
    private int mRequestCode = NO_REQUEST;
    // 動的変化値
    private int mTitle = NO_TITLE;  // ダイアログタイトル
    private int mInputType = 0;     // 入力形式
    private String mInitialText = "";   // 編集可能テキストの初期値
    /**
     * Button bit flags; onCreateDialog tests only bit 1, after getBttnsWordIds has overwritten
     * this field.
     */
    private int mButton = 0;        // ダイアログのボタン形式(複数の可能性あり)
    // コールバック
    private SimpleEditTextDialogListener mListener = null;

    /**
     * インスタンスを生成します。
     *
     * @param dialogType 入力フィールドの設定
     * @param initText   編集可能テキストの初期値
     * @param requestCode 応答時に返ってくる応答コード
     * @return 当クラスのハンドラ
     */
    public static SimpleEditTextDialogFragment newInstance(int dialogType, String initText, int requestCode) {
        // The list is indexed by dialogType, so LOGIN_ID (0) picks its one entry and any value of
        // 1 or more returns null. Reading the call below, the DTO's message-ID slot carries the
        // input type (text plus e-mail variation) and its ID slot the button flags.
        List<MessageIdsIdDto> list = new ArrayList<MessageIdsIdDto>();
        list.add(new MessageIdsIdDto(R.string.ja_loginIdTitle, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, BUTTON_OK_CANCEL));

        // 区分IDが範囲外ならnull
        if (dialogType >= list.size()) {
            return null;
        }

        MessageIdsIdDto ids = list.get(dialogType);
        return newInstance(ids.getTitleId(), ids.getMessageId(), initText, ids.getId(), requestCode);
    }

    /**
     * インスタンスを生成します。
     *
     * @param titleId    ダイアログのタイトルID(0の場合は、タイトル非表示となる)
     * @param inputType  入力フィールドの設定(InputType指定)
     * @param initText   編集可能テキストの初期値
     * @param button     表示するボタンID
     * @param requestCode 応答時に返ってくる応答コード
     * @return 当クラスのハンドラ
     */
    public static SimpleEditTextDialogFragment newInstance(int titleId, int inputType, String initText, int button, int requestCode) {
        SimpleEditTextDialogFragment sedf = new SimpleEditTextDialogFragment();
        Bundle args = new Bundle();
        if (titleId != NO_TITLE) {
            args.putInt(TITLE, titleId);
        }
        args.putInt(INPUT_TYPE, inputType);
        // A null initial text is stored as an empty string, so onCreate reads "" rather than null.
        initText = initText == null ? "" : initText;
        args.putString(INITIAL_TEXT, initText);
        args.putInt(BUTTON, button);
        args.putInt(REQUEST_CODE, requestCode);

        sedf.setArguments(args);
        return sedf;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Missing ints other than the title fall back to 0.
            mTitle = args.getInt(TITLE, NO_TITLE);
            mInputType = args.getInt(INPUT_TYPE);
            mInitialText = args.getString(INITIAL_TEXT);
            mButton = args.getInt(BUTTON);
            mRequestCode = args.getInt(REQUEST_CODE);
        }

        // Text saved by onSaveInstanceState replaces the argument text, so the user's edits come
        // back instead of the initial value.
        if (savedInstanceState != null) {
            mInitialText = savedInstanceState.getString(BUNDLE_EDITING_TEXT, mInitialText);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // コンテキスト、ビルダー

        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // タイトル設定
        if (mTitle != NO_TITLE) {
            builder.setTitle(ResourceConverter.convertId(mTitle));
        }

        // 基本ビュー読み込み
        View v = activity.getLayoutInflater().inflate(R.layout.simple_edittext_dialog_fragment_view, null);

        // 自由入力テキスト部分設定
        final EditText editT = (EditText) v.findViewById(R.id.editText);
        editT.setText(mInitialText);
        editT.setInputType(mInputType);
        editT.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action is handled: it hides the keyboard, dismisses, and reports the
                // current text as a positive click; returning false for other actions leaves them
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {  // 「実行」イベント
                    // IMEを隠す
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    SimpleEditTextDialogFragment.this.dismiss();
                    if (mListener != null) {
                        String text = editT.getText().toString();
                        mListener.onSimpleEditTextDialogPositiveClick(text, mRequestCode);
                    }

                    handled = true;
                }
                return handled;
            }
        });

        // ビューセット
        builder.setView(v);

        // ボタンにつけるワードID取得
        int[] btnWordIds = getBttnsWordIds();

        // ボタンリスナー
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The dialog is dismissed for every button before the listener is checked; with no
                // listener nothing else happens, not even hiding the keyboard.
                SimpleEditTextDialogFragment.this.dismiss();
                if (mListener != null) {
                    String text = editT.getText().toString();
                    switch (whichButton) {
                        case DialogInterface.BUTTON_POSITIVE:   // OK

                            // IMEを隠す
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(editT.getWindowToken(), 0);

                            if (mListener != null) {
                                mListener.onSimpleEditTextDialogPositiveClick(text, mRequestCode);
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:   // キャンセル
                            if (mListener != null) {
                                mListener.onSimpleEditTextDialogNegativeClick(text, mRequestCode);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        // 前進ボタン
        if ((mButton & 1) != 0) {
            // ボタン設定
            builder.setPositiveButton(ResourceConverter.convertId(btnWordIds[0]), dialogListener);
            // キャンセルボタン
            builder.setNegativeButton(ResourceConverter.convertId(btnWordIds[1]), dialogListener);
        }

        // getBttnsWordIds set mButton to BUTTON_OK_CANCEL (5), and 5 & 1 is 1, so OK and Cancel
        // are added every time the dialog is built.
        return builder.create();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener leaves mListener null, so buttons and
            // the Go action only dismiss the dialog.
            mListener = (SimpleEditTextDialogListener) activity;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment keeps no reference to the activity after destruction.
        mListener = null;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current text is read from the live dialog and saved under BUNDLE_EDITING_TEXT for
        // onCreate to restore.
        EditText editT = (EditText) getDialog().findViewById(R.id.editText);
        if (editT != null) {
            outState.putString(BUNDLE_EDITING_TEXT, editT.getText().toString());
        }
    }

    /**
     * ボタン構成をOKとキャンセルに設定し、各ボタンにつける文字のリソースIDを返します。
     *
     * @return 各ボタンのリソースID
     */
    private int[] getBttnsWordIds() {
        // Replaces any button flags from the arguments; index 0 of the result labels the positive
        // button and index 1 the negative one.
        mButton = BUTTON_OK_CANCEL;
        return new int[]{R.string.ja_ok, R.string.ja_cancel};
    }

    /**
     * テキスト編集ダイアログボックスの選択結果を通知するリスナーです。
     */
    public interface SimpleEditTextDialogListener {
        /**
         * ダイアログの肯定ボタン(中立ボタン)が押下されたときに呼び出されます。
         *
         * @param inputStr    入力文字列
         * @param requestCode 確認ダイアログボックスのリクエストコード
         */
        public void onSimpleEditTextDialogPositiveClick(String inputStr, int requestCode);

        /**
         * ダイアログの否定ボタンが押下されたときに呼び出されます。
         *
         * @param inputStr    入力文字列
         * @param requestCode 確認ダイアログボックスのリクエストコード
         */
        public void onSimpleEditTextDialogNegativeClick(String inputStr, int requestCode);
    }
}
