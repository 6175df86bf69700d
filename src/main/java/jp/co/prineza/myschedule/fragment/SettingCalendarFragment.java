/*
 * Shows the settings for exporting bookmarks to a calendar: a switch that writes the link flag
 * straight to settings, and a label showing the chosen calendar that opens the calendar chooser
 * when tapped. onClick(String) takes the chosen name and updates only the label. The static
 * shouldChooseCalendar lets other screens, such as the account sync, find out whether a calendar
 * must be picked before syncing.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.StdCalendar;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class SettingCalendarFragment extends Fragment {
    public static final String TAG = "setting_calendar_fragment";

    public SettingCalendarFragment() {
    }

    public static SettingCalendarFragment newInstance() {
        SettingCalendarFragment f = new SettingCalendarFragment();
        return f;
    }

    /**
     * Returns true only when the link flag id is exactly 1 and the stored name is null, empty, or
     * not an existing calendar. For example, id 1 with a name that has no matching calendar gives
     * true, and id 0 always gives false.
     */
    public static boolean shouldChooseCalendar(Activity activity) {
        StdCalendar calendar = new StdCalendar(activity);
        IdNameDto dto = SysSettei.getCalRenkeiAndName(activity);
        boolean shouldChooseCalendar = false;
        if (dto != null) {
            if (dto.getId() == 1) {            // 同期時にカレンダーとの連携を行う設定となっていたら
                String calName = dto.getName() ;
                if (calName == null || calName.length() == 0) {   // カレンダーは未選択なので同期の直前に選択
                    shouldChooseCalendar = true;
                } else if (!calendar.isCalendarName(calName)) {      // 選択されているカレンダーが存在しないのでやはり選択
                    shouldChooseCalendar = true;
                }
            }
        }
        return shouldChooseCalendar;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
               ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_calendar_fragment_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setBodyLabels();
        setCalendarSettings();
    }

    private void setBodyLabels() {
        View v = getView();
        if (v == null) return;

        TextView explainTV = (TextView)v.findViewById(R.id.textExportBookmarkToCalendarExplain);
        int explatinId = ResourceConverter.convertId(R.string.ja_exportBookmarkToCalendarComment);
        explainTV.setText(explatinId);

        TextView selectLblTV = (TextView)v.findViewById(R.id.textSelectCalendar);
        int selectLblId = ResourceConverter.convertId(R.string.ja_selectCalendar);
        selectLblTV.setText(selectLblId);

    }

    private void setCalendarSettings() {
        final Activity activity = getActivity();
        IdNameDto calSettings = SysSettei.getCalRenkeiAndName(activity);
        // With no stored settings, the switch and calendar label keep their layout defaults and
        // get no listeners.
        if (calSettings == null) return;

        View v = getView();
        if (v == null) return;

        // カレンダーにブックマークをエクスポートするスイッチの名称を設定する．
        final Switch switchTgl = (Switch)v.findViewById(R.id.RegisterCalendar);
        switchTgl.setText(ResourceConverter.convertId(R.string.ja_exportBookmarkToCalendar));
        // Any non-zero id checks the switch, whereas shouldChooseCalendar acts only on id 1.
        switchTgl.setChecked(calSettings.getId() != 0);
        switchTgl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written to settings at once, with no save step.
                SysSettei.setCalRenkei(activity, isChecked);
            }
        });

        // 選択しているカレンダーを取得し，カレンダーとしての存在性を確認しておく
        String calName = calSettings.getName();
        StdCalendar stdCal = new StdCalendar(activity);
        boolean isCalName = stdCal.isCalendarName(calName);
        // Only the displayed text falls back to the no-calendar label. The stored calendar name is
        // left unchanged here.
        if (!isCalName) {
            // カレンダーとして存在しないので「カレンダーなし」にする。
            calName = getString(ResourceConverter.convertId(R.string.ja_noCalendar));
        }

        // エクスポートするカレンダーを選択する．
        final TextView calendarsTV = (TextView)v.findViewById(R.id.SelectCalendar);
        calendarsTV.setText(calName);
        calendarsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // If the activity is not a FragmentActivity, the cast fails and the tap does
                // nothing.
                try {
                    UiUtils.showCalendarDialog((FragmentActivity) activity, 1);
                } catch (ClassCastException e) {
                }
            }
        });
    }


    /**
     * Updates only the label with the chosen name and shows the no-calendar label for a null or
     * empty name. The setting is not written here.
     */
    public void onClick(String calendarName) {
        View v = getView();
        if (v != null) {
            // ダイアログから選択されたカレンダーの名称を表示する．
            TextView calendarsTV = (TextView)v.findViewById(R.id.SelectCalendar);
            calendarsTV.getText();

            // 未選択ならば「カレンダーなし」を表示する。
            if (calendarName == null || calendarName.length() == 0) {
                calendarsTV.setText(ResourceConverter.convertId(R.string.ja_noCalendar));
            } else {
                calendarsTV.setText(calendarName);
            }
        }
    }

}
