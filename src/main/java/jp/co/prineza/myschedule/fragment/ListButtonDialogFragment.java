/*
 * Shows a dialog with a title, a single-choice list of strings and one finish button whose label
 * depends on a button-type code. Pressing the button dismisses the dialog and, when the list is
 * not empty, reports the request code, the dialog and the checked position to the host activity if
 * it implements ListDialogOnClickListener. newInstance puts every parameter into the arguments and
 * onCreate reads them back, so the values survive recreation of the fragment.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class ListButtonDialogFragment extends DialogFragment {

    public static final String TAG = "list_button_dialog";

    /**
     * Button-type codes that choose the finish label; an unknown code gets the same label as
     * BTN_DONE.
     */
    public static final int BTN_DONE = 1;
    public static final int BTN_SAVE = 2;
    public static final int BTN_SEND = 3;
    public static final int BTN_SAVE_SELCT = 4;

    private static final String REQUEST_CODE = "request_code";
    private static final String TITLE = "title";
    private static final String TEXTLIST = "textlist";
    private static final String SELECTED = "selected";
    private static final String BUTTON_TYPE = "button_type";

    /**
     * Copied from the arguments in onCreate; they keep their zero or null defaults when there are
     * no arguments.
     */
    private int mRequestCode;
    private String mTitle;
    private List<String> mTextList;
    private int mSelected;
    private int mButtonType;

    private ListDialogOnClickListener mListener;

    public ListButtonDialogFragment() {}

    /**
     * リスト・ボタンを持つダイアログを生成する
     *
     * @param requestCode リクエストコード
     * @param title ダイアログタイトル
     * @param textlist リストの文字列
     * @param selectedPosition 選択位置
     * @param buttonType ボタン種別
     * @return ダイアログ
     */
    public static ListButtonDialogFragment newInstance(int requestCode, String title, ArrayList<String> textlist,
                                                       int selectedPosition, int buttonType) {
        final ListButtonDialogFragment dialog = new ListButtonDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putString(TITLE, title);
        args.putStringArrayList(TEXTLIST, textlist);
        args.putInt(SELECTED, selectedPosition);
        args.putInt(BUTTON_TYPE, buttonType);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mRequestCode = args.getInt(REQUEST_CODE);
            mTitle = args.getString(TITLE);
            mTextList = args.getStringArrayList(TEXTLIST);
            mSelected = args.getInt(SELECTED);
            mButtonType = args.getInt(BUTTON_TYPE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The listener is optional and stays null for hosts that do not implement it; onDetach
            // clears it again.
            mListener = (ListDialogOnClickListener)activity;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();

        // レイアウト
        View view = activity.getLayoutInflater().inflate(R.layout.bookmark_calendar_dialog_view, null);

        // タイトル
        ((TextView)view.findViewById(R.id.title)).setText(mTitle);

        // リスト
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, mTextList);
        final ListView list = (ListView)view.findViewById(R.id.calendarList);
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Item taps check the tapped row explicitly, so getCheckedItemPosition always reflects the
        // last row the user tapped.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ListView)parent).setItemChecked(position, true);
            }
        } );
        // An out-of-range preselection falls back to row 0; for example, 5 with three items checks
        // row 0. mTextList must not be null here.
        list.setItemChecked((mSelected >= 0 && mSelected < mTextList.size()) ? mSelected : 0, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The builder only creates the dialog; the custom view supplies its own button, so
        // dismissal and the result report happen in its click handler.
        final AlertDialog dialog = builder.create();

        // ボタンのテキスト
        int finishRes;

        switch (mButtonType) {
            case BTN_SEND:
                finishRes = R.string.ja_send;
                break;
            case BTN_SAVE:
                finishRes = R.string.ja_save;
                break;
            case BTN_SAVE_SELCT:
                finishRes = R.string.ja_saveSelect;
                break;
            case BTN_DONE:
            default:
                finishRes = R.string.ja_nittteihyoFilterSelect;
                break;
        }

        // ボタン
        final Button finishBtn = (Button) view.findViewById(R.id.finish);
        finishBtn.setText(ResourceConverter.convertId(finishRes));
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then reports; with an empty list the listener is not called
                // at all.
                dismiss();
                if (adapter.getCount() != 0) {
                    if (mListener != null) {
                        mListener.onClick(mRequestCode, dialog, list.getCheckedItemPosition());
                    }
                }
            }
        });

        // Places the custom view with no padding around it inside the dialog.
        dialog.setView(view, 0, 0, 0, 0);

        return dialog;
    }

}
