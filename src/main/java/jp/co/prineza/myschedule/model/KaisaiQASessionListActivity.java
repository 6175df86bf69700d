/*
 * Shows the session list for today's event day in a KaisaiSessionFragment under a header, and
 * passes confirm-dialog answers on to that fragment. onCreate applies the saved language, sets the
 * header and adds the fragment only on first creation, since the fragment manager restores it when
 * the activity is recreated. The two dialog callbacks and showFragment find the fragment by the
 * same tag, "KaisaiSessionFragment".
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.KaisaiSessionFragment;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class KaisaiQASessionListActivity
	extends FragmentActivity
	implements ConfirmDialogFragment.ConfirmDialogListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaisai_session_list_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// ヘッダ設定
		setHeader();
		
		if (savedInstanceState == null) {
			// フラグメントの表示
			showFragment();
		}
	}
	
	/**
	 * 実行確認ダイアログ内「実行する」タップ時処理
	 *
	 * @param requestCode リクエストコード（実行処理分岐用）
	 */
	@Override
	public void onConfirmDialogPositiveClick(int requestCode) {
		KaisaiSessionFragment fragment = 
			(KaisaiSessionFragment) getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
		// If the fragment is not attached, the dialog answer is dropped.
		if (fragment != null) {
			fragment.onConfirmDialogPositiveClick(requestCode);
		}
	}

	/**
	 * 実行確認ダイアログ内「戻る」タップ時処理
	 *
	 * @param requestCode リクエストコード（実行処理分岐用）
	 */
	@Override
	public void onConfirmDialogNegativeClick(int requestCode) {
		KaisaiSessionFragment fragment = 
			(KaisaiSessionFragment) getSupportFragmentManager().findFragmentByTag("KaisaiSessionFragment");
		// Same tag lookup as the positive case; a missing fragment means the answer is ignored.
		if (fragment != null) {
			fragment.onConfirmDialogNegativeClick(requestCode);
		}
	}
	
	/**
	 * ヘッダの設定
	 */
	private void setHeader() {
		ImageView v = (ImageView) findViewById(R.id.headerlefticon);
		if (v != null) {
			MyResources.setHomeIconClick(this, v);
		}
		TextView t = (TextView) findViewById(R.id.headertitle);
		if (t != null) {
			t.setText(ResourceConverter.convertId(R.string.ja_qandATweet));
		}
		View r = findViewById(R.id.headerrighticon);
		// INVISIBLE hides the right icon but keeps its space, so the title stays in place.
		if (r != null) {
			//使用しないので非表示にする
			r.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * フラグメントの表示
	 */
	private void showFragment() {
		Context context = getApplicationContext();
		// Today's date as yyyyMMdd is the key for the day lookup.
		String session = CalendarUtils.getNowDate("yyyyMMdd");
		int pkMstNittei = MstNittei.getPkMstNittei(context, session);
		// -1 means today has no day record; a negative comparison maps to day 51, a positive one
		// to 52, and 0 leaves -1 for the fragment.
		if (pkMstNittei == -1) {
			//　現在日時が前後夜祭はNittei(51・52)に飛ばす
			int comp = MstNittei.compareKaisaibiSort(context, session);
			if (comp < 0) {
				pkMstNittei = 51;
			} else if (comp > 0) {
				pkMstNittei = 52;
			}
		}

		KaisaiSessionFragment f
			= (KaisaiSessionFragment) getSupportFragmentManager()
				.findFragmentByTag("KaisaiSessionFragment");
		// Adds the fragment only if one with this tag is not already present.
		if (f == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The current time, e.g. "9:05", is passed to the fragment; if it is null, no fragment
			// is added.
			final CharSequence format = CalendarUtils.getNowDate("H:mm");
			if (format != null) {
				f = KaisaiSessionFragment.newInstance(pkMstNittei, format, true);
				ft.add(R.id.fragment_container, f, "KaisaiSessionFragment");
				ft.commit();
			}
		}
	}
}
