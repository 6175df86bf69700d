/*
 * Lets the user pick one device calendar from a single-choice list, optionally headed by a "no
 * calendar" row. The choice is saved through SysSettei and passed to the hosting activity.
 * newInstance stores the list pattern in the arguments and onCreate reads it into ListPattern_.
 * onCreateDialog both fills the list and decides, from the saved calendar name, which row starts
 * selected. The activity receives the chosen name through OnCalendarDialogListener if it
 * implements that interface.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.StdCalendar;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class CalendarDialogFragment extends DialogFragment{
    /** カレンダーのダイアログ用タグ */
    public static final String TAG = "calendar_dialog";

    /** 通常のリストパターン */
    public static final int LIST_NORMAL = 0;
    /** カレンダー選択無しをつけたリストパターン */
    public static final int LIST_WITH_NO_CHOICE = 1;

    private static final String ARG_PATTERN = "list_pattern";
    private OnCalendarDialogListener mListener;
    /**
     * LIST_WITH_NO_CHOICE shifts every calendar row down by one, and both the preselection and the
     * click handler check this value to undo that shift.
     */
    private int ListPattern_ = LIST_NORMAL;

    /**
     * インスタンス化します
     * 
     * @param listPattern リストパターン
     * @return Dialog
     */
    public static CalendarDialogFragment newInstance(int listPattern) {
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PATTERN, listPattern);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ListPattern_ = getArguments().getInt(ARG_PATTERN);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // カレンダー選択のDialogを表示し、選択されたものを設定に保存します
        String title = activity.getString(ResourceConverter.convertId(R.string.ja_prompt_calendar));
        builder.setTitle(title);

        final ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item);

        if (ListPattern_ == LIST_WITH_NO_CHOICE) {
            // カレンダー選択なしを表示
            adapter.add(getString(ResourceConverter.convertId(R.string.ja_noCalendar)));
        }

        StdCalendar cal = new StdCalendar(activity);
        String selectedCalName = SysSettei.getCalName(activity);
        int selPosition = 0;
        // The loop length comes from calendarIds_ while the rows come from calendarNames_, so the
        // two arrays are expected to line up index by index. A null id array gives a list with no
        // calendars.
        int len = cal.calendarIds_ == null ? 0 : cal.calendarIds_.length;
        for (int i = 0; i < len; i++) {
            adapter.add(cal.calendarNames_[i]);
            // Example: names A, B, C with saved name B under LIST_WITH_NO_CHOICE give rows none,
            // A, B, C and selPosition 2. An empty or unmatched name leaves position 0, which is
            // the no-calendar row or the first calendar. With duplicate names the last match wins.
            if (selectedCalName.length() > 0 && selectedCalName.equals(cal.calendarNames_[i])) {
                if (ListPattern_ == LIST_WITH_NO_CHOICE) {
                    selPosition = i + 1;
                } else {
                    selPosition = i;
                }
            }
        }

        builder.setSingleChoiceItems(adapter, selPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                String select = adapter.getItem(which);
    
                if (ListPattern_ == LIST_WITH_NO_CHOICE) {
                    // In this pattern row 0 is the no-calendar row and is saved as an empty
                    // string. An empty saved name fails the length check above, so the list
                    // reopens at row 0.
                    if (which == 0) {
                        // カレンダー選択なし
                        select = "";
                    }
                }
                // The choice is saved before the listener is told, so the activity can read the
                // new setting inside onClick.
                SysSettei.setCalName(activity, select);
                if (mListener != null) {
                    mListener.onClick(select);
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // イベントリスナーとして登録しに行く。
            mListener = (OnCalendarDialogListener) activity;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * このフラグメントからの通知を受け取るためのリスナーです。 アンドロイドのガイドラインに従い、親のActivityクラスで実装されている事を前提とします。
     */
    public interface OnCalendarDialogListener {
        /**
         * 選択されたカレンダー名を通知します。
         * 
         * @param calendarName カレンダー名(選択なしの場合は空文字)
         */
        public void onClick(String calendarName);
    }
}
