/*
 * Shows facilities from the local SQLite database as markers on a Google map, with a detail sheet
 * and a popup of actions for the tapped marker. onCreate reads the category extras, and onResume
 * either disables the GPS button when Play services are unavailable, only hides the sheet after
 * returning from an external app, or builds the whole map through initActivity. setOverlays fills
 * markerMap_ with marker id to pk_trn_sisetu, and editShisetuDetail sets currentMaker_; the popup
 * handlers resolve the selected facility through both. isFromToolButtons_ is set before leaving
 * for a phone call, browser or route, so onPause keeps the map and markers for the return.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.model.util.MapUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class ShuhenMapActivity extends FragmentActivity  {
	
	/**
	 * Value of category_l for venue rows; venues get their own icon and a society name as snippet.
	 */
	protected static final int KAIJO = 0;
	/**
	 * Category whose markers get the facility's rest categories as their snippet.
	 */
	protected static final int RESTAURANT = 3;

	private GoogleMap mapView_;		// Google Map
	/**
	 * Marker id to pk_trn_sisetu, written by setOverlays and read by the detail sheet and popup
	 * handlers; cleared in onPause together with the map so ids never outlive their markers.
	 */
	private Map<String, Integer> markerMap_ = new HashMap<String, Integer>();

	private ImageLoader imageLoader_;


	// カテゴリ名
	private String categoryName_;

	// 施設の詳細カテゴリ
	private Integer categoryShosai_;



	// Google Map 初期表示 zoom 値
	protected static final int MAP_INITIAL_ZOOM = 15;
	
	// 施設のメインカテゴリ
	private int category_;

	// 外部アプリ（電話・公式サイト・ルート）へ遷移した場合
	private boolean isFromToolButtons_ = false;

	// マーカ
	private Marker currentMaker_ = null;
	// ポップアップ
	private PopupList Popup_ = null;
	/**
	 * Application context set in onCreate; the click handlers use it to open their own database
	 * helpers after the sheet's connection is closed.
	 */
	private Context Context_ = null;
	
	
	/**
	 * 学会名取得
	 * @param dbDasyu
	 * @return
	 */
	private String getGakkaiName(SQLiteDatabase dbDasyu) {
		
		
		// Reads the name from the row keyed 1; the cursor is moved onto its first row before
		// column 0 is read.
		Cursor cur = dbDasyu.rawQuery("SELECT gakkai_name FROM mst_gakkai WHERE pk_mst_gakkai=1", null);
		cur.moveToNext();
		String gakkai_name = cur.getString(0);
		cur.close();
		
		return gakkai_name;
	}
	

	/**
	 * 休憩・食事カテゴリ名取得
	 * @param dbDasyu
	 * @return
	 */
	protected String getRestCategoryName(int pkTrnSisetu, SQLiteDatabase dbDasyu) {

		// Starts empty, so a facility with no rest categories gets an empty snippet.
		String restcatego = "";
		Cursor cur = dbDasyu.rawQuery("SELECT category_name"
									+ " FROM trn_rest_category"
									+ " INNER JOIN mst_rest_category_name ON fk_mst_rest_category_name=pk_mst_rest_category_name"
									+ " WHERE fk_trn_sisetu=?"
									+ " ORDER BY display_order"
									, new String[]{Integer.toString(pkTrnSisetu)});
		// Each name is followed by a space, so categories "A" then "B" in display_order give "A B
		// ".
		while( cur.moveToNext() ){
			restcatego += cur.getString(0) + " ";
		}
		cur.close();
		return restcatego;
	}


	/**
	 * マーカー設定処理
	 * @param category
	 * @param db
	 */
	protected void setOverlays(int category, SQLiteDatabase db) {

		Cursor cur = null;
		// The venue query filters on category_l; otherwise a nonzero detail category narrows by
		// joining trn_rest_category and filtering only on that category name, and zero or null
		// falls back to category_l.
		if ( category == KAIJO ) {
			// 会場マーカー
			cur = db.rawQuery(
					"SELECT pk_trn_sisetu,sisetu_name,latitude,longitude,geodetic FROM trn_sisetu"
					+ " WHERE category_l=?"
					+ " ORDER BY pk_trn_sisetu",
					new String[]{Integer.toString(category)});
		}
		else if ( categoryShosai_ != null && categoryShosai_ != 0 ){
			// 施設マーカー（カテゴリ絞込みあり）
			cur = db.rawQuery(
					"SELECT pk_trn_sisetu,sisetu_name,latitude,longitude,geodetic FROM trn_sisetu"
					+ " INNER JOIN trn_rest_category ON pk_trn_sisetu=fk_trn_sisetu"
					+ " WHERE fk_mst_rest_category_name=?"
					+ " ORDER BY pk_trn_sisetu",
					new String[]{Integer.toString(categoryShosai_)});
		}
		else {
			// 施設マーカー（カテゴリ絞込みなし）
			cur = db.rawQuery(
					"SELECT pk_trn_sisetu,sisetu_name,latitude,longitude,geodetic FROM trn_sisetu"
					+ " WHERE category_l=?"
					+ " ORDER BY pk_trn_sisetu",
					new String[]{Integer.toString(category)});
		}


		while( cur.moveToNext() ){
			int pk_trn_sisetu = cur.getInt(0);
			String sisetu_name = Common.toPlainText(cur.getString(1));
			double latitude = cur.getDouble(2);
			double longitude = cur.getDouble(3);
			int geodetic = cur.getInt(4);

			// The converted latitude is held apart until longitude is converted, because both
			// conversions need the original latitude; assigning latitude first would feed a
			// converted value into the longitude conversion.
			double worldLatitude = MapUtils.convertToWorldDatumLatitude(latitude, longitude, geodetic);
			longitude = MapUtils.convertToWorldDatumLongitude(latitude, longitude, geodetic);
			latitude = worldLatitude;

			String snippet = "";
			BitmapDescriptor markerIcon = null;
			// Chosen by the category argument, so every row of one call gets the same icon and
			// snippet kind.
			switch ( category )
			{
			case KAIJO:
				// 会場は学会名をsnippetに格納
				if ( Gakkai.isMultiGakkai(this) == true )
				{
					// 複数学会対応時は共通の名称を格納
					snippet = this.getString(R.string.icon_name);
				}
				else
				{
					// Queried once per venue row, each time reading the same row keyed 1.
					snippet = getGakkaiName(db);
				}
				markerIcon = BitmapDescriptorFactory.fromResource(ResourceConverter.convertId(R.drawable.marker_kaijo));
				break;
			case RESTAURANT:
				// 休憩・食事は施設のカテゴリ（複数可）をsnippetに格納
				snippet = getRestCategoryName(pk_trn_sisetu, db);
				markerIcon = BitmapDescriptorFactory.fromResource(ResourceConverter.convertId(R.drawable.marker_sisetu));
				break;
			default:
				// 施設の場合はsnippetに格納しない
				markerIcon = BitmapDescriptorFactory.fromResource(ResourceConverter.convertId(R.drawable.marker_sisetu));
				break;
			}

			// マーカーオプション作成
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(latitude, longitude));
			markerOptions.title(sisetu_name);	// 施設名
			markerOptions.snippet(snippet);		// 会場の場合：学会名、休憩・食事の場合：カテゴリー名（複数可能）
			markerOptions.icon(markerIcon);
			// マーカーを追加
			Marker marker = mapView_.addMarker(markerOptions);
			// Lets a later tap on this marker find its facility row.
			markerMap_.put(marker.getId(), pk_trn_sisetu);
		}
		cur.close();
	}


	/**
	 * 最初の会場ポイントを取得し、Mapへ設定する
	 */
	private void getPointOfFirstKaijo() {

		// Stays unused when there is no venue row; the camera is then left where it was.
		double latitude = 0;
		double longitude = 0;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// 最初の会場を取得
		Cursor cur = db.rawQuery("SELECT latitude,longitude,geodetic FROM trn_sisetu WHERE category_l=? "
				+ "ORDER BY pk_trn_sisetu", new String[]{Integer.toString(KAIJO)});

		// Only the first venue by key is used to centre the map at zoom level MAP_INITIAL_ZOOM.
		if (cur.moveToNext()) {
			latitude = cur.getDouble(0);
			longitude = cur.getDouble(1);
			int geodetic = cur.getInt(2);
			double worldLatitude = MapUtils.convertToWorldDatumLatitude(latitude, longitude, geodetic);
			longitude = MapUtils.convertToWorldDatumLongitude(latitude, longitude, geodetic);
			latitude = worldLatitude;

			// mapのカメラ設定(会場ポイントにセットし、zoomを15にセット)
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude) , MAP_INITIAL_ZOOM);
			mapView_.moveCamera(cu);
		}
		cur.close();
		db.close();
	}


	/**
	 * shisetuテーブルからデータを取得し、Mapへマーカーを設定する
	 */
	protected void setShisetu() {

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// Main category markers are added first, then venue markers, on one connection closed
		// after both calls.
		setOverlays(category_, db);	// メイン種別のマーカー設定
		setOverlays(KAIJO, db);		// 会場のマーカー設定

		db.close();
	}



	/**
	 * 通信可能かどうか
	 * @param context
	 * @return
	 */
	private boolean isConnected(Context context) {

		ConnectivityManager connectManager =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectManager.getActiveNetworkInfo();

		// No active network means not connected.
		if (info != null) {
			return connectManager.getActiveNetworkInfo().isConnected();
		}

		return false;
	}



	/**
	 * 地図画面の初期化
	 */
	private void initActivity() {

		// 施設シートのタップイベント
		findViewById(R.id.shisetuDetail).setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes every touch on the detail sheet, so it is not passed on to
			// the views beneath it.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 施設詳細を非表示にする
		findViewById(R.id.shisetuDetail).setVisibility(View.GONE);

		FragmentManager mapFragmentManager = getSupportFragmentManager();
		SupportMapFragment mapFragment =
				(SupportMapFragment)mapFragmentManager.findFragmentById(R.id.mapview);

		// Taken from the layout's map fragment.
		mapView_ = mapFragment.getMap();
		mapView_.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mapView_.setMyLocationEnabled(true);

		UiSettings uiSettings = mapView_.getUiSettings();

		uiSettings.setMyLocationButtonEnabled(false);	// Google Mapの右上「自分の位置へ移動」を非表示
		uiSettings.setRotateGesturesEnabled(false);		// 回転ジェスチャーを無効にする

		uiSettings.setZoomControlsEnabled(false);		// ズームコントロールを非表示
		uiSettings.setMapToolbarEnabled(false);			// マップツールバーを非表示


		// A marker tap opens the sheet and fills it for that marker.
		mapView_.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				findViewById(R.id.shisetuDetail).setVisibility(View.VISIBLE);
				editShisetuDetail(marker);
				// Returning false keeps the map's default marker handling, which opens the info
				// window and moves the camera to the marker.
				return false;
			}
		});

		// Tapping bare map closes the sheet and the selected marker's info window.
		mapView_.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				clearToolButton();
			}
		});

		// Google Maps の初期化
		MapsInitializer.initialize(this);

		// 最初の会場のポイントを取得
		getPointOfFirstKaijo();

		// マーカーを設定
		setShisetu();

		if (isConnected(getApplicationContext()) == false) {
			// Only warns; markers from the local database are already placed.
			UiUtils.showAlertDialog(this, 0);
		}

		setHeaderTitleAndRightIcon();

		final ImageView gpsBtn = (ImageView)findViewById(R.id.gps);
		gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps));

		// Swaps to the pressed image on ACTION_DOWN and back on any other action.
		gpsBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps_tap));
					break;
				default:
					gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps));
					break;
				}
				// Returning false lets the click listener below still receive the click.
				return false;
			}
		});

		gpsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				clearToolButton();
				// Moving to the current location needs location allowed and a known fix; otherwise
				// the settings dialog is shown.
				if ( Common.isAllowedGPS(getApplicationContext()) && mapView_ != null && mapView_.getMyLocation() != null ){
					Location location = mapView_.getMyLocation();
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()) , MAP_INITIAL_ZOOM);
					mapView_.moveCamera(cu);
				}
				else {
					// 位置情報の許可が取れていなければアラート表示
					Common.showDialog(ShuhenMapActivity.this,
							getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionTitle)),
							getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail))
							);
				}
			}
		});
	}


	/**
	 * 施設詳細画面のツールボタンの表示切替
	 */
	private void clearToolButton() {

		// 施設詳細画面を非表示にする
		findViewById(R.id.shisetuDetail).setVisibility(View.GONE);

		Button myListBtn = (Button)findViewById(R.id.mylistbutton);
		// Resets the list button to the state onCreate gives it.
		MyResources.setMyListBtnImageText(this, myListBtn, 2);

		// 選択していたマーカーの情報ウィンドウを閉じる
		if (currentMaker_ != null) {
			currentMaker_.hideInfoWindow();
		}
	}


	/**
	 * 「施設情報」表示を編集する
	 */
	private void editShisetuDetail(final Marker marker) {

		// Kept for clearToolButton and for the popup handlers, which read the selection when they
		// run.
		currentMaker_ = marker;

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		String syozai		= "";	// 所在地
		String tel			= "";	// 電話番号
		String imageURL		= "";	// イメージ画像のURL

		// マーカーと対応する施設のID（pk_trn_sisetu）
		Integer pkTrnSisetu = markerMap_.get(marker.getId());
		Cursor cur = null;

		try
		{
			cur = db.rawQuery("SELECT image_url, address, tel, category_l FROM trn_sisetu WHERE pk_trn_sisetu=?",
					new String[] { pkTrnSisetu.toString() });
			cur.moveToNext();
			imageURL =	cur.getString(0);
			syozai =	cur.getString(1);
			tel	=		cur.getString(2);
			cur.getInt(3);
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}

		final double latitude = marker.getPosition().latitude;
		final double longitude = marker.getPosition().longitude;
		// Filled once now, then by the location listener set below, which recomputes it on each
		// position change; each tap replaces that listener with one holding the new marker's
		// position.
		editDistance(latitude, longitude);

		// 所在地
		if ((syozai == null) || "".equals(syozai.trim())) {
			((TextView)findViewById(R.id.textAddress)).setVisibility(View.GONE);
		}
		else {
			((TextView)findViewById(R.id.textAddress)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textAddress)).setText(syozai);
		}

		// 電話番号
		TextView textTel = (TextView)findViewById(R.id.textTel);

		if ((tel == null) || "".equals(tel.trim())) {
			textTel.setVisibility(View.GONE);
		}
		else {
			textTel.setVisibility(View.VISIBLE);

			// 端末種別によってリスナの登録を切り分ける
			if (Common.isTablet(this) == true) {
				// タブレットの場合、テキストカラーを黒とし下線は引かない

				textTel.setTextColor(Color.BLACK);
				textTel.setText(tel);
			}
			else {
				// スマートフォンの場合、テキストカラーを青とし下線を引く

				textTel.setTextColor(Color.BLUE);
				// Phones get a blue underlined number that dials on click.
				textTel.setText(Common.getTelWithUnderLine(Common.getTelNo(tel)), TextView.BufferType.SPANNABLE);

				// タップイベント
				textTel.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundColor(getResources().getColor(R.color.orange));
							break;
						default:
							v.setBackgroundColor(Color.parseColor("#ccffffff"));
							break;
						}
						return false;
					}
				});

				// クリックイベント
				textTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set before leaving so onPause keeps the map and onResume only closes the
						// sheet.
						isFromToolButtons_ = true;
						Common.doTel(ShuhenMapActivity.this, ((TextView)v).getText().toString());
					}
				});

				// 平日／土日祝
				((TextView)findViewById(R.id.textTelInfo)).setText(Common.getTelInfo(tel));
			}
		}

		mapView_.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location arg0) {
				editDistance(latitude, longitude);
			}
		});

		ImageView image = (ImageView)findViewById(R.id.image);
		// Falls back to a local placeholder image when there is no URL or no connection, so a
		// stale image from the previous marker is not left in place.
		if ((imageURL == null) || "".equals(imageURL) || !Common.isConnected(this)) {

			File dirName = MyResources.getImgPath(this);
			String filename = "noimage_facilities_nearby.png";
			File inFile = new File(dirName, filename);
			String mFilePath = inFile.getPath();
			Bitmap mBitmap = BitmapFactory.decodeFile(mFilePath);
			image.setImageBitmap(mBitmap);

		} else {
			image.setVisibility(View.VISIBLE);
			imageLoader_.DisplayImage(imageURL, image);
		}


		final Button myListBtn = (Button)findViewById(R.id.mylistbutton);
		int annnouncementScheduleId = pkTrnSisetu;
		// Bookmark state decides the button key: 0 when already bookmarked, 1 otherwise, the same
		// mapping the popup handler uses after a change.
		boolean result = BookmarkOther.isBookmarked(2, annnouncementScheduleId, db);
		int onKey = 1;
		int offKey = 0;

		if (result == true) {
			MyResources.setMyListBtnImageText(this, myListBtn, offKey);
		}
		else {
			MyResources.setMyListBtnImageText(this, myListBtn, onKey);
		}

		// マイリストボタンにpk_trn_sisetuをセット
		myListBtn.setTag(pkTrnSisetu);

		// The handler looks up the facility through currentMaker_ when clicked, so it follows the
		// current selection rather than values captured here.
		myListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MySQLiteOpenHelper helper = null;
				try
				{
					helper = new MySQLiteOpenHelper(Context_);
					SQLiteDatabase db = helper.getReadableDatabase();

					// 選択中のマーカーに対応するpk_trn_sisetuのブックマーク状態を調べる
					Integer pkTrnSisetu = markerMap_.get(currentMaker_.getId());
					boolean bookmarked = BookmarkOther.isBookmarked(2,
																	  pkTrnSisetu.intValue(), db);

					// 詳細の有無を調べる
					String urlete = getShisetuUrl(pkTrnSisetu, db);
					boolean havedetail;
					if ( urlete != null && urlete.equals("") == false)
					{
						havedetail = true;
					}
					else
					{
						havedetail = false;
					}
					// Keys match the case labels in getPopupListListener: 0 for bookmarking, with
					// value 1 when bookmarked and 0 when not, 5 for the official site only when a
					// URL is stored, and 6 for the route.
					SparseIntArray iconList = new SparseIntArray();
					iconList.append(0,		bookmarked ? 1 : 0);	// 登録
					if (havedetail)
					{
						iconList.append(5, 		2);		// 公式サイト
					}
					iconList.append(6,		2);		// ルート
					helper.close();

					// ポップアップ表示
					Popup_ = new PopupList(Context_, myListBtn, iconList);
					Popup_.setClickListener(getPopupListListener());
					Popup_.show();

				}
				finally
				{
					if (helper != null) {
						helper.close();
					}
				}
			}
		});


		Cursor cursorUrl = null;
		try {
			cursorUrl = db.rawQuery("SELECT url FROM trn_sisetu WHERE pk_trn_sisetu=?",
					new String[]{ Integer.toString(pkTrnSisetu) });

			cursorUrl.moveToNext();

			// URL
			cursorUrl.getString(0);

		} finally {
			if (cursorUrl != null) {
				cursorUrl.close();
			}
			// The sheet's connection closes here, after the bookmark check; the click handlers
			// above open their own.
			if ( db != null ){
				db.close();
			}
		}
	}

	
	/**
	 * ポップアップリスト ClickListener
	 */
	private PopupListOnItemClickListener	getPopupListListener()
	{
		PopupListOnItemClickListener	listener
				= new PopupListOnItemClickListener() {
			@Override
			public void onItemClick(int iconPosition, int itemPosition) {
				MySQLiteOpenHelper helper = null;
				try
				{
					helper = new MySQLiteOpenHelper(Context_);
					SQLiteDatabase db = null;

					// Receives the keys put into iconList in editShisetuDetail.
					switch ( iconPosition )
					{
					case 0:
						// 登録
						db = helper.getWritableDatabase();

						// 選択中のマーカーに対応するpk_trn_sisetuのブックマークを更新する
						Integer pkTrnSisetu = markerMap_.get(currentMaker_.getId());
						// After the update the bookmark state is read again to learn whether it
						// was added or removed.
						BookmarkOther.updateBookmark(2, pkTrnSisetu, db);

						// Mainのリフレッシュを有効にする
						Common.setRefreshForBookmark(ShuhenMapActivity.this);

						// ブックマークが新規追加されたか確認する
						boolean newBookmark = BookmarkOther.isBookmarked(2, pkTrnSisetu.intValue(), db);

						// ブックマークの追加・削除結果をトーストで表示
						MyResources.showRegDelToast(Context_, newBookmark);
						// ブックマークの削除・追加に応じてマイリストボタンの画像を変更
						Button myListBtn = (Button)findViewById(R.id.mylistbutton);

						// Uses the same keys as editShisetuDetail: 0 when now bookmarked, 1 when
						// not.
						if (newBookmark == true) {
							int onKey = 0;
							MyResources.setMyListBtnImageText(ShuhenMapActivity.this,
									myListBtn, onKey);
						} else {
							int offKey = 1;
							MyResources.setMyListBtnImageText(ShuhenMapActivity.this,
									myListBtn, offKey);
						}

						break;

					// Sets isFromToolButtons_ before leaving for the browser, so the map survives
					// onPause.
					case 5:
						//公式サイトは外部ブラウザで起動
						isFromToolButtons_ = true;

						db = helper.getReadableDatabase();
						// 選択中のマーカーに対応するpk_trn_sisetuのURLを取得する
						pkTrnSisetu = markerMap_.get(currentMaker_.getId());
						String url = getShisetuUrl(pkTrnSisetu, db);

						startMyActivity(url);
						break;

					// The route needs a current location and a selected marker; otherwise the
					// location settings dialog is shown.
					case 6:
						// 位置情報の許可が取れているかどうかを調べる
						if ( Common.isAllowedGPS(getApplicationContext()) && mapView_ != null && mapView_.getMyLocation() != null && currentMaker_ != null ){
							// ルートを表示する場合にtrueとする
							isFromToolButtons_ = true;

							startMaps(currentMaker_);
						}
						else {
							// 位置情報の許可が取れていなければアラート表示
							Common.showDialog(ShuhenMapActivity.this,
									getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionTitle)),
									getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail))
									);
						}
						break;
					}
				}
				finally
				{
					if (helper != null) helper.close();
				}
			}
		};
		return listener;
	}


	/**
	 * Returns the facility's url, or "" when no row matches; the cursor is closed in finally even
	 * on return.
	 */
	private String getShisetuUrl(int pkTrnSisetu, SQLiteDatabase db)
	{
		Cursor cur = null;
		try
		{
			cur = db.rawQuery("SELECT url FROM trn_sisetu WHERE pk_trn_sisetu=?",
					new String[]{ Integer.toString(pkTrnSisetu) });

			if (cur.moveToNext() == true)
			{
				// URL
				return cur.getString(0);
			}
			else
			{
				return "";
			}
		}
		finally
		{
			if (cur != null) cur.close();
		}
	}

	/**
	 * 出発点からの距離の再計測
	 */
	private void editDistance(double latitude, double longitude) {
		
		// The label shows an unknown text when there is no map or no location fix yet.
		String distance = "";
		
		if ( mapView_ != null && mapView_.getMyLocation() != null ) {
			Location myPoint = mapView_.getMyLocation();
			
			// The value from getDistance is cast to int, dropping any fraction, so 123.9 is shown
			// as "123m".
			distance = String.format("%dm",
					(int)Common.getDistance(myPoint.getLatitude(), myPoint.getLongitude(),
							latitude, longitude));
		}
		else
		{
			distance = getString(ResourceConverter.convertId(R.string.ja_unknown));
		}

		distance = getString(ResourceConverter.convertId(R.string.ja_distanceFromCurrentLocation)) + distance;
		((TextView)findViewById(R.id.textDistance)).setText(distance);
	}


	/**
	 * アプリ起動
	 * @param url
	 */
	private void startMyActivity(String url) {
		
			// ACTION_VIEW leaves the choice of app to the system, for web pages and route links
			// alike.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
	}
	
	
	/**
	 * 現在地からマーカー位置までのルートを表示する
	 * @param marker
	 */
	private void startMaps(Marker marker) {

		// Builds a link with the current location as saddr and the marker as daddr; a fix at 35.5,
		// 139.5 gives saddr=35.5,139.5. Callers check that a location is known first.
		String url = String.format("https://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
				Double.toString(mapView_.getMyLocation().getLatitude()),
				Double.toString(mapView_.getMyLocation().getLongitude()),
				Double.toString(marker.getPosition().latitude),
				Double.toString(marker.getPosition().longitude)
				);

		startMyActivity(url);
	}


	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );

		setContentView(R.layout.shuhen_map_view);

		// 言語設定
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// Must be set before any click handler uses it to open a database helper.
		Context_ = getApplicationContext();
		

		setHeaderLeftIcon();

		Button myListBtn = (Button)findViewById(R.id.mylistbutton);
		// Same state clearToolButton restores.
		MyResources.setMyListBtnImageText(this, myListBtn, 2);

		// 画像読込クラス
		imageLoader_ = new ImageLoader(this);

		// 前画面から遷移情報を受け取る
		category_ = this.getIntent().getExtras().getInt("category");
		// カテゴリ名
		categoryName_ = this.getIntent().getExtras().getString("categoryName");
		// 施設の詳細カテゴリ
		categoryShosai_ = this.getIntent().getExtras().getInt("categoryShosai");

	}
	
	
	@Override
	public void onResume(){
		super.onResume();

		// With no Play services only the GPS button is changed, and the map is not built.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if ( resultCode != ConnectionResult.SUCCESS ) {
			// サービスが使用できない場合
			// GPSボタンを使用不可にする

			ImageView gps = (ImageView)findViewById(R.id.gps);
			gps.setEnabled(false);
			gps.setImageResource(R.drawable.gps_gray);
		}
		else if (isFromToolButtons_ == true) {
			// 外部アプリから戻ってきた場合

			isFromToolButtons_ = false;
			// Returning from an external app keeps the map and markers and only closes the sheet
			// and info window.
			clearToolButton();
		}
		else {
			// 通常起動
			initActivity();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		
		// Leaving for a tool button skips the cleanup, keeping mapView_, markerMap_ and
		// currentMaker_ valid for the return.
		if (isFromToolButtons_ == false) {
			if (mapView_ != null) {
				mapView_.clear();
				mapView_ = null;
			}
			// マーカとIDのマップをクリアする
			markerMap_.clear();

			if (imageLoader_ != null) imageLoader_.clearCache();

			Common.gcForLowSpec();
		}
	}


	// Routeは未使用
	protected boolean isRouteDisplayed() {
		// Always false; no route overlay is drawn on this map.
		return false;
	}


	/* 端末のボタンを押せなくする */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 戻るボタンが押された時 */
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back closes the screen.
			finish();
		}
		// Returning true consumes every key, so other hardware keys do nothing here.
		return true;
	}


	/**
	 * ヘッダのleftボタン処理
	 */
	private void setHeaderLeftIcon() {
		// 左ボタンが押下された時は画面を閉じる
		ImageView leftBtn = (ImageView)findViewById(R.id.headerlefticon);
		// Tapping the left header icon closes this screen.
		leftBtn.setImageResource(R.drawable.wn_button_top_selector);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * ヘッダのタイトルとリストボタンをセット
	 */
	private void setHeaderTitleAndRightIcon() {

		// カテゴリ名をタイトルにセット
		TextView title = (TextView)findViewById(R.id.headertitle);
		title.setText(categoryName_);

		// リストボタンが押下された時
		ImageView rightBtn = (ImageView)findViewById(R.id.headerrighticon);
		rightBtn.setImageResource(R.drawable.wn_button_list_selector);
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// リスト画面へ遷移する
				Intent intent = new Intent(ShuhenMapActivity.this, ShisetuListActivity.class);
				// The current location, which may be null, is handed to the list screen as a
				// Parcelable extra.
				intent.putExtra("myPoint", mapView_.getMyLocation());
				intent.putExtra("category", category_);
				intent.putExtra("categoryName", categoryName_);
				// カテゴリ（詳細）
				intent.putExtra("categoryShosai", categoryShosai_);

				startActivity(intent);

				// Finishing after the start keeps map and list from stacking up on each other.
				finish();
			}
		});
	}


	/**
	 * Plain holder pairing a facility id with a GeoPoint, a name and a snippet.
	 */
	class MyOverlayItem {

		int id_;
		GeoPoint point_;
		String name_;
		String snippet_;

		public MyOverlayItem(int id, GeoPoint point, String name, String snippet) {
			id_ = id;
			point_ = point;
			name_ = name;
			snippet_ = snippet;
		}
	}
}
