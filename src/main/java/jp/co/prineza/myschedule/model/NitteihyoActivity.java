/*
 * Shows one nittei as a zoomable grid, with one column per hour from START_HOUR to END_HOUR and
 * one row per kaijo, and can switch to a list of the same filtered sessions. onCreate reads the
 * kaijo rows from SQLite, picks the nittei id, fits the first draw scale to the screen, and builds
 * the headers and the filter. onResume, and refreshOverview after a filter or tab change, read the
 * nittei row and rebuild the session labels and the list. Label positions come from the shared
 * DrawWidth_, DrawHeight_ and CurrentDrawScale_, which the pinch listeners rewrite before the
 * labels are laid out again. The selection arrays in SessionFilterData drive every SQL builder,
 * and the TwoDScrollView callbacks hide or show the header as the body scrolls up or down.
 */
package jp.co.prineza.myschedule.model;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prineza.myschedule.adapter.SessionFilterAdapter;
import jp.co.prineza.myschedule.dto.FilterBunyaDto;
import jp.co.prineza.myschedule.dto.FilterDto;
import jp.co.prineza.myschedule.dto.FilterKeisikiDto;
import jp.co.prineza.myschedule.dto.FilterSessionAttributeNameDto;
import jp.co.prineza.myschedule.dto.IconIdsDto;
import jp.co.prineza.myschedule.dto.SessionLabelDto;
import jp.co.prineza.myschedule.model.util.DataRetrieveUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

import us.gorges.viewaclue.TwoDScrollView;
import us.gorges.viewaclue.TwoDScrollViewCallback;

public class NitteihyoActivity extends Activity implements TwoDScrollViewCallback
{
	/**
	 * Caches decoded icon drawables by resource id, so the many labels that share an icon reuse
	 * one BitmapDrawable. setImageIcon fills it and onPause clears it. The alpha set on the first
	 * decode stays with that id.
	 */
	private SparseArray<Drawable> mDrawableArray;

	/**
	 * 0 while the grid is shown and 1 while the list is shown. The switch button toggles it, and
	 * the tapNitteihyoTab branch of onResume resets it to 0.
	 */
	private int shown_ = 0;
	/**
	 * The selected nittei key, passed as the first bound parameter of every session query. The
	 * nittei tabs set it to their 1-based tag.
	 */
	private Integer nitteiId_ = null;
	/**
	 * The kaisaibi_naibu column of the current nittei row. timeToX puts it in front of a time
	 * string so that Common.stringToCalendar can parse the pair.
	 */
	private String kaisaibi_;
	/**
	 * Date parsed from kaisaibi_sort in displayTitleBar. editNow reads it, so displayTitleBar must
	 * have run first; onResume keeps that order.
	 */
	private Calendar kaisaibiCal_ = null;
	/**
	 * Pixel size of the grid background: 13 hour columns plus 30 px of width, and kaijo rows times
	 * row height. updateTimeKaijoLabels recomputes it.
	 */
	private int maxX_;
	private int maxY_;
	/**
	 * The kaijo header last tapped. It keeps its highlighted background until onResume restores
	 * it.
	 */
	private View clickedHeader_ = null;
	/**
	 * Holds the filter lists and selection arrays. setupFilter replaces it, and the SQL builders
	 * and click listeners read it.
	 */
	private SessionFilterData FilterData_ = null;

	/**
	 * X pixel of the current-time line in the body. 0 means no line is drawn.
	 */
	private int nowTime_ = 0;

	/**
	 * The three views that draw the grid lines, the row separators and the now line. They are
	 * created in updateTimeKaijoLabels and invalidated after changes so they redraw.
	 */
	private BackView backView_ = null;
	private BackTopView backTopView_ = null;
	private BackSideView backSideView_ = null;

	/**
	 * Sets nowTime_ from the clock. It is 0 unless today equals kaisaibiCal_'s date and the hour
	 * lies in START_HOUR..END_HOUR-1. Example: DrawWidth_ 173 at 10:30 finds i = 2, so nowTime_ =
	 * 173*2 + ceil(173/60*30) = 346 + 87 = 433.
	 */
	private void editNow()
	{
		Calendar cal = Calendar.getInstance();

		if (cal.get(Calendar.YEAR) != kaisaibiCal_.get(Calendar.YEAR)
				|| cal.get(Calendar.MONTH) != kaisaibiCal_.get(Calendar.MONTH)
				|| cal.get(Calendar.DATE) != kaisaibiCal_.get(Calendar.DATE)
				|| cal.get(Calendar.HOUR_OF_DAY) < START_HOUR
				|| cal.get(Calendar.HOUR_OF_DAY) >= END_HOUR)
		{
			nowTime_ = 0;
			return;
		}

		// The hour passed the range check above, so it lies in 8..20 and the loop matches at some
		// i from 0 to 12.
		for (int i = 0; i <= 13; i++)
		{
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

			if (i + START_HOUR == hourOfDay)
			{
				// Whole hour columns plus the minute share of a column, rounded up. At exactly
				// START_HOUR:00 this gives 0, which drawNow treats as no line.
				nowTime_ = (int) (DrawWidth_ * i) + (int) Math.ceil(DrawWidth_ / 60f * (float) cal.get(Calendar.MINUTE));
				break;
			}
		}
	}

