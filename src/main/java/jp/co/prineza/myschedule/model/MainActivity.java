/*
 * Hosts the app's five-tab screen and runs a startup chain before any tab exists. Unless the
 * launch intent carries noUpdate, onCreate starts MyResources.copy, whose endOfCopy callback runs
 * MyResources.update, whose endOfUpdate callback may start a web sync. The sync callbacks, or
 * endOfUpdate itself, then call startIntroduction. That method either opens the introduction
 * screen for a result, with onActivityResult building the tabs afterwards, or builds them at once
 * through initTabAndFont. mTask and the progress dialog are the state released in onDestroy.
 */
package jp.co.prineza.myschedule.model;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import jp.co.prineza.myschedule.asynctask.WebSyncAsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.fragment.SettingCalendarFragment;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class MainActivity extends TabActivity implements MyResourceCopyInterface
									, MyResourceUpdateInterface
									, WebSyncAsyncTask.WebSyncListener {
	public static final String TAP_SCHEDULE_TAB = "tapScheduleTab";
	public static final String TAP_NITTEIHYO_TAB = "tapNitteihyoTab";

	private WebSyncAsyncTask mTask = null;
	private MyScheProgressDialog ProgressDialog_ = null;
	private final int REQUEST_INTRODUCTION = 1;

    /**
     * 初めの処理
     * @param savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        setContentView(R.layout.main_tab_view);

        // ライブラリ等の更新の際のタブタップの制御
        Boolean noUpdate = false;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing noUpdate extra reads as false, so the full copy and update chain runs.
            noUpdate = bundle.getBoolean("noUpdate");
            if (noUpdate == null) {
            	noUpdate = false;
            }
        }

        ResourceConverter.LANGUAGE_MODE = ResourceConverter.getLanguageFromPreferences(getApplicationContext());
        if (noUpdate) {
            initTabAndFont();
        } else {
        	//----- sqliteの情報updete時にfilterdataが残っていると不都合があるため、ここで一端クリア
        	SessionFilterData.clear(getApplicationContext());
    		// Tabs are not built here; they appear only when the copy and update callbacks reach
    		// startIntroduction.
    		MyResources.copy(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed, and any sync task is cancelled and dropped, when the
        // activity goes away.
        MyResources.dismissUpdateDialog();
        dismissProgressDialog();

		if (mTask != null) {
			mTask.cancelAll();
			mTask = null;
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Returning from the introduction builds the tabs whatever the result code, so backing out
    	// of it still leaves the tab screen.
    	if (requestCode == REQUEST_INTRODUCTION) {
    		initTabAndFont();
		}
    }

	private void initTabAndFont() {
        TabHost tabHost = getTabHost();
        TabSpec firstTabSpec = createTabSpec(
                tabHost, R.drawable.selector_tab_home, getString(ResourceConverter.convertId(R.string.ja_homeTab)), true, HomeActivity.class);
        tabHost.addTab(firstTabSpec);

        TabSpec secondTabSpec = createTabSpec(
                tabHost, R.drawable.selector_tab_search, getString(ResourceConverter.convertId(R.string.ja_searchTab)), false, SearchActivity.class);
        tabHost.addTab(secondTabSpec);

        TabSpec thirdTabSpec = createTabSpec(
                tabHost, R.drawable.selector_tab_calendar, getString(ResourceConverter.convertId(R.string.ja_programTab)), false, NitteihyoActivity.class);
        tabHost.addTab(thirdTabSpec);

        TabSpec fourthTabSpec = createTabSpec(
                tabHost, R.drawable.selector_tab_schedule, getString(ResourceConverter.convertId(R.string.ja_scheduleTab)), false, TimeTableActivity.class);
        tabHost.addTab(fourthTabSpec);

        TabSpec fifthTabSpec = createTabSpec(
                tabHost, R.drawable.selector_tab_bookmark, getString(ResourceConverter.convertId(R.string.ja_myList)), false, MyListActivity.class);
        tabHost.addTab(fifthTabSpec);

        tabHost.setCurrentTab(0);

        // Child index 2 is the third tab added, the NitteihyoActivity tab; touching it sets
        // TAP_NITTEIHYO_TAB in the model preferences. Returning false lets the touch carry on and
        // switch tabs.
        tabHost.getTabWidget().getChildAt(2).setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		SharedPreferences prefer = getSharedPreferences("model", MODE_PRIVATE);
        		prefer.edit().putBoolean(MainActivity.TAP_NITTEIHYO_TAB, true).commit();
        		return false;
        	}
        });

        // Index 3 is the TimeTableActivity tab, flagged with TAP_SCHEDULE_TAB in the same way.
        tabHost.getTabWidget().getChildAt(3).setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		SharedPreferences prefer = getSharedPreferences("model", MODE_PRIVATE);
        		prefer.edit().putBoolean(MainActivity.TAP_SCHEDULE_TAB, true).commit();
        		return false;
        	}
        });

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        // Reads font_size from the sys_settei row with key 3 and stores it through MyFontSize for
        // the tab screens to use.
        Cursor cursor = mDB.query("sys_settei", new String[]{"font_size"}, "pk_sys_settei=3", null, null, null, null);
        cursor.moveToNext();
        MyFontSize.saveFontSize(getApplicationContext(), cursor.getInt(0));
        cursor.close();
        mDB.close();
	}

	@Override
	public void endOfCopy() {
		// Second step of the startup chain: once resources are copied, the update runs and reports
		// back through endOfUpdate.
		MyResources.update(this);
	}

	/**
	 * 初回起動時の処理
	 * @param result
	 */
	@Override
	public void endOfUpdate(int result) {
		// アラートを再セット（端末の再起動で消えるため）
		startService(new Intent(this, AlertService.class));
        // Stays false unless a sync task is started; in that case the introduction waits for the
        // sync callbacks instead of running here.
        boolean isSyncing = false;

        // 自動同期が一つ以上設定されている場合
		if (result != -1 && SysSettei.isAutoSyncAtLeastOne(this)) {
			// ログインIDを取得
			String loginId = SysSettei.getWebUserId(this);
			// ログインIDが未設定の場合は同期しない
			if (loginId != null && loginId.length() != 0) {
				// ログインIDがメールアドレスでない場合はエラー
				boolean validEMail = Common.isMatchEMailAddress(loginId);
				// A login id that fails the e-mail check shows an error dialog and starts no sync,
				// so the flow still reaches startIntroduction below.
				if (!validEMail) {
					String title = getString(ResourceConverter.convertId(R.string.ja_syncError));
					String message = getString(ResourceConverter.convertId(R.string.ja_loginNotMailAddress));
					Common.showDialog(this, title, message);
				} else {
					// 開催日時未設定の場合は同期しない
					if (!SettingCalendarFragment.shouldChooseCalendar(this)) {
						// postURLの取得
						String url = SysSettei.getPostUrl(this);
						// URLが未設定の場合は同期しない
						if (url == null || url.length() == 0) {
							startIntroduction();
							return;
						}

						// For a stored post URL P the request goes to P + "sync_data"; the task
						// receives that URL and a null parameter.
						url += "sync_data";
						// 非同期処理呼び出し
						mTask = new WebSyncAsyncTask(this, this);
						mTask.execute(new String[] {url,	// URL
													null 	// パラメータ
													}
						);
						isSyncing = true;
					}
				}
			}
		}
        // Reached when result is -1, no auto sync is set, the login id is empty or not an e-mail
        // address, or the calendar still has to be chosen.
        if (!isSyncing) {
            startIntroduction();
        }
	}

	@Override
	public void onCancelledWebSync(IdNameDto idNameDto) {
		// A cancelled sync still carries the startup flow on.
		startIntroduction();
	}
	@Override
	public void onPreExecuteWebSync() {
		showProgressDialog();
	}
	@Override
	public void onPostExecuteWebSync(IdNameDto result) {
		// Every finished sync, with or without an error, ends in startIntroduction; a dialog is
		// shown first only when the result id is positive.
		dismissProgressDialog();

		// 同期失敗時はエラー表示
		if (result != null) {
			int errorId = result.getId();
			if (errorId > 0) {
				String title = getString(ResourceConverter.convertId(R.string.ja_syncError));
				String message = result.getName();
				// The result's own name is the message unless the id is 5 or 10, which swap in the
				// server-response or connect-timeout texts.
				switch (result.getId()) {
				case 5:
					message = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
					break;
				case 10:
					message = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
					break;
				default:
					break;
				}
				Common.showDialog(this, title, message);
			}
		}
		startIntroduction();
	}

    /**
     * タブのセットアップ
     * @param tabHost ホスト
     * @param iconId アイコンId
     * @param labelText ラベルテキスト
     * @param isDefault 未使用
     * @param cls クラス
     * @return TabSpec
     */
    private TabSpec createTabSpec(TabHost tabHost, int iconId, String labelText, boolean isDefault, Class<?> cls ) {
        TabSpec spec;
        // Each tab gets its own inflated indicator with icon and label; the text colour comes from
        // a selector, so it follows the tab state.
        View inflateView = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_item_h, null);

        View v1 = inflateView.findViewById(R.id.tab_item_icon);
        ImageView imageView1 = (ImageView) v1;
        imageView1.setImageResource(iconId);

        View v = inflateView.findViewById(R.id.tab_item_text);
        TextView textView = (TextView) v;
        textView.setText(labelText);

        ColorStateList csl2 = getResources().getColorStateList(R.color.selector_tab_text_color);
        textView.setTextColor(csl2);

        // The label text doubles as the tab's tag.
        spec = tabHost.newTabSpec(labelText);
        spec.setIndicator(inflateView);

        Intent intent = new Intent();
        intent.setClass(this, cls);
        spec.setContent(intent);


        return spec;
    }

    /**
     * 処理中ダイアログ表示
     */
    private void showProgressDialog() {
    	// One dialog instance is created lazily and reused; any open one is dismissed before it is
    	// shown again, non-cancellable, with the syncing message.
    	if (ProgressDialog_ == null) {
    		ProgressDialog_ = new MyScheProgressDialog(this);
    	}

    	ProgressDialog_.dismissProgressDialog();
		ProgressDialog_.setCancellable(false);
		ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
    }

    /**
     * 処理中ダイアログ非表示
     */
	private void dismissProgressDialog() {
		if (ProgressDialog_ != null) {
			ProgressDialog_.dismissProgressDialog();
		}
	}

	/**
	 * 初回起動時はIntroductionを開く、それ以外はタブを設定
	 */
	private void startIntroduction() {
		// Only a first launch, as judged by IntroductionActivity, opens the introduction; its
		// result then builds the tabs in onActivityResult.
		if (IntroductionActivity.isFirstLaunch(MainActivity.this)) {
			Intent intent = IntroductionActivity.createIntent(this, REQUEST_INTRODUCTION);
			startActivityForResult(intent, REQUEST_INTRODUCTION);
		} else {
			initTabAndFont();
		}
	}
}
