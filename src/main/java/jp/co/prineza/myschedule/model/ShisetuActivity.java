/*
 * Lists area guide categories, each with an icon and a localized name. The activity fills ICON and
 * text_ before super.onCreate runs. Tapping row 0 opens WeatherActivity. Any other row shows a
 * progress spinner and opens ShuhenMapActivity, passing the category id and name from the same
 * index. The spinner is dismissed in onStop.
 */
package jp.co.prineza.myschedule.model;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 周辺施設マップのトップとなる画面を表示します。
 *
 */
public class ShisetuActivity extends MenuEnhanceActivity {

	private ProgressDialog progressDialog_;

	/**
	 * アクティビティを生成します。
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Index 0 is the weather icon, matching case 0 in dispatchActivity.
		ICON = new int[]{
				R.drawable.ag_weather,
				R.drawable.ag_hotel,
				R.drawable.ag_train,
				R.drawable.ag_restaurant,
				R.drawable.ag_convenience,
				R.drawable.ag_bank,
				R.drawable.must_see,
		};
		// The language must be set first so the area names load from the converted resource id.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		text_ = getResources().getStringArray(
				ResourceConverter.convertId(R.array.ja_areaNames)
				);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list_view);

		// ヘッダーの設定をします。
		setHeader();
	}

	@Override
	protected void onListItemClick(ListView listView, View v,
			int position, long id) {
		super.onListItemClick(listView, v, position, id);
		dispatchActivity(position);
	}

	/**
	 * 「天気」が選択された場合 WeatherActivityを起動します。
	 *
	 * @param position タップ位置
	 */
	private void dispatchActivity(int position) {

		// For example, position 0 opens WeatherActivity, and position 3 opens the map with
		// ja_categoryIds[3] and text_[3].
		switch (position) {
		case 0:
			Intent intent = new Intent(this, WeatherActivity.class);
			startActivity(intent);
			break;
		default:
			// Calls the private startActivity(int) overload, not Activity.startActivity(Intent).
			startActivity(position);
			break;
		}
	}

	/**
	 * マップを起動します。
	 *
	 * @param position タップ位置
	 */
	private void startActivity(int position) {
		showProgress();
		Intent intent = new Intent(this, ShuhenMapActivity.class);
		// The position indexes both arrays, so ja_categoryIds needs an entry for every list row.
		intent.putExtra("category", getResources().getIntArray(ResourceConverter.convertId(R.array.ja_categoryIds)) [position] );
		intent.putExtra("categoryName", text_[position]);
		startActivityForResult(intent, 0);
	}

	private void showProgress()
	{
		// Each call creates a new dialog and replaces the stored reference.
		progressDialog_ = new ProgressDialog(this);
		progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_preparingMap)));
		progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog_.show();
	}

	@Override
	protected void onStop() {
		// The field is null until a map has been launched, and the dialog is closed once this
		// activity stops.
		if (progressDialog_!= null)
		{
			progressDialog_.dismiss();
		}
		super.onStop();
	}

	/**
	 * ヘッダーの文言を設定します.
	 */
	private void setHeader()
	{
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, leftBtn);
		int titleRes = ResourceConverter.convertId(R.string.ja_areaGuide);
		((TextView) findViewById(R.id.headertitle))
				.setText(titleRes);
		((ImageView) findViewById(R.id.headerrighticon))
				.setVisibility(View.INVISIBLE);
	}


}
