/*
 * Hosts SettingListFragment under the tag "setting_list_fragment" and adds a footer sync button
 * that calls the fragment's startSync. The confirm-dialog callbacks and the end-of-update notice
 * are forwarded to the fragment together with their codes. Each forward finds the fragment by tag
 * at the time of the call and is skipped if the fragment is absent. The sync button's image and
 * label are set by ButtonImgTextAsyncTask.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.asynctask.ButtonImgTextAsyncTask;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.SettingListFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class SettingListActivity extends FragmentActivity implements ConfirmDialogFragment.ConfirmDialogListener, MyResourceUpdateInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_list_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		
		// ヘッダ部セット
		setHeader();
		
		// フッタ部セット
		setFooter();
		
		// Added only on first creation, because recreation restores the existing fragment under
		// the same tag.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			SettingListFragment fragment = SettingListFragment.newInstance();
			ft.add(R.id.fragment_container, fragment, "setting_list_fragment");
			ft.commit();
		}
	}
	
	/**
	 * Returns null for a null context.
	 */
	public static Intent createIntent(Context context) {
		if (context == null) {
			return null;
		}
		
		return new Intent(context, SettingListActivity.class);
	}
	
	private void setHeader() {
		// 左アイコン
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		// 画面遷移
		MyResources.setHomeIconClick(SettingListActivity.this, leftBtn);
		// ヘッダタイトル
		int title = ResourceConverter.convertId(R.string.ja_setting);	
		TextView titleTV = (TextView) findViewById(R.id.headertitle);
		titleTV.setText(title);
		// 右アイコン
		View rightBtn = findViewById(R.id.headerrighticon);
		// INVISIBLE keeps the right icon's space, so the title stays where it is.
		rightBtn.setVisibility(View.INVISIBLE);
	}
	
	private void setFooter() {
		// 同期ボタン
		Button syncButton = (Button) findViewById(R.id.mylistbutton);
		syncButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fragment is looked up on each click rather than captured, so the click still
				// reaches the current fragment after recreation.
				SettingListFragment fragment = findFragment();
				if (fragment != null) {
					fragment.startSync();
				}
			}
		});
		
		ButtonImgTextAsyncTask asyncTask = new ButtonImgTextAsyncTask(this, syncButton);
		int sig = ResourceConverter.convertId(R.string.ja_execSyncWeb);
		// The array passes the sync drawable id, the label's string id from convertId, and the
		// value 1, in that order.
		asyncTask.execute(new Integer[]{Integer.valueOf(R.drawable.synch_button), Integer.valueOf(sig), Integer.valueOf(1)});
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.ConfirmDialogFragment.ConfirmDialogListener#onConfirmDialogPositiveClick(int)
	 */
	@Override
	public void onConfirmDialogPositiveClick(int requestCode) {
		SettingListFragment fragment = findFragment();
		if (fragment != null) {
			// Unlike the account screen, requestCode is passed through so the fragment can tell
			// which confirmation was answered.
			fragment.onConfirmDialogPositiveClick(requestCode);
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.fragment.ConfirmDialogFragment.ConfirmDialogListener#onConfirmDialogNegativeClick(int)
	 */
	@Override
	public void onConfirmDialogNegativeClick(int requestCode) {
		SettingListFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onConfirmDialogNegativeClick(requestCode);
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.model.MyResourceUpdateInterface#endOfUpdate(int)
	 */
	@Override
	public void endOfUpdate(int updateStatus) {
		SettingListFragment fragment = findFragment();
		if (fragment != null) {
			fragment.onEndOfUpdate(updateStatus);
		}		
	}
	
	/**
	 * The tag must match the one used in onCreate.
	 */
	private SettingListFragment findFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return ((SettingListFragment) fm.findFragmentByTag("setting_list_fragment"));
	}
}
