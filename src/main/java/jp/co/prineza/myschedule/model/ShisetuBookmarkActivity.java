/*
 * Shows one facility from the local SQLite database on a Google map, with its name, address,
 * phone, image and distance from the device's location, and lets the user change its bookmark
 * entry, open its web page or request a route. onResume checks for Google Play services and, only
 * if they are available, calls initActivity. initActivity reads the facility id from the launching
 * Intent, configures the map and calls setOverlays, which loads the row, converts the coordinates,
 * places a single marker and fills the views. The converted coordinates stay in fields that
 * editDistance and the route request read later. The bookmark button opens a PopupList whose item
 * keys 0, 5 and 6 are handled by the listener from getPopupListListener. onCreate must run first
 * because it sets Context_ and imageLoader_, which the later steps use.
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.prineza.myschedule.model.util.MapUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * 施設情報登録画面
 * 施設ブックマークActivity
 */
public class ShisetuBookmarkActivity extends FragmentActivity {
	
	/**
	 * Zoom level used both when the map is first centred on the facility and when the GPS button
	 * recentres on the user.
	 */
	protected static final int MAP_INITIAL_ZOOM = 15;
	
	/**
	 * 施設ID
	 */
	private int id_;
	
	/**
	 * MyList登録ボタン
	 */
	private Button MyListBtn_ = null;
	
	/**
	 * Google Maps用 MapView
	 */
	private GoogleMap mapView_;
	
	/**
	 * Built in setOverlays from the datum-converted coordinates as strings; startMaps reads it for
	 * the route URL, so a route request depends on setOverlays having run.
	 */
	private ShisetuInfoBean bean_;

	/**
	 * Maps a map marker id to the facility id it shows; setOverlays clears it together with the
	 * map before adding its one marker.
	 */
	private Map<String,Integer> markerMap_ = new HashMap<String,Integer>();
	
	/**
	 * Hold the raw database coordinates while setOverlays reads the row, then the converted
	 * values; editDistance measures against these.
	 */
	private double latitude_ = 0.0;
	private double longitude_ = 0.0;
	
	private ImageLoader imageLoader_;
	/**
	 * Replaced with a new popup on each press of the bookmark button.
	 */
	private PopupList Popup_ = null;			// リスト表示用
	/**
	 * Application context set in onCreate, used by the anonymous listeners to open databases and
	 * show toasts.
	 */
	private Context Context_ = null;
	
	/**
	 * 施設情報
	 */
	private class ShisetuInfoBean {
		/** 施設名 */
		private String sisetuName = "";
		/** 緯度 */
		private String latitude = "";
		/** 経度 */
		private String longitude = "";
		
		/**
		 * 〈コンストラクター〉
		 * @param sisetuName 施設名
		 * @param latitude 緯度
		 * @param longitude 経度
		 */
		public ShisetuInfoBean(String sisetuName, String latitude, String longitude) {
			this.sisetuName = sisetuName;
			this.latitude = latitude;
			this.longitude = longitude;
		}
		
		/**
		 * 施設名取得メソッド
		 * @return 施設名
		 */
		public String getSisetuName() {
			return sisetuName;
		}
		
		/**
		 * 緯度取得メソッド
		 * @return 緯度
		 */
		public String getLatitude() {
			return latitude;
		}
		
		/**
		 * 経度取得メソッド
		 * @return 経度
		 */
		public String getLongitude() {
			return longitude;
		}
	}
	
	/**
	 * ルート表示判定
	 * @return 常にfalse
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * カテゴリー名をスペースで区切って連結する
	 *
	 * パラメータの施設IDで大カテゴリー名取得
	 * @param sisetuId 施設ID
	 * @param db SQLiteDatabase
	 * @return 大カテゴリー名
	 */
	protected String getRestCategoryName(int sisetuId, SQLiteDatabase db) {
		String categoryName = "";
		Cursor cursor = db.rawQuery(
				"SELECT category_name FROM trn_rest_category INNER JOIN mst_rest_category_name " +
				"ON fk_mst_rest_category_name=pk_mst_rest_category_name " +
				"WHERE fk_trn_sisetu=? " +
				"ORDER BY display_order",
				new String[]{Integer.toString(sisetuId)});
		// Rows arrive in display_order and each name gets a trailing space, so names "A" and "B"
		// give "A B "; with no rows the result stays the empty string.
		while (cursor.moveToNext()) {
			categoryName += cursor.getString(0) + " ";
		}
		cursor.close();
		return categoryName;
	}
	
