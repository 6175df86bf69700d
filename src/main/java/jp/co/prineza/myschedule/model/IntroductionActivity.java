/*
 * Shows a paged introduction whose pages come from a localized string array of file names, with a
 * page marker and left, skip and right buttons. onCreate reads the mode extra and any restored
 * page, builds the file list and wires the buttons. onStart attaches the pager adapter and page
 * listener, and onStop detaches them after saving the current page into mCurrentPage. Leaving
 * through skip, the last page's right button or back clears the "first_launch" flag in the "model"
 * preferences. On the first page, the left button toggles the language and restarts MainActivity.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

import jp.co.braretro.capagemarker.CAPageMarkerView;
import jp.co.prineza.myschedule.fragment.IntroductionFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class IntroductionActivity extends FragmentActivity {

	/**
	 * Mode values passed to createIntent; onCreate treats a missing or zero extra as
	 * MODE_NO_LANGUAGE_CHANGE.
	 */
	public static final int MODE_LANGUAGE_CHANGE = 1;
	public static final int MODE_NO_LANGUAGE_CHANGE = 2;

	private static final String INTENT_MODE = "mode";
	private static final String FIRST_LAUNCH = "first_launch";
	private final String CC_KEY_CURRENT_PAGE = "current_page";
	/**
	 * Page shown when the pager is attached; removeViewPager refreshes it from the pager, so a
	 * stop/start cycle returns to the same page.
	 */
	private int mCurrentPage;
	private int mMode;
	private ViewPager.OnPageChangeListener mPageListener;
	/**
	 * File names shared with the adapter and used as the page-count bound by the buttons;
	 * onDestroy sets it to null.
	 */
	private List<String> mFileList;

	public static Intent createIntent(Context context, int mode) {
		Intent intent = new Intent(context, IntroductionActivity.class);
		intent.putExtra(INTENT_MODE, mode);
		return intent;
	}

	/**
	 * Every string and array id in this class goes through ResourceConverter.convertId before it
	 * is looked up.
	 */
	private static int getConvRes(int resId) {
		return ResourceConverter.convertId(resId);
	}

	public static boolean isFirstLaunch(Context context) {
		SharedPreferences pref = context.getSharedPreferences("model",
				Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written, so a fresh install counts as a
		// first launch.
		return pref.getBoolean(FIRST_LAUNCH, true);
	}

	private static void finishFirstLaunch(Context context) {
		SharedPreferences pref = context.getSharedPreferences("model",
				Context.MODE_PRIVATE);
		pref.edit().putBoolean(FIRST_LAUNCH, false).apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.introduction_view);
		ResourceConverter.setLanguageFromPreferences(this);

		// Bundle.getInt returns 0 for an absent key, so both "no extras" and "no mode" end up as
		// MODE_NO_LANGUAGE_CHANGE.
		mMode = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mMode = bundle.getInt(INTENT_MODE);
		}
		if (mMode == 0) {
			mMode = MODE_NO_LANGUAGE_CHANGE;
		}

		mCurrentPage = 0;
		if (savedInstanceState != null) {
			mCurrentPage = savedInstanceState.getInt(CC_KEY_CURRENT_PAGE);
		}

		// Built before setButtonAction and the page marker, because both depend on its size.
		mFileList = constructImageList();

		setButtonAction();

		CAPageMarkerView pageMarker = (CAPageMarkerView) findViewById(R.id.pageMaker);
		if (pageMarker != null) {
			pageMarker.setNumberOfMarker(mFileList.size());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with removeViewPager in onStop, so the adapter and listener exist only while the
		// activity is started.
		setViewPager();
	}

	@Override
	protected void onStop() {
		super.onStop();
		removeViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFileList = null;
	}

	/*
	 * Callback of 'onSaveInstanceState(Bundle)'
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Saves the page last recorded in mCurrentPage, which is set at creation, restore or
			// the last onStop.
			savedInstanceState.putInt(CC_KEY_CURRENT_PAGE, mCurrentPage);
		}
	}

	/**
	 * Callback called, when the key pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears the first-launch flag but sets no result, so a caller gets the default
			// canceled result even in MODE_LANGUAGE_CHANGE.
			if (isFirstLaunch(this)) {
				finishFirstLaunch(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// ========================================
	//    ViewPager
	// ========================================

	private void setViewPager() {
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), mFileList));
		// Kept in a field so removeViewPager can remove this same listener instance.
		mPageListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setButtonText(position);

				CAPageMarkerView pageMarker = (CAPageMarkerView) findViewById(R.id.pageMaker);
				if (pageMarker != null) {
					pageMarker.setCurrentMarker(position);
				}
			}
		};
		pager.addOnPageChangeListener(mPageListener);
		// Button text and markers are set directly here for the restored page rather than waiting
		// for onPageSelected.
		pager.setCurrentItem(mCurrentPage);
		setButtonText(mCurrentPage);

		// CAPageMarkerView
		CAPageMarkerView pageMarker = (CAPageMarkerView) findViewById(R.id.pageMaker);
		if (pageMarker != null) {
			pageMarker.setMarkerResource(R.drawable.page_marker_selector);
			pageMarker.setCurrentMarker(mCurrentPage);
		}
	}

	private void removeViewPager() {
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// Read before the adapter is cleared, while the pager still reports the real position.
		mCurrentPage = pager.getCurrentItem();
		pager.removeOnPageChangeListener(mPageListener);
		mPageListener = null;
		pager.setAdapter(null);

		// CAPageMarkerView
		CAPageMarkerView pageMarker = (CAPageMarkerView) findViewById(R.id.pageMaker);
		if (pageMarker != null) {
			pageMarker.setMarkerDrawable(null);
		}
	}


	/**
	 * Construct list, which contains the file names.
	 * @return  file name list
	 */
	private List<String> constructImageList() {
		// Arrays.asList gives a fixed-size list backed by the array; its size decides the page
		// count.
		String[] fileNames = getResources().getStringArray(getConvRes(R.array.ja_introductionImages));
		return Arrays.asList(fileNames);
	}

	/**
	 * setup click actions of left, center and right buttons
	 */
	private void setButtonAction() {
		final IntroductionActivity activity = this;
		Button leftBtn = (Button) findViewById(R.id.leftButton);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ViewPager pager = (ViewPager) findViewById(R.id.pager);
				int currentPage = pager.getCurrentItem();
				// Above page 0 the button steps back. On page 0 it flips LANGUAGE_MODE between 0
				// and 1 (any other value is left alone), then finishes and starts MainActivity
				// with FLAG_ACTIVITY_CLEAR_TOP.
				if (currentPage > 0) {
					pager.setCurrentItem(currentPage - 1);
				} else {
					switch (ResourceConverter.LANGUAGE_MODE) {
					case 0:
						ResourceConverter.convertLanguage(activity, 1);
						break;
					case 1:
						ResourceConverter.convertLanguage(activity, 0);
						break;
					}

					finish();
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});

		Button centerBtn = (Button) findViewById(R.id.centerButton);
		centerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finishThisActivity();
			}
		});

		Button rightBtn = (Button) findViewById(R.id.rightButton);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ViewPager pager = (ViewPager) findViewById(R.id.pager);
				int currentPage = pager.getCurrentItem();
				// With 4 files, pages 0 to 2 advance and page 3 finishes the activity.
				if (currentPage < mFileList.size() - 1) {
					pager.setCurrentItem(currentPage + 1);
				} else {
					finishThisActivity();
				}
			}
		});
	}

	private void setButtonText(int page) {
		// Button settings
		final Typeface NORMAL_TYPEFACE = Typeface.DEFAULT;
		final Typeface BOLD_TYPEFACE = Typeface.DEFAULT_BOLD;

		int strId;
		int topInfoVisibility;
		Typeface typeFace = NORMAL_TYPEFACE;
		int color = R.color.black;
		int size = 14;

		// Left button
		strId = R.string.ja_back;
		topInfoVisibility = View.VISIBLE;
		// On the first page the left button is made invisible in either mode.
		if (page <= 0) {
			if (mMode == MODE_NO_LANGUAGE_CHANGE) {
				topInfoVisibility = View.INVISIBLE;
			} else {
				topInfoVisibility = View.INVISIBLE;
			}
		}

		Button leftBtn = (Button) findViewById(R.id.leftButton);
		leftBtn.setVisibility(topInfoVisibility);
		leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		leftBtn.setTextColor(getResources().getColor(color));
		leftBtn.setTypeface(typeFace);
		leftBtn.setText(getConvRes(strId));

		// Center button
		strId = R.string.ja_skip;
		Button centerBtn = (Button) findViewById(R.id.centerButton);
		centerBtn.setText(getConvRes(strId));
		// The skip button is hidden on the last page, where the right button finishes the
		// introduction instead.
		if (page >= mFileList.size() -1) {
			centerBtn.setVisibility(View.INVISIBLE);
		} else {
			centerBtn.setVisibility(View.VISIBLE);
		}

		// Right button
		color = R.color.black;
		size = 14;
		typeFace = NORMAL_TYPEFACE;
		strId = R.string.ja_next;
		Button rightBtn = (Button) findViewById(R.id.rightButton);
		// The last page gets the finish label at 16dip, bold and balloonBlue. Other pages keep the
		// 14dip normal black "next" style, reset just above.
		if (page >= mFileList.size() - 1) {
			strId = R.string.ja_finishIntro;
			size = 16;
			color = R.color.balloonBlue;
			typeFace = BOLD_TYPEFACE;
		}
		rightBtn.setText(getConvRes(strId));
		rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		rightBtn.setTextColor(getResources().getColor(color));
		rightBtn.setTypeface(typeFace);
	}

	/**
	 * Finish this Activity.
	 */
	private void finishThisActivity() {
		if (isFirstLaunch(this)) {
			finishFirstLaunch(this);
		}
		// Only MODE_LANGUAGE_CHANGE reports RESULT_OK; in the other mode the result is left unset.
		if (mMode == MODE_LANGUAGE_CHANGE) {
			setResult(RESULT_OK);
		}
		finish();
	}

	// ========================================
	//    ImagePagerAdapter
	// ========================================

	private static class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private List<String> mFileList;

		public ImagePagerAdapter(FragmentManager fm, List<String> imageList) {
			super(fm);
			mFileList = imageList;
		}

		@Override
		public Fragment getItem(int position) {
			// Builds one IntroductionFragment per position from that position's file name.
			return IntroductionFragment.newInstance(mFileList.get(position));
		}

		@Override
		public int getCount() {
			return mFileList.size();
		}

	}

}
