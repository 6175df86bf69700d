/*
 * Builds the home screen shown inside a parent tab host: a two-page icon grid, a rotating banner
 * strip loaded from the trn_banner table, and an occasional pop-up advertisement drawn in a
 * WebView over the root layout. onResume builds these views and decides whether an ad is due, and
 * onPause tears the views down again, so each return to the foreground rebuilds them from the
 * database. Each resume also starts a background thread that gets a GCM registration ID and posts
 * it to a server URL read from sys_settei. Ad timing is kept through SysSettei as a formatted
 * last-shown date plus the last display order. The static banner position is shared by all
 * instances and survives the activity.
 */
package jp.co.prineza.myschedule.model;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.asynctask.SimpleResourceWorkerAsyncTask;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnKoukoku;
import jp.co.prineza.myschedule.dto.IconPropertyDto;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.ImagesFragment;
import jp.co.prineza.myschedule.model.util.AdClickSender;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Must be hosted inside a TabActivity, because several methods cast getParent() to one. It also
 * receives icon taps and confirm-dialog results from ImagesFragment pages.
 */
public class HomeActivity extends FragmentActivity implements ImagesFragment.OnStartActivityListener,
		ConfirmDialogFragment.ConfirmDialogListener {
	/** Timer for Banner.  */
	private Timer bannerTimer_;
	/** Banner List.		*/
	private List<Banner> banners_ = new ArrayList<Banner>();
	/** Banner handler.		*/
	private Handler bannerHandler_ = new Handler();
	/** Last shown banner position.		*/
	private static int lastShownBannerPosition_ = 0;		//起動時は0に
	/** ViewPager Listener for HomeActivity.    */
	private ViewPager.OnPageChangeListener mPageListener;
	/** Layout for Advertisement. */
	private RelativeLayout mAdvertiseLayout;
	/** Array for page icon. */
	private final int[] PAGE_RES_IDS = {
			R.drawable.pageicon_01, R.drawable.pageicon_02, R.drawable.pageicon_03
		};
	/** Current page index. */
	private int mCurrentPage = 0;
	private static final boolean IS_TOPIMG_565 = false;

	private static final boolean IS_GCM = true;

	/**
	 * Run on a fresh thread by doCorrespondence, so the GCM calls and the blocking HTTP post in
	 * setGCM stay off the main thread.
	 */
	private Runnable correspondenceThread = new Runnable() {

		@Override
		public void run() {
			setGCM();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts at the first page; later resumes use the index that removeDrawableViews saved in
		// onPause.
		mCurrentPage = 0;

		setContentView(R.layout.home_view);
		// The home screen shows without the tab bar, so the bar is hidden once, before the first
		// resume.
		setHomeTabVisibility();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the device ID is posted again each time the activity returns to
		// the foreground and an ID is available.
		doCorrespondence();

		setDrawableViews();

		// bannerを表示する
		setBanner();

		// An ad is shown only if the interval has passed, a record exists and no overlay is
		// already up. Only after a successful show are the time and the ad's mDisplayOrder (as
		// setting 36) saved, so the next resume moves on to the following ad.
		long currentMillis = Calendar.getInstance().getTimeInMillis();
		if (shouldShowAdvertisement(currentMillis)) {
			Advertisement ad = getNextAdvertisement();
			if (ad != null) {
				if (showAdvertisement(ad)) {
					setAdvertisementShownDate(currentMillis);
					SysSettei.setSysSettei(
							getApplicationContext(),
							36,
							ad.mDisplayOrder);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saves the current page and detaches the adapter and bitmaps; setDrawableViews rebuilds
		// them in onResume.
		removeDrawableViews();
		// bannerTimer_ is only created by startBanner, which runs only when banners_ is non-empty,
		// so this guard avoids cancelling a null timer.
		if (banners_.size() > 0) {
			bannerTimer_.cancel();
		}
		// bannerを取り除く
		removeBanner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any overlay so the WebView is blanked and detached when the activity goes away.
		dismissAdvertisement();
	}

	/**
	 * While the pop-up is up, Back only closes it and consumes the key instead of leaving the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 表示しているPOPバナーが非表示
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowAdvertisement()) {
			dismissAdvertisement();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** {@inheritDoc} */
	@Override
	public void onConfirmDialogNegativeClick(int requestCode) {
	}

	/** {@inheritDoc} */
	@Override
	public void onConfirmDialogPositiveClick(int requestCode) {
		// Sends the positive result to the fragment of the page now shown. The adapter is null
		// after onPause, so nothing is sent then.
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		ViewPagerAdapter adapter = (ViewPagerAdapter)pager.getAdapter();
		if (adapter != null) {
			adapter.onConfirmDialogPositive(pager, requestCode);
		}
	}

	/**
	 * Set Drawable objects.
	 */
	private void setDrawableViews() {
		// 背景画像の設定
		BitmapDrawable topImg = Common.getARGB8888Drawable(this, ResourceConverter.convertId(R.drawable.topimg_ja));
		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			findViewById(R.id.top).setBackground(topImg);
		} else {
			findViewById(R.id.top).setBackgroundDrawable(topImg);
		}

		ImageView langImg = (ImageView)findViewById(R.id.language);
		langImg.setVisibility(View.INVISIBLE);

		// A new adapter is built on each resume because removeDrawableViews sets it to null in
		// onPause.
		SparseArray<ArrayList<IconPropertyDto>> propertyPages = constructIconsArray();
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), propertyPages));
		// Loads the page-indicator image for the selected position on an async task. PAGE_RES_IDS
		// has three entries, while constructIconsArray builds two pages.
		mPageListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ImageView iView = (ImageView)findViewById(R.id.page);
				SimpleResourceWorkerAsyncTask simpleResourceWorkerAsyncTask =
						new SimpleResourceWorkerAsyncTask(getApplicationContext(), iView);
				simpleResourceWorkerAsyncTask.execute(PAGE_RES_IDS[position]);
			}
		};
		pager.addOnPageChangeListener(mPageListener);
		// With two pages, a limit of 2 keeps both page fragments alive while swiping.
		pager.setOffscreenPageLimit(2);
		pager.setCurrentItem(mCurrentPage);
		// Leaves mCurrentPage at the smaller of the saved index and the page count. For example,
		// saved page 1 with 2 pages stays 1.
		int maxPages = propertyPages.size();
		if (mCurrentPage < maxPages) {
			maxPages = mCurrentPage;
		}
		mCurrentPage = maxPages;

		// Sets the indicator for the restored page directly, so it shows even when no page-change
		// event fires for it.
		int pageRresId = ResourceConverter.convertId(PAGE_RES_IDS[mCurrentPage]);
		Bitmap pageImage = Common.getToReduceBitmap(getApplicationContext(), pageRresId);
		ImageView iView = (ImageView)findViewById(R.id.page);
		iView.setImageBitmap(pageImage);
	}

	/**
	 * Remove Drawable objects.
	 */
	private void removeDrawableViews() {
		// Drops the background drawable while paused so the large top image can be freed; it is
		// reloaded on resume.
		findViewById(R.id.top).setBackgroundDrawable(null);

		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		// The index is read before the adapter is removed so that the next resume returns to the
		// same page.
		mCurrentPage = pager.getCurrentItem();
		pager.removeOnPageChangeListener(mPageListener);
		mPageListener = null;
		pager.setAdapter(null);

		ImageView pageIcon = (ImageView)findViewById(R.id.page);
		pageIcon.setImageDrawable(null);
	}

	/**
	 * Construct Icon array.
	 * @return construct (icon : page) map.
	 */
	private static SparseArray<ArrayList<IconPropertyDto>> constructIconsArray() {
		// Builds page 0 with nine icons and page 1 with three. The entries with a null activity
		// class (program overview, search, my list, schedule) are exactly the ones onStartActivity
		// handles by switching the parent's tab.
		final int MAX_PAGE = 2;
		SparseArray<ArrayList<IconPropertyDto>> propertyPages = new SparseArray<ArrayList<IconPropertyDto>>();
		for (int j = 0; j < MAX_PAGE; j++) {
			ArrayList<IconPropertyDto> propertyList = new ArrayList<IconPropertyDto>();
			switch(j) {
			case 0:
				propertyList.add(new IconPropertyDto(R.drawable.top_icon_whatsonnow_ja, KaisaiSessionList2Activity.class, false));
				propertyList.add(new IconPropertyDto(R.drawable.top_icon_programoverview_ja, null, false));

				propertyList.add(new IconPropertyDto(R.drawable.top_icon_floormap_ja, KaijoListActivity.class, true));
				propertyList.add(new IconPropertyDto(R.drawable.top_icon_messages_ja, WhatsNewActivity.class, false));

				propertyList.add(new IconPropertyDto(R.drawable.top_icon_information_ja, MenuActivity.class, false));
				propertyList.add(new IconPropertyDto(R.drawable.top_icon_search_ja, null, false));

				propertyList.add(new IconPropertyDto(R.drawable.top_icon_speakers_ja, SearchActivity.class, true));
				propertyList.add(new IconPropertyDto(R.drawable.top_icon_program_ja, SearchActivity.class, true));

				propertyList.add(new IconPropertyDto(R.drawable.top_icon_mylist_ja, null, false));
				break;
			case 1:
				propertyList.add(new IconPropertyDto(R.drawable.top_icon_schedule_ja, null, false));
				propertyList.add(new IconPropertyDto(R.drawable.top_icon_settings_ja, SettingListActivity.class, false));
				propertyList.add(new IconPropertyDto(R.drawable.top_icon_help_ja, WebViewActivity.class, true));
				break;
			default:
				break;
			}
			// The key is the page index, which ViewPagerAdapter.getItem uses as its lookup key.
			propertyPages.put(j, propertyList);
		}

		return propertyPages;
	}

	@Override
	public void onStartActivity(IconPropertyDto p) {
		// Only four icons act here. Search goes to tab 1, program overview to tab 2, schedule to
		// tab 3 and my list to tab 4, and each shows the tab bar and line that the home screen
		// hides.
		TabActivity parent = (TabActivity) getParent();
		final TabHost tabHost = parent.getTabHost();
		View tabLine = tabHost.findViewById(R.id.tabLine);
		switch (p.getImageRes()) {
		case R.drawable.top_icon_whatsonnow_ja:
			break;
		case R.drawable.top_icon_programoverview_ja:
			SharedPreferences prefProgram = getSharedPreferences("model", MODE_PRIVATE);
			// commit() writes synchronously, so the flag is stored before the tab switch happens.
			prefProgram.edit().putBoolean("tapNitteihyoTab", true).commit();
			tabHost.setCurrentTab(2);
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
			if (tabLine != null) {
				tabLine.setVisibility(View.VISIBLE);
			}
			break;
		case R.drawable.top_icon_floormap_ja:
			break;
		case R.drawable.top_icon_messages_ja:
			break;
		case R.drawable.top_icon_information_ja:
			break;
		case R.drawable.top_icon_search_ja:
			// The keyword-search flag is stored before switching to tab 1.
			PreferencesUtils.setStartKeywordSearch(getApplicationContext(), true); //押下された場合true
			tabHost.setCurrentTab(1);
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
			if (tabLine != null) {
				tabLine.setVisibility(View.VISIBLE);
			}
			break;
		case R.drawable.top_icon_speakers_ja:
			break;
		case R.drawable.top_icon_program_ja:
			break;
		case R.drawable.top_icon_mylist_ja:
			tabHost.setCurrentTab(4);
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
			if (tabLine != null) {
				tabLine.setVisibility(View.VISIBLE);
			}
			break;
		case R.drawable.top_icon_schedule_ja:
			SharedPreferences prefSchedule = getSharedPreferences("model", MODE_PRIVATE);
			prefSchedule.edit().putBoolean("tapScheduleTab", true).commit();
			tabHost.setCurrentTab(3);
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
			if (tabLine != null) {
				tabLine.setVisibility(View.VISIBLE);
			}
			break;
		case R.drawable.top_icon_settings_ja:
			break;
		case R.drawable.top_icon_help_ja:
			break;
		default:
			break;
		}
	}

	/**
	 * HOME Tabをinvisibleにする
	 */
	private void setHomeTabVisibility() {
		// Hides the tab bar and its line. It also replaces the first tab indicator's click
		// handler, so tapping it hides them again and returns to tab 0.
		TabActivity parent = (TabActivity) getParent();
		final TabHost tabHost = parent.getTabHost();
		tabHost.getTabWidget().setVisibility(View.GONE);
		final View tabLine =  tabHost.findViewById(R.id.tabLine);
		if (tabLine != null) {
			tabLine.setVisibility(View.GONE);
		}
		// The listener captures tabHost and tabLine as finals. A null tabLine is skipped both now
		// and on later clicks.
		tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.getTabWidget().setVisibility(View.GONE);
				if (tabLine != null) {
					tabLine.setVisibility(View.GONE);
				}
				tabHost.setCurrentTab(0);
			}
		});

	}

	/**
	 * GCM登録を別スレッドで行う.
	 */
	private void doCorrespondence() {
		// Starts a new thread on every call, with no check for a run that is still in progress.
		new Thread(correspondenceThread).start();
	}

	/**
	 * バナーの設定.
	 */
	private void setBanner() {

		// Reloads banners, then chooses the start index. A position of 0 means none has been shown
		// yet, so a random one is drawn. A stale index past the end wraps to 0. After showing, the
		// index points at the next banner. Example: with 3 banners and a draw of 2, banner 2 is
		// shown and the position becomes 3, which the timer wraps to 0.
		getBanner();
		int bannerSize = banners_.size();
		if (bannerSize > 0) {
			// Calc using last shown banner index.
			if (lastShownBannerPosition_ == 0) {
				Random r = new Random();
				lastShownBannerPosition_ = r.nextInt(bannerSize);
			}
			// Last shown banner index is beyond banner elements size.
			if (lastShownBannerPosition_ >= bannerSize) {
				lastShownBannerPosition_ = 0;
			}
			startBanner();
			lastShownBannerPosition_++;
		}
	}

	/**
	 * バナーの取得
	 */
	private void getBanner() {
		// Cleared first so that reloading on each resume does not add the same rows again.
		banners_.clear();
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();

		Cursor mCursor = null;
		try {
			String[] columns = {"pk_trn_banner" , "image_file" , "url" , "duration"};
			// Ordered by primary key, so the rotation follows pk order.
			mCursor = mDB.query("trn_banner", columns, null,null,null,null,"pk_trn_banner asc" );

			while (mCursor.moveToNext()) {
				int id = mCursor.getInt(0);
				String fileName = mCursor.getString(1);
				String url = mCursor.getString(2);
				// Duration is in seconds; startBanner multiplies it by 1000 for the timer.
				long duration = mCursor.getLong(3);
				Banner banner = new Banner(id, fileName, url, duration);
				banners_.add(banner);
			}
		} finally {
			// The cursor and database are closed in finally, even if the query throws; a new
			// helper is opened on each call.
			if (mCursor != null)  mCursor.close();
			if (mDB != null)      mDB.close();
		}
	}

	/**
	 * バナーを表示する.
	 */
	private void startBanner() {
		// Empties the container first so it only ever holds one banner. removeBanner relies on its
		// first child being an ImageView.
		removeBanner();

		final Banner banner = banners_.get(lastShownBannerPosition_);
		String bannerFilePath = (new File(MyResources.getImgPath(this), banner.getFileName())).getPath();
		LinearLayout ll = (LinearLayout)findViewById(R.id.banner);
		// Before the first layout pass the container's width is 0. In that case the width is the
		// display width minus the banner margin on both sides; for example, 1080 minus 2×16 gives
		// 1048.
		int targetWidth = ll.getWidth();
		if (targetWidth == 0) {
			targetWidth = Common.getDisplayWidth(this) - (getResources().getDimensionPixelSize(R.dimen.homeBannerMargin) * 2);
		}
		Bitmap bannerBitmap = MyResources.getResizedBitmapFittingWidth(bannerFilePath, targetWidth);
		ImageView bannerView = new ImageView(this);
		bannerView.setImageBitmap(bannerBitmap);
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bannerView.setLayoutParams(LP);
		bannerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or whitespace-only URL makes the tap do nothing. Otherwise the link opens
				// in a viewer and the click is reported.
				if (banner.getUrl() != null && !"".equals(banner.getUrl().trim())) {
					Uri uri = Uri.parse(banner.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					AdClickSender.send(getApplicationContext(),
							R.string.icon_name,
							banner.getId(),
							ResourceConverter.LANGUAGE_MODE);
				}
			}
		});

		ll.addView(bannerView);

		// Cancels any earlier timer so only one rotation chain runs.
		if (bannerTimer_ != null) {
			bannerTimer_.cancel();
		}
		// A daemon Timer, so its thread does not keep the process alive. The task is one-shot, and
		// each tick calls startBanner, which schedules the next one. The delay is the duration ×
		// 1000; for example, 5 gives 5000 ms.
		bannerTimer_ = new Timer(true);
		bannerTimer_.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the timer's thread, so the view work is posted to
				// bannerHandler_, which was created with the activity on the main thread.
				bannerHandler_.post(new Runnable() {

					@Override
					public void run() {
						// The index was left one past the banner just shown; past the last one it
						// wraps. With 3 banners, 3 becomes 0.
						if (lastShownBannerPosition_ >= banners_.size()) {
							lastShownBannerPosition_ = 0;
						}
						startBanner();
						lastShownBannerPosition_++;
					}
				});
			}
		}, banner.getDuration() * 1000);
	}

	/**
	 * バナーを閉じる.
	 */
	private void removeBanner() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.banner);
		if (ll.getChildCount() > 0) {
			((ImageView)ll.getChildAt(0)).setImageBitmap(null);
			ll.removeAllViews();
		}
	}

	/**
	 * Show Advertisement.
	 * @param advertisement
	 * @return show result, true is success, false is failure
	 */
	private boolean showAdvertisement(Advertisement advertisement) {
		// Returns true only if no overlay is up, the root layout exists and the template HTML is
		// non-empty. The template's {POPBANNER} is replaced with the image file name, and null
		// fields become "".
		Context context = getApplicationContext();
		boolean isSuccessShow = false;
		if (!isShowAdvertisement()) {
			FrameLayout rootFLayout = (FrameLayout)findViewById(R.id.rootFLayout);
			if (rootFLayout != null) {
				// HTMLファイルの読込
				String html = FileUtils.readFromHtmlDir(getApplicationContext(), ResourceConverter.convertFile("pop_banner_ja.html"));
				if (!StringUtils.isEmpty(html)) {
					final String advImgFile = advertisement.mImageFile == null ? "" : advertisement.mImageFile;
					final String advertisementUrl = advertisement.mUrl == null ? "" : advertisement.mUrl;
					final int BANNER_ID = advertisement.mPkTrnKoukoku;

					html = html.replace("{POPBANNER}", advImgFile);

					//WebView初期化
					WebView webView = new WebView(context);
					// Kept invisible until onPageFinished makes it visible, so a half-loaded page
					// is not shown.
					webView.setVisibility(View.INVISIBLE);

					//WebView matParentじゃなくする
					setAdvertiseLayoutParams(webView);

					//WebViewにクライアントをセットする
					webView.setWebViewClient(new WebViewClient() {
						// Handles only the custom schemes "detail" and "skip" from links in the
						// page. Returning false lets the WebView load any other URL itself.
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							boolean isFinished = true;
							Uri uri = Uri.parse(url);
							String scheme = uri.getScheme();

							switch (scheme) {
							// Closes the overlay, opens the ad's URL if it has one, and reports
							// the click even when the URL is empty.
							case "detail": //表示ボタン
									dismissAdvertisement();
									if (!advertisementUrl.isEmpty()) {
										Uri detailUri = Uri.parse(advertisementUrl);
										Intent intent = new Intent(Intent.ACTION_VIEW, detailUri);
										startActivity(intent);
									}
									AdClickSender.send(getApplicationContext(),
											R.string.icon_name,
											BANNER_ID,
											ResourceConverter.LANGUAGE_MODE);
								break;
							case "skip": //スキップボタン
									dismissAdvertisement();
								break;
							default :
								isFinished = false;
								break;
							};
							return isFinished;
						}
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							view.setVisibility(View.VISIBLE);
						}
					});

					// Advertisement Layout
					mAdvertiseLayout = new RelativeLayout(context) {
						@Override
						public boolean onTouchEvent(MotionEvent event) {
							return (getVisibility() == View.VISIBLE) ? true : super.onTouchEvent(event);
						}

					};
					mAdvertiseLayout.setBackgroundResource(R.color.advertiseBackColor);

					// Layout Parameters
					FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					mAdvertiseLayout.setLayoutParams(fllp);
					mAdvertiseLayout.addView(webView);
					// Adding the layout on top of the root frame also marks the ad as shown,
					// because isShowAdvertisement only checks that mAdvertiseLayout is non-null.
					rootFLayout.addView(mAdvertiseLayout);

					//WebViewにloadDataWithBaseURLする
					String baseUrl = FileUtils.getBaseUrlImg(getApplicationContext());
					// The base URL lets relative image paths in the HTML resolve; about:blank is
					// used as the history URL.
					webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "about:blank");
					// Counts as success once loading starts, not when the page finishes.
					isSuccessShow = true;
				}
			}
		}
		return isSuccessShow;
	}

	/** Advertisementの大きさを定義する
	 * @param view */
	private void setAdvertiseLayoutParams(WebView view) {
		// Uses the default dimensions, scaled by 1.5 in both directions when the screen is at
		// least twice the default width. Example: 300×250 px on a 720 px screen gives 720 ≥ 600,
		// so the size becomes 450×375.
		Context context = getApplicationContext();

		//Defaultの広告wiew大きさセット
		double advertiseWidth = getResources().getDimension(R.dimen.homeAdvertisementWidth);
		double advertiseHeight = getResources().getDimension(R.dimen.homeAdvertisementHeight);

		int screenWidth = Common.getDisplayWidth(context);
		//画面幅が広告幅の2倍以上の場合は、1.5倍に変更
		if(screenWidth >= (int)(advertiseWidth * 2)){
			advertiseHeight = (advertiseHeight * 1.5);
			advertiseWidth = (advertiseWidth * 1.5);
		}

		RelativeLayout.LayoutParams layoutParams = null;
		layoutParams = new RelativeLayout.LayoutParams(
				(int)advertiseWidth,
				(int)advertiseHeight
				);

		// Centers the fixed-size WebView in the full-screen overlay.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Is showed Advertisement or not.
	 * @return true is showed Advertisement, false is not showed Advertisement
	 */
	private boolean isShowAdvertisement() {
		// The field is set in showAdvertisement and reset in dismissAdvertisement, so it alone
		// tracks the pop-up's state.
		return (mAdvertiseLayout != null);
	}

	/**
	 * Dismiss Advertisement.
	 */
	private void dismissAdvertisement() {
		// Does nothing when no overlay is up. If the root frame is missing, it only drops the
		// reference. Otherwise it hides the overlay, blanks the WebView (about:blank on API 18+,
		// clearView before that), removes the overlay and resets the field. The reset happens only
		// when the first child is a WebView, as showAdvertisement adds it.
		if (!isShowAdvertisement()) {
			mAdvertiseLayout = null;
		} else {
			FrameLayout rootFLayout = (FrameLayout)findViewById(R.id.rootFLayout);
			if (rootFLayout == null) {
				mAdvertiseLayout = null;
			} else {
				mAdvertiseLayout.setVisibility(View.GONE);

				View v = (View)mAdvertiseLayout.getChildAt(0);
				if (v != null) {
					if (v instanceof WebView) {
						WebView webView = (WebView)v;
						if (Build.VERSION.SDK_INT >= 18) {
							webView.loadUrl("about:blank");
						} else {
							webView.clearView();
						}
						rootFLayout.removeView(mAdvertiseLayout);
						mAdvertiseLayout = null;
					}
				}
			}
		}
	}

	/**
	 * Should show Advertisement or not.
	 * @param currentDateMillis current date millisecond
	 * @return true is should show Advertisement, false is should not show Advertisement
	 */
	private boolean shouldShowAdvertisement(long currentDateMillis) {
		// An interval of 0 turns ads off. An empty last-shown date counts as epoch 0, so the ad is
		// due. Example: an interval of 3600 gives 3,600,000 ms, so after a show at 10:00:00 the
		// next is due from 11:00:00. Database or parse errors suppress the ad.
		Context context = getApplicationContext();

		try {
			long intervalSec = SysSettei.getIntSysSettei(context, SysSettei.TYPE_KOUKOKU_INTERVAL);
			if (intervalSec == 0) {
				return false;
			}
			long intervalMillis = TimeUnit.SECONDS.toMillis(intervalSec);

			String lastShownDate = SysSettei.getKoukokuDispDate(context);
			long lastShownMillis = 0;
			if (!lastShownDate.isEmpty()) {

				// The pattern must match the one setAdvertisementShownDate writes, or parsing
				// fails and no ad is shown.
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date date = df.parse(lastShownDate);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				lastShownMillis = cal.getTimeInMillis();

			}
			return (lastShownMillis + intervalMillis) <= currentDateMillis;

		} catch (SQLiteException ex) {
			return false;

		} catch (ParseException ex) {
			return false;
		}
	}

	/**
	 * Set Advertisement showed date.
	 * @param currentDateMillis current date millisecond
	 */
	private void setAdvertisementShownDate(final long currentDateMillis) {
		// Writes the date on a low-priority background thread. A ParseException from the store
		// call is dropped, which leaves the previous date in place.
		new Thread(new Runnable() {

			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(currentDateMillis);
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				try {
					SysSettei.setKoukokuDispDate(getApplicationContext(), df.format(cal.getTime()));
				} catch (ParseException ex) {
				}
			}
		}).start();
	}

	/**
	 * Get next Advertisement.
	 * @return instance of Advertisement
	 */
	private Advertisement getNextAdvertisement() {
		// A stored value of -1 means no ad has been shown yet and becomes 0. When no record
		// follows the previous order, the lookup is retried with -1 to start again from the first
		// ad. If there are still no records, it returns null.
		Context ctx = getApplicationContext();
		Advertisement advertisement = null;
		// 前回表示広告の表示順を取得
		int previousDisplayOrder = SysSettei.getIntSysSettei(ctx, SysSettei.TYPE_KOUKOKU_DISPLAY_ORDER);
		try {
			// 前回表示広告が無い場合、０
			if (previousDisplayOrder == -1) {
				previousDisplayOrder = 0;
			}
			// 次の広告レコードを取得
			Map<String, Object> adDataMap = TrnKoukoku.getNextDisplayOrderRecord(ctx,
					previousDisplayOrder);
			// 次レコードがなかった場合先頭の広告レコードを取得
			if (adDataMap == null) {
				adDataMap = TrnKoukoku.getNextDisplayOrderRecord(ctx, -1);
				if (adDataMap == null) {
					return advertisement;
				}
			}

			advertisement = new Advertisement();
			advertisement.mPkTrnKoukoku = (Integer)adDataMap.get(TrnKoukoku.PK_TRN_KOUKOKU_I);
			advertisement.mImageFile = (String)adDataMap.get(TrnKoukoku.IMAGE_FILE_S);
			advertisement.mUrl = (String)adDataMap.get(TrnKoukoku.URL_S);
			advertisement.mDisplayOrder = (Integer)adDataMap.get(TrnKoukoku.DISPLAY_ORDER_I);

		} catch (SQLiteException ex) {
			advertisement = null;
		}
		return advertisement;
	}

	/**
	 * Initialize Advertisement.
	 * @param context instance of context
	 */
	public static void initAdvertisement(Context context) {
		// DB Folder
		String folderPath = MyResources.getDatabasePath(context);
		// DB
		String[] dbNames = new String[2];
		// For each of the two language databases that exist on disk, opens it writable and resets
		// the stored ad date. Missing files are skipped and SQLite errors are ignored per file.
		// The helper is closed only if a database was opened.
		dbNames[0] = "schedule1_ja.sqlite";
		dbNames[1] = "schedule1_en.sqlite";
		for (String fileName : dbNames) {
			// DB File
			File file = new File(folderPath, fileName);
			if (file.exists()) {
				// OpenHelper
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context, fileName);
				SQLiteDatabase db = null;
				try {
					db = helper.getWritableDatabase();
					SysSettei.initKoukokuDispDate(db);
				} catch (SQLiteException ex) {
				} finally {
					if (db != null) {
						// close OpenHelper
						helper.close();
					}
				}
			}
		}
	}

	/**
	 * Page fragment adapter for HomeActivity.
	 */
	private static class ViewPagerAdapter extends FragmentPagerAdapter {
		/** List for Icon property. */
		private SparseArray<ArrayList<IconPropertyDto>> mPropertyPages;

		/**
		 * @param fm FragmentManager object.
		 * @param propertyPages Icon properties
		 */
		public ViewPagerAdapter(FragmentManager fm, SparseArray<ArrayList<IconPropertyDto>> propertyPages) {
			// Keeps the page map it is given; the page count and contents come only from it.
			super(fm);
			mPropertyPages = propertyPages;
		}

		@Override
		public Fragment getItem(int position) {
			// Creates a page fragment from that page's icon list. FragmentPagerAdapter calls this
			// only when no fragment for the position exists yet.
			return ImagesFragment.newInstance(mPropertyPages.get(position));
		}

		@Override
		public int getCount() {
			// One page for each key in the map, two as built by constructIconsArray.
			return mPropertyPages.size();
		}

		public void onConfirmDialogPositive(ViewPager pager, int requestCode) {
			// instantiateItem returns the fragment already attached for this position, or creates
			// one, so the result reaches the visible page. Any exception is swallowed.
			int position = pager.getCurrentItem();
			try {
				Object obj = instantiateItem(pager, position);
				if ((obj != null) && (obj instanceof ImagesFragment)) {
					ImagesFragment frg = (ImagesFragment)obj;
					frg.onConfirmDialogPositive(requestCode);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Advertisement class.
	 */
	class Advertisement {
		/** Advertisement unique index.	 */
		int mPkTrnKoukoku;
		/** Advertisement image file name.  */
		String mImageFile;
		/** Advertisement URL.  */
		String mUrl;
		/** Advertisement displayed order.  */
		int mDisplayOrder;
	}

	/**
	 * Holds one trn_banner row as read by getBanner; duration is in seconds.
	 */
	private class Banner {
		private int id;
		private String fileName;
		private String url;
		private long duration;

		/**
		 * @param id Banner unique index.
		 * @param fileName Banner file name.
		 * @param url		Link URL.
		 * @param duration Duration.
		 */
		public Banner(int id, String fileName, String url, long duration) {
			this.id = id;
			this.fileName = fileName;
			this.url = url;
			this.duration = duration;
		}

		/**
		 * @return Banner unique index.
		 */
		public int getId() {
			return id;
		}

		/**
		 * @return  Banner file name.
		 */
		public String getFileName() {
			return fileName;
		}

		/**
		 * @return Link URL.
		 */
		public String getUrl() {
			return url;
		}

		/**
		 * @return Duration.
		 */
		public long getDuration() {
			return duration;
		}
	}

	/**
	 * If no registration ID is stored, it registers and reads the ID again. Registration finishes
	 * asynchronously, so the second read can still be empty; then it returns without posting and
	 * the next resume tries again.
	 */
	private void setGCM() {
		// 端末がGCMに対応しているかチェックします
		GCMRegistrar.checkDevice(this);
		// manifestの設定をチェックします
		GCMRegistrar.checkManifest(this);
		// デバイストークン（レジストレーションID）を取得します
		String regId = GCMRegistrar.getRegistrationId(this);
		// デバイストークンが未取得の場合のみ登録します
		if ("".equals(regId) || regId == null) {
			String senderID = getString(ResourceConverter.convertId(R.string.ja_gcmSenderId));
			// GCMに登録します
			GCMRegistrar.register(this, senderID);

			// レジストレーションID（デバイストークン）を取得します
			regId = GCMRegistrar.getRegistrationId(this);
			if ("".equals(regId) || regId == null) {
				return;
			}
		}
		// Reached whenever an ID is available, so an existing ID is posted again on each resume.
		sendDeviceId(getApplicationContext(), regId);
	}

	/**
	 * Sends a form-encoded POST with os=android and the device ID; the response is ignored. This
	 * is blocking network I/O, so it must be called off the main thread, as setGCM does. IO errors
	 * are printed, and the connection manager is shut down in finally.
	 */
	public static void sendDeviceId(Context context, String deviceId) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(getGcmServerUrl(context));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("os", "android"));
		params.add(new BasicNameValuePair("device_id", deviceId));
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			client.execute(post);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * Reads device_registration_url from the sys_settei row whose primary key is 3.
	 */
	private static String getGcmServerUrl(Context context) {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase mDB = helper.getReadableDatabase();

		Cursor mCursor = null;
		try {
			String[] columns = {"device_registration_url"};
			String selection = "pk_sys_settei = ?";
			String[] selectionArgs = {"3"};
			mCursor = mDB.query("sys_settei", columns, selection,selectionArgs,null,null,null);

			// Returns the first row's value; finally still closes the cursor and database. If no
			// row matches, the method falls through and returns "".
			while (mCursor.moveToNext()) {
				return mCursor.getString(0);
			}
		} finally {
			if (mCursor != null)  mCursor.close();
			if (mDB != null)      mDB.close();
		}
		return "";
	}
}