	/**
	 * マーカー設定
	 */
	protected void setOverlays(int id) {
		
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		
		int shisetuId;
		String shisetuName;
		int geodetic;
		String address;
		String tel;
		String imageUrl;
		
		try {
			
			cursor = db.rawQuery(
					"SELECT pk_trn_sisetu, sisetu_name, latitude, longitude, geodetic, " +
					"address, tel, image_url " +
					"FROM trn_sisetu WHERE pk_trn_sisetu=?",
					new String[]{Integer.toString(id)});

			// Moves to the first result row; the getters below use indices 0 to 7 in the order of
			// the SELECT list.
			cursor.moveToNext();
			
			shisetuId = cursor.getInt(0);
			shisetuName = Common.toPlainText(cursor.getString(1));
			latitude_ = cursor.getDouble(2);
			longitude_ = cursor.getDouble(3);
			geodetic = cursor.getInt(4);
			address = cursor.getString(5);
			tel = cursor.getString(6);
			imageUrl = cursor.getString(7);
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Both conversions need the raw latitude, so the converted latitude goes into a local
		// first; assigning latitude_ before the longitude call would feed it an already converted
		// value.
		double convertedLatitude = MapUtils.convertToWorldDatumLatitude(latitude_, longitude_,
				 geodetic);
		longitude_ = MapUtils.convertToWorldDatumLongitude(latitude_, longitude_,
				 geodetic);
		latitude_ = convertedLatitude;
		
		// 施設名タイトル
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(shisetuName);

		db.close();
		
		// Double.toString gives the text that startMaps inserts unchanged into the route URL.
		bean_ = new ShisetuInfoBean(shisetuName, Double.toString(latitude_), Double.toString(longitude_));
			
			
		MarkerOptions markerOptions = new MarkerOptions();
		
		markerOptions.position(new LatLng(latitude_, longitude_));
		
		// onResume calls initActivity on every resume, so clearing the map and markerMap_ together
		// keeps a single marker instead of adding another each time.
		mapView_.clear();
		markerMap_.clear();
		Marker marker = mapView_.addMarker(markerOptions);
		markerMap_.put(marker.getId(), shisetuId);
		
		// 初期値に地図を表示する
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
				new LatLng(latitude_, longitude_),
				MAP_INITIAL_ZOOM);
	    mapView_.moveCamera(cu);
		
	    // 距離を計算
		editDistance();
		
		// 住所
		if (address == null || "".equals(address.trim())) {
			((TextView) findViewById(R.id.textAddress)).setVisibility(View.GONE);
		}
		else {
			((TextView) findViewById(R.id.textAddress)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textAddress)).setText(address);
		}
		
