/*
 * Hosts SettingAccountFragment under the tag "setting_account_fragment" and forwards to it the
 * confirm-dialog and edit-text-dialog callbacks and the end-of-update notice. Each forwarder finds
 * the fragment by tag and does nothing if it is absent. The header's right icon opens
 * SettingNewAccountActivity for a result when the device is online. A RESULT_OK reply to that
 * request makes the fragment invalidate its login id.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.SettingAccountFragment;
import jp.co.prineza.myschedule.fragment.SimpleEditTextDialogFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class SettingAccountActivity extends FragmentActivity implements ConfirmDialogFragment.ConfirmDialogListener, SimpleEditTextDialogFragment.SimpleEditTextDialogListener, MyResourceUpdateInterface {
	/**
	 * The request code for the new-account screen, matched in onActivityResult.
	 */
	private final int NO_REQUEST = 1;
	
	/**
	 * Returns null for a null context, so callers must check the result before starting it.
	 */
	public static Intent createIntent(Context context) {
		if (context == null) {
			return null;
		}
		
		return new Intent(context, SettingAccountActivity.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_base_activity_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		
		setHeader();
		
		// The fragment is added only on first creation. After recreation the FragmentManager
		// restores it under the same tag, and adding another would duplicate it.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			SettingAccountFragment fragment = SettingAccountFragment.newInstance();
			ft.add(R.id.fragment_container, fragment, "setting_account_fragment");
			ft.commit();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a non-OK result is ignored.
		if (requestCode == NO_REQUEST && resultCode == RESULT_OK) {
			SettingAccountFragment fragment = findFragment();
			if (fragment != null) {
				fragment.invalidateLoginId();
			}
		}
	}
	
	private void setHeader() {
		// 左アイコン
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		// 画面遷移
		MyResources.setHomeIconClick(SettingAccountActivity.this, leftBtn);
		
		// ヘッダタイトル
		int title = ResourceConverter.convertId(R.string.ja_account);	
		TextView titleTV = (TextView) findViewById(R.id.headertitle);
		titleTV.setText(title);
		
		// 右アイコン
		ImageView rightBtn = (ImageView) findViewById(R.id.headerrighticon);
		setNewAccoutBtn(rightBtn);
	}
	
	private void setNewAccoutBtn(ImageView icon) {
		icon.setImageResource(ResourceConverter.convertId(R.drawable.create_account));
		
		// Swaps to the pressed image on down and back on up or cancel.
		icon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.create_account_tap));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.create_account));
					break;
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FragmentActivity activity = SettingAccountActivity.this;
				// When offline, an alert dialog is shown instead of opening the new-account
				// screen.
				if (Common.isConnected(SettingAccountActivity.this)) {
					Intent intent = SettingNewAccountActivity.createIntent(activity);
					startActivityForResult(intent, NO_REQUEST);
				} else {	
					UiUtils.showAlertDialog(activity, 3);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.ConfirmDialogFragment.ConfirmDialogListener#onConfirmDialogPositiveClick(int)
	 */
	@Override
	public void onConfirmDialogPositiveClick(int requestCode) {	
		// requestCode is not passed on; the fragment's handler takes no arguments.
		SettingAccountFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onConfirmDialogPositiveClick();
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.ConfirmDialogFragment.ConfirmDialogListener#onConfirmDialogNegativeClick(int)
	 */
	@Override
	public void onConfirmDialogNegativeClick(int requestCode) {
		SettingAccountFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onConfirmDialogNegativeClick();
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.SimpleEditTextDialogFragment.SimpleEditTextDialogListener#onSimpleEditTextDialogNegativeClick(java.lang.String, int)
	 */
	@Override
	public void onSimpleEditTextDialogNegativeClick(String inputText, int requestCode) {
		SettingAccountFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onSimpleEditTextDialogNegativeClick(inputText);
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.SimpleEditTextDialogFragment.SimpleEditTextDialogListener#onSimpleEditTextDialogPositiveClick(java.lang.String, int)
	 */
	@Override
	public void onSimpleEditTextDialogPositiveClick(final String inputText, int requestCode) {
		SettingAccountFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onSimpleEditTextDialogPositiveClick(inputText);
		}
	}
	
	@Override
	public void endOfUpdate(int updateStatus) {
		SettingAccountFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onEndOfUpdate(updateStatus);
		}
	}
	
	/**
	 * The tag must match the one used in onCreate, or every forwarder silently does nothing.
	 */
	private SettingAccountFragment findFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return ((SettingAccountFragment) fm.findFragmentByTag("setting_account_fragment"));
	}

}
