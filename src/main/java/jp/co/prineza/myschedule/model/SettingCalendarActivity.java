/*
 * Hosts SettingCalendarFragment under the tag "setting_calendar_fragment". It relays each
 * CalendarDialogFragment selection id to that fragment, and does nothing if the fragment is not
 * found.
 */
package jp.co.prineza.myschedule.model;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.fragment.CalendarDialogFragment;
import jp.co.prineza.myschedule.fragment.SettingCalendarFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class SettingCalendarActivity extends FragmentActivity implements CalendarDialogFragment.OnCalendarDialogListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_base_activity_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		
		setHeader();
		
		// Added only on first creation, because a recreated activity gets the fragment back from
		// the FragmentManager.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			SettingCalendarFragment fragment = SettingCalendarFragment.newInstance();
			ft.add(R.id.fragment_container, fragment, "setting_calendar_fragment");
			ft.commit();
		}
	}
	
	private void setHeader() {
		// 左アイコン
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		// 画面遷移
		MyResources.setHomeIconClick(SettingCalendarActivity.this, leftBtn);
		// ヘッダタイトル
		int title = ResourceConverter.convertId(R.string.ja_syncSettingToCalendar);	
		TextView titleTV = (TextView) findViewById(R.id.headertitle);
		titleTV.setText(title);
		// 右アイコン
		View rightBtn = findViewById(R.id.headerrighticon);
		// The right icon is unused on this screen, and INVISIBLE keeps its layout space.
		rightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(String id) {
		FragmentManager fm = getSupportFragmentManager();
		// The lookup tag must match the one used in onCreate.
		SettingCalendarFragment fragment = (SettingCalendarFragment) fm.findFragmentByTag("setting_calendar_fragment");
		if (fragment != null) {
			fragment.onClick(id);
		}
	}

}