	/**
	 * Draws a red vertical line at x = nowTime_, from y1 to y2, with a stroke of
	 * Common.pixelToDip(1). The x position comes from nowTime_, not from x1 or x2.
	 */
	private void drawNow(Canvas canvas, float x1, float x2, float y1, float y2)
	{
		// 0 is the value editNow stores when the current time falls outside the shown day or
		// hours.
		if (0 != nowTime_)
		{
			Paint paint = new Paint();
			paint.setStrokeWidth(Common.pixelToDip(1, this));
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.RED);
			canvas.drawLine(nowTime_, y1, nowTime_, y2, paint);
		}
	}

	/**
	 * Number of icon flag columns (cursor indexes 7 to 11) that setSessionLabels checks for each
	 * session.
	 */
	public static final int CATEGORY_ICON_MAX = 5;
	/**
	 * Icon codes kept in IconIdsDto. The label builders switch on them to pick a drawable and to
	 * decide how far the next icon moves right.
	 */
	private final int ICON_JAPANESE = 1,
					ICON_ENGLISH = 2,
					ICON_TRNSLATION = 3,
					ICON_BOOKMARK = 4,
					ICON_ALERT = 5,
					ICON_4 = 6,
					ICON_5 = 7;
	/**
	 * Maps the flag column at cursor index i + 7 (japanese, english, doji_tuyaku, icon4, icon5) to
	 * its icon code.
	 */
	private final int[] CATEGORY_ICONS =
	{ ICON_JAPANESE, ICON_ENGLISH, ICON_TRNSLATION, ICON_4, ICON_5 };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout has to be set before the findViewById calls below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nitteihyo);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// Base cell size in px for a column of 173 dp and a row of 57 dp. DrawWidth_ and
		// DrawHeight_ are these bases times CurrentDrawScale_.
		DW = scale(173);
		DH = scale(57);

		// CurrentDrawScale_ is static and can hold a value from an earlier instance, so it is
		// reset here before the fit below.
		CurrentDrawScale_ = 1.0f;
		DrawWidth_ = DW;
		DrawHeight_ = DH;

		mDrawableArray = new SparseArray<Drawable>();

		TopTVList_ = new ArrayList<TextView>();
		SideTVList_ = new ArrayList<TextView>();

		// API 14 and later use the platform detector; older versions use ScaleGestureDetector14
		// with its own listener. onTouchEvent takes the same branch.
		if (Build.VERSION.SDK_INT >= 14)
		{
			ScaleGestureDetector_ = new ScaleGestureDetector(getApplicationContext(), new NitteihyoScaleGestureListener());
		}
		else
		{
			ScaleGestureDetector14_ = new ScaleGestureDetector14(getApplicationContext(), new NitteihyoScaleGestureListener14());
		}
		// Cleared so that changeEventIfNecessary starts with no two-finger gesture in progress.
		MotionEventState_ = false;

		((HorizontalScrollView) findViewById(R.id.horizontalScrollView)).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Consuming every touch stops the user from dragging the time header. It only
				// moves when the pinch code calls scrollTo on it.
				return true;
			}
		});

		((ScrollView) findViewById(R.id.scrollView)).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Same as the time header: the kaijo column cannot be dragged directly.
				return true;
			}
		});

		// relativeLayout_ and relativeLayoutBody_ both get R.id.relativeLayoutBody, so they name
		// the same view.
		relativeLayout_ = (RelativeLayout) findViewById(R.id.relativeLayoutBody);
		relativeLayoutTop_ = (RelativeLayout) findViewById(R.id.relativeLayoutTop);
		relativeLayoutSide_ = (RelativeLayout) findViewById(R.id.relativeLayoutSide);
		relativeLayoutBody_ = (RelativeLayout) findViewById(R.id.relativeLayoutBody);

		kaijoName_ = new ArrayList<String>();
		kaijoNo_ = new ArrayList<String>();

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// This CSV of kaijo keys is put unbound into the NOT IN list, so those kaijo get no row.
		String ePosterKaijo = DataRetrieveUtil.getPkMstKaijoEPosterCSVString(getApplicationContext());

		// SQL文作成
		final String sql = String.format("SELECT kaijo_ryakumei,pk_mst_kaijo FROM mst_kaijo WHERE pk_mst_kaijo NOT IN(%s) ORDER BY pk_mst_kaijo",
				ePosterKaijo);

		Cursor cursor = db.rawQuery(sql, null);
		// Names and keys fill in parallel in key order. A kaijo's row is its index in kaijoNo_,
		// which the label code finds with indexOf.
		while (cursor.moveToNext())
		{
			kaijoName_.add(cursor.getString(0));
			kaijoNo_.add(cursor.getString(1));
		}
		cursor.close();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The "nitteiId" extra wins when present; otherwise Common.getNitteiId picks the id.
			// Both lookups need db, which is why the close comes after them.
			nitteiId_ = extras.containsKey("nitteiId") ? extras.getInt("nitteiId") : null;

			if (nitteiId_ == null)
			{
				nitteiId_ = Common.getNitteiId(db);
			}
		}
		else
		{
			nitteiId_ = Common.getNitteiId(db);
		}

		db.close();

		// Enlarge the drawing scale so that all halls fill the visible height
		final int SIZE = kaijoName_.size();
		// Example: 10 kaijo at DrawHeight_ 114 px give 1140. With a frame of 1500, the scale
		// becomes 1500/10/114 ≈ 1.3158, DrawWidth_ round(1.3158*346) = 455 and DrawHeight_ 150. A
		// taller table keeps scale 1.
		int sessionsHeight = (int) DrawHeight_ * SIZE;
		int sessionsFrameHeight = getSessionViewHeightFirst();

		if (sessionsHeight < sessionsFrameHeight)
		{
			CurrentDrawScale_ = (float) sessionsFrameHeight / (float) SIZE / DH;
			DrawWidth_ = Math.round(CurrentDrawScale_ * DW);
			DrawHeight_ = Math.round(CurrentDrawScale_ * DH);
			// Uses the field's initial font size. onResume recomputes it once MyFontSize is known.
			CurrentFontSize_ = Math.round(CurrentDrawScale_ * DEFAULT_FONT_SIZE_);
		}

		// The headers must be built before any session label: they create BackView, which
		// setSessionLabels keeps as child 0 of the body.
		setTimeKaijoLabels();

		setupFilter();

		// The scroll thresholds are kept in pixels for onScrolled and onFlingScrolled.
		ScrollUpMarginPx_ = scale(SCROLLUP_MARGIN_DP);
		ScrollDownVeloMarginPx_ = scale(SCROLLDOWN_VELOCITY_MARGIN_DP);
		TwoDScrollView tdsv = (TwoDScrollView) findViewById(R.id.scene_scroller);
		// Registers this activity for the onScrollStarted, onScrolled and onFlingScrolled
		// callbacks below.
		tdsv.setOnUpOrDownScrollListener(this);
	}

	/**
	 * Each touch passes through changeEventIfNecessary and then the scale detector for this API
	 * level. It counts as handled if the detector or the default handler takes it.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		MotionEvent event1 = changeEventIfNecessary(event);
		event1.getActionMasked();

		boolean ret;
		if (Build.VERSION.SDK_INT >= 14)
		{
			ret = ScaleGestureDetector_.onTouchEvent(event1);
		}
		else
		{
			ret = ScaleGestureDetector14_.onTouchEvent(event1);
		}
		return ret || super.onTouchEvent(event1);
	}

	/**
	 * Two-pointer events only. MotionEventState_ records that a pinch has begun. A MOVE with two
	 * pointers that arrives without a POINTER_DOWN first is rewritten in place, so the detector
	 * still sees a start. The same object is returned, not a copy.
	 */
	private MotionEvent changeEventIfNecessary(final MotionEvent event)
	{
		if (2 == event.getPointerCount())
		{
			if (MotionEvent.ACTION_POINTER_DOWN == event.getActionMasked())
			{
				MotionEventState_ = true;
			}
			else
			{
				if (!MotionEventState_)
				{
					if (MotionEvent.ACTION_MOVE == event.getActionMasked())
					{
						// setAction mutates the caller's event, so later handlers also see
						// ACTION_POINTER_DOWN.
						event.setAction(MotionEvent.ACTION_POINTER_DOWN);
						MotionEventState_ = true;
					}
				}
				else
				{
					// A pointer lifting ends the tracked gesture. onScaleEnd also clears the flag.
					if (MotionEvent.ACTION_POINTER_UP == event.getActionMasked() || MotionEvent.ACTION_UP == event.getActionMasked())
					{
						MotionEventState_ = false;
					}
				}

			}
		}
		return event;
	}

	/**
	 * Reads four master tables into id/name DTO lists with parallel name lists, adds the bookmark
	 * choices from a string array, and hands them all to a new SessionFilterData with selection
	 * arrays that start false. It then restores the saved checks and sets the filter icon to
	 * match.
	 */
	private void setupFilter()
	{
		SQLiteDatabase db = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();
		Cursor cursor = null;
		List<FilterKeisikiDto> keisikiList = new ArrayList<FilterKeisikiDto>();
		List<String> keisikiNameList = new ArrayList<String>();
		List<FilterBunyaDto> bunyaList = new ArrayList<FilterBunyaDto>();
		List<String> bunyaNameList = new ArrayList<String>();
		List<FilterSessionAttributeNameDto> otherList = new ArrayList<FilterSessionAttributeNameDto>();
		List<String> otherNameList = new ArrayList<String>();
		List<FilterDto> gakkaiList = new ArrayList<FilterDto>();
		List<String> gakkaiNameList = new ArrayList<String>();

		try
		{
			cursor = db.query("mst_keisiki", new String[] { "pk_mst_keisiki", "keisiki_name" }, null, null, null, null, "pk_mst_keisiki");
			while (cursor.moveToNext())
			{
				keisikiList.add(new FilterKeisikiDto(cursor.getInt(0), cursor.getString(1)));
				keisikiNameList.add(cursor.getString(1));
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		try
		{
			// Leaves out rows whose name is a single hyphen or its full-width form.
			cursor = db.query("mst_bunya", new String[] { "pk_mst_bunya", "bunya_name" },
					"bunya_name <> '-' AND bunya_name <> '\uff0d'", null, null, null, "pk_mst_bunya");
			while (cursor.moveToNext())
			{
				bunyaList.add(new FilterBunyaDto(cursor.getInt(0), cursor.getString(1)));
				bunyaNameList.add(cursor.getString(1));
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		try
		{
			cursor = db.rawQuery("SELECT pk_mst_gakkai, gakkai_name FROM mst_gakkai WHERE gakkai_name NOT IN ('-', '\uff0d') ORDER BY pk_mst_gakkai",
					null);
			while (cursor.moveToNext())
			{
				gakkaiList.add(new FilterDto(cursor.getInt(0), cursor.getString(1)));
				gakkaiNameList.add(cursor.getString(1));
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		try
		{
			// Ordered by display_order, not by key, so list positions follow that column.
			cursor = db.query("mst_session_attribute_name",
					new String[] { "pk_mst_session_attribute_name", "attribute_name" }, null, null, null, null,
					"display_order");
			while (cursor.moveToNext())
			{
				otherList.add(new FilterSessionAttributeNameDto(cursor.getInt(0), cursor.getString(1)));
				otherNameList.add(cursor.getString(1));
			}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			// The single db opened at the top is closed after the last of the four queries.
			if (db != null)
			{
				db.close();
			}
		}

		FilterData_ = new SessionFilterData(getApplicationContext());
		FilterData_.setKeisikiList(keisikiList);
		FilterData_.setKeisikiNameList(keisikiNameList);
		// Each boolean array is sized to its name list, so index i means row i of that list and
		// position i in the sub-dialog ListView.
		FilterData_.setSelectedKeisikis(new boolean[keisikiNameList.size()]);
		FilterData_.setBunyaList(bunyaList);
		FilterData_.setBunyaNameList(bunyaNameList);
		FilterData_.setSelectedBunyas(new boolean[bunyaNameList.size()]);
		FilterData_.setOtherList(otherList);
		FilterData_.setOtherNameList(otherNameList);
		FilterData_.setSelectedOthers(new boolean[otherNameList.size()]);
		FilterData_.setGakkaiList(gakkaiList);
		FilterData_.setGakkaiNameList(gakkaiNameList);
		FilterData_.setSelectedGakkais(new boolean[gakkaiNameList.size()]);

		// Bookmark choices get ids 0..length-1, their positions in the resource array.
		String[] bookmarkNames = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_filterbookmark));
		final int length = bookmarkNames.length;
		List<FilterDto> bookmarkList = new ArrayList<FilterDto>();
		List<String> bookmarkNameList = new ArrayList<String>();
		for (int i = 0; i < length; i++)
		{
			bookmarkList.add(new FilterDto(i, bookmarkNames[i]));
			bookmarkNameList.add(bookmarkNames[i]);
		}
		FilterData_.setBookmarkList(bookmarkList);
		FilterData_.setBookmarkNameList(bookmarkNameList);
		FilterData_.setSelectedBookmarks(new boolean[length]);

		// Runs only after every list and selection array has been set on FilterData_.
		FilterData_.setChecksFromPreference();
		FilterData_.setTopDialogNameList();

		ImageView filter = (ImageView) findViewById(R.id.filter);
		filter.setVisibility(View.VISIBLE);
		filter.setImageResource(ResourceConverter.convertId(
				FilterData_.isSelectedFilter() ? R.drawable.filter_on : R.drawable.filter_off));
		// Shows the tap image while pressed and the normal image otherwise. Returning false lets
		// the click listener still fire.
		filter.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				int downResource;
				final int defaultResource;
				if (FilterData_.isSelectedFilter())
				{
					downResource = ResourceConverter.convertId(R.drawable.filter_on_tap);
					defaultResource = ResourceConverter.convertId(R.drawable.filter_on);
				}
				else
				{
					downResource = ResourceConverter.convertId(R.drawable.filter_off_tap);
					defaultResource = ResourceConverter.convertId(R.drawable.filter_off);
				}
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						((ImageView) view).setImageResource(downResource);
						break;
					default:
						((ImageView) view).setImageResource(defaultResource);
						break;
				}
				// Not consuming the event keeps click handling working.
				return false;
			}
		});
		filter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showFilterDialog();
			}
		});
	}

	/**
	 * Opens the top filter dialog. Each row is a category from getTopDialogNameList. Tapping one
	 * closes this dialog and opens setupFilterSpinner at that position. Clear resets every
	 * selection and rebuilds the view; Select only closes.
	 */
	private void showFilterDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		final ListView listView = new ListView(this);
		// Single choice mode with row 0 checked only highlights a row. The choice itself is made
		// in the item click handler.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		String[] items = FilterData_.getTopDialogNameList();
		listView.setAdapter(new SessionFilterAdapter(this, R.layout.nitteihyo_filter_category, items, FilterData_));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> paramAdapterView, final View paramView, final int position, final long paramLong)
			{
				dialog.dismiss();
				setupFilterSpinner(position);
			}
		});
		listView.setItemChecked(0, true);

		builder.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean returnValue = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					dialog.dismiss();
					returnValue = true;
				}
				return returnValue;
			}
		});

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.nitteihyo_filter_category_layout, (ViewGroup) findViewById(R.id.filerCategoryDialog));
		((TextView) layout.findViewById(R.id.filterCategoryTitle)).setText(getString(ResourceConverter.convertId(R.string.ja_nittteihyoFilterTitle)));
		((LinearLayout) layout.findViewById(R.id.filterCategoryList)).addView(listView);

		TextView filterClear = (TextView) layout.findViewById(R.id.filterClear);
		filterClear.setText(ResourceConverter.convertId(R.string.ja_nittteihyoFilterClear));
		filterClear.setOnTouchListener(getFilterTouchListener());
		filterClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The arrays come straight from FilterData_ and are cleared in place, so no setter
				// call is needed.
				boolean[][] selectedArray = {
						FilterData_.getSelectedKeisikis(),
						FilterData_.getSelectedBunyas(),
						FilterData_.getSelectedOthers(),
						FilterData_.getSelectedBookmarks(),
						FilterData_.getSelectedGakkais() };
				for (boolean[] selectedItems : selectedArray)
				{
					for (int i = 0; i < selectedItems.length; i++)
					{
						selectedItems[i] = false;
					}
				}
				((SessionFilterAdapter) listView.getAdapter()).notifyDataSetChanged();

				// The icon is updated, the cleared state is saved, and then refreshOverview
				// rebuilds the grid and list with no filters.
				editFilterButton();
				FilterData_.setAllToPreference();
				refreshOverview();
			}
		});

		Button filterSelect = (Button) layout.findViewById(R.id.filterSelect);
		filterSelect.setText(ResourceConverter.convertId(R.string.ja_nittteihyoFilterSelect));
		filterSelect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		filterSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sub-dialogs already applied their choices, so Select here only closes the
				// dialog.
				dialog.dismiss();
			}
		});

		dialog.setView(layout, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Opens the multi-choice dialog for one category. The category comes from
	 * getTopDialogList().get(which).getId(): 0 keisiki, 1 bunya, 2 other, 3 bookmark, 4 gakkai.
	 * Back reopens the top dialog, Clear unchecks the rows, and Select copies the checks into that
	 * category's array.
	 */
	private void setupFilterSpinner(int which)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Back reopens the category list instead of just closing.
		builder.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean returnValue = false;
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					dialog.dismiss();
					showFilterDialog();
					returnValue = true;
				}
				return returnValue;
			}
		});

		final ListView listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The dialog is created before the listeners, because the select listener captures it to
		// dismiss it.
		final AlertDialog dialog = builder.create();
		OnClickListener lisenerForClear = null;
		OnClickListener lisenerForExec = null;
		FilterDto listData = (FilterDto) FilterData_.getTopDialogList().get(which);
		// Each case shows a name list, checks the rows from the selection array, and ties Clear
		// and Select to that same array.
		switch (listData.getId())
		{
			case 0:
				listView.setAdapter(new ArrayAdapter<String>(this, R.layout.nitteihyo_filter, FilterData_.getKeisikiNameList()));
				editListView(listView, FilterData_.getSelectedKeisikis());
				lisenerForClear = getFilterClearClickListener(FilterData_.getSelectedKeisikis().length);
				lisenerForExec = getFilterSelectListener(dialog, FilterData_.getSelectedKeisikis());
				break;
			case 1:
				listView.setAdapter(new ArrayAdapter<String>(this, R.layout.nitteihyo_filter, FilterData_.getBunyaNameList()));
				editListView(listView, FilterData_.getSelectedBunyas());
				lisenerForClear = getFilterClearClickListener(FilterData_.getSelectedBunyas().length);
				lisenerForExec = getFilterSelectListener(dialog, FilterData_.getSelectedBunyas());
				break;
			case 2:
				listView.setAdapter(new ArrayAdapter<String>(this, R.layout.nitteihyo_filter, FilterData_.getOtherNameList()));
				editListView(listView, FilterData_.getSelectedOthers());
				lisenerForClear = getFilterClearClickListener(FilterData_.getSelectedOthers().length);
				lisenerForExec = getFilterSelectListener(dialog, FilterData_.getSelectedOthers());
				break;
			case 3:
				listView.setAdapter(new ArrayAdapter<String>(this, R.layout.nitteihyo_filter, FilterData_.getBookmarkNameList()));
				// The array FilterData_ returns is passed on as it is, so the select listener
				// writes the new choices straight back into the filter.
				boolean[] bookmarkSelectArray = FilterData_.getSelectedBookmarks();
				editListView(listView, bookmarkSelectArray);
				lisenerForClear = getFilterClearClickListener(bookmarkSelectArray.length);
				lisenerForExec = getFilterSelectListener(dialog, bookmarkSelectArray);
				break;
			case 4:
				listView.setAdapter(new ArrayAdapter<String>(this, R.layout.nitteihyo_filter, FilterData_.getGakkaiNameList()));
				boolean[] nameSelectArray = FilterData_.getSelectedGakkais();
				editListView(listView, nameSelectArray);
				lisenerForClear = getFilterClearClickListener(nameSelectArray.length);
				lisenerForExec = getFilterSelectListener(dialog, nameSelectArray);
				break;
			// An unknown id leaves both listeners null, so the buttons get no click action.
			default:
				break;
		}

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.nitteihyo_filter_layout, (ViewGroup) findViewById(R.id.filerDialog));

		((TextView) layout.findViewById(R.id.filterTitle)).setText(listData.getName());

		TextView filterClear = (TextView) layout.findViewById(R.id.filterClear);
		filterClear.setText(ResourceConverter.convertId(R.string.ja_nittteihyoFilterClear));
		filterClear.setOnTouchListener(getFilterTouchListener());
		filterClear.setOnClickListener(lisenerForClear);
		Button filterSelect = (Button) layout.findViewById(R.id.filterSelect);
		filterSelect.setText(ResourceConverter.convertId(R.string.ja_nittteihyoFilterSelect));
		filterSelect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		filterSelect.setOnClickListener(lisenerForExec);

		((LinearLayout) layout.findViewById(R.id.filterList)).addView(listView);

		dialog.setView(layout, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Copies a selection array into the checked state of the ListView. Because it calls
	 * setItemChecked for every index, the check map gets an entry for each row, which
	 * getFilterSelectListener depends on.
	 */
	private void editListView(ListView listView, boolean[] selectArray)
	{
		for (int i = 0; i < selectArray.length; i++)
		{
			listView.setItemChecked(i, selectArray[i]);
		}
	}

	/**
	 * Pressed feedback for the Clear text: the clicked drawable on ACTION_DOWN and silver on any
	 * other action. Returning false keeps the click working.
	 */
	private View.OnTouchListener getFilterTouchListener()
	{
		return new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						((TextView) v).setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_clicked));
						break;
					default:
						((TextView) v).setBackgroundResource(R.color.silver);
						break;
				}
				return false;
			}
		};
	}

	/**
	 * Unchecks only the rows on screen. The category's selection array changes only when Select is
	 * pressed.
	 */
	private View.OnClickListener getFilterClearClickListener(int listCount)
	{
		final int count = listCount;
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Finds the list from Clear's parent LinearLayout, then filterList, then its first
				// child. The layout must keep that nesting.
				ListView listView = (ListView) ((LinearLayout) ((LinearLayout) ((TextView) v).getParent()).findViewById(R.id.filterList)).getChildAt(0);

				for (int i = 0; i < count; i++)
				{
					listView.setItemChecked(i, false);
				}
			}
		};
	}

	/**
	 * Copies the checked rows into nameSelectArray, saves every filter to preferences, updates the
	 * icon, rebuilds the view and closes the dialog.
	 */
	private View.OnClickListener getFilterSelectListener(AlertDialog alertDialog, boolean[] nameArray)
	{
		final AlertDialog dialog = alertDialog;
		final boolean[] nameSelectArray = nameArray;
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ListView listView = (ListView) ((LinearLayout) ((LinearLayout) ((Button) v).getParent().getParent()).findViewById(R.id.filterList))
						.getChildAt(0);
				// editListView gave every row an entry, so size() equals the row count and get(i)
				// reads row i for i from 0 to size()-1.
				SparseBooleanArray selected = listView.getCheckedItemPositions();
				for (int i = 0; i < selected.size(); i++)
				{
					nameSelectArray[i] = selected.get(i);
				}
				// Saving comes before refreshOverview, which runs the queries with the new
				// selections.
				FilterData_.setAllToPreference();

				editFilterButton();
				refreshOverview();
				dialog.dismiss();
			}
		};
	}

	/**
	 * Switches the filter icon between its on and off images according to isSelectedFilter.
	 */
	private void editFilterButton()
	{
		ImageView filter = (ImageView) findViewById(R.id.filter);
		if (FilterData_.isSelectedFilter())
		{
			filter.setImageResource(ResourceConverter.convertId(R.drawable.filter_on));
		}
		else
		{
			filter.setImageResource(ResourceConverter.convertId(R.drawable.filter_off));
		}
	}

	/**
	 * Runs each time the screen returns. It reloads the font size and, when flagged, the nittei
	 * and filter, then rebuilds the title, tabs, labels and list, positions the now line, and sets
	 * the layout animation after the next layout.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// Labels use the app font size minus 3, scaled by CurrentDrawScale_ the same way a pinch
		// scales it.
		DEFAULT_FONT_SIZE_ = MyFontSize.getFontSize(this) - 3;
		CurrentFontSize_ = Math.round(CurrentDrawScale_ * DEFAULT_FONT_SIZE_);

		SharedPreferences pref = getSharedPreferences("model", MODE_PRIVATE);
		// The "tapNitteihyoTab" flag in the "model" preferences is read once and removed. It
		// resets the header, the nittei id, grid mode and the filter.
		if (pref.getBoolean("tapNitteihyoTab", false))
		{
			pref.edit().remove("tapNitteihyoTab").commit();
			findViewById(R.id.headerlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.nitteiTabs).setVisibility(View.VISIBLE);
			IsShowHeader_ = true;

			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			SQLiteDatabase db = helper.getReadableDatabase();
			nitteiId_ = Common.getNitteiId(db);
			// Back to grid mode, matching the visibility changes below.
			shown_ = 0;
			RelativeLayout nitteihyo = (RelativeLayout) findViewById(R.id.relativeLayout01);
			ListView sessionlist = (ListView) findViewById(R.id.sessionlist);
			TextView noSesseionList = (TextView) findViewById(R.id.noSesseionList);
			nitteihyo.setVisibility(View.VISIBLE);
			sessionlist.setVisibility(View.GONE);
			noSesseionList.setVisibility(View.GONE);
			db.close();

			((ImageView) findViewById(R.id.filter)).setImageResource(ResourceConverter.convertId(R.drawable.filter_off));

			// Rebuilds FilterData_ from the database and saved preferences, so the icon set just
			// above is updated again if filters are active.
			setupFilter();
		}

		// Clears the highlight of the kaijo header tapped before leaving.
		if (clickedHeader_ != null)
		{
			clickedHeader_.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_transparent));
			clickedHeader_ = null;
		}

		// displayTitleBar has to run before setSessionLabels and editNow, since it sets kaisaibi_
		// and kaisaibiCal_, which timeToX and editNow read.
		displayTitleBar();
		displayNitteiTab();

		setSessionLabels();

		// The adapter below wraps this same list object, so loadSessionData and later clears reach
		// the ListView through notifyDataSetChanged.
		objects_ = new ArrayList<CustomData>();

		loadSessionData();

		customAdapater_ = new CustomAdapter(this, 0, objects_);

		showListOrNoSession();

		ListView listView = (ListView) findViewById(R.id.sessionlist);
		listView.setAdapter(customAdapater_);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// The session id is passed as a string under the "text" extra.
				final String item = Integer.toString(objects_.get(position).getSessionId());
				startSecondActivity(item);
			}
		});

		// nowTime_ must be up to date before scrollToNowTime centers the body on it.
		editNow();
		scrollToNowTime();

		final LinearLayout topll = (LinearLayout) findViewById(R.id.toplayout);
		// The listener removes itself after the first layout change, so setAnimation runs once per
		// resume. onPause's clearAnimation takes the transition off again.
		topll.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				setAnimation();
				topll.removeOnLayoutChangeListener(this);
			}
		});
	}

	/**
	 * Frees the row data, label records and icon cache, and removes the layout transition.
	 */
	@Override
	public void onPause()
	{
		if (objects_ != null)
		{
			objects_.clear();
		}
		if (customAdapater_ != null)
		{
			customAdapater_.clear();
		}

		// BodyTVList_ is created in setSessionLabels, which onResume always calls before any
		// pause.
		BodyTVList_.clear();
		mDrawableArray.clear();

		clearAnimation();

		super.onPause();
	}

	/**
	 * Inside a TabActivity, Back hides the tab widget and the tab line and switches to tab 0
	 * instead of finishing. Alone, Back finishes. Back is always reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// getParent() is non-null when this activity is hosted in a tab.
		if (getParent() != null)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// TabActivityのカレントを0に移す。
				TabHost tabHost = ((TabActivity) getParent()).getTabHost();
				tabHost.getTabWidget().setVisibility(View.GONE);
				View tabLine = tabHost.findViewById(R.id.tabLine);
				if (tabLine != null)
				{
					tabLine.setVisibility(View.GONE);
				}
				tabHost.setCurrentTab(0);
			}
		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				finish();
			}
		}

		// Back is reported as handled; other keys go to the default handling.
		return (keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets the switch button image and listeners for the current mode, then reads the mst_nittei
	 * row for nitteiId_. kaisaibi goes to the title, kaisaibi_naibu to kaisaibi_, and
	 * kaisaibi_sort to kaisaibiCal_.
	 */
	private void displayTitleBar()
	{
		final ImageView switchBtn = (ImageView) findViewById(R.id.switchBtn);

		if (shown_ == 0)
		{
			switchBtn.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list));
		}
		else
		{
			switchBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_nittei));
		}
		// Tap feedback only. The click handler's call to displayTitleBar picks the final image for
		// the new mode.
		switchBtn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						switchBtn.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list_tap));
						break;

					default:
						switchBtn.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list));
						break;
				}
				return false;
			}
		});
		switchBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				RelativeLayout nitteihyo = (RelativeLayout) findViewById(R.id.relativeLayout01);

				// Going back to the grid recomputes nowTime_ and redraws the three background
				// views so the now line is current.
				if (shown_ == 0)
				{
					nitteihyo.setVisibility(View.GONE);
					shown_ = 1;
				}
				else
				{
					nitteihyo.setVisibility(View.VISIBLE);
					shown_ = 0;

					editNow();

					backView_.invalidate();
					backTopView_.invalidate();
					backSideView_.invalidate();
				}

				displayTitleBar();
				showListOrNoSession();
			}
		});

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		// Bound parameter: the nittei key as a string.
		Cursor cursor = db.query("mst_nittei", new String[] { "kaisaibi", "kaisaibi_naibu", "kaisaibi_sort" }, "pk_mst_nittei=?", new String[] { Integer
				.toString(nitteiId_)	}, null, null, null);
		cursor.moveToNext();
		String kaisaibi = cursor.getString(0);

		TextView textView = (TextView) findViewById(R.id.TextView01);
		textView.setText(kaisaibi);
		kaisaibi_ = cursor.getString(1);
		// Only the first eight characters of kaisaibi_sort are parsed into the date.
		kaisaibiCal_ = getCalendarFromKaisaibiSort(cursor.getString(2));
		cursor.close();
		db.close();
	}

	/**
	 * データフィルタで取得したセッションが1件もない場合の表示を出し分け.
	 */
	private void showListOrNoSession()
	{
		ListView sessionlist = (ListView) findViewById(R.id.sessionlist);
		TextView noSesseionList = (TextView) findViewById(R.id.noSesseionList);

		// In grid mode both list views are hidden; the switch handler controls the grid's own
		// visibility.
		if (shown_ == 0)
		{
			// 日程表表示
			sessionlist.setVisibility(View.GONE);
			noSesseionList.setVisibility(View.GONE);
		}
		else if (objects_ == null || objects_.size() == 0)
		{
			// 検索結果不在の専用表示
			sessionlist.setVisibility(View.GONE);
			noSesseionList.setVisibility(View.VISIBLE);
			noSesseionList.setText(ResourceConverter.convertId(R.string.ja_noSessionList));
		}
		else
		{
			sessionlist.setVisibility(View.VISIBLE);
			noSesseionList.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one image tab per mst_nittei row (key 99 not counted). Tab i carries tag i + 1 as its
	 * nittei id, and the tab whose tag equals nitteiId_ is drawn selected.
	 */
	private void displayNitteiTab()
	{
		final int COLOR_SELECT_NITTEI = Color.parseColor("#FFFFFF");
		final int COLOR_NO_SELECT_NITTEI = Color.parseColor("#E9E9E9");

		MySQLiteOpenHelper helperXX = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helperXX.getReadableDatabase();

		int nitteiCount;
		Cursor cursor = null;

		try
		{
			// get nittei count
			String sql = String.format("SELECT COUNT(*) FROM mst_nittei WHERE pk_mst_nittei <> %s", Integer.toString(99));
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			nitteiCount = cursor.getInt(0);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		LinearLayout nitteiTabs = (LinearLayout) findViewById(R.id.nitteis);
		// Old tabs are removed because onResume builds the row again each time.
		nitteiTabs.removeAllViews();

		for (int i = 0; i < nitteiCount; i++)
		{
			ImageView iv = new ImageView(getApplicationContext());
			iv.setPadding(0, (int) Common.pixelToDip(5, this), 0, (int) Common.pixelToDip(5, this));
			iv.setAdjustViewBounds(true);

			// Tab position i stands for nittei id i + 1.
			if (i + 1 == nitteiId_)
			{
				iv.setBackgroundColor(COLOR_SELECT_NITTEI);
				iv.setImageResource(Common.getDayImageResource(db, nitteiId_, true));
			}
			else
			{
				iv.setBackgroundColor(COLOR_NO_SELECT_NITTEI);
				iv.setImageResource(Common.getDayImageResource(db, i + 1, false));
			}
			iv.setTag(i + 1);
			iv.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
					SQLiteDatabase db = helper.getReadableDatabase();

					// Repaints every sibling as unselected and then marks the tapped one.
					for (int i = 0; i < ((LinearLayout) v.getParent()).getChildCount(); i++)
					{
						((ImageView) ((LinearLayout) v.getParent()).getChildAt(i)).setBackgroundColor(COLOR_NO_SELECT_NITTEI);
						((ImageView) ((LinearLayout) v.getParent()).getChildAt(i)).setImageResource(Common.getDayImageResource(db, i + 1, false));
					}
					((ImageView) v).setBackgroundColor(COLOR_SELECT_NITTEI);

					((ImageView) v).setImageResource(Common.getDayImageResource(db, (Integer) v.getTag(), true));

					if (db != null)
					{
						db.close();
					}

					// The new id takes effect before refreshOverview runs the queries and reads
					// the nittei row.
					nitteiId_ = (Integer) v.getTag();

					refreshOverview();
				}
			});

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Common.pixelToDip(46, this), (int) Common.pixelToDip(46, this));
			params.weight = 1f;
			// Puts 1 px between neighbouring tabs and no margin at the outer edges.
			if (nitteiCount > 1 && i < nitteiCount - 1)
				params.rightMargin = 1;
			if (nitteiCount > 1 && i > 0)
				params.leftMargin = 1;
			nitteiTabs.addView(iv, params);
		}
		if (null != db)
		{
			db.close();
		}
	}

	/**
	 * Characters 0-3 are the year, 4-5 the month and 6-7 the day. The time fields stay those of
	 * getInstance; editNow compares only year, month and day.
	 */
	private Calendar getCalendarFromKaisaibiSort(String kaisaibiSort)
	{
		final int year = Integer.parseInt(kaisaibiSort.substring(0, 4));
		final int month = Integer.parseInt(kaisaibiSort.substring(4, 6));
		final int day = Integer.parseInt(kaisaibiSort.substring(6, 8));
		// set takes a 0-based month, hence month - 1.
		Calendar c = Calendar.getInstance();
		// Calendar month starts with "0"
		c.set(year, month - 1, day);
		return c;
	}

	/**
	 * Converts "HH:mm" to a body x offset, relative to START_HOUR.
	 */
	private int timeToX(final String time)
	{
		Calendar calendar = Common.stringToCalendar(String.format("%s %s", kaisaibi_, time));
		// Example: DrawWidth_ 346 and "10:45" give 346*2 + 346*45/60 = 692 + 259 = 951 (integer
		// division). Times before START_HOUR come out negative.
		return (int) DrawWidth_ * (calendar.get(Calendar.HOUR_OF_DAY) - START_HOUR)
				+ ((int) DrawWidth_ * calendar.get(Calendar.MINUTE)) / 60;
	}

	/*
	 * Scale DP to Pixel according to the screen density.
	 *
	 * @param pixel
	 * @return pixel * screen density
	 */
	private int scale(final int pixel)
	{
		// Rounds to the nearest pixel: 173 at density 1.5 gives (int)(259.5 + 0.5) = 260.
		float scale = getResources().getDisplayMetrics().density;
		return (int) ((pixel * scale) + 0.5f);
	}

	/*
	 * Set image icon.
	 *
	 * @param r_id: drawable resource id
	 * @param size: image size (pixel)
	 * @param x: x (TextView start_x position)
	 * @param y: y (top_margin)
	 * @param margin_left: margin left
	 * @param rl: relative layout
	 * @param alpha: BitmapDrawable Alpha (0 ~ 255)
	 * @return none
	 */
	private void setImageIcon(final int r_id, int size, int x, int y, int margin_left, RelativeLayout rl, int alpha)
	{
		// Adds a size × size icon to rl at left x + margin_left and top y. The drawable is taken
		// from mDrawableArray or decoded and cached.
		ImageView imageView = new ImageView(this);

		// The resource id is the cache key, so labels sharing an icon share one drawable.
		Drawable drawable = mDrawableArray.get(r_id);

		if (drawable == null)
		{
			Resources res = getResources();
			Bitmap bitmap = BitmapFactory.decodeResource(res, r_id);

			if (bitmap != null)
			{
				drawable = new BitmapDrawable(res, bitmap);

				// Alpha 255 is the drawable's default, so only other values are set. Callers pass
				// 179 for the category icons and 255 for bookmark and bell.
				if (alpha != 255)
				{
					drawable.setAlpha(alpha);
				}

				mDrawableArray.put(r_id, drawable);
			}
		}

		imageView.setImageDrawable(drawable);

		imageView.setScaleType(ScaleType.FIT_CENTER);

		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(size, size);
		l.topMargin = y;
		l.leftMargin = x + margin_left;
		imageView.setLayoutParams(l);

		rl.addView(imageView);
	}

	/**
	 * Turns "HH:mm" into HHmm as an int: "17:45" becomes 1745. Used to compose the grouped-label
	 * tag.
	 */
	private int time2decimal(final String time)
	{
		String[] times = time.split(":");
		return Integer.parseInt(times[0]) * 100 + Integer.parseInt(times[1]);
	}

	/**
	 * Makes a label background from a six-digit RGB hex color with an alpha byte in front and a 1
	 * px black border.
	 */
	private GradientDrawable getGradientDrawable(final String color)
	{
		GradientDrawable gd = new GradientDrawable();
		// The color must be six hex digits, or Color.parseColor throws.
		gd.setColor(Color.parseColor("#C0" + color));
		gd.setStroke(1, Color.parseColor("#FF000000"));
		return gd;
	}

	/**
	 * Builds the query for sessions drawn as their own labels. It keeps sessions of nitteiId_ that
	 * pass the filters and drops any session whose slot (nittei, start, end, kaijo, plus gakkai
	 * when gakkai are selected) holds more than one session. editSqlAndParamsForList draws those
	 * slots as grouped labels.
	 */
	private void editSqlAndParamsForInfo(final StringBuffer retSql, final List<String> params)
	{
		StringBuffer sql = retSql;
		// Bound to the single ? in WHERE fk_mst_nittei=?.
		params.add(Integer.toString(nitteiId_));

		String bunyaWhere = "";
		// The column order fixes the cursor indexes setSessionLabels reads: 0 name, 1 color, 2
		// start, 3 end, 4 kaijo key, 5 session key, 6 kyosaisha, 7 to 11 icon flags.
		sql.append(
				"SELECT DISTINCT session_name, keisiki_color, start_time, end_time, fk_mst_kaijo, pk_trn_session, kyosaisha_name, japanese, english, doji_tuyaku, icon4, icon5"
				+ " FROM trn_session INNER JOIN mst_keisiki ON fk_mst_keisiki=pk_mst_keisiki"
				+ " INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai"
				+ " ON trn_session.pk_trn_session = endai.fk_trn_session "
				);
		// Attribute ids and the other id lists are formatted into the SQL text, not bound as
		// parameters.
		if (FilterData_.isSelectedOthers())
		{
			String otherIds = FilterData_.getSelectedOtherIds();
			sql.append(String
					.format(" INNER JOIN trn_session_attribute ON trn_session.pk_trn_session = trn_session_attribute.fk_trn_session AND trn_session_attribute.fk_mst_session_attribute_name IN (%s) ",
							otherIds));
		}
		// At most one bookmark join is added: bookmarked only, or not bookmarked only.
		if (FilterData_.isOnlyBookmarkOnChecked())
		{
			sql.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON trn_session.pk_trn_session = bkmk.fk_trn_session");
		}
		else if (FilterData_.isOnlyBookmarkOffChecked())
		{
			sql.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark ON trn_session.pk_trn_session=bookmark.fk_trn_session");
		}

		// The only placeholder in this query, matching the one entry in params.
		sql.append(" WHERE fk_mst_nittei=? ");
		if (FilterData_.isSelectedKeisikis())
		{
			sql.append(String.format(" AND fk_mst_keisiki IN (%s) ", FilterData_.getSelectedKeisikiIds()));
		}
		if (FilterData_.isSelectedBunyas())
		{
			String bunyaIds = FilterData_.getSelectedBunyaIds();
			sql.append(String.format(" AND fk_mst_bunya IN (%s) ", bunyaIds));
			// The same bunya condition is reused in the grouping subquery, so slots are counted
			// only over sessions with a selected bunya.
			bunyaWhere = String.format(" WHERE fk_mst_bunya IN (%s) ", bunyaIds);
		}

		// Opens the FROM of the counting subquery. Whatever is appended next becomes part of its
		// join condition.
		String wSql20 = " FROM trn_session INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai "
				+ bunyaWhere
				+ ") AS endai ON trn_session.pk_trn_session = endai.fk_trn_session";

		// Exclude sessions that share time slot and hall with others (shown as grouped labels)
		if (!FilterData_.isSelectedGakkais())
		{
			sql.append(" AND pk_trn_session NOT IN (SELECT pk_trn_session FROM trn_session INNER JOIN (SELECT COUNT(pk_trn_session) AS c1, fk_mst_nittei, start_time, end_time, fk_mst_kaijo");

			sql.append(wSql20);
			// Appended after the endai ON clause, the keisiki test narrows the counted sessions.
			// The attribute filter is not used in this count.
			if (FilterData_.isSelectedKeisikis())
			{
				sql.append(String.format(" AND fk_mst_keisiki IN (%s) ", FilterData_.getSelectedKeisikiIds()));
			}
			if (FilterData_.isOnlyBookmarkOnChecked())
			{
				sql.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON trn_session.pk_trn_session = bkmk.fk_trn_session");
			}
			else if (FilterData_.isOnlyBookmarkOffChecked())
			{
				sql.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark ON trn_session.pk_trn_session=bookmark.fk_trn_session");
			}

			// Groups by slot without gakkai, so sessions of different gakkai in one slot and kaijo
			// count together.
			sql.append(" GROUP BY fk_mst_nittei, start_time, end_time, fk_mst_kaijo ");

			sql.append(") AS g1 ON trn_session.fk_mst_nittei = g1.fk_mst_nittei AND trn_session.start_time = g1.start_time"
					+ " AND trn_session.end_time = g1.end_time AND trn_session.fk_mst_kaijo = g1.fk_mst_kaijo");
		}
		else
		{
			// With gakkai selected, the outer rows are limited to them and gakkai is added to the
			// grouping, so each gakkai's sessions in a slot are counted apart.
			sql.append(String.format(" AND fk_mst_gakkai IN(%s)", FilterData_.getSelectedGakkaiIds()));

			sql.append(" AND pk_trn_session NOT IN (SELECT pk_trn_session FROM trn_session INNER JOIN (SELECT COUNT(pk_trn_session) AS c1, fk_mst_nittei, start_time, end_time, fk_mst_kaijo");
			sql.append(", fk_mst_gakkai");

			sql.append(wSql20);
			if (FilterData_.isSelectedKeisikis())
			{
				sql.append(String.format(" AND fk_mst_keisiki IN (%s) ", FilterData_.getSelectedKeisikiIds()));
			}
			if (FilterData_.isOnlyBookmarkOnChecked())
			{
				sql.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON trn_session.pk_trn_session = bkmk.fk_trn_session");
			}
			else if (FilterData_.isOnlyBookmarkOffChecked())
			{
				sql.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark ON trn_session.pk_trn_session=bookmark.fk_trn_session");
			}

			sql.append(" GROUP BY fk_mst_nittei, start_time, end_time, fk_mst_kaijo ");
			sql.append(", fk_mst_gakkai");

			sql.append(") AS g1 ON trn_session.fk_mst_nittei = g1.fk_mst_nittei AND trn_session.start_time = g1.start_time"
					+ " AND trn_session.end_time = g1.end_time AND trn_session.fk_mst_kaijo = g1.fk_mst_kaijo");

			sql.append(" AND trn_session.fk_mst_gakkai = g1.fk_mst_gakkai");
		}
		// Closes the NOT IN: only slots holding more than one session are excluded.
		sql.append(" WHERE g1.c1 > 1)");
	}

	/**
	 * Builds the query for grouped labels: one row per slot holding more than one matching
	 * session. The columns are start_time 0, end_time 1, MIN keisiki_color 2, fk_mst_kaijo 3 and
	 * MIN pk_trn_session 4. Example: three sessions at 13:00-15:00 in one kaijo give c1 = 3 and
	 * collapse into one row carrying the smallest key.
	 */
	private void editSqlAndParamsForList(final StringBuffer retSql, final List<String> params)
	{
		StringBuffer sql = retSql;
		StringBuffer keisikiWhereSql = new StringBuffer();
		StringBuffer bunyaWhereSql = new StringBuffer();
		StringBuffer otherJoinSql = new StringBuffer();
		StringBuffer bookmarkJoinSql = new StringBuffer();

		// The filter fragments are prepared first and then spliced into both branches.
		if (FilterData_.isSelectedKeisikis())
		{
			keisikiWhereSql.append(String.format(" AND trn_session.fk_mst_keisiki IN (%s) ", FilterData_.getSelectedKeisikiIds()));
		}
		if (FilterData_.isOnlyBookmarkOnChecked())
		{
			bookmarkJoinSql.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON trn_session.pk_trn_session = bkmk.fk_trn_session");
		}
		else if (FilterData_.isOnlyBookmarkOffChecked())
		{
			bookmarkJoinSql.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark ON trn_session.pk_trn_session=bookmark.fk_trn_session");
		}
		if (FilterData_.isSelectedBunyas())
		{
			bunyaWhereSql.append(String.format(" WHERE fk_mst_bunya IN (%s) ", FilterData_.getSelectedBunyaIds()));
		}
		if (FilterData_.isSelectedOthers())
		{
			String otherIds = FilterData_.getSelectedOtherIds();
			otherJoinSql.append(String
					.format(" INNER JOIN trn_session_attribute ON trn_session.pk_trn_session = trn_session_attribute.fk_trn_session AND trn_session_attribute.fk_mst_session_attribute_name IN (%s) ",
							otherIds));
		}

		// Bound to the one fk_mst_nittei=? in either branch.
		params.add(Integer.toString(nitteiId_));

		// Sessions sharing time slot and hall, grouped into one label each
		if (false == FilterData_.isSelectedGakkais())
		{
			String selectSql = "SELECT start_time, end_time, MIN(keisiki_color) AS keisiki_color, fk_mst_kaijo, MIN(pk_trn_session) AS pk_trn_session FROM trn_session "
					+ "INNER JOIN mst_keisiki ON fk_mst_keisiki=pk_mst_keisiki WHERE fk_mst_nittei=? AND pk_trn_session IN "
					+ "(SELECT pk_trn_session FROM trn_session INNER JOIN (SELECT COUNT(pk_trn_session) AS c1, fk_mst_nittei, start_time, end_time, fk_mst_kaijo "
					+ "FROM (SELECT DISTINCT pk_trn_session, fk_mst_nittei, start_time, end_time, fk_mst_kaijo FROM trn_session "
					+ "INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai "
					+ "ON trn_session.pk_trn_session = endai.fk_trn_session ";
			// keisikiWhereSql is added twice: in the inner endai join and after the g1 join.
			// otherJoinSql follows the g1 ON clause, so the attribute filter applies to the
			// sessions kept from each counted slot.
			sql.append(selectSql).append(keisikiWhereSql)
					.append(bookmarkJoinSql)
					.append(bunyaWhereSql)
					.append(String.format(") GROUP BY fk_mst_nittei, start_time, end_time, fk_mst_kaijo) AS g1 ON "
					+ "trn_session.fk_mst_nittei = g1.fk_mst_nittei AND trn_session.start_time = g1.start_time AND "
					+ "trn_session.end_time = g1.end_time AND trn_session.fk_mst_kaijo = g1.fk_mst_kaijo %s %s "
					+ "WHERE g1.c1 > 1)", keisikiWhereSql.toString(), otherJoinSql.toString())
							).append(" GROUP BY fk_mst_nittei, start_time, end_time, fk_mst_kaijo");
		}
		else
		{
			String gakkaiIds = FilterData_.getSelectedGakkaiIds();

			// Gakkai ids are formatted into the text; the nittei stays the only bound parameter.
			String selectSql = String
					.format("SELECT start_time, end_time, MIN(keisiki_color) AS keisiki_color, fk_mst_kaijo, MIN(pk_trn_session) AS pk_trn_session FROM trn_session "
							+ "INNER JOIN mst_keisiki ON fk_mst_keisiki=pk_mst_keisiki WHERE fk_mst_nittei=? AND fk_mst_gakkai IN(%s) AND pk_trn_session IN "
							+ "(SELECT pk_trn_session FROM trn_session INNER JOIN ( SELECT COUNT(pk_trn_session) AS c1, fk_mst_nittei, start_time, end_time, fk_mst_kaijo, fk_mst_gakkai "
							+ "FROM (SELECT DISTINCT pk_trn_session, fk_mst_nittei, start_time, end_time, fk_mst_kaijo, fk_mst_gakkai FROM trn_session "
							+ "INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai "
							+ "ON trn_session.pk_trn_session = endai.fk_trn_session ", gakkaiIds);

			sql.append(selectSql).append(keisikiWhereSql)
			.append(bookmarkJoinSql)
			.append(bunyaWhereSql)
			.append(String.format(") GROUP BY fk_mst_nittei, start_time, end_time, fk_mst_kaijo, fk_mst_gakkai) AS g1"
					+ " ON trn_session.fk_mst_nittei = g1.fk_mst_nittei AND trn_session.start_time = g1.start_time"
					+ " AND trn_session.end_time = g1.end_time AND trn_session.fk_mst_kaijo = g1.fk_mst_kaijo AND trn_session.fk_mst_gakkai = g1.fk_mst_gakkai %s %s "
					+ "WHERE g1.c1 > 1)", keisikiWhereSql.toString(), otherJoinSql.toString())
					).append(" GROUP BY fk_mst_nittei, start_time, end_time, fk_mst_kaijo , fk_mst_gakkai");
		}
	}

	/**
	 * Refills objects_ with session ids for the list view, in query order. objects_ must already
	 * exist; onResume creates it.
	 */
	private void loadSessionData()
	{
		objects_.clear();

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();

		StringBuffer sql = new StringBuffer();
		List<String> params = new ArrayList<String>();
		editSqlAndParamsForSessionData(sql, params);

		// The params list holds one value: the nittei key.
		Cursor cursor = mDB.rawQuery(sql.toString(), params.toArray(new String[] {}));

		while (cursor.moveToNext())
		{
			CustomData item = new CustomData();
			item.setSessionId(cursor.getInt(0));
			objects_.add(item);
		}

		cursor.close();
		mDB.close();
	}

	/**
	 * Builds the list query over vw_session: DISTINCT session keys for nitteiId_ under the
	 * filters, ordered by start, kaijo and key. Unlike the grid queries, grouped slots are not
	 * excluded, so the list shows each session separately.
	 */
	private void editSqlAndParamsForSessionData(final StringBuffer retSql, final List<String> params)
	{
		StringBuffer sql = retSql;

		params.add(Integer.toString(nitteiId_));

		StringBuffer bunyaSql = new StringBuffer();
		StringBuffer bunyaWhereSql = new StringBuffer();

		if (FilterData_.isSelectedBunyas())
		{
			// The endai join is added only when bunya are selected, so the DISTINCT result does
			// not repeat a session per bunya otherwise.
			String bunyaSqlPart = " INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai ON vw_session.pk_trn_session = endai.fk_trn_session ";
			bunyaSql.append(bunyaSqlPart);
			bunyaWhereSql.append(String.format(" AND fk_mst_bunya IN (%s) ", FilterData_.getSelectedBunyaIds()));
		}

		// The bunya join goes directly after FROM so the other joins and the WHERE follow in valid
		// order.
		sql.append("SELECT DISTINCT pk_trn_session FROM vw_session ").append(bunyaSql);

		if (FilterData_.isOnlyBookmarkOnChecked())
		{
			sql.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON vw_session.pk_trn_session = bkmk.fk_trn_session");
		}
		else if (FilterData_.isOnlyBookmarkOffChecked())
		{
			sql.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai AS tei WHERE NOT EXISTS(SELECT * FROM trn_bookmark AS tbk WHERE tei.pk_trn_endai=tbk.fk_trn_endai AND tbk.deleted=0)) AS bookmark ON vw_session.pk_trn_session=bookmark.fk_trn_session");
		}

		if (FilterData_.isSelectedOthers())
		{
			String selectOtherSql = FilterData_.getSelectedOtherIds();
			sql.append(String.format(
					" INNER JOIN trn_session_attribute ON vw_session.pk_trn_session = trn_session_attribute.fk_trn_session AND trn_session_attribute.fk_mst_session_attribute_name IN (%s) ",
					selectOtherSql));
		}

		sql.append(" WHERE fk_mst_nittei = ? ");

		if (FilterData_.isSelectedKeisikis())
		{
			sql.append(String.format(" AND fk_mst_keisiki IN (%s) ", FilterData_.getSelectedKeisikiIds()));
		}

		sql.append(bunyaWhereSql);

		// The gakkai condition goes after the bunya condition, still inside the WHERE.
		if (FilterData_.isSelectedGakkais())
		{

			final String whereGakkai = String.format(" AND fk_mst_gakkai IN(%s)", FilterData_.getSelectedGakkaiIds());
			sql.append(whereGakkai);
		}

		// The list is in time order; within one start time it follows kaijo key, then session key.
		sql.append(" ORDER BY start_time, fk_mst_kaijo, pk_trn_session");
	}

	/**
	 * Opens SessionInfoActivity with the session id as a string under "text".
	 */
	protected void startSecondActivity(final String item)
	{
		Intent intent = new Intent(this, SessionInfoActivity.class);
		intent.putExtra("text", item);
		startActivity(intent);
	}

	/**
	 * One list row. Only the session id is stored; CustomAdapter queries the rest when the row is
	 * drawn.
	 */
	class CustomData
	{
		private int sessionId_;

		private void setSessionId(int sessionId)
		{
			this.sessionId_ = sessionId;
		}

		private int getSessionId()
		{
			return this.sessionId_;
		}
	}

	/**
	 * The list data and its adapter. The adapter wraps this same list object.
	 */
	private List<CustomData> objects_;
	private CustomAdapter customAdapater_;

	/**
	 * Draws a list row by querying the session by id as the row is shown, including the ongoing
	 * badge and bookmark state.
	 */
	class CustomAdapter extends ArrayAdapter<CustomData>
	{
		Context Context_ = null;
		private LayoutInflater layoutInflater_;

		private CustomAdapter(Context context, int resource, List<CustomData> objects)
		{
			super(context, resource, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Context_ = context;
		}

		/**
		 * Rows are recycled through convertView, so each view whose visibility depends on the
		 * session is set in both branches below.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CustomData item = (CustomData) getItem(position);
			if (convertView == null)
			{
				convertView = layoutInflater_.inflate(R.layout.nittei_session_list_row, null);
			}

			// A database connection is opened for each row drawn and closed after the bookmark
			// lookup.
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);
			SQLiteDatabase mDB = helper.getReadableDatabase();
			String[] params = null;
			String sql = "SELECT trn_session.session_name, mst_kaijo.kaijo_name, trn_session.start_time, trn_session.end_time, mst_nittei.kaisaibi_naibu, trn_session.kyosaisha_name FROM trn_session"
					+ " INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki"
					+ " INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
					+ " INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo"
					+ " WHERE trn_session.pk_trn_session=?";
			params = new String[] { Integer.toString(item.getSessionId()) };
			Cursor cursor = mDB.rawQuery(sql, params);
			cursor.moveToNext();
			ImageView imageView;
			LinearLayout nowOnGoing = (LinearLayout) convertView.findViewById(R.id.nowOnGoing);
			// Columns 4, 2 and 3 are kaisaibi_naibu, start and end. When the session is ongoing,
			// the bookmark icon moves to the icon inside the ongoing area.
			if (Common.isNowOn(cursor.getString(4), cursor.getString(2), cursor.getString(3)))
			{
				nowOnGoing.setVisibility(View.VISIBLE);
				((ImageView) convertView.findViewById(R.id.nowOn)).setVisibility(View.VISIBLE);
				((ImageView) convertView.findViewById(R.id.nowOn)).setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
				convertView.findViewById(R.id.ImageViewBookmarkIcon).setVisibility(View.GONE);
				imageView = (ImageView) convertView.findViewById(R.id.nowOnBookmarkIcon);
			}
			else
			{
				nowOnGoing.setVisibility(View.GONE);
				((ImageView) convertView.findViewById(R.id.nowOn)).setVisibility(View.GONE);
				imageView = (ImageView) convertView.findViewById(R.id.ImageViewBookmarkIcon);
				convertView.findViewById(R.id.nowOnBookmarkIcon).setVisibility(View.GONE);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.TextViewSessionName);
			textView.setText(Common.toPlainText(Common.toSessionNameWithKyosai(getResources(), cursor.getString(0), cursor.getString(5))));
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			final float fontSize = MyFontSize.getFontSize(Context_);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			TextView kaijoTextView = (TextView) convertView.findViewById(R.id.TextViewKaijo);
			kaijoTextView.setText(cursor.getString(1));
			kaijoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			TextView nitijiTextView = (TextView) convertView.findViewById(R.id.TextViewNitiji);
			nitijiTextView.setText(String.format("%s - %s", cursor.getString(2), cursor.getString(3)));
			nitijiTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			// The cursor closes here, but mDB stays open for Bookmark.bookmarkStatus below.
			cursor.close();

			Common.adjustBookMarkIcon(Context_, NitteihyoActivity.this, imageView);

			// Status 0 hides the icon, 1 shows the partial image, and any other value shows the
			// full bookmark.
			switch (Bookmark.bookmarkStatus(item.getSessionId(), mDB))
			{
				//no bookmark
				case 0:
					// INVISIBLE, not GONE, keeps the icon's space in the row layout.
					imageView.setVisibility(ImageView.INVISIBLE);
					break;
				//part bookmark
				case 1:
					imageView.setImageResource(R.drawable.bookmark_part);
					imageView.setScaleType(ScaleType.FIT_CENTER);
					imageView.setVisibility(ImageView.VISIBLE);
					break;
				//all bookmark
				default:
					imageView.setImageResource(R.drawable.bookmark);
					imageView.setScaleType(ScaleType.FIT_CENTER);
					imageView.setVisibility(ImageView.VISIBLE);
					break;
			}
			mDB.close();
			ImageView sessionIconView = (ImageView) convertView.findViewById(R.id.ImageViewSessionIcon);
			Common.adjustIcon(Context_, sessionIconView);

			ImageView kaijoIconView = (ImageView) convertView.findViewById(R.id.ImageViewKaijoIcon);
			Common.adjustIcon(Context_, kaijoIconView);

			ImageView nitijiIconView = (ImageView) convertView.findViewById(R.id.ImageViewNitijiIcon);
			Common.adjustIcon(Context_, nitijiIconView);

			return convertView;
		}
	}

	/**
	 * First build of the headers: creates the background views and the labels.
	 */
	private void setTimeKaijoLabels()
	{
		updateTimeKaijoLabels(false);
	}

	/**
	 * Builds or resizes the time header and the kaijo column. With isupdate false it creates the
	 * background views and the labels; with true it reuses the stored labels at the new size. Both
	 * paths add the views again, so callers must empty relativeLayoutTop_ and relativeLayoutSide_
	 * first.
	 */
	private void updateTimeKaijoLabels(final boolean isupdate)
	{
		int boxwidth = (int) DrawWidth_;
		int boxheight = (int) DrawHeight_;

		// 11 dp times the draw scale, rounded: at scale 1.3158 the labels get 14 dp.
		float LABEL_FONT_SIZE_DIP = Math.round(CurrentDrawScale_ * DFAULT_TIME_KAIJO_FONT_SIZE_DIP_);

		// The body is 13 hour columns wide: START_HOUR 8 to END_HOUR 21.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(boxwidth * 13, LayoutParams.WRAP_CONTENT);
		relativeLayoutBody_.setLayoutParams(lp);

		// The extra 30 px lets the last label at 21:00 extend past the final column line.
		maxX_ = boxwidth * 13 + 30;
		maxY_ = kaijoName_.size() * boxheight;

		// On update the existing background views are kept, so only the flag changes.
		if (isupdate)
		{
			backSideView_.setScaling(true);
		}
		else
		{
			// A fresh BackView becomes the first child of the body. setSessionLabels keeps index 0
			// for it.
			backView_ = new BackView(this);
			backTopView_ = new BackTopView(this);
			backSideView_ = new BackSideView(this);

			backView_.setLayoutParams(new RelativeLayout.LayoutParams(maxX_, maxY_));
			relativeLayout_.addView(backView_);

			TopTVList_.clear();
			SideTVList_.clear();
		}

		backTopView_.setLayoutParams(new LayoutParams(maxX_, LayoutParams.MATCH_PARENT));
		relativeLayoutTop_.addView(backTopView_);
		// 14 labels, from 8:00 to 21:00. "%2d" pads single digits, so hour 8 shows as " 8:00".
		for (int i = 0; i <= 13; i++)
		{
			TextView textView;

			if (isupdate)
			{
				// Reuses the 14 labels from an earlier non-update call and changes only their font
				// size.
				textView = (TextView) TopTVList_.get(i);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LABEL_FONT_SIZE_DIP);
			}
			else
			{
				textView = new TextView(this);
				// Label i sits at boxwidth*i + 1, the line of hour i + START_HOUR.
				textView.setText(String.format("%2d:00", i + START_HOUR));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LABEL_FONT_SIZE_DIP);
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER);
				TopTVList_.add(textView);
			}

			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			l.topMargin = 0;
			l.leftMargin = (int) boxwidth * i + 1;
			textView.setLayoutParams(l);
			relativeLayoutTop_.addView(textView);
		}

		backSideView_.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, maxY_));
		relativeLayoutSide_.addView(backSideView_);
		final int KAIJO_SIZE = kaijoName_.size();
		for (int i = 0; i < KAIJO_SIZE; i++)
		{
			final TextView textView;

			if (isupdate)
			{
				textView = (TextView) SideTVList_.get(i);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LABEL_FONT_SIZE_DIP);
			}
			else
			{
				textView = new TextView(this);
				textView.setText(Common.toPlainText(kaijoName_.get(i)));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LABEL_FONT_SIZE_DIP);
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				String kaijoNo = kaijoNo_.get(i);
				textView.setTag(kaijoNo);
				// Tapping a kaijo header highlights it and opens KaijoKaisaiSessionListActivity
				// with the kaijo key under "kaijoNo". onResume clears the highlight.
				textView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clickedHeader_ = v;

						String kaijoNo = v.getTag().toString();

						v.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_clicked));

						Intent intent = new Intent(NitteihyoActivity.this, KaijoKaisaiSessionListActivity.class);
						intent.putExtra("kaijoNo", kaijoNo);
						startActivity(intent);
					}
				});
				SideTVList_.add(textView);
			}

			// Until the ScrollView is measured, getWidth returns 0 and the label takes one column
			// width. After that, the width comes from Common.scale of the measured width.
			int current_width = boxwidth;

			int SIDE_WIDTH = ((ScrollView) findViewById(R.id.scrollView)).getWidth();

			if (SIDE_WIDTH > 0)
			{
				current_width = Common.scale(this, SIDE_WIDTH);
			}

			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(current_width, (int) boxheight);
			// Row i's label starts at boxheight*i, the same y as the separator lines that
			// BackSideView and BackView draw.
			l.topMargin = boxheight * i;
			l.leftMargin = 1;
			textView.setLayoutParams(l);
			textView.setPadding((int) Common.pixelToDip(3, this), 0, 0, 0);
			relativeLayoutSide_.addView(textView);
		}
	}

	/**
	 * During a pinch on API 14 and later, rebuilds the headers at the current size and scrolls
	 * them so they line up with the given body scroll. nowTime_ is refreshed first so the time
	 * header's line moves with them.
	 */
	private void updateTimeKaijoWithScroll(final float scroll_x, final float scroll_y)
	{
		relativeLayoutTop_.removeAllViews();
		relativeLayoutSide_.removeAllViews();

		editNow();

		updateTimeKaijoLabels(true);

		// The headers follow the body: vertical scroll for the kaijo column, horizontal for the
		// time row.
		relativeLayoutSide_.scrollTo(0, (int) scroll_y);
		relativeLayoutTop_.scrollTo((int) scroll_x, 0);
	}

	/**
	 * Empties all three containers, including BackView in the body. The following
	 * setTimeKaijoLabels adds a new BackView as child 0 before the session labels are added back.
	 */
	private void clearAllLabels()
	{
		relativeLayoutTop_.removeAllViews();
		relativeLayoutSide_.removeAllViews();
		relativeLayoutBody_.removeAllViews();
	}

	/**
	 * Time-header background. It draws only the current-time line.
	 */
	class BackTopView extends ImageView
	{

		public BackTopView(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// The line runs from the top down to Common.pixelToDip(90).
			float y1 = 0, y2 = Common.pixelToDip(90, getContext());
			float x1 = DrawWidth_ * 2 + DrawWidth_ / 20;
			float x2 = x1;
			drawNow(canvas, x1, x2, y1, y2);
		}
	}

	/**
	 * Kaijo-column background: one grey line at each row boundary, KAIJO_SIZE + 1 lines, as wide
	 * as the nitteihyoKaijomeiWidth dimension.
	 */
	class BackSideView extends ImageView
	{
		Paint Paint_ = null;

		private boolean IsScaling_ = false;

		int KAIJO_VIEW_WIDTH_ = 0;

		public BackSideView(Context context)
		{
			super(context);

			Paint_ = new Paint();
			Paint_.setStrokeWidth(1);
			Paint_.setStyle(Paint.Style.STROKE);
			Paint_.setColor(0xFFAAAAAA);

			// The line length comes from a dimension resource, not from the measured column.
			KAIJO_VIEW_WIDTH_ = getResources().getDimensionPixelSize(R.dimen.nitteihyoKaijomeiWidth);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			float y1, y2;
			float x1 = 0;
			float x2 = KAIJO_VIEW_WIDTH_;
			final int KAIJO_SIZE = kaijoName_.size();
			// Lines fall at i*DrawHeight_, so they follow the current scale at each redraw.
			for (int i = 0; i <= KAIJO_SIZE; i++)
			{
				y1 = i * DrawHeight_;
				y2 = y1;
				canvas.drawLine(x1, y1, x2, y2, Paint_);
			}
		}

		public void setScaling(final boolean is_scaling)
		{
			IsScaling_ = is_scaling;
		}
	}

	/**
	 * Body background: white fill, grey hour lines, lighter half-hour lines, row lines and the
	 * current-time line.
	 */
	class BackView extends ImageView
	{
		private Context Context_ = null;

		private float Width_ = 0;
		private float Height_ = 0;
		/**
		 * While scaling, Width_, Height_ and CurrentTime_ stay at the values taken when the pinch
		 * began. The body's view scale set by changeScaleNitteihyo4 then enlarges the old grid
		 * instead of redrawing it at the new size.
		 */
		private boolean IsScaling_ = false;
		private int CurrentTime_ = 0;
		private Paint Paint_ = null;

		public BackView(Context context)
		{
			super(context);
			Context_ = context;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			float x1, y1, x2, y2;

			// Outside a pinch, the cell size follows DrawWidth_ and DrawHeight_ at each draw.
			if (!IsScaling_)
			{
				Width_ = DrawWidth_;
				Height_ = DrawHeight_;
			}

			canvas.drawColor(Color.WHITE);

			Paint paint = new Paint();
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);

			y1 = 0;
			y2 = Height_ * kaijoName_.size();

			// Half a column, for the half-hour lines: 173 px when Width_ is 346.
			float offset = (float) Width_ / 2;
			for (int i = 0; i <= 13; i++)
			{
				x1 = Width_ * i;
				x2 = x1;
				paint.setColor(0xFFAAAAAA);
				canvas.drawLine(x1, y1, x2, y2, paint);

				if (i < 13)
				{
					// half-hour line
					paint.setColor(0xFFE6E6E6);
					canvas.drawLine(x1 + offset, y1, x2 + offset, y2, paint);
				}
			}

			paint.setColor(0xFFAAAAAA);

			x1 = 0;
			x2 = Width_ * (END_HOUR - START_HOUR);

			final int KAIJO_SIZE = kaijoName_.size();
			for (int i = 0; i <= KAIJO_SIZE; i++)
			{
				// The view is exactly rows × Height_ tall, so the last line moves up 1 px to stay
				// inside it.
				if (i == KAIJO_SIZE) // last ?
				{
					y1 = i * Height_ - 1;
				}
				else
				{
					y1 = i * Height_;
				}

				y2 = y1;
				canvas.drawLine(x1, y1, x2, y2, paint);
			}

			y1 = 0;
			y2 = Height_ * KAIJO_SIZE;
			x1 = Width_ * 2 + Width_ / 20;
			x2 = x1;

			// During a pinch the line stays at the x captured at the start, drawn with its own red
			// paint. Otherwise drawNow uses the live nowTime_.
			if (IsScaling_)
			{
				if (0 != CurrentTime_)
				{
					canvas.drawLine(CurrentTime_, y1, CurrentTime_, y2, Paint_);
				}
			}
			else
			{
				drawNow(canvas, x1, x2, y1, y2);
			}
		}

		/**
		 * Turning scaling on takes a snapshot of the sizes and nowTime_ and builds the red paint
		 * used until it ends.
		 */
		public void setScaling(final boolean is_scaling)
		{
			IsScaling_ = is_scaling;
			if (IsScaling_)
			{
				Width_ = DrawWidth_;
				Height_ = DrawHeight_;
				CurrentTime_ = nowTime_;
				Paint_ = new Paint();
				Paint_.setStrokeWidth(Common.pixelToDip(1, Context_));
				Paint_.setStyle(Paint.Style.STROKE);
				Paint_.setColor(Color.RED);
			}
		}
	}

	/**
	 * Rebuilds the body labels. It removes every body child after BackView, places a label for
	 * each unshared session with a start-time overlay and icons, then a label for each shared
	 * slot. Every label is recorded in BodyTVList_ so a pinch can lay it out again without a new
	 * query.
	 */
	private void setSessionLabels()
	{
		if (BodyTVList_ != null)
		{
			BodyTVList_.clear();
		}
		else
		{
			BodyTVList_ = new ArrayList<SessionLabelDto>();
		}

		// Index 0 is the BackView added by updateTimeKaijoLabels, so only the labels after it are
		// removed.
		relativeLayout_.removeViews(1, relativeLayout_.getChildCount() - 1);

		SQLiteDatabase db = new MySQLiteOpenHelper(getApplicationContext()).getReadableDatabase();

		String[] params = null;
		StringBuffer sql = new StringBuffer();
		List<String> paramsList = new ArrayList<String>();
		editSqlAndParamsForInfo(sql, paramsList);
		params = paramsList.toArray(new String[] {});
		Cursor cursor = db.rawQuery(sql.toString(), params);

		final float FONT_SIZE_DIP = CurrentFontSize_;
		// Top padding for the label text, which sits on its second line below the time overlay.
		final int SL_TOP_PADDING = Common.scale(this, 1) * 2 + 3;
		final int ICON_SIZE = Common.scale(this, (int) FONT_SIZE_DIP);
		final int ICON_MARGIN = Common.scale(this, 5);
		final int ICON_MARGIN_SHORT = Common.scale(this, 1);

		final int Y_MARGIN = Common.scale(this, 4);

		final int BOOKMARK_ICON_SPACE_SIZE_X = ICON_SIZE;

		final int TL_BACK_COLOR = Color.parseColor("#66000000");
		final float sidePaddingPx = Common.scale(this, TIME_SIDE_PADDING_DIP_);
		// The side padding of the time overlay scales with the zoom; the vertical padding does
		// not.
		final int TL_SIDE_PADDING = (int) (CurrentDrawScale_ * sidePaddingPx);
		final int TL_LONGITUDINAL_PADDING = Common.scale(this, TIME_LONGITUDINAL_PADDING_DIP_);

		Paint paint = new Paint();
		paint.setTextSize(Common.scale(this, (int) FONT_SIZE_DIP));
		// Measures "00:00" in the label font to size the start-time overlay. The icons begin right
		// after it.
		final int TL_TEXT_WIDTH = (int) paint.measureText("00:00");
		final int TL_TEXT_VIEW_WIDTH = TL_TEXT_WIDTH + (TL_SIDE_PADDING * 2);

		while (cursor.moveToNext())
		{
			String sessionName = Common.toSessionNameWithKyosai(getResources(), cursor.getString(0), cursor.getString(6));

			String keisikiColor = cursor.getString(1);
			String startTime = cursor.getString(2);
			String endTime = cursor.getString(3);
			// The row is the kaijo key's position in kaijoNo_ plus 1. A key not in kaijoNo_ makes
			// indexOf return -1, which gives kaijo 0 and a negative top margin.
			int kaijo = kaijoNo_.indexOf(cursor.getString(4)) + 1;
			int sessionId = cursor.getInt(5);

			List<IconIdsDto> iconList = new ArrayList<IconIdsDto>();
			// The first flagged icon gets ICON_MARGIN and the later ones ICON_MARGIN_SHORT.
			// Bookmark and bell follow with ICON_MARGIN, in that order, so the bell is always last
			// when present.
			for (int i = 0; i < CATEGORY_ICON_MAX; i++)
			{
				if (cursor.getInt(i + 7) > 0)
				{
					int margin = ICON_MARGIN;
					if (iconList.size() != 0)
					{
						margin = ICON_MARGIN_SHORT;
					}
					iconList.add(new IconIdsDto(margin, CATEGORY_ICONS[i]));
				}
			}

			// The bookmark status is stored with the label so that zoom rebuilds can pick the
			// partial or full image.
			int bookmarkStatus = Bookmark.bookmarkStatus(sessionId, db);
			if (bookmarkStatus > 0)
			{
				iconList.add(new IconIdsDto(ICON_MARGIN, ICON_BOOKMARK));
			}

			boolean isAlerted = Alert.isAlerted(sessionId, db);
			if (isAlerted)
			{
				iconList.add(new IconIdsDto(ICON_MARGIN, ICON_ALERT));
			}

			TextView textView = new TextView(this);
			// The leading newline leaves the first line free for the time overlay drawn over it.
			textView.setText(String.format("\n%s", Common.toPlainText(sessionName)));
			setSessionLabelTextViewAttributes(textView, FONT_SIZE_DIP, Color.BLACK, getGradientDrawable(keisikiColor), SL_TOP_PADDING, sessionId);

			int x1 = timeToX(startTime);
			int x2 = timeToX(endTime);

			// The extra pixel in width and height makes neighbouring labels overlap by one border.
			// Example: at DrawWidth_ 346, 10:00-11:30 gives x1 692 and x2 1211, so the width is
			// 520.
			int sl_width = x2 - x1 + 1;

			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(sl_width, (int) DrawHeight_ + 1);

			l.topMargin = (int) (DrawHeight_ * (kaijo - 1));

			l.leftMargin = x1;
			textView.setLayoutParams(l);

			// The tag holds the session id, set by setSessionLabelTextViewAttributes, and is
			// passed to SessionInfoActivity.
			textView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					final int sessionId = (Integer) v.getTag();

					v.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_clicked));

					Intent intent = new Intent(NitteihyoActivity.this, SessionInfoActivity.class);
					intent.putExtra("text", Integer.toString(sessionId));
					startActivity(intent);
				}
			});

			relativeLayout_.addView(textView);

			int time_y = (int) ((DrawHeight_ * (kaijo - 1)) + 1);
			int time_x = x1 + 1;
			TextView time_tv = new TextView(this);
			time_tv.setText(String.format("%s", startTime));
			setSessionTimeLabelAttributes(time_tv, FONT_SIZE_DIP, Color.WHITE, TL_BACK_COLOR, TL_SIDE_PADDING, TL_LONGITUDINAL_PADDING);

			// The overlay is no wider than the label, so it cannot hang past a short session.
			int tl_width = TL_TEXT_VIEW_WIDTH > (sl_width) ? (sl_width) : TL_TEXT_VIEW_WIDTH;

			RelativeLayout.LayoutParams time_rlp = new RelativeLayout.LayoutParams(tl_width, LayoutParams.WRAP_CONTENT);
			time_rlp.topMargin = time_y;
			time_rlp.leftMargin = time_x;
			time_tv.setLayoutParams(time_rlp);

			relativeLayout_.addView(time_tv);

			final int ICON_NUM = iconList.size();

			if ((ICON_NUM > 0))
			{
				// Space left for icons after the overlay. getMaxBlockNum counts how many fit
				// there.
				int icon_space = sl_width - TL_TEXT_VIEW_WIDTH;
				int MAX_ICON_BLOCK = getMaxBlockNum(iconList, BOOKMARK_ICON_SPACE_SIZE_X, icon_space);

				if (MAX_ICON_BLOCK > 0)
				{
					final int y = Math.round(DrawHeight_) * (kaijo - 1) + Y_MARGIN;
					final int x = x1;
					final int COUNT = (ICON_NUM < MAX_ICON_BLOCK ? ICON_NUM : MAX_ICON_BLOCK);
					// Each icon moves right by its scaled margin and then by ICON_SIZE. The bell
					// does not advance, since it is last.
					int leftMargin = TL_TEXT_VIEW_WIDTH;
					for (int i = 0; i < COUNT; i++)
					{
						leftMargin += (int) (iconList.get(i).getMargin() * CurrentDrawScale_);
						switch (iconList.get(i).getIcon())
						{
							case ICON_JAPANESE:
								setImageIcon(ResourceConverter.convertId(R.drawable.ic_japanese_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
								leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
								break;
							case ICON_ENGLISH:
								setImageIcon(ResourceConverter.convertId(R.drawable.ic_english_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
								leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
								break;
							case ICON_TRNSLATION:
								setImageIcon(ResourceConverter.convertId(R.drawable.ic_tuyaku_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
								leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
								break;
							case ICON_BOOKMARK:
								// Status 1 uses the partial image and any higher status the full
								// one.
								if (bookmarkStatus > 0)
								{
									setImageIcon(bookmarkStatus == 1
											? ResourceConverter.convertId(R.drawable.help_bookmark_part)
											: ResourceConverter.convertId(R.drawable.help_bookmark), ICON_SIZE, x, y, leftMargin, relativeLayout_, 255);
								}
								leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
								break;
							// The bell is added only when an alert exists for the session.
							case ICON_ALERT:
								if (isAlerted)
								{
									setImageIcon(ResourceConverter.convertId(R.drawable.bell), ICON_SIZE, x, y, leftMargin, relativeLayout_, 255);
								}
								break;
							case ICON_4:
								setImageIcon(ResourceConverter.convertId(R.drawable.ic_4_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
								leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
								break;
							case ICON_5:
								setImageIcon(ResourceConverter.convertId(R.drawable.ic_5_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
								leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
								break;
							default:
								break;
						}
					}
				}
			}

			// Keeps the text views, position, times and icon list for updateSessionLabels.
			SessionLabelDto sld = new SessionLabelDto(textView, time_tv, kaijo, startTime, endTime, iconList, bookmarkStatus, isAlerted);
			BodyTVList_.add(sld);
		}

		cursor.close();

		// Second pass: one label per slot holding more than one matching session, with columns as
		// editSqlAndParamsForList defines them.
		StringBuffer sql1 = new StringBuffer();
		List<String> params1 = new ArrayList<String>();
		editSqlAndParamsForList(sql1, params1);
		cursor = db.rawQuery(sql1.toString(), params1.toArray(new String[] {}));

		// Shared by every grouped label. The tag is the composed slot number, not a session key.
		// It goes to PosterSessionListActivity under "sessionId" together with the filter id
		// lists.
		OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final int sessionId = (Integer) v.getTag();
				v.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_clicked));

				Intent intent = new Intent(NitteihyoActivity.this,
						PosterSessionListActivity.class);

				intent.putExtra("sessionId", sessionId);

				if (FilterData_.isSelectedGakkais())
				{
					intent.putExtra("gakkai", FilterData_.getSelectedGakkaiIds());
				}

				if (FilterData_.isSelectedKeisikis())
				{
					intent.putExtra("keisiki", FilterData_.getSelectedKeisikiIds());
				}

				if (FilterData_.isSelectedBunyas())
				{
					intent.putExtra("bunya", FilterData_.getSelectedBunyaIds());
				}

				if (FilterData_.isSelectedOthers())
				{
					intent.putExtra("other", FilterData_.getSelectedOtherIds());
				}

				// The bookmark extra is 1 with no bookmark filter, 2 for bookmarked only and 3 for
				// not bookmarked only.
				int bookmark = 1;
				if (FilterData_.isOnlyBookmarkOnChecked())
				{
					bookmark = 2;
				}
				else if (FilterData_.isOnlyBookmarkOffChecked())
				{
					bookmark = 3;
				}
				intent.putExtra("bookmark", bookmark);

				startActivity(intent);
			}
		};

		while (cursor.moveToNext())
		{
			// Looks up a display name for the slot by its smallest session key (column 4).
			Cursor sessionNameCursor = db.rawQuery("SELECT nitteihyo_session_name FROM trn_nitteihyo_session_name WHERE fk_trn_session = ?",
					new String[] {
						cursor.getString(4)	});

			String sessionName = "";
			if (sessionNameCursor.moveToFirst())
			{
				sessionName = Common.toPlainText(sessionNameCursor.getString(0));
			}
			sessionNameCursor.close();

			final String keisikiColor = cursor.getString(2);
			final String startTime = cursor.getString(0);
			final String endTime = cursor.getString(1);
			int realKaijo = cursor.getInt(3);
			// Column 3 is an int kaijo key. It is turned into a string to find its row in
			// kaijoNo_.
			int kaijo = kaijoNo_.indexOf(Integer.toString(realKaijo)) + 1;

			// Default poster session names for hall 18 when no name is registered
			if (StringUtils.isEmpty(sessionName))
			{
				// kaijo is the 1-based row position here, not the kaijo key.
				if (kaijo == 18)
				{
					switch (nitteiId_)
					{
						case 1:
							if ("17:45".equals(startTime))
							{
								sessionName = getString(ResourceConverter.convertId(R.string.ja_posterFOdd));
							}
							break;
						case 2:
							if ("10:45".equals(startTime))
							{
								sessionName = getString(ResourceConverter.convertId(R.string.ja_posterFEven));
							}
							else if ("17:45".equals(startTime))
							{
								sessionName = getString(ResourceConverter.convertId(R.string.ja_posterAFOdd));
							}
							break;
						case 3:
							if ("10:45".equals(startTime))
							{
								sessionName = getString(ResourceConverter.convertId(R.string.ja_posterAFEven));
							}
							break;
						default:
							break;
					}
				}
			}

			TextView textView = new TextView(this);
			textView.setText(String.format("\n%s", Common.toPlainText(sessionName)));
			// The tag encodes nittei, start and kaijo key. Example: nittei 2, "10:45", kaijo 18
			// gives 2*1000000 + 1045*100 + 18 = 2104518. The kaijo key must be below 100 to keep
			// tags apart.
			setSessionLabelTextViewAttributes(textView, FONT_SIZE_DIP, Color.BLACK,
					getGradientDrawable(keisikiColor), SL_TOP_PADDING, nitteiId_ * 1000000 + time2decimal(startTime) * 100 + realKaijo);
			int x1 = timeToX(startTime);
			int x2 = timeToX(endTime);

			int sl_width = x2 - x1 + 1;

			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(sl_width, (int) DrawHeight_ + 1);
			l.topMargin = (int) (DrawHeight_ * (kaijo - 1));
			l.leftMargin = x1;
			textView.setLayoutParams(l);
			textView.setOnClickListener(clickListener);
			relativeLayout_.addView(textView);

			int time_y = (int) ((DrawHeight_ * (kaijo - 1)) + 1);
			int time_x = x1 + 1;
			TextView time_tv = new TextView(this);
			time_tv.setText(String.format("%s", startTime));

			setSessionTimeLabelAttributes(time_tv, FONT_SIZE_DIP, Color.WHITE, TL_BACK_COLOR, TL_SIDE_PADDING, TL_LONGITUDINAL_PADDING);
			int tl_width = TL_TEXT_VIEW_WIDTH > sl_width ? sl_width : TL_TEXT_VIEW_WIDTH;

			RelativeLayout.LayoutParams time_rlp = new RelativeLayout.LayoutParams(tl_width, LayoutParams.WRAP_CONTENT);
			time_rlp.topMargin = time_y;
			time_rlp.leftMargin = time_x;
			time_tv.setLayoutParams(time_rlp);
			relativeLayout_.addView(time_tv);

			// A null icon list and status 0 make updateSessionLabels draw no icons for grouped
			// labels.
			SessionLabelDto sld = new SessionLabelDto(textView, time_tv, kaijo, startTime, endTime, null, 0, false);
			BodyTVList_.add(sld);
		}
		cursor.close();

		db.close();
	}

	/**
	 * Places one label in row kaijo from timesColor[0] to timesColor[1], colored by color and
	 * tagged with nitteiId_. A click opens GroupedSessionListActivity with the nittei, the kaijo
	 * and the filter extras. timesColor is laid out the way getExPlaceTimes fills it.
	 */
	private void setExhibitPlaceLabels(final int kaijo, String color, String[] timesColor, float font_size_dip, int padding,
			int time_back_color, int side_padding, int longitudinal_padding, int time_text_width, String details)
	{
		TextView textView = new TextView(this);

		textView.setText("\n" + details);

		// The tag is the nittei id; the click handler reads it back as an Integer.
		setSessionLabelTextViewAttributes(textView, font_size_dip, Color.BLACK, getGradientDrawable(color), padding, nitteiId_);

		int x1 = timeToX(timesColor[0]);
		int x2 = timeToX(timesColor[1]);

		int sl_width = x2 - x1 + 1;

		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(sl_width, (int) DrawHeight_ + 1);

		l.topMargin = (int) (DrawHeight_ * (kaijo - 1));

		l.leftMargin = x1;
		textView.setLayoutParams(l);

		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final int nitteiId = (Integer) v.getTag();
				v.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_clicked));
				Intent intent = new Intent(NitteihyoActivity.this,
						GroupedSessionListActivity.class);
				intent.putExtra("nittei", nitteiId);
				intent.putExtra("kaijo", kaijo);

				// Here 1 means bookmarked only and 2 not bookmarked only. The poster listener uses
				// 2 and 3 for these.
				if (FilterData_.isOnlyBookmarkOnChecked())
				{
					intent.putExtra("bookmark", 1);
				}
				else if (FilterData_.isOnlyBookmarkOffChecked())
				{
					intent.putExtra("bookmark", 2);
				}

				if (FilterData_.isSelectedOthers())
				{
					intent.putExtra("other",
							FilterData_.getSelectedOtherIds());
				}

				if (FilterData_.isSelectedKeisikis())
				{
					intent.putExtra("keisiki",
							FilterData_.getSelectedKeisikiIds());
				}

				if (FilterData_.isSelectedBunyas())
				{
					intent.putExtra("bunya",
							FilterData_.getSelectedBunyaIds());
				}

				startActivity(intent);
			}
		});

		relativeLayout_.addView(textView);

		int time_y = (int) ((DrawHeight_ * (kaijo - 1)) + 1);

		int time_x = x1 + 1;
		TextView time_tv = new TextView(this);
		time_tv.setText(String.format("%s", timesColor[0]));

		setSessionTimeLabelAttributes(time_tv, font_size_dip, Color.WHITE, time_back_color, side_padding, longitudinal_padding);

		int tl_width = time_text_width > sl_width ? sl_width : time_text_width;

		RelativeLayout.LayoutParams time_rlp = new RelativeLayout.LayoutParams(tl_width, LayoutParams.WRAP_CONTENT);
		time_rlp.topMargin = time_y;
		time_rlp.leftMargin = time_x;
		time_tv.setLayoutParams(time_rlp);
		relativeLayout_.addView(time_tv);

		SessionLabelDto sld = new SessionLabelDto(textView, time_tv, kaijo, timesColor[0], timesColor[1], null, 0, false);
		BodyTVList_.add(sld);
	}

	/**
	 * 展示会場のstart,endを取得.
	 *
	 * @param nitteiId
	 * @param timesColor
	 * @param place
	 */
	private void getExPlaceTimes(int nitteiId, String[] timesColor, int place)
	{

		// Fills timesColor with the earliest start, the latest end and the keisiki color for one
		// kaijo and nittei under the current filters. A null column becomes "". If the cursor has
		// no row the array is left unchanged.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = helper.getReadableDatabase();
			// Create Param
			final String[] whereArgs = { Integer.toString(place), Integer.toString(nitteiId) };

			// Create SQL
			final String sql = getExTimeSql();
			cursor = db.rawQuery(sql, whereArgs);

			// An aggregate query with no GROUP BY returns one row in SQLite, so with no match the
			// values come back null and are stored as "".
			if (!cursor.moveToFirst())
			{
				return;
			}

			// start_time
			timesColor[0] = (cursor.getString(0) != null) ? cursor.getString(0) : "";
			// end_time
			timesColor[1] = (cursor.getString(1) != null) ? cursor.getString(1) : "";
			// color
			timesColor[2] = (cursor.getString(2) != null) ? cursor.getString(2) : "";
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
			if (null != db)
			{
				// Closing the helper also closes the database it opened.
				helper.close();
			}
		}
	}

	/**
	 * Builds the MIN/MAX query for getExPlaceTimes, with the same filters as the other builders:
	 * attributes, bunya and bookmark as joins, keisiki and gakkai in the WHERE.
	 */
	private String getExTimeSql()
	{
		StringBuilder sb = new StringBuilder("SELECT MIN(start_time),MAX(end_time), keisiki_color FROM vw_session INNER JOIN mst_keisiki ON fk_mst_keisiki=pk_mst_keisiki");

		if (FilterData_.isSelectedOthers())
		{
			final String otherIds = FilterData_.getSelectedOtherIds();
			sb.append(" INNER JOIN trn_session_attribute AS tsa ON pk_trn_session = tsa.fk_trn_session AND fk_mst_session_attribute_name IN (")
					.append(otherIds)
					.append(")");
		}

		if (FilterData_.isSelectedBunyas())
		{
			final String bunyaIds = FilterData_.getSelectedBunyaIds();
			sb.append(" INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai ON pk_trn_session = endai.fk_trn_session AND fk_mst_bunya IN (")
					.append(bunyaIds)
					.append(")");
		}

		if (FilterData_.isOnlyBookmarkOnChecked())
		{
			sb.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON pk_trn_session = bkmk.fk_trn_session");
		}
		else if (FilterData_.isOnlyBookmarkOffChecked())
		{
			sb.append(
					" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark ON pk_trn_session=bookmark.fk_trn_session");
		}

		// Two bound parameters in this order: kaijo key, then nittei key.
		sb.append(" WHERE fk_mst_kaijo=? AND fk_mst_nittei=?");

		if (FilterData_.isSelectedKeisikis())
		{
			sb.append(" AND fk_mst_keisiki IN(").append(FilterData_.getSelectedKeisikiIds()).append(")");
		}

		if (FilterData_.isSelectedGakkais())
		{
			sb.append(" AND fk_mst_gakkai IN(").append(FilterData_.getSelectedGakkaiIds()).append(")");
		}

		sb.append(" ORDER BY start_time");

		return sb.toString();
	}

	/**
	 * Number of icons that fit into the given space.
	 */
	private static int getMaxBlockNum(List<IconIdsDto> list, final int iconBoxWidth, final int space)
	{
		// Adds each icon's scaled margin plus the box width and counts icons while the running
		// total stays below space. Example: margins 10 and 2, box 22, space 60 give 32, then 56,
		// so 2 icons fit. A space of 0 or less gives 0.
		int boxNum = 0;

		int length = 0;
		for (IconIdsDto iconProp : list)
		{
			length += (int) (iconProp.getMargin() * CurrentDrawScale_) + iconBoxWidth;

			// The test is >=, so an icon that would fill the space exactly is left out.
			if (length >= space)
			{
				break;
			}
			boxNum++;
		}

		return boxNum;
	}

	private void setSessionLabelTextViewAttributes(TextView text_view, float dip_size, int color,
			Drawable background, int top_padding, Object tag)
	{
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dip_size);
		text_view.setTextColor(color);
		text_view.setBackgroundDrawable(background);
		text_view.setPadding(LABEL_PADDING, top_padding, LABEL_PADDING, LABEL_PADDING);

		// A null tag leaves any existing tag in place.
		if (tag != null)
		{
			text_view.setTag(tag);
		}
	}

	private void setSessionTimeLabelAttributes(TextView text_view, float dip_size, int color,
			int back_color, int side_padding, int longitudinal_padding)
	{
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dip_size);
		text_view.setTextColor(color);
		text_view.setBackgroundColor(back_color);
		text_view.setPadding(side_padding, longitudinal_padding, side_padding, longitudinal_padding);
		text_view.setGravity(Gravity.CENTER);
		// The overlay is kept to a single centered line.
		text_view.setSingleLine(true);
	}

	/**
	 * Lays out again the labels recorded in BodyTVList_ at the current sizes and adds them back to
	 * the body, so the caller must remove them first. With isscaling true only the name labels
	 * move; with false the time overlays and icons are rebuilt too.
	 */
	private void updateSessionLabels(final boolean isscaling)
	{
		final int MAX_TEXTVIEW_COUNT = BodyTVList_.size();

		final float FONT_SIZE_DIP = CurrentFontSize_;
		final int ICON_SIZE = Common.scale(this, (int) FONT_SIZE_DIP);

		final int Y_MARGIN = Common.scale(this, 4);

		final int BOOKMARK_ICON_SPACE_SIZE_X = ICON_SIZE;

		final int TL_BACK_COLOR = Color.parseColor("#66000000");
		final float sidePaddingPx = Common.scale(this, TIME_SIDE_PADDING_DIP_);
		final int TL_SIDE_PADDING = (int) (CurrentDrawScale_ * sidePaddingPx);
		final int TL_LONGITUDINAL_PADDING = Common.scale(this, TIME_LONGITUDINAL_PADDING_DIP_);

		Paint paint = new Paint();
		paint.setTextSize(Common.scale(this, (int) FONT_SIZE_DIP));

		final int TL_TEXT_WIDTH = (int) paint.measureText("00:00");
		final int TL_TEXT_VIEW_WIDTH = TL_TEXT_WIDTH + (TL_SIDE_PADDING * 2);

		for (int i = 0; i < MAX_TEXTVIEW_COUNT; i++)
		{
			SessionLabelDto sld = (SessionLabelDto) BodyTVList_.get(i);
			TextView text_view = sld.getTextView();

			text_view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_DIP);

			int x1 = timeToX(sld.getStartTime());
			int x2 = timeToX(sld.getEndTime());
			int kaijo = sld.getKaijo();

			int sl_width = x2 - x1 + 1;

			List<IconIdsDto> iconList = sld.getIconList();

			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(sl_width, (int) DrawHeight_ + 1);
			l.topMargin = (int) (DrawHeight_ * (kaijo - 1));
			l.leftMargin = x1;
			text_view.setLayoutParams(l);

			// Adding it again assumes clearAllLabels removed it, since a view cannot have two
			// parents.
			relativeLayout_.addView(text_view);

			// Mid-pinch rebuilds skip overlays and icons; onScaleEnd passes false to restore them.
			if (!isscaling)
			{

				int time_y = (int) ((DrawHeight_ * (kaijo - 1)) + 1);
				int time_x = x1 + 1;
				TextView time_tv = sld.getTimeLabel();
				setSessionTimeLabelAttributes(time_tv, FONT_SIZE_DIP, Color.WHITE, TL_BACK_COLOR, TL_SIDE_PADDING, TL_LONGITUDINAL_PADDING);

				int tl_width = TL_TEXT_VIEW_WIDTH > sl_width ? sl_width : TL_TEXT_VIEW_WIDTH;

				RelativeLayout.LayoutParams time_rlp = new RelativeLayout.LayoutParams(tl_width, LayoutParams.WRAP_CONTENT);
				time_rlp.topMargin = time_y;
				time_rlp.leftMargin = time_x;
				time_tv.setLayoutParams(time_rlp);
				relativeLayout_.addView(time_tv);

				int bookmarkStatus = sld.getBookmarkStatus();
				// Grouped labels store a null icon list, counted here as no icons.
				final int ICON_NUM = ((iconList == null) ? 0 : iconList.size());
				if ((ICON_NUM > 0))
				{
					int icon_space = sl_width - TL_TEXT_VIEW_WIDTH;
					int MAX_ICON_BLOCK = getMaxBlockNum(iconList, BOOKMARK_ICON_SPACE_SIZE_X, icon_space);

					if (MAX_ICON_BLOCK > 0)
					{
						final int y = Math.round(DrawHeight_) * (kaijo - 1) + Y_MARGIN;
						final int x = x1;
						final int COUNT = (ICON_NUM < MAX_ICON_BLOCK ? ICON_NUM : MAX_ICON_BLOCK);
						int leftMargin = TL_TEXT_VIEW_WIDTH;

						for (int j = 0; j < COUNT; j++)
						{
							leftMargin += (int) (iconList.get(j).getMargin() * CurrentDrawScale_);
							switch (iconList.get(j).getIcon())
							{
								case ICON_JAPANESE:
									setImageIcon(
											ResourceConverter.convertId(R.drawable.ic_japanese_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
									leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
									break;
								case ICON_ENGLISH:
									setImageIcon(
											ResourceConverter.convertId(R.drawable.ic_english_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
									leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
									break;
								case ICON_TRNSLATION:
									setImageIcon(
											ResourceConverter.convertId(R.drawable.ic_tuyaku_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
									leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
									break;
								case ICON_BOOKMARK:
									if (bookmarkStatus > 0)
									{
										setImageIcon(bookmarkStatus == 1
												? ResourceConverter.convertId(R.drawable.help_bookmark_part)
												: ResourceConverter.convertId(R.drawable.help_bookmark), ICON_SIZE, x, y, leftMargin, relativeLayout_, 255);
									}
									leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
									break;
								case ICON_ALERT:
									if (sld.isAlerted())
									{
										setImageIcon(ResourceConverter.convertId(R.drawable.bell), ICON_SIZE, x, y, leftMargin, relativeLayout_, 255);
									}
									break;
								case ICON_4:
									setImageIcon(ResourceConverter.convertId(R.drawable.ic_4_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
									leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
									break;
								case ICON_5:
									setImageIcon(ResourceConverter.convertId(R.drawable.ic_5_ja), ICON_SIZE, x, y, leftMargin, relativeLayout_, 179);
									leftMargin += BOOKMARK_ICON_SPACE_SIZE_X;
									break;
								default:
									break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pinch handling for ScaleGestureDetector14. onScaleBegin records the draw scale, the body
	 * scroll, the body's offset in the window and the focus in content coordinates. onScale and
	 * onScaleEnd clamp the factor, set the draw sizes and scroll so that content point stays under
	 * the fingers.
	 */
	class NitteihyoScaleGestureListener14 extends ScaleGestureDetector14.SimpleOnScaleGestureListener14
	{
		private float CurrentZoomScale_ = 1.0f;
		private float BeginDrawScale_ = 1.0f;

		private float FocusX_ = 0;
		private float FocusY_ = 0;
		private float CenterX_ = 0;
		private float CenterY_ = 0;

		private float BeginCenterXSideWidth_ = 0;
		private float BeginCenterYTopHeight_ = 0;

		private float SESSIONS_VIEW_SIDE_OFFSET_X_ = 0;
		private float SESSIONS_VIEW_TOP_OFFSET_Y_ = 0;

		private final float MAX_SCALE = 1.5f;
		/**
		 * Set to 0.38 at each gesture start. The upper limit here is 1.5, not the 2.0 of the
		 * platform listener.
		 */
		private float MIN_SCALE = 0.0f;

		private int FinalScrollX_ = 0;
		private int FinalScrollY_ = 0;

		private float ScrollX_ = 0;
		private float ScrollY_ = 0;

		@Override
		public boolean onScale(ScaleGestureDetector14 detector)
		{
			// The factor is applied to BeginDrawScale_, not to the current scale.
			float factor = getSuitableScaleFactor(detector);
			CurrentZoomScale_ = factor;
			setCurrentDrawSize(factor);

			float center_x = BeginCenterXSideWidth_ * factor;
			float center_y = BeginCenterYTopHeight_ * factor;

			FocusX_ = detector.getFocusX() - SESSIONS_VIEW_SIDE_OFFSET_X_;
			FocusY_ = detector.getFocusY() - SESSIONS_VIEW_TOP_OFFSET_Y_;

			// Keeps the begin point under the focus. Example: begin x 1000, factor 1.2 and focus
			// 400 give scroll 1200 - 400 = 800.
			FinalScrollX_ = (int) (center_x - FocusX_);
			FinalScrollY_ = (int) (center_y - FocusY_);

			if (Build.VERSION.SDK_INT >= 14)
			{
				CenterX_ = (FocusX_ + ScrollX_);
				CenterY_ = (FocusY_ + ScrollY_);
				updateTimeKaijoWithScroll(FinalScrollX_, FinalScrollY_);
				changeScaleNitteihyo4(CenterX_, CenterY_, CurrentZoomScale_);
			}
			else
			{
				clearAllLabels();
				updateTimeKaijoLabels(true);
				updateSessionLabels(true);
				TwoDScrollView tdsv = (TwoDScrollView) findViewById(R.id.scene_scroller);
				tdsv.scrollTo(FinalScrollX_, FinalScrollY_);
				scrollToFocus(FinalScrollX_, FinalScrollY_);
			}
			return super.onScale(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector14 detector)
		{
			CurrentZoomScale_ = 1.0f;
			BeginDrawScale_ = CurrentDrawScale_;
			TwoDScrollView tdsv = (TwoDScrollView) findViewById(R.id.scene_scroller);
			ScrollX_ = tdsv.getScrollX();
			ScrollY_ = tdsv.getScrollY();

			// Sets the lower clamp for this gesture.
			MIN_SCALE = 0.38f;

			final int STATUS_BAR_HEIGHT = Common.scale(NitteihyoActivity.this, Common.getStatusBarHeight());
			int HEADER_HEIGHT = 0;
			FrameLayout headFL = (FrameLayout) findViewById(R.id.headerlayout);

			if (headFL.getVisibility() == View.VISIBLE)
			{
				HEADER_HEIGHT = headFL.getHeight();
			}
			HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
			final int TIME_HEADER_HEIGHT = hsv.getHeight();

			// Distance from the window top to the body: status bar, header when visible, and time
			// header.
			SESSIONS_VIEW_TOP_OFFSET_Y_ = STATUS_BAR_HEIGHT + HEADER_HEIGHT + TIME_HEADER_HEIGHT;

			ScrollView sv = (ScrollView) findViewById(R.id.scrollView);

			SESSIONS_VIEW_SIDE_OFFSET_X_ = sv.getWidth();

			float focusx = detector.getFocusX();
			float focusy = detector.getFocusY();
			// Focus in body content coordinates: focus minus the offsets, plus the current scroll.
			BeginCenterXSideWidth_ = (focusx - SESSIONS_VIEW_SIDE_OFFSET_X_) + ScrollX_;
			BeginCenterYTopHeight_ = (focusy - SESSIONS_VIEW_TOP_OFFSET_Y_) + ScrollY_;

			if (Build.VERSION.SDK_INT >= 14)
			{
				backView_.setScaling(true);
			}

			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector14 detector)
		{
			// The final clamped factor fixes the draw sizes used by the full rebuild below.
			float factor = getSuitableScaleFactor(detector);
			CurrentZoomScale_ = factor;
			setCurrentDrawSize(factor);
			float center_x = BeginCenterXSideWidth_ * factor;
			float center_y = BeginCenterYTopHeight_ * factor;

			FinalScrollX_ = (int) (center_x - FocusX_);
			FinalScrollY_ = (int) (center_y - FocusY_);

			// The view scale goes back to 1 and BackView stops using its snapshot before the
			// labels are laid out at the new size.
			if (Build.VERSION.SDK_INT >= 14)
			{
				changeScaleNitteihyo4(CenterX_, CenterY_, 1f);
				backView_.setScaling(false);
			}

			clearAllLabels();

			editNow();

			setTimeKaijoLabels();
			updateSessionLabels(false);

			// Negative scroll targets are clamped to 0.
			if (FinalScrollX_ < 0)
			{
				FinalScrollX_ = 0;
			}
			if (FinalScrollY_ < 0)
			{
				FinalScrollY_ = 0;
			}
			TwoDScrollView tdsv = (TwoDScrollView) findViewById(R.id.scene_scroller);
			tdsv.scrollTo(FinalScrollX_, FinalScrollY_);
			scrollToFocus(FinalScrollX_, FinalScrollY_);
			// Ends the gesture tracked by changeEventIfNecessary.
			MotionEventState_ = false;
			super.onScaleEnd(detector);
		}

		/**
		 * Clamps BeginDrawScale_ × factor to MIN_SCALE..MAX_SCALE. Example: begin 1.0 with factor
		 * 2.0 gives 1.5; begin 0.5 with factor 0.5 gives 0.25, which is raised to 0.38, so the
		 * factor becomes 0.76.
		 */
		private float getSuitableScaleFactor(ScaleGestureDetector14 detector)
		{
			float factor = detector.getScaleFactor();
			float new_draw_scale = (float) (BeginDrawScale_ * factor);
			if (new_draw_scale < MIN_SCALE)
			{
				factor = MIN_SCALE / (float) BeginDrawScale_;
			}
			else if (new_draw_scale > MAX_SCALE)
			{
				factor = MAX_SCALE / (float) BeginDrawScale_;
			}
			return factor;
		}

		/**
		 * Sets the shared scale, the cell sizes and the font size from the start scale times the
		 * factor.
		 */
		private void setCurrentDrawSize(final float scale)
		{
			CurrentDrawScale_ = (float) (BeginDrawScale_ * scale);
			DrawWidth_ = Math.round(CurrentDrawScale_ * DW);
			DrawHeight_ = Math.round(CurrentDrawScale_ * DH);

			CurrentFontSize_ = Math.round(CurrentDrawScale_ * DEFAULT_FONT_SIZE_);
		}
	}

	/**
	 * Pinch handling for the platform detector. During the gesture the body is view-scaled around
	 * the focus. Scroll targets come from where relativeLayoutBody_ actually sits in the window,
	 * and onScaleEnd rebuilds every label at the new size.
	 */
	class NitteihyoScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		private float CurrentZoomScale_ = 1.0f;
		private float BeginDrawScale_ = 1.0f;

		private float FocusX_ = 0;
		private float FocusY_ = 0;
		private float CenterX_ = 0;
		private float CenterY_ = 0;

		private float SESSIONS_VIEW_SIDE_OFFSET_X_ = 0;
		private float SESSIONS_VIEW_TOP_OFFSET_Y_ = 0;

		private int FinalScrollX_ = 0;
		private int FinalScrollY_ = 0;

		private float ScrollX_ = 0;
		private float ScrollY_ = 0;

		/**
		 * The body scroller, looked up at gesture start and used again at the end.
		 */
		private TwoDScrollView TDSView_ = null;

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float factor = getSuitableScaleFactor(detector);
			CurrentZoomScale_ = factor;
			setCurrentDrawSize(factor);

			FocusX_ = detector.getFocusX() - SESSIONS_VIEW_SIDE_OFFSET_X_;
			FocusY_ = detector.getFocusY() - SESSIONS_VIEW_TOP_OFFSET_Y_;

			// The body's current window position, which includes the view-scale change.
			int[] position = new int[2];
			relativeLayoutBody_.getLocationInWindow(position);

			// Scroll that brings the body's left edge to the side offset. Example: offset 120 and
			// body left at -300 give 420.
			FinalScrollX_ = (int) SESSIONS_VIEW_SIDE_OFFSET_X_ - position[0];

			FinalScrollY_ = (int) SESSIONS_VIEW_TOP_OFFSET_Y_ - position[1];

			if (Build.VERSION.SDK_INT >= 14)
			{
				CenterX_ = (FocusX_ + ScrollX_);
				CenterY_ = (FocusY_ + ScrollY_);
				updateTimeKaijoWithScroll(FinalScrollX_, FinalScrollY_);
				changeScaleNitteihyo4(CenterX_, CenterY_, CurrentZoomScale_);
			}
			else
			{
				clearAllLabels();

				updateTimeKaijoLabels(true);
				updateSessionLabels(true);
				TwoDScrollView tdsv = (TwoDScrollView) findViewById(R.id.scene_scroller);
				tdsv.scrollTo(FinalScrollX_, FinalScrollY_);
				scrollToFocus(FinalScrollX_, FinalScrollY_);
			}
			return super.onScale(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			CurrentZoomScale_ = 1.0f;
			BeginDrawScale_ = CurrentDrawScale_;

			TDSView_ = (TwoDScrollView) findViewById(R.id.scene_scroller);
			ScrollX_ = TDSView_.getScrollX();
			ScrollY_ = TDSView_.getScrollY();

			// Sets the lower clamp in the shared MIN_SCALE_ field.
			MIN_SCALE_ = 0.38f;

			final int STATUS_BAR_HEIGHT = Common.scale(NitteihyoActivity.this, Common.getStatusBarHeight());
			int HEADER_HEIGHT = 0;
			FrameLayout headFL = (FrameLayout) findViewById(R.id.headerlayout);

			if (headFL.getVisibility() == View.VISIBLE)
			{
				HEADER_HEIGHT = headFL.getHeight();
			}
			HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
			final int TIME_HEADER_HEIGHT = hsv.getHeight();

			SESSIONS_VIEW_TOP_OFFSET_Y_ = STATUS_BAR_HEIGHT + HEADER_HEIGHT + TIME_HEADER_HEIGHT;

			ScrollView sv = (ScrollView) findViewById(R.id.scrollView);

			SESSIONS_VIEW_SIDE_OFFSET_X_ = sv.getWidth();

			if (Build.VERSION.SDK_INT >= 14)
			{
				backView_.setScaling(true);
				// The scroller's scaling flag is turned on here and off again in onScaleEnd.
				TDSView_.setScaling(true);
			}

			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			float factor = getSuitableScaleFactor(detector);
			CurrentZoomScale_ = factor;

			setCurrentDrawSize(factor);

			int[] position = new int[2];
			relativeLayoutBody_.getLocationInWindow(position);

			FinalScrollX_ = (int) SESSIONS_VIEW_SIDE_OFFSET_X_ - position[0];
			// Negative scroll targets are clamped to 0.
			if (FinalScrollX_ < 0)
			{
				FinalScrollX_ = 0;
			}
			FinalScrollY_ = (int) SESSIONS_VIEW_TOP_OFFSET_Y_ - position[1];
			if (FinalScrollY_ < 0)
			{
				FinalScrollY_ = 0;
			}
			if (Build.VERSION.SDK_INT >= 14)
			{
				changeScaleNitteihyo4(CenterX_, CenterY_, 1f);
				backView_.setScaling(false);
				TDSView_.setScaling(false);
			}

			clearAllLabels();

			editNow();

			setTimeKaijoLabels();
			updateSessionLabels(false);

			// Scrolls now and again after layout through scrollToFocus, once the rebuilt labels
			// are measured.
			TDSView_.scrollTo(FinalScrollX_, FinalScrollY_);
			scrollToFocus(FinalScrollX_, FinalScrollY_);

			MotionEventState_ = false;

			super.onScaleEnd(detector);
		}

		/**
		 * Clamps BeginDrawScale_ × factor to MIN_SCALE_..MAX_SCALE_ (2.0). Example: begin 1.5 with
		 * factor 1.6 gives 2.4, so the factor becomes 2.0/1.5 ≈ 1.333.
		 */
		private float getSuitableScaleFactor(ScaleGestureDetector detector)
		{
			float factor = detector.getScaleFactor();
			float new_draw_scale = BeginDrawScale_ * factor;
			if (new_draw_scale < MIN_SCALE_)
			{
				factor = MIN_SCALE_ / BeginDrawScale_;
			}
			else if (new_draw_scale > MAX_SCALE_)
			{
				factor = MAX_SCALE_ / BeginDrawScale_;
			}
			return factor;
		}

		private void setCurrentDrawSize(final float scale)
		{
			CurrentDrawScale_ = (float) (BeginDrawScale_ * scale);
			DrawWidth_ = Math.round(CurrentDrawScale_ * DW);
			DrawHeight_ = Math.round(CurrentDrawScale_ * DH);

			CurrentFontSize_ = Math.round(CurrentDrawScale_ * DEFAULT_FONT_SIZE_);
		}
	}

	/**
	 * Change view width or height after pinch.
	 * (target: relativeLayout_)
	 *
	 * @param pivot_x: pivot x
	 * @param pivot_y: pivot y
	 * @param scale: pinch scale rate
	 * @return none
	 */
	@TargetApi(14)
	private void changeScaleNitteihyo4(final float pivot_x, final float pivot_y, final float scale)
	{
		// Scales the body view around the pivot without changing its layout size. Passing 1
		// returns it to normal.
		if (Build.VERSION.SDK_INT >= 14)
		{
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutBody);
			rl.setPivotX(pivot_x);
			rl.setPivotY(pivot_y);
			rl.setScaleX(scale);
			rl.setScaleY(scale);
		}
	}

	/* Float Attributes */

	public static float CurrentDrawScale_ = 1.0f;

	/**
	 * Set in onCreate to scale(173) and scale(57). A zoom multiplies these base values by
	 * CurrentDrawScale_.
	 */
	private float DW = 0;
	private float DH = 0;

	/**
	 * Current cell width and height in px. They place every label and grid line.
	 */
	private float DrawWidth_ = 0;
	private float DrawHeight_ = 0;

	/**
	 * Starts at 11; onResume replaces it with the app font size minus 3.
	 */
	private float DEFAULT_FONT_SIZE_ = DFAULT_TIME_KAIJO_FONT_SIZE_DIP_;
	private float CurrentFontSize_ = DEFAULT_FONT_SIZE_;

	/* Arrays */

	private ArrayList<String> kaijoName_;
	/**
	 * kaijo keys as strings, in the same order as kaijoName_. A key's index is its row.
	 */
	private ArrayList<String> kaijoNo_;

	/**
	 * Header labels kept so that zoom updates can resize them instead of creating new ones.
	 */
	private ArrayList<TextView> TopTVList_ = null;
	private ArrayList<TextView> SideTVList_ = null;
	/**
	 * One record per body label, used to lay the labels out again after a zoom.
	 */
	private ArrayList<SessionLabelDto> BodyTVList_ = null;

	/* UI Variables */

	public static RelativeLayout relativeLayoutBody_;
	/**
	 * Same view as relativeLayoutBody_; child 0 is BackView.
	 */
	private RelativeLayout relativeLayout_;

	/**
	 * Static, so these point to the views of the most recently created instance.
	 */
	public static RelativeLayout relativeLayoutTop_;
	public static RelativeLayout relativeLayoutSide_;

	/* Configurations */

	private static final int START_HOUR = 8;
	private static final int END_HOUR = 21;

	private static final boolean USE_SESSION_COLOR = false;

	private static final int TIME_SIDE_PADDING_DIP_ = 7;
	private static final int TIME_LONGITUDINAL_PADDING_DIP_ = 1;

	/**
	 * Upper zoom limit for the platform listener.
	 */
	private static final float MAX_SCALE_ = 2.0f;

	private static final float DFAULT_TIME_KAIJO_FONT_SIZE_DIP_ = 11;

	private static final int LABEL_PADDING = 3;

	/**
	 * Lower zoom limit, set to 0.38 when a platform gesture begins.
	 */
	private float MIN_SCALE_ = 0.0f;

	/* Others */

	private static final int NITTEIHYO = 0;
	private static final int SESSION_LIST = 1;

	private static final int ADJUST = 3;

	/* Scale Gesture Detector*/

	private ScaleGestureDetector ScaleGestureDetector_ = null;

	/**
	 * Used only below API 14, as chosen in onCreate.
	 */
	private ScaleGestureDetector14 ScaleGestureDetector14_ = null;

	/**
	 * True while a two-finger gesture is tracked by changeEventIfNecessary.
	 */
	private boolean MotionEventState_ = false;

	final String JOIN_TBL_BOOKMARK_ON_SQL = " INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON trn_session.pk_trn_session = bkmk.fk_trn_session";

	final String JOIN_TBL_NO_BOOKMARK_SQL = " INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark ON trn_session.pk_trn_session=bookmark.fk_trn_session";

	/**
	 * Whether the header is currently shown by the scroll logic.
	 */
	private boolean IsShowHeader_ = true;
	/**
	 * Y at the start of a scroll; -1 means none has been recorded.
	 */
	private int FirstScrollY_ = -1;
	/**
	 * Thresholds in dp, converted to px in onCreate: 40 for scroll distance and 500 for fling
	 * speed.
	 */
	private final int SCROLLUP_MARGIN_DP = 40;
	private int ScrollUpMarginPx_ = 0;
	private final int SCROLLDOWN_VELOCITY_MARGIN_DP = 500;
	private int ScrollDownVeloMarginPx_ = 0;

	/**
	 * Records where a scroll began so that onScrolled can measure how far it went.
	 */
	@Override
	public void onScrollStarted(int y)
	{
		FirstScrollY_ = y;
	}

	/**
	 * Fades views in and out over 200 ms when they appear or disappear in toplayout.
	 * LayoutTransition retargets each animator to the child that changes.
	 */
	private void setAnimation()
	{
		PropertyValuesHolder closePvh = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f);
		// Fades from opaque to transparent for views that disappear.
		ObjectAnimator closeAnim = ObjectAnimator.ofPropertyValuesHolder(this, closePvh).setDuration(200);

		LayoutTransition lt = new LayoutTransition();
		lt.setAnimator(LayoutTransition.DISAPPEARING, closeAnim);
		lt.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);

		PropertyValuesHolder OpenPvh = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f);
		ObjectAnimator openAnim = ObjectAnimator.ofPropertyValuesHolder(this, OpenPvh).setDuration(200);
		lt.setAnimator(LayoutTransition.APPEARING, openAnim);
		lt.setDuration(LayoutTransition.CHANGE_APPEARING, 200);

		lt.addTransitionListener(new LayoutTransition.TransitionListener()
		{
			@Override
			public void startTransition(LayoutTransition transition, ViewGroup container, View view, int type)
			{
			}

			@Override
			public void endTransition(LayoutTransition transition, ViewGroup container, View view, int type)
			{
				// When a change caused by an appearing view finishes, the nittei tabs are shown.
				if (type == LayoutTransition.CHANGE_APPEARING)
				{
					FrameLayout footFL2 = (FrameLayout) findViewById(R.id.nitteiTabs);
					footFL2.setVisibility(View.VISIBLE);
				}

				else if (type == LayoutTransition.APPEARING)

				{
					// After a view appears, the tabs are shown if the header is visible.
					int headVisible = findViewById(R.id.headerlayout).getVisibility();
					View footV = findViewById(R.id.nitteiTabs);
					if (headVisible == View.VISIBLE)
					{
						if (footV.getVisibility() != View.VISIBLE)
						{
							footV.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		LinearLayout topll = (LinearLayout) findViewById(R.id.toplayout);
		topll.setLayoutTransition(lt);

	}

	/**
	 * Removes the transition so that changes made while paused are not animated.
	 */
	private void clearAnimation()
	{
		((LinearLayout) findViewById(R.id.toplayout)).setLayoutTransition(null);
	}

	/**
	 * true hides the header and tabs if they are showing. false shows the header again and lays
	 * out bodylinear at the display size; the tabs return through the layout transition.
	 */
	private void onUpOrDownScrolled(final boolean up)
	{
		if (IsShowHeader_)
		{
			if (up)
			{
				IsShowHeader_ = false;
				findViewById(R.id.headerlayout).setVisibility(View.GONE);
				findViewById(R.id.nitteiTabs).setVisibility(View.GONE);
			}
		}
		else
		{
			// Showing the header is the only action when the header is hidden.
			if (!up)
			{
				IsShowHeader_ = true;
				findViewById(R.id.headerlayout).setVisibility(View.VISIBLE);
				LinearLayout rl = (LinearLayout) findViewById(R.id.bodylinear);
				int width = Common.getDisplayWidth(NitteihyoActivity.this);
				int height = Common.getDisplayHeight(NitteihyoActivity.this);
				// Forces bodylinear to the full display size right away instead of waiting for the
				// next layout pass.
				rl.layout(0, 0, width, height);
			}
		}
	}

	/**
	 * Hides the header once the body has scrolled down more than ScrollUpMarginPx_ from the
	 * recorded start. Any scroll that reaches the top shows it again. Example: start 100, margin
	 * 80 and l = 190 give delta 90, so the header hides.
	 */
	@Override
	public void onScrolled(final int l)
	{
		final int delta = l - FirstScrollY_;

		// With no recorded start (-1), distance is not checked.
		if (FirstScrollY_ >= 0)
		{
			if (Math.abs(delta) > ScrollUpMarginPx_)
			{

				if (delta > 0)
				{
					View headFL = findViewById(R.id.headerlayout);
					if (headFL.getVisibility() == View.VISIBLE)
					{
						onUpOrDownScrolled(true);
						FirstScrollY_ = -1;
					}
				}
			}
		}

		// At the top the header comes back and the start is cleared.
		if (l <= 0)
		{
			onUpOrDownScrolled(false);
			FirstScrollY_ = -1;
		}
	}

	/**
	 * A fling with negative velocityY faster than ScrollDownVeloMarginPx_ shows a hidden header.
	 * Example: at density 2 the margin is 1000 px, so -1200 qualifies.
	 */
	@Override
	public void onFlingScrolled(final int velocityY)
	{
		if ((FirstScrollY_ >= 0) && (velocityY < 0))
		{
			if (Math.abs(velocityY) > ScrollDownVeloMarginPx_)
			{
				View headFL = findViewById(R.id.headerlayout);
				if (headFL.getVisibility() == View.GONE)
				{
					onUpOrDownScrolled(false);
					FirstScrollY_ = -1;
				}
			}
		}
	}

	/**
	 * Full refresh after a filter or nittei change: grid labels, list data and visibility, title
	 * and nittei row, now line and scroll, then a redraw of the backgrounds.
	 */
	private void refreshOverview()
	{
		setSessionLabels();

		loadSessionData();

		customAdapater_.notifyDataSetChanged();

		showListOrNoSession();

		displayTitleBar();

		editNow();

		scrollToNowTime();

		backView_.invalidate();
		backTopView_.invalidate();
		backSideView_.invalidate();
	}

	/**
	 * Centers the body horizontally on the now line after layout. Example: nowTime_ 951 in a 1080
	 * px scroller scrolls x to 951 - 540 = 411. Nothing happens when nowTime_ is 0.
	 */
	private void scrollToNowTime()
	{
		if (nowTime_ > 0)
		{
			findViewById(R.id.scene_scroller).post(new Runnable()
			{
				@Override
				public void run()
				{
					// The vertical scroll is kept and only x changes.
					findViewById(R.id.scene_scroller).scrollTo(
							nowTime_ - findViewById(R.id.scene_scroller).getWidth() / 2,
							findViewById(R.id.scene_scroller).getScrollY());
				}
			});
		}
	}

	/**
	 * Clamps negative targets to 0 and posts the scroll, so it runs after the layout pass that
	 * follows the label rebuild.
	 */
	private void scrollToFocus(final int x, final int y)
	{
		int scroll_x = (x >= 0) ? x : 0;
		int scroll_y = (y >= 0) ? y : 0;

		final int scrollXValue = scroll_x;
		final int scrollYValue = scroll_y;

		final TwoDScrollView tdsv = (TwoDScrollView) findViewById(R.id.scene_scroller);

		// Posting waits until the new content size is known, so the scroll target is not cut
		// short.
		tdsv.post(new Runnable()
		{
			@Override
			public void run()
			{
				tdsv.scrollTo(scrollXValue, scrollYValue);
			}
		});
	}

	/**
	 * Estimates the height available for the rows before any view is measured. Fixed top and
	 * bottom amounts are taken off the display height, each passed through Common.scale.
	 */
	private int getSessionViewHeightFirst()
	{
		final int SESSION_VIEW_TOP_OFFSET = Common.scale(this,
				25 + 50 + Common.getStatusBarHeight());
		final int SESSION_VIEW_BOTTOM_OFFSET = Common.scale(this, 46 + 53) + 4;

		final int DISPLAY_HEIGHT = Common.getDisplayHeight(this);

		// onCreate compares this with rows × DrawHeight_ to decide whether to enlarge the first
		// scale.
		return DISPLAY_HEIGHT - (SESSION_VIEW_TOP_OFFSET + SESSION_VIEW_BOTTOM_OFFSET);
	}
}
