/*
 * Shows a searchable list of exhibitors read from the local SQLite database, grouped under section
 * headers derived from each exhibitor's furigana. Every edit of the keyword, tab change, resume
 * and finished update rebuilds the list through search, which queries, groups, sorts and
 * de-duplicates rows before handing them to CustomAdapter. When launched with the update flag, an
 * ExhibitorUpdateRFragment found by tag fetches fresh data and reports back through the
 * OnUpdateListener callbacks, which show and dismiss a progress dialog. search does nothing while
 * that fragment is running. The fields bookmarkOnly_, category_ and searchBy_ hold the filter
 * state that all these paths share.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.MstExhibitorCategory;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.fragment.ExhibitorUpdateRFragment;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class TenjiListActivity extends ListActivity implements TextWatcher, ExhibitorUpdateRFragment.OnUpdateListener {
	/**
	 * Values for searchBy_: the keyword is matched against company and furigana, or against the
	 * area and booth text joined by a space.
	 */
	public static final int SEARCH_BY_EXHIBITOR = 0;
	public static final int SEARCH_BY_BOOTHNO = 1;

	/**
	 * Extra key written by createIntent and read in onCreate with a default of false.
	 */
	private static final String INTENT_UPDATE = "update";

	private EditText keywordFeeld_;
	private Button cancelBtn_;
	private LinearLayout selector_;
	private ImageView mapBtn_;
	/**
	 * When true, search joins trn_bookmark_other so only bookmarked exhibitors are listed.
	 */
	private boolean bookmarkOnly_ = false;
	/**
	 * Zero means no category filter; a positive value is matched against
	 * fk_mst_exhibitor_category. It is set from the launch extras or from the result of
	 * TenjiCategoryActivity.
	 */
	private int category_ = 0;
	private int searchBy_;
	private ImageLoader imageLoader_;
	/**
	 * Index of the row last tapped; updateTenjiList selects it again so the list returns near that
	 * row after the detail screen closes.
	 */
	private int position_ = 0;
	private MyScheProgressDialog mProgressDialog;
	private boolean isUpdate_;

	/**
	 * 本アクティビティを起動するIntentを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param isUpdate
	 *            最新情報を表示するかどうか
	 */
	public static Intent createIntent(Context context, boolean isUpdate) {

		// Only the update flag is set, so onCreate reads bookmarkOnly and category as false and 0,
		// the getBoolean and getInt defaults.
		Intent intent = new Intent(context, TenjiListActivity.class);
		intent.putExtra(INTENT_UPDATE, isUpdate);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tenji_list_view);
		
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		TextView titleString = (TextView)findViewById(R.id.title);
		titleString.setText(getString(ResourceConverter.convertId(R.string.ja_shuttenKigyo)));
		
		EditText editText = (EditText)findViewById(R.id.keyword);
		editText.setHint(getString(ResourceConverter.convertId(R.string.ja_searchKeywordHint)));
		
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setText(getString(ResourceConverter.convertId(R.string.ja_cancel)));
		
		// Without extras the filter fields keep their defaults (all exhibitors, no category, no
		// update).
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bookmarkOnly_ = extras.getBoolean("bookmarkOnly");
			category_ = extras.getInt("category");
			
			isUpdate_ = extras.getBoolean(INTENT_UPDATE, false);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		keywordFeeld_ = (EditText) this.findViewById(R.id.keyword);
		cancelBtn_ = (Button) this.findViewById(R.id.cancel);
		selector_ = (LinearLayout) this.findViewById(R.id.selector);
		// Called after keywordFeeld_ is assigned, because the tab listeners it installs read the
		// keyword from that field.
		setFooterTabButtons();
		
		// Starts with exhibitor search, matching the exhibitor tab that setFooterTabButtons
		// highlights first.
		searchBy_ = SEARCH_BY_EXHIBITOR;
		imageLoader_ = new ImageLoader(this);

		ImageView homeBtn = (ImageView)findViewById(R.id.home);
		MyResources.setHomeIconClick(this, homeBtn);
		
		// Enter with non-empty text hides the keyboard, searches and consumes the key; empty text
		// and other keys return false so the field handles them normally.
		keywordFeeld_.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (!keywordFeeld_.getText().toString().equals("")) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							search(keywordFeeld_.getText().toString());
							return true;
						}
					}
				}
				return false;
			}
		});
		// Tapping the field reveals the cancel button and the selector; the cancel listener hides
		// both again.
		keywordFeeld_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelBtn_.setVisibility(View.VISIBLE);
				selector_.setVisibility(View.VISIBLE);
			}
		});
		// afterTextChanged searches on every edit, so the list narrows as the user types.
		keywordFeeld_.addTextChangedListener(this);
		cancelBtn_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which reloads the unfiltered list.
				keywordFeeld_.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				cancelBtn_.setVisibility(View.GONE);
				selector_.setVisibility(View.GONE);
			}
		});
		mapBtn_ = (ImageView) this.findViewById(R.id.mapBtn);
		mapBtn_.setClickable(true);
		// Shows the tapped image on ACTION_DOWN and the normal one on any other action; returning
		// false lets the click listener still run. onResume also resets the image after returning
		// from the hall screen.
		mapBtn_.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mapBtn_.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_map_tap));
					break;
				default:
					mapBtn_.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_map));
					break;
				}
				return false;
			}
		});
		mapBtn_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
					intent = new Intent(TenjiListActivity.this, TenjiHallActivity.class);
				startActivity(intent);
			}
		});
		
		// A null bundle means a first creation; the fragment is added only if none is found under
		// the tag, and the fetch starts only while a network connection exists, otherwise the
		// local data is listed as is.
		if(savedInstanceState == null){
			Context context = getApplicationContext();
			if(isUpdate_){
				ExhibitorUpdateRFragment fragment = getUpdateFragment();

				if(fragment == null){
					fragment = ExhibitorUpdateRFragment.newInstance();
					FragmentManager fm = getFragmentManager();
					// This tag must match the one getUpdateFragment looks up.
					fm.beginTransaction().add(
							fragment, "exhibitor_update_r_fragment").commit();
				}
				
				// ネット接続があれば最新情報を取得します
				if (Common.isConnected(context)) {
					fragment.startUpdate();
				}
			}
		}else{
			// ----- ダイアログ再表示処理 -----
			ExhibitorUpdateRFragment fragment = getUpdateFragment();

			// A recreated activity has lost the previous dialog, so it is shown again while the
			// fragment still runs; onPostExecute or onCancelled later dismisses it.
			if(fragment != null && fragment.isRunning()){
				showProgressDialog();
			}
		}
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the field rather than s; both hold the same text here.
		search(keywordFeeld_.getText().toString());
	}

	@Override
	public void onCancelled(Integer result){
		// ----- ダイアログ破棄処理 -----
		dismissProgressDialog();
	}

	@Override
	public void onPreExecute(){
		// ----- ダイアログ表示処理 -----
		showProgressDialog();
	}

	@Override
	public void onPostExecute(Integer result){
		// ----- ダイアログ破棄処理 -----
		dismissProgressDialog();

		// A finished update may change the category count, so the footer is recomputed before the
		// list is reloaded; the reload happens even when the result is an error.
		setFooterVisibility();
		updateTenjiList();

		// ----- 最新情報取得エラー処理 -----
		if(result < 0){
			showUpdateError(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying extras changes the filters; onResume, which runs after this
		// callback, reloads the list with them.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				bookmarkOnly_ = extras.getBoolean("bookmarkOnly");
				category_ = extras.getInt("category");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mapBtn_.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_map));
		// A positive category highlights the category tab; otherwise the company tab, so a
		// category pick that set nothing leaves the company tab selected.
		if (category_ > 0) {
			switchKigyoCategoryTabFocusTo(R.id.categoryBtn);
		}
		else {
			switchKigyoCategoryTabFocusTo(R.id.kigyoBtn);
		}
		updateTenjiList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ----- ダイアログ破棄処理 -----
		dismissProgressDialog();
		mProgressDialog = null;
	}

	private void showUpdateError(int result) {

		if(this != null){
			Common.showDialog(this,
					getString(ResourceConverter.convertId(R.string.ja_tenjiDownloadError)),
					ExhibitorUpdater.getErrorText(getApplicationContext(), result));
		}
	}

	private void updateTenjiList() {
		search(keywordFeeld_.getText().toString());
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setSelection(position_);
	}

	/**
	 * Creates a new dialog on each call and keeps only the latest reference; it cannot be
	 * cancelled by the user, so it stays until an update callback dismisses it.
	 */
	private void showProgressDialog(){
		// ----- ダイアログ表示処理 -----
		mProgressDialog = new MyScheProgressDialog(this);
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
	}

	/**
	 * The null check covers dismissal before any dialog was shown, as in onPostExecute after a
	 * recreation or in onDestroy.
	 */
	private void dismissProgressDialog(){
		// ----- ダイアログ破棄処理 -----
		if(mProgressDialog != null){
			mProgressDialog.dismissProgressDialog();
		}
	}


	private void search(String keyword) {
		ExhibitorUpdateRFragment fragment = getUpdateFragment();

		// 取得中は検索を行わないようにします。
		if(fragment == null || !fragment.isRunning()){
			// A readable database is opened per search and closed once the rows are collected.
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(
					getApplicationContext());
			SQLiteDatabase mDB = helper.getReadableDatabase();
			StringBuffer cond = new StringBuffer();
			String s2;
	
			// 検索キーワード
			String s1 = keyword.trim();
			if (!s1.equals("")) {
				// The escaped keyword is written directly into the SQL text between % wildcards.
				s2 = Common.getEscapeSqlValueForLike(s1);
				if (searchBy_ == SEARCH_BY_EXHIBITOR) {
					cond.append(" AND (company LIKE '%");
					cond.append(s2);
					cond.append("%' OR furigana LIKE '%");
					cond.append(s2);
					cond.append("%')");
				} else {
					// Area "A" and booth "12" form "A 12", so the keyword "A 1" matches that
					// exhibitor.
					cond.append(" AND (area || ' ' || booth LIKE '%");
					cond.append(s2);
					cond.append("%')");
				}
			}
			StringBuffer sql = new StringBuffer();
			if(bookmarkOnly_) {
				// Only bookmarks of type 1 that are not removed (deleted=0) are joined in, so only
				// exhibitors bookmarked with that type are listed.
				cond.append(" AND trn_bookmark_other.type = 1 AND trn_bookmark_other.deleted = ?");
				// The literal '0' AS bookmark is not read; the real flag is looked up per row
				// below. Column indexes used later: 0 id, 1 company, 2 furigana, 3 logo, 4 web
				// site, 5 booth, 7 area. WHERE 1 lets every condition start with AND.
				sql.append("SELECT pk_trn_exhibitor, company, furigana, logo_url, web_site, booth, '0' AS bookmark, area "
						+ "FROM trn_exhibitor "
						+ "INNER JOIN trn_bookmark_other ON trn_exhibitor.pk_trn_exhibitor = trn_bookmark_other.id "
						+ "LEFT OUTER JOIN trn_exhibitor_category ON trn_exhibitor.pk_trn_exhibitor = trn_exhibitor_category.fk_trn_exhibitor "
						+ "WHERE 1");
			}
			else {
				sql.append("SELECT pk_trn_exhibitor, company, furigana, logo_url, web_site, booth, '0' AS bookmark, area "
						+ "FROM trn_exhibitor "
						+ "LEFT OUTER JOIN trn_exhibitor_category ON trn_exhibitor.pk_trn_exhibitor = trn_exhibitor_category.fk_trn_exhibitor "
						+ "WHERE 1");
			}
			if (category_ > 0) {
				cond.append(" AND trn_exhibitor_category.fk_mst_exhibitor_category = ");
				// category_ is an int, so it is appended as a number.
				cond.append(category_);
			}
			if(cond.length() > 0) {
				sql.append(cond);
			}
			sql.append(" ORDER BY UPPER(furigana)");
			// Only the bookmark query contains the ? placeholder, so arguments are passed just in
			// that case; "0" binds deleted = ?.
			final Cursor c = mDB.rawQuery(sql.toString(), bookmarkOnly_ ? new String[]{"0"} : null);
			List<Item> items = new ArrayList<Item>();
			HashMap<String, HashMap<String, List<Item>>> itemsMap = new HashMap<String, HashMap<String, List<Item>>>();
			// Builds a two-level map: outer key is Common.convertKana of the upper-cased furigana,
			// inner key is that upper-cased furigana, value is the list of exhibitors sharing it.
			// The category LEFT JOIN can return one row per category for an exhibitor, so the same
			// company may arrive several times.
			while (c.moveToNext()) {
				// Bookmark state comes from BookmarkOther with type 1 and the exhibitor id, giving
				// 1 or 0 for the Item.
				int bookmark = BookmarkOther.isBookmarked(
						1, c.getInt(0), mDB) ? 1
						: 0;
				String kana = c.getString(2).toUpperCase();
				String key = Common.convertKana(kana);
				HashMap<String, List<Item>> temp1 = itemsMap.get(key);
				if (temp1 != null) {
					List<Item> temp2 = temp1.get(kana);
					if (temp2 != null) {
						temp2.add(new Item(c.getInt(0), c.getString(1), c.getString(2),
								c.getString(3), c.getString(4), c.getString(5), bookmark, c.getString(7))); 
						temp1.put(kana, temp2);
						itemsMap.put(key, temp1);
					} else {
						temp2 = new ArrayList<TenjiListActivity.Item>();
						temp2.add(new Item(c.getInt(0), c.getString(1), c.getString(2),
								c.getString(3), c.getString(4), c.getString(5), bookmark, c.getString(7)));
						temp1.put(kana, temp2);
						itemsMap.put(key, temp1);
					}
				} else {
					temp1 = new HashMap<String, List<TenjiListActivity.Item>>();
					List<Item> temp2 = new ArrayList<TenjiListActivity.Item>();
					temp2.add(new Item(c.getInt(0), c.getString(1), c.getString(2),
							c.getString(3), c.getString(4), c.getString(5), bookmark, c.getString(7)));
					temp1.put(kana, temp2);
					itemsMap.put(key, temp1);
				}
			}
			
			// Section keys and then furigana keys are sorted in String order, which sets the
			// display order.
			Object[] key = itemsMap.keySet().toArray();
			Arrays.sort(key);
			// 同じ企業を非表示にします。
			List<String> added = new ArrayList<String>();
			for(int i = 0; i<key.length; i++) {
				HashMap<String, List<Item>> tempMap = itemsMap.get(key[i]);
				Object[] key2 = tempMap.keySet().toArray();
				Arrays.sort(key2);
				for(int j = 0; j<key2.length; j++) {
					if(j == 0) {
						// A header Item has a null id and carries the section key as its name; it
						// is added before the first furigana group of each section.
						items.add(new Item(null, key[i].toString(), null, null, null, null, null, null));
					}
					for (Item item : tempMap.get(key2[j])) {
						if (!added.contains(item.getName())) {
							items.add(item);
							added.add(item.getName());
						}
					}
				}
			}
			
			// The items hold only copied values, so the cursor and database can be closed before
			// the adapter is built.
			c.close();
			mDB.close();
			
			CustomAdapter customAdapter = new CustomAdapter(this, 0, items);
			setListAdapter(customAdapter);
	
			// データがない場合の処理
			TextView tv = (TextView) findViewById(R.id.noData);
			// For an empty result the message distinguishes bookmark mode, data that exists but
			// does not match, and no exhibitors stored at all.
			if (items.size() == 0) {
				this.getListView().setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				if (bookmarkOnly_) {
					tv.setText(getString(ResourceConverter.convertId(R.string.ja_noBookmark)));
				}else if (TrnExhibitor.getCount(getApplicationContext()) > 0) {
					tv.setText(getString(ResourceConverter.convertId(R.string.ja_noKigyo)));
				} else {
					tv.setText(getString(ResourceConverter.convertId(R.string.ja_emptyKigyo)));
				}
			} else {
				this.getListView().setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets up two tab pairs, exhibitor/booth for the search field and company/category for the
	 * filter; the first button of each pair starts highlighted.
	 */
	private void setFooterTabButtons() {
		Button box = ((Button) findViewById(R.id.exhibitorBtn));
		box.setText(getString(ResourceConverter.convertId(R.string.ja_exhibitorTab)));
		MyResources.toggleTabButtonAttribute(this, box, true);
		box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchExhibitorBoothTabFocusTo(R.id.exhibitorBtn);
				searchBy_ = SEARCH_BY_EXHIBITOR;
				search(keywordFeeld_.getText().toString());
			}
		});
		box = ((Button) findViewById(R.id.boothBtn));
		box.setText(getString(ResourceConverter.convertId(R.string.ja_boothTab)));
		MyResources.toggleTabButtonAttribute(this, box, false);
		box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchExhibitorBoothTabFocusTo(R.id.boothBtn);
				searchBy_ = SEARCH_BY_BOOTHNO;
				search(keywordFeeld_.getText().toString());
			}
		});
		// タブ切り替えの表示/非表示
		setFooterVisibility();
		
		box = ((Button) findViewById(R.id.kigyoBtn));
		box.setText(getString(ResourceConverter.convertId(R.string.ja_companyTab)));
		MyResources.toggleTabButtonAttribute(this, box, true);
		box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchKigyoCategoryTabFocusTo(R.id.kigyoBtn);
				// Resetting to 0 removes the category filter before searching again.
				category_ = 0;
				search(keywordFeeld_.getText().toString());
			}
		});
		box = ((Button) findViewById(R.id.categoryBtn));
		box.setText(getString(ResourceConverter.convertId(R.string.ja_categoryTab)));
		MyResources.toggleTabButtonAttribute(this, box, false);
		box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchKigyoCategoryTabFocusTo(R.id.categoryBtn);
				// No search here; the chosen category returns through onActivityResult and
				// onResume reloads the list. bookmarkOnly_ is passed along.
				Intent intent = new Intent(TenjiListActivity.this,
						TenjiCategoryActivity.class);
				intent.putExtra("bookmarkOnly", bookmarkOnly_);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Highlights only the button whose id matches and clears the other.
	 */
	private void switchExhibitorBoothTabFocusTo(int id) {
		final int[] ids = new int[]{ R.id.exhibitorBtn, R.id.boothBtn };
		Button box;
		for (int i : ids) {
			box = ((Button) findViewById(i));
			MyResources.toggleTabButtonAttribute(this, box, id == i);
		}
	}
	private void switchKigyoCategoryTabFocusTo(int id) {
		final int[] ids = new int[]{ R.id.kigyoBtn, R.id.categoryBtn };
		Button box;
		for (int i : ids) {
			box = (Button)findViewById(i);
			MyResources.toggleTabButtonAttribute(this, box, id == i);
		}
	}

	// ----- タスクの検索を行う -----
	private ExhibitorUpdateRFragment getUpdateFragment(){
		// Returns null when no fragment was added under the tag, as when the activity was opened
		// without the update flag.
		FragmentManager fm = getFragmentManager();
		ExhibitorUpdateRFragment fragment
			= (ExhibitorUpdateRFragment) fm.findFragmentByTag("exhibitor_update_r_fragment");
		return fragment;
	}

	private void setFooterVisibility() {
		// The switchOrder layout is shown only when at least one exhibitor category exists; the
		// null check skips layouts without it.
		View footerLayout = findViewById(R.id.switchOrder);
		if(footerLayout != null){
			if(MstExhibitorCategory.getCount(getApplicationContext()) > 0){
				footerLayout.setVisibility(View.VISIBLE);
			}else{
				footerLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * One list row: a section header when id is null (name holds the section key, other fields
	 * null) or an exhibitor.
	 */
	private class Item {
		private Integer id;
		private String name;
		private String kana;
		private String logoUrl;
		private String webUrl;
		private String boothNo;
		private Integer bookmark;
		private String area;
		
		public Item(
				Integer id, 
				String name, 
				String kana, 
				String logoUrl, 
				String webUrl,
				String boothNo,
				Integer bookmark,
				String area) {
			this.id = id;
			this.name = name;
			this.kana = kana;
			this.logoUrl = logoUrl;
			this.webUrl = webUrl;
			this.boothNo = boothNo;
			this.bookmark = bookmark;
			this.area = area;
		}
		
		public boolean isCompany() {
			return id != null;
		}
		
		public Integer getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public String getKana() {
			return kana;
		}
		
		public String getLogoUrl() {
			return logoUrl;
		}
		
		public String getWebUrl() {
			return webUrl;
		}
		
		public String getBoothNo() {
			return boothNo;
		}
		
		public Integer getBookmark() {
			return bookmark;
		}
		
		public boolean isBookmarked() {
			// Compares with the boxed value 1; search sets 1 for bookmarked exhibitors.
			return bookmark.equals(1);
		}
		
		public String getArea() {
			return area;
		}
	}
	
	/**
	 * Joins area and booth with a space: "A" and "12" give "A 12", an empty area gives " 12", and
	 * both empty give "".
	 */
	private String getAreaAndBooth(Item item) {
    	StringBuffer strBfr = new StringBuffer();
    	if (item.getArea() != null && !"".equals(item.getArea())) {
    		strBfr.append(item.getArea());
    	}
    	if (item.getBoothNo() != null && !"".equals(item.getBoothNo())) {
    		strBfr.append(" ");
    		strBfr.append(item.getBoothNo());
    	}
    	return strBfr.toString();
    }
    
    /**
     * The resource id passed to the super constructor is not used for rows, since getView inflates
     * tenji_list_row itself.
     */
    class CustomAdapter extends ArrayAdapter<Item> {
        private LayoutInflater inflater;
        private Context context;
        
        public CustomAdapter(Context context, int textViewResourceId, List<Item> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            inflater    = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Item item = (Item)getItem(position);
            View view = convertView;
     
            // Recycled views may come from either row type, so each branch sets the visibility of
            // both the separator and the table.
            if (view == null) {
                view = inflater.inflate(R.layout.tenji_list_row, null);
            }

            LinearLayout sepalator = (LinearLayout)view.findViewById(R.id.sepalator);
            
            final TableLayout table = (TableLayout)view.findViewById(R.id.table);
            table.setClickable(true);
            // The position is stored as a tag so the click handler can save it in position_ for
            // updateTenjiList.
            table.setTag(position);
            
            // The listener is replaced on every bind to capture the current item; header rows hide
            // the table, so only exhibitor rows can be tapped.
            table.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					position_ = (Integer) v.getTag();
					Intent intent = new Intent(TenjiListActivity.this,
							TenjiActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("showLink", 1);
					startActivity(intent);
				}
			});
            if (!item.isCompany()) {
            	// 区切り
				TextView textView = (TextView) view
						.findViewById(R.id.sepalatorString);
				textView.setText(item.getName());
				sepalator.setVisibility(View.VISIBLE);
				table.setVisibility(View.GONE);
            } else {
                ImageView logo  = (ImageView)view.findViewById(R.id.logo);
                TextView name = (TextView)view.findViewById(R.id.name);
                TextView booth = (TextView)view.findViewById(R.id.booth);
                ImageView bookmark = (ImageView)view.findViewById(R.id.bookmark);
                ImageView arrow = (ImageView)view.findViewById(R.id.arrow);

                // A logo is loaded by ImageLoader only when a URL is present and the device is
                // connected; otherwise a local placeholder file is decoded on each bind.
                if (item.getLogoUrl() != null && !"".equals(item.getLogoUrl()) && Common.isConnected(context)) {
                    imageLoader_.DisplayImage(item.getLogoUrl(), logo);
                } else {
					String noImageFilePath = new File(MyResources.getImgPath(TenjiListActivity.this), "noimage_exhibitors.png").getPath();
					Bitmap noImageBitmap = BitmapFactory.decodeFile(noImageFilePath);
					logo.setImageBitmap(noImageBitmap);
                }
                name.setText(item.getName());
                booth.setText(getAreaAndBooth(item));
                
                if (item.isBookmarked()) {
                	bookmark.setVisibility(View.VISIBLE);
                } else {
                	bookmark.setVisibility(View.GONE);
                }
				// The arrow bitmap is decoded from the image directory on every bind.
				String arrowFilePath = new File(MyResources.getImgPath(TenjiListActivity.this), "arrow03.png").getPath();
				Bitmap arrowBitmap = BitmapFactory.decodeFile(arrowFilePath);
				arrow.setImageBitmap(arrowBitmap);
				
                sepalator.setVisibility(View.GONE);
                table.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
