/*
 * Hosts a single SettingNewAccountFragment under a header bar and passes that fragment's events
 * back out. The fragment is added once and found again by its tag. Positive clicks on alert
 * dialogs are forwarded to it. When the fragment reports success, the activity returns RESULT_OK
 * with an intent for SettingAccountActivity and closes.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.SettingNewAccountFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 新規ユーザーインフォーメーションのアクティビティ
 *
 */
public class SettingNewAccountActivity extends FragmentActivity
implements AlertDialogFragment.AlertDialogListener,
SettingNewAccountFragment.OnSettingNewAccountListener {

	/**
	 * アクティビティをインテントします.
	 *
	 * @param context コンテキスト
	 * @return インテント
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, SettingNewAccountActivity.class);
	}

	/**
	 * アクティビティを生成します.
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_base_activity_view);
		// Runs before setHeader, which looks up its title through ResourceConverter.convertId.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		setHeader();
		// With saved state, the fragment manager restores the earlier fragment itself, so adding
		// it again here would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			SettingNewAccountFragment fragment = SettingNewAccountFragment.newInstance();
			// This tag must match the one used in findFragment, or dialog clicks will find
			// nothing.
			ft.add(R.id.fragment_container, fragment, "setting_new_account_fragment");
			ft.commit();
		}
	}

	@Override
	public void onDialogPositiveClick(int requestCode) {
		// If no fragment carries the tag, the click is dropped without effect.
		SettingNewAccountFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onAlertDialogPositiveClick(requestCode);
		}
	}

	@Override
	public void onDismiss(int requestCode) {
	}

	@Override
	public void onFinishSuccess() {
		Intent intent = SettingAccountActivity.createIntent(this);
		// The caller receives RESULT_OK together with an intent aimed at SettingAccountActivity.
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	private void setHeader()
	{
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, leftBtn);

		int titleId = ResourceConverter.convertId(R.string.ja_createNewAccount);
		((TextView) findViewById(R.id.headertitle))
				.setText(titleId);

		// INVISIBLE hides the right icon but keeps its space, so the title stays in place.
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns null when no fragment with the tag is attached.
	 */
	private SettingNewAccountFragment findFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return (SettingNewAccountFragment) fm.findFragmentByTag("setting_new_account_fragment");
	}

}
