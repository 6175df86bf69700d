/*
 * Shows a list of names in an AlertDialog and reports the tapped position to the host activity,
 * along with a request code chosen by the caller. newInstance, or buildBundle for callers that
 * create the fragment themselves, puts the request code, title and names into the arguments.
 * onCreate copies them into fields before onCreateDialog builds the dialog. onAttach keeps the
 * activity as listener only if it implements ListDialogOnClickListener, and onDetach drops it, so
 * a click with no listener just closes the dialog.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;

import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * <h3>リストダイアログフラグメント</h3>
 * リストダイアログを共通化するためのクラス
 */
public class ListDialogFragment extends DialogFragment {
    public static final String TAG = "list_dialog";

    private static final String REQUEST_CODE = "request_code";
    private static final String TITLE = "title";
    private static final String NAMES = "names";

    private ListDialogOnClickListener mListener;
    private int mRequestCode;
    private String mTitle;
    private CharSequence[] mNames;

    /**
     * <h4>newInstance</h4>
     * インスタンス生成
     * @param requestCode 呼び出し元で識別するためのコード
     * @param title       ダイアログのタイトル
     * @param names       リスト名称
     * @return ListDialogFragment
     */
    public static ListDialogFragment newInstance(int requestCode, @Nullable String title, @NonNull CharSequence[] names) {
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = buildBundle(requestCode, title, names);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the same keys that onCreate reads, so a subclass instance given this bundle through
     * setArguments gets its fields filled the same way.
     */
    public static Bundle buildBundle(int requestCode, @Nullable String title, @NonNull CharSequence[] names) {
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putString(TITLE, title);
        args.putCharSequenceArray(NAMES, names);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: request code 0, no title and no names.
        if (args != null) {
            mRequestCode = args.getInt(REQUEST_CODE);
            mTitle = args.getString(TITLE);
            mNames = args.getCharSequenceArray(NAMES);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without the interface makes this cast throw ClassCastException, and the catch
            // turns that into a null listener instead of a crash.
            mListener = (ListDialogOnClickListener) activity;
        } catch (ClassCastException e){
            mListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that a click arriving after detach is not forwarded to an activity that is
        // gone.
        mListener = null;
    }

    /**
     * @see android.support.v4.app.DialogFragment#onCreateDialog(Bundle)
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title is set only when StringUtils.isEmpty rejects it, so an empty title gives a
        // dialog without a title.
        if (!StringUtils.isEmpty(mTitle)) { // タイトルに設定あり
            builder.setTitle(mTitle);
        }

        // The base getAdapter returns null, which selects the plain setItems path with mNames. An
        // override that returns an adapter selects setAdapter, and the names are then only input
        // to that override.
        ListAdapter adapter = getAdapter(mNames);
        DialogInterface.OnClickListener dialogListener;
        if (adapter == null) {
            // リスト
            dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses first, then forwards. which is the index of the tapped entry, so
                    // for names {"A","B","C"} a tap on B reports 1 with the stored request code.
                    ListDialogFragment.this.dismiss();
                    if (mListener != null) {
                        mListener.onClick(mRequestCode, dialog, which);
                    }
                }
            };
            builder.setItems(mNames, dialogListener);
        } else {
            // アダプター
            dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ListDialogFragment.this.dismiss();
                    if (mListener != null) {
                        mListener.onClick(mRequestCode, dialog, which);
                    }
                }
            };
            builder.setAdapter(adapter, dialogListener);
        }

        return builder.create();
    }

    /**
     * アダプターを取得する.<p>
     * リストをアダプターとして設定したいときにオーバーライドする。
     * @param names アイテム名
     * @return アダプター
     */
    protected ListAdapter getAdapter(CharSequence[] names) {
        return null;
    }
}