		// 電話番号（タブレット以外はリンクつき）
		TextView textTelePhone = (TextView)findViewById(R.id.textTel);
		// A null, empty or whitespace-only number hides the phone view.
		if (tel == null || "".equals(tel.trim())) {
			textTelePhone.setVisibility(View.GONE);
		}
		else {
			textTelePhone.setVisibility(View.VISIBLE);
			//タブレットの場合は電話の機能を無効にしておく
			if (Common.isTablet(this)) {
				// On tablets the number is plain black text with no touch or click handlers
				// attached.
				textTelePhone.setTextColor(Color.BLACK);
				textTelePhone.setText(tel);
			}
			else {
				textTelePhone.setTextColor(Color.BLUE);
				// The number from getTelNo is shown underlined as a link; the click handler dials
				// whatever text the view shows.
				textTelePhone.setText(Common.getTelWithUnderLine(Common.getTelNo(tel)), TextView.BufferType.SPANNABLE);
				textTelePhone.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Paints the view orange on press and white on any other action; returning
						// false lets the click listener still receive the touch.
						switch(event.getAction()) {
		                    case MotionEvent.ACTION_DOWN:
		                        v.setBackgroundColor(getResources().getColor(R.color.orange));
		                        break;
		                    default:
		                        v.setBackgroundColor(getResources().getColor(R.color.white));
		                        break;
		                }
		                return false;
					}
				});
				textTelePhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 電話アプリ起動処理
						Common.doTel(ShisetuBookmarkActivity.this, ((TextView)v).getText().toString());
					}
				});
				
				((TextView)findViewById(R.id.textTelInfo)).setText(Common.getTelInfo(tel));
			}
		}
		
		// 画像
		ImageView imageView = (ImageView) findViewById(R.id.image);
		// With no URL, or when Common.isConnected reports no network, a bundled placeholder file
		// from the image folder is shown instead.
		if (imageUrl == null || "".equals(imageUrl) || !Common.isConnected(this)) {
			// 画像なし、またはネットワーク接続がない時の表示
			File file = new File(MyResources.getImgPath(this), "noimage_facilities_nearby.png");
			String filePath = file.getPath();
			Bitmap b = BitmapFactory.decodeFile(filePath);
			imageView.setImageBitmap(b);
		}
		else {
			imageView.setVisibility(View.VISIBLE);
			// The image is loaded through imageLoader_, whose cache onPause clears.
			imageLoader_.DisplayImage(imageUrl, imageView);
		}
		
		// The first distance may be computed before a location fix exists and show the unknown
		// text, so it is recomputed on every location update.
		mapView_.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location arg0) {
				// 距離を計算
				editDistance();
			}
		});
	}
	
	/**
	 * 距離を計算
	 */
	private void editDistance() {
	    // 距離
	    String strDistance = "";
	    // Without a location fix the text uses the ja_unknown string instead of a distance.
	    if (mapView_.getMyLocation() != null) {
	    	Location location1 = mapView_.getMyLocation();
	    	LatLng location2 = new LatLng(latitude_, longitude_);
		    // The int cast truncates to whole metres, so 1234.9 gives "1234m"; the label string is
		    // prefixed afterwards.
		    strDistance = String.format("%dm", (int)Common.getDistance(location1.getLatitude(),
		    		location1.getLongitude(),
		    		location2.latitude,
		    		location2.longitude));
	    }
	    else {
		    strDistance = getString(ResourceConverter.convertId(R.string.ja_unknown));
	    }

	    strDistance = getString(ResourceConverter.convertId(R.string.ja_distanceFromCurrentLocation)) + strDistance;
	    ((TextView) findViewById(R.id.textDistance)).setText(strDistance);
	}
	
	/** ネットワーク接続の判定処理(戻り値：接続あり=true、接続なし=false) */
	private boolean isConnected(Context context) {
		// Returns false when there is no active network at all, and otherwise that network's
		// connected state.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return cm.getActiveNetworkInfo().isConnected();
		}
		else {
			return false;
		}
	}
	
	/**
	 * 本Activityの初期化
	 */
	private void initActivity() {
		
		// The launching Intent must carry extras; a bundle without the "id" key gives 0.
		id_ = getIntent().getExtras().getInt("id");
		
		// MapViewの設定
		mapView_ = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapview)).getMap();
		mapView_.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Turns on the my-location layer, which supplies getMyLocation for the distance text, the
		// GPS button and the route request.
		mapView_.setMyLocationEnabled(true);
		UiSettings uiSettings = mapView_.getUiSettings();
		// The map's own location button is hidden; the layout's gps ImageView below recentres
		// instead.
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);		// 回転無効
        uiSettings.setZoomControlsEnabled(false);		// ＋－ボタン非表示
        uiSettings.setMapToolbarEnabled(false);			// マップツールバー非表示
		
		MapsInitializer.initialize(this);
		
		// マーカーの設定
		setOverlays(id_);
		
		// インターネットに接続していない場合にインターネット接続を促すアラートダイアログ表示
	    if (!isConnected(getApplicationContext())) {
	    	// The alert comes after setOverlays, so the locally stored facility data is already
	    	// shown when offline.
	    	UiUtils.showAlertDialog(ShisetuBookmarkActivity.this, 0);
	    }
		
		// MyListボタンの設定
		MyListBtn_ = (Button)findViewById(R.id.mylistbutton);
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = null;
		boolean isMyList = false;
		try {
			db = dbHelper.getReadableDatabase();
			// Bookmark type 2 with the facility id; the click handler and the popup listener use
			// the same pair.
			isMyList = BookmarkOther.isBookmarked(2, id_, db);
		}
		finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		
		// Button state 0 means bookmarked and 1 means not; onResume uses 2 when Play services are
		// unavailable.
		MyResources.setMyListBtnImageText(this, MyListBtn_,
				(isMyList) ? 0 : 1);
		MyListBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// ------------------------------
				// クリックされた時の処理
				// ------------------------------
				
				// 施設情報の取得
				MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(Context_);
				SQLiteDatabase db = null;
				try {
					db = dbHelper.getReadableDatabase();
					// The state is read again on each click because the popup's bookmark item
					// changes it.
					boolean isMyList = BookmarkOther.isBookmarked(2, id_, db);
					// URLの有無
					String Url = getShisetuUrl(id_, db);
					boolean isDetail = false;
					if (Url != null && !Url.equals("")) isDetail = true;
					
					// ポップアップメニュー用リストを作成
					SparseIntArray iconList = new SparseIntArray();
					int okImage = 2;
					// Key 0 carries the bookmark state (1 registered, 0 not); keys 5 and 6 add the
					// detail and route items with image 2, key 5 only for a non-empty URL. These
					// keys come back as rightImageID in getPopupListListener.
					iconList.append(0,
							(isMyList) ? 1 : 0);
					if (isDetail) iconList.append(5, okImage);
					iconList.append(6, okImage);
					
					dbHelper.close();
		
					// ポップアップリストを表示
					Popup_ = new PopupList(Context_, MyListBtn_, iconList);
					Popup_.setClickListener(getPopupListListener());
					Popup_.show();
				}
				finally {
					if (dbHelper != null) {
						dbHelper.close();
					}
				}
			}
		});

		// GPSボタン設定
		final ImageView gpsBtn = (ImageView) findViewById(R.id.gps);
		// The icon switches to gps_tap while pressed and back on any other action; returning false
		// lets onClick still run.
		gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps));
		gpsBtn.setOnTouchListener( new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                	gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps_tap));
	                	break;
	                default:
	                	gpsBtn.setImageResource(ResourceConverter.convertId(R.drawable.gps));
	                	break;
	            }
	            return false;
			}
		});

		gpsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 位置情報機能がOFFの場合
				if (Common.isAllowedGPS(getApplicationContext()) == false
						|| mapView_ == null || mapView_.getMyLocation() == null) {
					// 本機能を実行するには、GPS機能をオンに設定する必要があることを
					// ユーザーに知らせるダイアログを表示する。
					Common.showDialog(
							ShisetuBookmarkActivity.this,
							getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionTitle)),
							getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail)));
				}
				else {
					// Recentres on the current fix at the initial zoom; the checks above guarantee
					// getMyLocation is not null here.
					Location location = mapView_.getMyLocation();
					//座標指定（緯度・経度）
					LatLng targetLocaction = new LatLng(
							Double.valueOf(location.getLatitude()),
							Double.valueOf(location.getLongitude())
							);
					//表示位置を移動
					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(targetLocaction, MAP_INITIAL_ZOOM);
					mapView_.moveCamera(cu);
				}
			}
		});
	}
	
	/**
	 * リスト選択時処理
	 * @return PopupListOnItemClickListener
	 */
	private PopupListOnItemClickListener getPopupListListener() {
		PopupListOnItemClickListener listener = new PopupListOnItemClickListener() {
			@Override
			public void onItemClick(int rightImageID, int index) {
				MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(Context_);
				SQLiteDatabase db = null;
				// The cases match the SparseIntArray keys built in the bookmark button's click
				// handler.
				switch (rightImageID) {
					case 0:					// マイリスト
						try {
							// マイリスト登録処理
							db = dbHelper.getWritableDatabase();
							// Bookmark type 2 with the facility id, the same pair used when
							// building the popup.
							BookmarkOther.updateBookmark(2, id_, db);
							
							// 次回起動時にマイリストを更新させるためのフラグ立て
							Common.setRefreshForBookmark(ShisetuBookmarkActivity.this);
							
							// 処理後、登録状態を取得
							// [マイリスト追加/削除]トーストメッセージ表示
							boolean isMyList = BookmarkOther.isBookmarked(2, id_, db);
							// The state is read again after the update, so the toast and the
							// button image show the result of the change.
							MyResources.showRegDelToast(Context_, isMyList);
							
							if (isMyList) {
								MyResources.setMyListBtnImageText(ShisetuBookmarkActivity.this, MyListBtn_, 0);
							}
							else {
								MyResources.setMyListBtnImageText(ShisetuBookmarkActivity.this, MyListBtn_, 1);
							}
						}
						finally {
							if (db != null) {
								dbHelper.close();
							}
						}
						break;

					case 5:					// 施設詳細
						try {
							db = dbHelper.getWritableDatabase();
							String url = getShisetuUrl(id_, db);
							// Opens the stored facility URL with an ACTION_VIEW intent.
							startMyActivity(url);
						}
						finally {
							if (db != null) {
								dbHelper.close();
							}
						}
						break;

					case 6:					// ルート案内
						// 位置情報機能がOFFの場合
						if (Common.isAllowedGPS(Context_) == false
								|| mapView_ == null || mapView_.getMyLocation() == null) {
							// 本機能を実行するには、GPS機能をオンに設定する必要があることを
							// ユーザーに知らせるダイアログを表示する。
							Context context = getApplicationContext();
							String title = context.getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionTitle));
							String message = context.getString(ResourceConverter.convertId(R.string.ja_confirmSettingPositionDetail));
							Common.showDialog(ShisetuBookmarkActivity.this, title, message);
						}
						else {
							// The destination comes from bean_; the start is read from the map's
							// current fix, which the check above requires.
							startMaps(bean_);
						}
						break;
				}
			}
		};

		return listener;
	}
	
	/**
	 * 施設のURLを取得する
	 * @param id 施設ID
	 * @param db SQLiteDatabase
	 * @return 施設URL
	 */
	private String getShisetuUrl(int id, SQLiteDatabase db) {
		// Stays "" when no row matches; a NULL url column comes back as null, which the bookmark
		// click handler treats like an empty URL.
		String url = "";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("SELECT url FROM trn_sisetu WHERE pk_trn_sisetu=?",
					new String[]{Integer.toString(id)});
			if (cursor.moveToNext()) {
				url = cursor.getString(0);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return url;
	}
	
    /**
     * 任意のURLのActivityを開始する
     * @param url 施設URL
     */
	private void startMyActivity(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The system picks the app that handles the parsed URL.
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

    /**
     * GoogleMapAPIを使ってルート表示為のURLのActivityを開始する
     * @param bean 施設情報
     */
	private void startMaps(ShisetuInfoBean bean) {
		
		// saddr is the device's current fix and daddr the facility's converted coordinates, both
		// in latitude,longitude order.
		String geoStr = String.format("https://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
				Double.toString(mapView_.getMyLocation().getLatitude()),
				Double.toString(mapView_.getMyLocation().getLongitude()),
				bean.getLatitude(),
				bean.getLongitude());

		startMyActivity(geoStr);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shisetu_bookmark_view);
		ResourceConverter.setLanguageFromPreferences( this.getApplicationContext() );
		
		// Kept so the anonymous listeners can reach a context after this method returns.
		Context_ = this.getApplicationContext();

		// Thumbnailアイコンの表示用
		imageLoader_ = new ImageLoader(this);
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
	}

	@Override
	public void onResume() {
		super.onResume();

	    // デバイスにGoogle Play開発者サービスがあるかをチェック
	    int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    // Google Play開発者サービスが利用できない場合、
	    // 施設詳細を非表示にする
	    if (result != ConnectionResult.SUCCESS) {
	    	// Without Play services the detail area is hidden, the button is set to state 2 and
	    	// initActivity is skipped, so no facility data or listeners are set up.
	    	findViewById(R.id.shisetuDetail).setVisibility(View.GONE);
			Button myListBtn = (Button)findViewById(R.id.mylistbutton);
			MyResources.setMyListBtnImageText(ShisetuBookmarkActivity.this, myListBtn, 2);
	    	return;
	    }
	    else {
	    	findViewById(R.id.shisetuDetail).setVisibility(View.VISIBLE);
	    }
		
		// 初期化処理
		initActivity();
	}

	@Override
	public void onPause() {
		// The image cache is cleared on each pause; the next resume runs setOverlays again, which
		// loads the image anew.
		super.onPause();
		
		// キャッシュクリア
		if( imageLoader_ != null )
			imageLoader_.clearCache();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 自身が読み込まれていたActivityの呼び出し
			finish();
			return true;
		}
		// Back is consumed here. Other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
