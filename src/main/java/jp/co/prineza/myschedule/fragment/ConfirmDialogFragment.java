/*
 * Shows a two-button confirmation and reports positive or negative taps to the hosting activity.
 * The title, message and button labels are resource ids, either chosen from a fixed table by a
 * MESSAGE_CONFIRM_* index or given directly. The factories pack the ids and request code into the
 * argument Bundle, and onCreate copies them into int fields. onCreateDialog resolves those fields
 * through ResourceConverter.convertId, with getBttnsWordIds choosing the label pair from the
 * button style value. The activity receives answers through ConfirmDialogListener, tagged with the
 * request code.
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

import jp.co.prineza.myschedule.dto.MessageIdsIdDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class ConfirmDialogFragment extends DialogFragment {

    /** 確認ダイアログ用タグ */
    public static final String TAG = "confirm_dialog";

    /** 同期をするかどうかの確認 */
    public static final int MESSAGE_CONFIRM_SYNC_WEB = 0;
    /** ログイン済、移動済の旨 */
    public static final int MESSAGE_CONFIRM_ACCOUNT_MOVE = 1;
    /** 質問の情報を消す旨 */
    public static final int MESSAGE_CONFIRM_QA_ACCOUNT_MOVE = 2;
    /** 検索履歴を消す旨 */
    public static final int MESSAGE_CONFIRM_DELETE_SEARCH_HISTORY = 3;
    /** 標準ブラウザでURLリンク先にとぶ確認 */
    public static final int MESSAGE_CONFIRM_START_BROWSER = 4;
    /** 投稿にアカウントの情報を消すよう */
    public static final int MESSAGE_CONFIRM_COMMENT_ACCOUNT_MOVE = 5;

    /** リクエストコード(不明) */
    public static final int NO_REQUEST = Integer.MAX_VALUE;

    /** タイトルを出さない */
    private static final int NO_TITLE = 0;
    /** ボタンのワードを決める */
    public static final int BUTTON_SYNC_CANCEL = 5;
    /** ボタンのワードを決める */
    public static final int BUTTON_UPDATE_CANCEL = 13;
    /** ボタンのワードを決める */
    public static final int BUTTON_YES_NO = 9;
    /** ボタンのワードを決める */
    public static final int BUTTON_OK_CANCEL = 17;


    private static final String REQUEST_CODE = "request_code";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BUTTON = "button";
    /**
     * These fields hold resource ids, not text; 0 (NO_TITLE) in mTitle means no title is set.
     */
    private int mRequestCode = Integer.MAX_VALUE;
    private int mTitle = NO_TITLE;
    private int mMessage = NO_TITLE;
    /**
     * getBttnsWordIds rewrites this to BUTTON_YES_NO when its value matches none of the other
     * three styles.
     */
    private int mButton = NO_TITLE;
    private ConfirmDialogListener mListener = null;

    /**
     * <PRE>
     * インスタンス化します。
     * </PRE>
     * 
     * @param dialogMessageId メッセージID
     * @param requestCode リクエストコード
     * @return Dialog
     */
    public static ConfirmDialogFragment newInstance(int dialogMessageId, int requestCode) {
        // Dialogに設定する情報をリスト化する
        List<MessageIdsIdDto> list = new ArrayList<MessageIdsIdDto>();
        // Table position must equal the MESSAGE_CONFIRM_* constant: index 4
        // (MESSAGE_CONFIRM_START_BROWSER) gives ja_confirmation, ja_confirmBrowser and yes/no
        // buttons. The third value becomes the button style.
        list.add(new MessageIdsIdDto(R.string.ja_bookmarkOffTitle, R.string.ja_confirmSyncDetail,
                                            BUTTON_OK_CANCEL));
        list.add(new MessageIdsIdDto(R.string.ja_syncConfrimation, R.string.ja_canNotSyncMove,
                                            BUTTON_YES_NO));
        list.add(new MessageIdsIdDto(R.string.ja_confirmation, R.string.ja_setAccountForQA,
                                                BUTTON_OK_CANCEL));
        list.add(new MessageIdsIdDto(R.string.ja_bookmarkOffTitle, R.string.ja_isDeleteSearchHistory,
                                                BUTTON_OK_CANCEL));
        list.add(new MessageIdsIdDto(R.string.ja_confirmation, R.string.ja_confirmBrowser,
                                                BUTTON_YES_NO));
        list.add(new MessageIdsIdDto(R.string.ja_confirmation, R.string.ja_setAccountForTweet,
                                                BUTTON_OK_CANCEL));
 
        ConfirmDialogFragment fragment;
        // Ids of 6 or more return null, so callers must check the result. A negative id reaches
        // list.get and throws IndexOutOfBoundsException.
        if (dialogMessageId >= list.size()) {
            fragment = null;
        } else {
            MessageIdsIdDto ids = list.get(dialogMessageId);
            fragment = newInstance(ids.getTitleId(), ids.getMessageId(),ids.getId(), requestCode);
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
     * @param buttonWordId ボタンの種類
     * @param requestCode リクエストコード
     * @return Dialog
     */
    public static ConfirmDialogFragment newInstance(int titleResId, int messageResId,
            int buttonWordId, int requestCode) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putInt(MESSAGE, messageResId);
        // Leaving the key out when there is no title lets onCreate fall back to NO_TITLE.
        if (titleResId != NO_TITLE) {
            args.putInt(TITLE, titleResId);
        }
        args.putInt(BUTTON, buttonWordId);
        args.putInt(REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mMessage = args.getInt(MESSAGE);
            // Only the title gets an explicit default; a missing message or button value reads as
            // 0.
            mTitle = args.getInt(TITLE, NO_TITLE);
            mButton = args.getInt(BUTTON);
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
        DialogInterface.OnClickListener mDialogListener;
        int[] btnWordIds;

        builder.setMessage(ResourceConverter.convertId(mMessage));

        if (mTitle != 0) {
            builder.setTitle(ResourceConverter.convertId(mTitle));
        }

        // Must run before the bit test below, since it may rewrite mButton.
        btnWordIds = getBttnsWordIds();
        // ボタンの処理を決めます
        mDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
                if (mListener != null) {
                    // Only positive and negative taps are routed. Closing the dialog without a tap
                    // reaches neither callback, since no cancel or dismiss handler is defined
                    // here.
                    switch (whichButton) {

                    case Dialog.BUTTON_POSITIVE:// 1つ目のボタン
                        mListener.onConfirmDialogPositiveClick(mRequestCode);
                        break;
                    case Dialog.BUTTON_NEGATIVE:// 2つ目のボタン
                        mListener.onConfirmDialogNegativeClick(mRequestCode);
                        break;
                    }
                }
            }

        };

        // All four style constants (5, 13, 9, 17) are odd, and getBttnsWordIds has already turned
        // any other value into 9. So this test passes for every value reaching it, and both
        // buttons are always added, positive label at index 0 and negative at index 1.
        if ((mButton & 1) != 0) {
            // ボタンを設定
            builder.setPositiveButton(ResourceConverter.convertId(btnWordIds[0]), mDialogListener);
            builder.setNegativeButton(ResourceConverter.convertId(btnWordIds[1]), mDialogListener);
        }

        return builder.create();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement ConfirmDialogListener leaves mListener null, so taps
        // only close the dialog.
        try {
            // イベントリスナーとして登録しに行く。
            mListener = (ConfirmDialogListener) activity;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the activity reference once the fragment is destroyed.
        mListener = null;
    }

    /**
     * ボタンの文字を設定してもらいます
     * 
     * @return 一度に使うボタンのだけの、文字列リソースIDが格納されたリスト
     */
    private int[] getBttnsWordIds() {
        // Each array holds the positive label first and the negative label second, as
        // onCreateDialog reads them.
        int[] btnIds;
        switch (mButton) {
        case BUTTON_SYNC_CANCEL:
            btnIds = new int[] {
                    R.string.ja_sync, R.string.ja_cancel
            };
            break;
        case BUTTON_UPDATE_CANCEL:
            btnIds = new int[] {
                    R.string.ja_update, R.string.ja_cancel
            };
            break;
        case BUTTON_OK_CANCEL:
            btnIds = new int[] {
                    R.string.ja_ok, R.string.ja_cancel
            };
            break;
        // BUTTON_YES_NO has no case of its own and lands here along with any unknown value such as
        // 0, which is also written back as BUTTON_YES_NO.
        default:
            btnIds = new int[] {
                    R.string.ja_yes, R.string.ja_noOrCancel
            };
            mButton = BUTTON_YES_NO;
        }
        return btnIds;
    }

    /**
     * このフラグメントからの通知を受け取るためのリスナーです。 アンドロイドのガイドラインに従い、親のActivityクラスで実装されている事を前提とします
     */
    public interface ConfirmDialogListener {
        /**
         * ダイアログからのポジティブな回答を受け取ります
         * 
         * @param requestCode 該当のダイアログのリクエストコード
         */
        public void onConfirmDialogPositiveClick(int requestCode);

        /**
         * ダイアログからのネガティブな回答を受け取ります
         * 
         * @param requestCode 該当のダイアログのリクエストコード
         */
        public void onConfirmDialogNegativeClick(int requestCode);

    }

}
