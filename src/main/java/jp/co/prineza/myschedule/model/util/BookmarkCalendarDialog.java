/*
 * Decides whether a calendar for linking must be chosen and, if so, shows a single-choice list of
 * device calendars. The chosen calendar is saved into system settings, and then an optional
 * listener is told its id. shouldShowDialog and showDialog create the same StdCalendar on first
 * use. Its names and ids arrays are then read in the same order by the list, the finish button and
 * setCalendar, so positions match one-to-one. The listener is read when finish is pressed, so
 * setOnClickListener must run before that press for it to fire.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.StdCalendar;

/**
 * ブックマーク使用時のカレンダー未連携であった場合、連携するカレンダーを選択するためのダイアログ
 */
public class BookmarkCalendarDialog {

    private Activity Activity_ = null;
    /**
     * Created on first use by either public method and reused afterwards, so the list and the id
     * lookup read one calendar snapshot.
     */
    private StdCalendar Calendar_ = null;
    private DialogInterface.OnClickListener Listener_ = null;

    public BookmarkCalendarDialog(Activity context) {
        Activity_ = context;
    }

    /**
     * 既定の条件に合致すればダイアログの表示を要求
     * ＜条件＞
     *   -カレンダーの連携情報に利用する設定
     *   -カレンダー名がnullまたは未入力（长さが０）
     *   -端末に存在しないカレンダー名が取得された
     *
     * @return true: ダイアログを表示すべき ／ false: 表示不要
     */
    public boolean shouldShowDialog() {
        boolean result = false;

        if (Calendar_ == null) {
            Calendar_ = new StdCalendar(Activity_);
        }

        IdNameDto calRenk = SysSettei.getCalRenkeiAndName(Activity_);
        // Only a link setting whose id is 1 can ask for the dialog; a null record or any other id
        // returns false. With id 1, a null or empty name returns true, and so does a name the
        // device calendar does not report.
        if (calRenk != null && calRenk.getId() == 1) {
            String name = calRenk.getName();
            if (name == null || name.length() == 0) {
                result = true;
            } else {
                if (!Calendar_.isCalendarName(name)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 端末に存在するカレンダーの一覧からひとつを選択させるダイアログを表示
     */
    public void showDialog() {
        // 端末のカレンダー情報取得
        if (Calendar_ == null) {
            Calendar_ = new StdCalendar(Activity_);
        }

        View view = Activity_.getLayoutInflater().inflate(R.layout.bookmark_calendar_dialog_view, null);

        int title_id = ResourceConverter.convertId(R.string.ja_selectRegisterCalendar);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title_id);

        int finish_id = ResourceConverter.convertId(R.string.ja_nittteihyoFilterSelect);
        final Button finishBtn = (Button) view.findViewById(R.id.finish);
        finishBtn.setText(finish_id);

        // Names are added in array order, so list row i matches calendarIds_[i] when finish
        // resolves the choice.
        final ArrayAdapter<String> adp = new ArrayAdapter<>(Activity_, android.R.layout.simple_spinner_dropdown_item);
        for (String name : Calendar_.calendarNames_) {
            adp.add(name);
        }
        final ListView calList = (ListView) view.findViewById(R.id.calendarList);
        calList.setAdapter(adp);
        calList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        calList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                ListView lv = (ListView)av;
                lv.setItemChecked(position, true);
            }
        });
        // The first row is preselected, so pressing finish without tapping picks the first
        // calendar.
        calList.setItemChecked(0, true);

        AlertDialog.Builder bld = new AlertDialog.Builder(Activity_);
        final AlertDialog dialog = bld.create();
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the empty check, so pressing finish with no
                // calendars only closes it, without saving or notifying.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (adp.getCount() == 0) {
                    // 通常はあり得ないがエラー処理
                    return;
                }
                // The checked row index is used directly as the array index, e.g. row 2 selects
                // calendarIds_[2].
                int position = calList.getCheckedItemPosition();
                int calendarId = Calendar_.calendarIds_[position];
                // Settings are written before the listener runs, so the listener sees the new link
                // state and name.
                setCalendar(calendarId);
                if (Listener_ != null) {
                    Listener_.onClick(dialog, calendarId);    // 呼び出し元でのClickListener登録があれば登録された処理を実行する
                }
            }
        });

        // Zero spacing lets the inflated layout fill the dialog. The builder sets no buttons, so
        // the layout's finish button is the only way to confirm.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        // A null argument is ignored, so this cannot clear a listener that is already registered.
        if (listener != null) {
            Listener_ = listener;
        }
    }

    /**
     * Scans the ids for calId and, on a match, turns linking on and stores the name at the same
     * index. An id that is not in the array writes nothing.
     */
    private void setCalendar(int calId) {
        if (Calendar_ != null) {
            final int LENGTH = Calendar_.calendarIds_.length;
            for (int i = 0; i < LENGTH; ++i) {
                if (calId == Calendar_.calendarIds_[i]) {
                    SysSettei.setCalRenkei(Activity_, true);
                    SysSettei.setCalName(Activity_, Calendar_.calendarNames_[i]);
                }
            }
        }
    }
}
