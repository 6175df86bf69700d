/*
 * Shows the device calendar sync settings by hosting one SettingSyncFragment under a header bar.
 * The activity owns no state of its own. Confirm dialog clicks and update-finished results reach
 * the activity through its listener interfaces. It forwards each one to the fragment, which it
 * finds again by tag.
 */
package jp.co.prineza.myschedule.model;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.SettingSyncFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 「端末カレンダー同期の設定」のアクティビティ.
 *
 */
public class SettingSyncActivity extends FragmentActivity
		implements ConfirmDialogFragment.ConfirmDialogListener,
		MyResourceUpdateInterface {

	/**
	 * アクティビティを生成します.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_base_activity_view);
		// Language is applied before setHeader resolves the title with
		// ResourceConverter.convertId.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		setHeader();
		// On recreation the fragment manager restores the existing fragment, so it is added only
		// on a fresh start.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			SettingSyncFragment fragment = SettingSyncFragment.newInstance();
			// This tag has to equal the one in findFragment for callbacks to be delivered.
			ft.add(R.id.fragment_container, fragment, "setting_calendar_fragment");
			ft.commit();
		}
	}

	private void setHeader()
	{
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, leftBtn);
		int titleId = ResourceConverter.convertId(R.string.ja_deviceSyncSetting);
		((TextView) findViewById(R.id.headertitle))
				.setText(titleId);
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfirmDialogPositiveClick(int requestCode) {

		// If the fragment is not found, the positive click is ignored.
		SettingSyncFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onConfirmDialogPositiveClick(requestCode);
		}
	}

	@Override
	public void onConfirmDialogNegativeClick(int requestCode) {

		// A missing fragment means the negative click is silently ignored.
		SettingSyncFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onConfirmDialogNegativeClick(requestCode);
		}
	}

	@Override
	public void endOfUpdate(int result) {

		// The update result code is passed on unchanged, and is lost if no fragment is attached.
		SettingSyncFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onEndOfUpdate(result);
		}
	}

	private SettingSyncFragment findFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// Yields null when no fragment with this tag exists.
		return (SettingSyncFragment) fm.findFragmentByTag("setting_calendar_fragment");
	}
}
