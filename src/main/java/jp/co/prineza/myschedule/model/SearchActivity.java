/*
 * Search screen with two panes switched by showMode: keyword search and detailed search. Keyword
 * search splits the typed text on spaces and saves it to the search history. It then counts
 * matches in each of nine categories within one database session and lists the counts. Choosing a
 * category, or the one category fixed by the incoming intent, opens KeySearchActivity. Detailed
 * search fills its spinners from master tables, with an "all" entry of id 0 first. The (id, name)
 * lists are kept in spinnerItems_, so selections map back to the ids sent to SessionListActivity
 * or EndaiListActivity. While alive, the activity registers itself in the static
 * Common.searchActivity_.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dbaccess.TrnChosha;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnSearchHistory;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dbaccess.TrnSisetu;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.IdNameIconNumberDto;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 検索タブ.
 * キーワード検索（検索履歴、分類ごとの該当件数、分類を選ぶと KeySearchActivity）と
 * 詳細検索（スピナーと入力欄、SessionListActivity／EndaiListActivity）を切り替えて表示する.
 * ホームの「演者」「プログラム」アイコンからは、分類（KeySearchActivity.INTENT_CATEGORY）を付けて単独で開かれる.
 */
public class SearchActivity extends Activity {

	/** 表示中の検索：キーワード検索 */
	private static final int MODE_KEYWORD = 0;
	/** 表示中の検索：詳細検索 */
	private static final int MODE_DETAIL = 1;

	/** キーワード検索の分類（KeySearchActivity の番号 1〜9）の名前. 添字は分類 - 1 */
	private static final int[] CATEGORY_NAMES = {
		R.string.ja_searchCategorySession,
		R.string.ja_searchCategoryEndai,
		R.string.ja_searchCategoryPerson,
		R.string.ja_searchCategoryShozoku,
		R.string.ja_searchCategoryShoroku,
		R.string.ja_searchCategoryBunya,
		R.string.ja_searchCategoryTenji,
		R.string.ja_searchCategoryShisetu,
		R.string.ja_searchCategoryEndaiNo };

	/** 分類のアイコン（KeySearchAdapter と同じもの）. 添字は分類 - 1 */
	private static final int[] CATEGORY_ICONS = {
		R.drawable.session,
		R.drawable.presen,
		R.drawable.person,
		R.drawable.syozoku,
		R.drawable.presen,
		R.drawable.bunya,
		R.drawable.ic_exhibition,
		R.drawable.ic_walkingnavi,
		R.drawable.presen };

	/** 詳細検索の項目名 {TextViewのID, 文言のID} */
	private static final int[][] DETAIL_LABELS = {
		{ R.id.nitteiLabel, R.string.ja_searchLabelNittei },
		{ R.id.kaijoLabel, R.string.ja_searchLabelKaijo },
		{ R.id.keisikiLabel, R.string.ja_filtersNameType },
		{ R.id.bunyaLabel, R.string.ja_filtersNameField },
		{ R.id.gakkaiLabel, R.string.ja_filtersNameGakkai },
		{ R.id.othersLabel, R.string.ja_filtersNameOthers },
		{ R.id.readStatusLabel, R.string.ja_searchLabelReadStatus },
		{ R.id.endaiNoLabel, R.string.ja_searchCategoryEndaiNo },
		{ R.id.sessionNameLabel, R.string.ja_searchCategorySession },
		{ R.id.sikaiNameLabel, R.string.ja_searchLabelSikaiName },
		{ R.id.enjaNameLabel, R.string.ja_searchLabelEnjaName },
		{ R.id.endaiNameLabel, R.string.ja_searchCategoryEndai },
		{ R.id.shozokuNameLabel, R.string.ja_searchCategoryShozoku },
		{ R.id.shorokuLabel, R.string.ja_searchCategoryShoroku } };

	/** 既読状態の値（ReadStatus の 0〜3）. 先頭の「すべて」は条件なし（空文字） */
	private static final String[] READ_STATUS_IDS = { "", "0", "1", "2", "3" };

	/** ホームのアイコンから指定された分類（0：指定なし） */
	private int category_ = 0;

	/** 最後に検索したキーワード */
	private String[] keywords_ = null;

	/** 分類ごとの該当件数（ID：分類、名前、アイコン、件数） */
	private List<IdNameIconNumberDto> categoryCounts_ = new ArrayList<IdNameIconNumberDto>();

	/** 検索履歴 */
	private List<String> histories_ = new ArrayList<String>();

	/** 各スピナーの項目（スピナーのIDごと、先頭は ID 0 の「すべて」） */
	private SparseArray<List<IdNameDto>> spinnerItems_ = new SparseArray<List<IdNameDto>>();

	/**
	 * Both adapters wrap histories_ and categoryCounts_ directly, so those lists are changed in
	 * place and then followed by notifyDataSetChanged.
	 */
	private ArrayAdapter<String> historyAdapter_;
	private CategoryAdapter categoryAdapter_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// データ更新後に MyResources からスピナーを更新してもらう
		Common.searchActivity_ = this;

		// Valid categories run from 1 to 9, matching CATEGORY_NAMES and CATEGORY_ICONS. Any other
		// value, including the default when the extra is absent, becomes 0, meaning all
		// categories. For example, 3 stays as person search and 12 becomes 0.
		category_ = getIntent().getIntExtra(KeySearchActivity.INTENT_CATEGORY, 0);
		if (category_ < 1 || category_ > CATEGORY_NAMES.length) {
			category_ = 0;
		}

		// setKeywordViews must run before showHistory, because showHistory uses the
		// historyAdapter_ created there.
		setHeader();
		setKeywordViews();
		setDetailViews();
		loadSpinnerData();

		showHistory("");
		// A fixed category opens on the keyword pane; without one, detailed search is shown first.
		showMode(category_ != 0 ? MODE_KEYWORD : MODE_DETAIL);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// ホームの検索アイコンから来た場合はキーワード検索を最初から表示する
		if (PreferencesUtils.isStartKeywordSearch(getApplicationContext())) {
			// The flag is cleared at once so that later resumes keep the user's current pane and
			// text.
			PreferencesUtils.setStartKeywordSearch(getApplicationContext(), false);
			((EditText) findViewById(R.id.keyword)).setText("");
			showHistory("");
			showMode(MODE_KEYWORD);
		}
	}

	@Override
	protected void onDestroy() {
		// The shared reference is cleared only if it still points here, so a newer SearchActivity
		// that registered since is not dropped.
		if (Common.searchActivity_ == this) {
			Common.searchActivity_ = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a tab host, back hides the tab bar and tab line and switches to tab 0 instead of
		// finishing; when standalone, back finishes.
		if (getParent() != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// TabActivityのカレントを0に移す。
				TabHost tabHost = ((TabActivity) getParent()).getTabHost();
				tabHost.getTabWidget().setVisibility(View.GONE);
				View tabLine = tabHost.findViewById(R.id.tabLine);
				if (tabLine != null) {
					tabLine.setVisibility(View.GONE);
				}
				tabHost.setCurrentTab(0);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		}
		// Back is always reported as handled; other keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 詳細検索の各スピナーにマスタの内容を設定する. データ更新後に MyResources からも呼ばれる.
	 */
	public void loadSpinnerData() {
		// One database session serves all six master queries, and finally closes it even if a
		// query or visibility check throws; setSpinner closes each cursor.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// 日程（E-poster 用の 99 は除く）
			setSpinner(R.id.nitteiSpinner, db.query("mst_nittei", new String[] { "pk_mst_nittei", "kaisaibi" },
					"pk_mst_nittei<>?", new String[] { "99" }, null, null, "kaisaibi_sort"));
			// 会場
			setSpinner(R.id.kaijoSpinner, db.query("mst_kaijo", new String[] { "pk_mst_kaijo", "kaijo_name" },
					null, null, null, null, "pk_mst_kaijo"));
			// 形式
			setSpinner(R.id.keisikiSpinner, db.query("mst_keisiki", new String[] { "pk_mst_keisiki", "keisiki_name" },
					null, null, null, null, "pk_mst_keisiki"));
			// 分野（名前が「-」のものは分野なし）
			setSpinner(R.id.bunyaSpinner, db.query("mst_bunya", new String[] { "pk_mst_bunya", "bunya_name" },
					"bunya_name NOT IN (?, ?)", new String[] { "-", "\uff0d" }, null, null, "pk_mst_bunya"));
			// 学会
			setSpinner(R.id.gakkaiSpinner, db.query("mst_gakkai", new String[] { "pk_mst_gakkai", "gakkai_name" },
					"gakkai_name NOT IN (?, ?)", new String[] { "-", "\uff0d" }, null, null, "pk_mst_gakkai"));
			// その他（セッション属性）
			setSpinner(R.id.othersSpinner, db.query("mst_session_attribute_name",
					new String[] { "pk_mst_session_attribute_name", "attribute_name" }, null, null, null, null, "display_order"));

			// 分野・学会・その他は、データが無ければ（学会は一つだけなら）項目ごと隠す
			findViewById(R.id.bunyaRow).setVisibility(MstBunya.isThereBunya(db) ? View.VISIBLE : View.GONE);
			findViewById(R.id.gakkaiRow).setVisibility(Gakkai.isMultiGakkai(db) ? View.VISIBLE : View.GONE);
			findViewById(R.id.othersRow).setVisibility(
					MstSessionAttributeName.isThereSessionAttribute(db) ? View.VISIBLE : View.GONE);
		} finally {
			db.close();
		}

		// 既読状態（「すべて」＋ 未読・既読・あとで読む・読まない）
		String[] statuses = getResources().getStringArray(
				ResourceConverter.convertId(R.array.ja_popupListReadStatusDetail));
		List<String> names = new ArrayList<String>();
		names.add(getString(ResourceConverter.convertId(R.string.ja_searchSpinnerAll)));
		for (int i = 1; i < READ_STATUS_IDS.length; i++) {
			names.add(statuses[i - 1]);
		}
		// Read status gets no spinnerItems_ entry; startEndaiSearch maps its position through
		// READ_STATUS_IDS instead of getSelectedItem.
		setSpinnerAdapter(R.id.readStatusSpinner, names);
	}

	/**
	 * カーソルの (ID, 名前) を「すべて」に続けてスピナーに設定する. カーソルは閉じる.
	 */
	private void setSpinner(int spinnerId, Cursor cursor) {
		// items and names grow together, so spinner position n matches items.get(n). A cursor with
		// 3 rows gives 4 entries, with position 0 being "all" and id 0.
		List<IdNameDto> items = new ArrayList<IdNameDto>();
		List<String> names = new ArrayList<String>();
		String all = getString(ResourceConverter.convertId(R.string.ja_searchSpinnerAll));
		items.add(new IdNameDto(0, all));
		names.add(all);
		try {
			while (cursor.moveToNext()) {
				items.add(new IdNameDto(cursor.getInt(0), cursor.getString(1)));
				names.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		// Replaces any earlier list for this spinner, so a reload keeps positions and ids aligned
		// with the new adapter.
		spinnerItems_.put(spinnerId, items);
		setSpinnerAdapter(spinnerId, names);
	}

	private void setSpinnerAdapter(int spinnerId, List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(spinnerId)).setAdapter(adapter);
	}

	/**
	 * スピナーで選ばれた項目のID（「すべて」は "0"）.
	 */
	private String getSelectedId(int spinnerId) {
		// For example, "all" yields "0" and a row with id 12 yields "12".
		return Integer.toString(getSelectedItem(spinnerId).getId());
	}

	private IdNameDto getSelectedItem(int spinnerId) {
		int position = ((Spinner) findViewById(spinnerId)).getSelectedItemPosition();
		List<IdNameDto> items = spinnerItems_.get(spinnerId);
		// A negative position, meaning nothing is selected, falls back to the "all" entry; this
		// only works for spinners filled through setSpinner.
		return items.get(position < 0 ? 0 : position);
	}

	/**
	 * 入力欄の文字列（前後の空白を除く）.
	 */
	private String getInputText(int editTextId) {
		// Empty fields give an empty string, which is passed on as an extra like any other value.
		return Common.trimJ(((EditText) findViewById(editTextId)).getText().toString());
	}

	/**
	 * ヘッダを設定する. タブの中では左のホームアイコンは出さない.
	 */
	private void setHeader() {
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		// getParent is non-null only when this activity runs inside a tab host.
		if (getParent() == null) {
			MyResources.setHomeIconClick(this, leftBtn);
		} else {
			leftBtn.setVisibility(View.INVISIBLE);
		}

		// category_ - 1 stays within 0 to 8 because onCreate limited category_ to 1 to 9 or 0.
		int title = (category_ != 0) ? CATEGORY_NAMES[category_ - 1] : R.string.ja_searchTab;
		((TextView) findViewById(R.id.headertitle)).setText(ResourceConverter.convertId(title));

		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}

	/**
	 * キーワード検索・詳細検索の切り替え.
	 */
	private void showMode(int mode) {
		// Exactly one pane is visible at a time, and each tab button is passed whether it is the
		// active one.
		findViewById(R.id.keywordLayout).setVisibility(mode == MODE_KEYWORD ? View.VISIBLE : View.GONE);
		findViewById(R.id.detailLayout).setVisibility(mode == MODE_DETAIL ? View.VISIBLE : View.GONE);
		MyResources.toggleTabButtonAttribute(this, (Button) findViewById(R.id.keywordTab), mode == MODE_KEYWORD);
		MyResources.toggleTabButtonAttribute(this, (Button) findViewById(R.id.detailTab), mode == MODE_DETAIL);
	}

	/**
	 * キーワード検索の部品を設定する.
	 */
	private void setKeywordViews() {
		Button keywordTab = (Button) findViewById(R.id.keywordTab);
		keywordTab.setText(ResourceConverter.convertId(R.string.ja_searchKeywordTab));
		keywordTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMode(MODE_KEYWORD);
			}
		});

		Button detailTab = (Button) findViewById(R.id.detailTab);
		detailTab.setText(ResourceConverter.convertId(R.string.ja_searchDetailTab));
		detailTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMode(MODE_DETAIL);
			}
		});

		EditText keyword = (EditText) findViewById(R.id.keyword);
		keyword.setHint(ResourceConverter.convertId(R.string.ja_searchKeywordHint));
		keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a search; other actions return false
				// so the default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchKeyword();
					return true;
				}
				return false;
			}
		});
		// 入力中は入力に合う検索履歴を出す
		keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters the history and hides the category counts, so a changed
				// keyword must be searched again to show counts.
				showHistory(s);
			}
		});

		Button search = (Button) findViewById(R.id.keywordSearch);
		search.setText(ResourceConverter.convertId(R.string.ja_searchButton));
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyword();
			}
		});

		ListView historyList = (ListView) findViewById(R.id.historyList);
		historyAdapter_ = new ArrayAdapter<String>(this, R.layout.search_history_list_row, histories_);
		historyList.setAdapter(historyAdapter_);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EditText keyword = (EditText) findViewById(R.id.keyword);
				// The entry is read before setText, because setText fires the TextWatcher, which
				// refills histories_.
				keyword.setText(histories_.get(position));
				searchKeyword();
			}
		});

		ListView categoryList = (ListView) findViewById(R.id.categoryList);
		categoryAdapter_ = new CategoryAdapter(this, categoryCounts_);
		categoryList.setAdapter(categoryAdapter_);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes categoryCounts_ as displayed, which holds only one entry
				// when a category is fixed.
				startKeySearch(categoryCounts_.get(position));
			}
		});
	}

	/**
	 * 入力中の文字を含む検索履歴を新しい順に表示する（分類ごとの件数は隠す）.
	 */
	private void showHistory(CharSequence text) {
		histories_.clear();
		try {
			// Matching and ordering are left to TrnSearchHistory; an SQLiteException leaves the
			// list empty.
			histories_.addAll(TrnSearchHistory.getKeywords(getApplicationContext(), text));
		} catch (SQLiteException e) {
			// 履歴が読めない場合は出さない
		}
		historyAdapter_.notifyDataSetChanged();
		findViewById(R.id.historyList).setVisibility(View.VISIBLE);
		findViewById(R.id.categoryList).setVisibility(View.GONE);
	}

	/**
	 * キーワード（空白区切りはすべてを含むもの）で分類ごとの該当件数を数えて表示し、履歴に残す.
	 * 空のキーワードでは検索しない（KeySearchActivity.createIntent も受け付けない）.
	 */
	private void searchKeyword() {
		EditText keyword = (EditText) findViewById(R.id.keyword);
		String text = Common.trimJ(keyword.getText().toString());
		if (text.length() == 0) {
			return;
		}
		String[] keywords = text.split("[\\s\u3000]+");

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);

		// The history stores the whole trimmed text, not the separate words.
		TrnSearchHistory.insertOrUpdateKeyword(getApplicationContext(), text);

		// Kept for startKeySearch, which may run later from a tap on the category list.
		keywords_ = keywords;
		categoryCounts_.clear();
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			for (int category = 1; category <= CATEGORY_NAMES.length; category++) {
				// With a fixed category only that one is counted, so categoryCounts_ gets a single
				// entry; otherwise all nine are added in order.
				if (category_ != 0 && category != category_) {
					continue;
				}
				categoryCounts_.add(new IdNameIconNumberDto(category,
						getString(ResourceConverter.convertId(CATEGORY_NAMES[category - 1])),
						ResourceConverter.convertId(CATEGORY_ICONS[category - 1]),
						getCountByKeySearch(db, category, keywords)));
			}
		} finally {
			db.close();
		}
		categoryAdapter_.notifyDataSetChanged();
		findViewById(R.id.historyList).setVisibility(View.GONE);
		findViewById(R.id.categoryList).setVisibility(View.VISIBLE);

		// ホームのアイコンで分類が決まっている場合はその結果をすぐ開く
		if (category_ != 0) {
			// Index 0 is the fixed category, since it is the only entry added above.
			startKeySearch(categoryCounts_.get(0));
		}
	}

	/**
	 * 分類ごとの該当件数（KeySearchLoader の検索と対になる件数）.
	 */
	private int getCountByKeySearch(SQLiteDatabase db, int category, String[] keywords) {
		// A failure in one category yields 0 for that category only, and the loop in searchKeyword
		// goes on to the next.
		try {
			switch (category) {
			case 1:
				return TrnSession.getCountByKeySearch(db, keywords);
			case 2:
				return TrnEndai.getCountByKeySearch(db, keywords);
			case 3:
				return TrnChosha.getCountByKeySearch(db, keywords);
			case 4:
				return TrnChoshaShozoku.getCountByKeySearch(db, keywords);
			case 5:
				return TrnEndai.getCountShorokuByKeySearch(db, keywords);
			case 6:
				return MstBunya.getCountByKeySearch(db, keywords);
			case 7:
				return TrnExhibitor.getCountByKeySearch(db, keywords);
			case 8:
				return TrnSisetu.getCountByKeySearch(db, keywords);
			case 9:
				return TrnEndai.getCountEndaiNoByKeySearch(db, keywords);
			default:
				return 0;
			}
		} catch (SQLiteException e) {
			// 数えられない分類は 0 件とする
			return 0;
		}
	}

	/**
	 * 分類の検索結果を開く（件数が200を超える場合は KeySearchActivity がその旨を表示する）.
	 */
	private void startKeySearch(IdNameIconNumberDto category) {
		Intent intent = KeySearchActivity.createIntent(this, category.getId(), category.getName(),
				keywords_, category.getNumber());
		// A null intent is skipped without starting anything.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 詳細検索の部品を設定する.
	 */
	private void setDetailViews() {
		for (int[] label : DETAIL_LABELS) {
			((TextView) findViewById(label[0])).setText(ResourceConverter.convertId(label[1]));
		}

		Button sessionSearch = (Button) findViewById(R.id.sessionSearch);
		sessionSearch.setText(ResourceConverter.convertId(R.string.ja_searchSessionButton));
		sessionSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSessionSearch();
			}
		});

		Button endaiSearch = (Button) findViewById(R.id.endaiSearch);
		endaiSearch.setText(ResourceConverter.convertId(R.string.ja_searchEndaiButton));
		endaiSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startEndaiSearch();
			}
		});
	}

	/**
	 * セッションの詳細検索（SessionListActivity の読む条件）.
	 */
	private void startSessionSearch() {
		Intent intent = new Intent(this, SessionListActivity.class);
		// Spinner ids are sent as strings, with "0" meaning no condition on that field.
		intent.putExtra("keisikiId", getSelectedId(R.id.keisikiSpinner));
		intent.putExtra("nitteiId", getSelectedId(R.id.nitteiSpinner));
		intent.putExtra("kaijoId", getSelectedId(R.id.kaijoSpinner));
		intent.putExtra("sessionName", getInputText(R.id.sessionNameText));
		intent.putExtra("sikaiName", getInputText(R.id.sikaiNameText));
		intent.putExtra("endaiName", getInputText(R.id.endaiNameText));
		// The presenter name goes under "choshaName" here, while startEndaiSearch sends the same
		// field as "enjaName".
		intent.putExtra("choshaName", getInputText(R.id.enjaNameText));
		intent.putExtra("shozokuName", getInputText(R.id.shozokuNameText));
		intent.putExtra("shoroku", getInputText(R.id.shorokuText));
		// 日程を選んだ場合は開始時刻順
		IdNameDto nittei = getSelectedItem(R.id.nitteiSpinner);
		// kaisaibi carries the date's display name only when a specific date is chosen, and is
		// empty for "all".
		intent.putExtra("kaisaibi", nittei.getId() != 0 ? nittei.getName() : "");
		startActivity(intent);
	}

	/**
	 * 演題の詳細検索（EndaiListActivity の読む条件）.
	 */
	private void startEndaiSearch() {
		Intent intent = new Intent(this, EndaiListActivity.class);
		intent.putExtra("keisikiId", getSelectedId(R.id.keisikiSpinner));
		intent.putExtra("nitteiId", getSelectedId(R.id.nitteiSpinner));
		intent.putExtra("kaijoId", getSelectedId(R.id.kaijoSpinner));
		intent.putExtra("bunyaId", getSelectedId(R.id.bunyaSpinner));
		intent.putExtra("gakkaiId", getSelectedId(R.id.gakkaiSpinner));
		intent.putExtra("othersId", getSelectedId(R.id.othersSpinner));
		int readStatus = ((Spinner) findViewById(R.id.readStatusSpinner)).getSelectedItemPosition();
		// Position 0 ("all") maps to "", and positions 1 to 4 map to "0" to "3"; for example,
		// position 2 sends "1". A negative position is treated as 0.
		intent.putExtra("readStatusId", READ_STATUS_IDS[readStatus < 0 ? 0 : readStatus]);
		intent.putExtra("endaiNo", getInputText(R.id.endaiNoText));
		intent.putExtra("sessionName", getInputText(R.id.sessionNameText));
		intent.putExtra("enjaName", getInputText(R.id.enjaNameText));
		intent.putExtra("endaiName", getInputText(R.id.endaiNameText));
		intent.putExtra("shozokuName", getInputText(R.id.shozokuNameText));
		intent.putExtra("shoroku", getInputText(R.id.shorokuText));
		startActivity(intent);
	}

	/**
	 * 分類ごとの該当件数のリスト.
	 */
	private class CategoryAdapter extends ArrayAdapter<IdNameIconNumberDto> {
		private LayoutInflater inflater_;

		private CategoryAdapter(Context context, List<IdNameIconNumberDto> items) {
			super(context, R.layout.search_category_list_row, items);
			inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater_.inflate(R.layout.search_category_list_row, null);
			}
			IdNameIconNumberDto item = getItem(position);
			// The font size is read on every row and applied to both the name and the count.
			float fontSize = MyFontSize.getFontSize(getContext());

			((ImageView) convertView.findViewById(R.id.categoryIcon)).setImageResource(item.getIconResId());
			TextView name = (TextView) convertView.findViewById(R.id.categoryName);
			name.setText(item.getName());
			name.setTextSize(fontSize);
			TextView count = (TextView) convertView.findViewById(R.id.categoryCount);
			// The count is shown as a plain integer; any note about large counts is left to
			// KeySearchActivity.
			count.setText(Integer.toString(item.getNumber()));
			count.setTextSize(fontSize);
			return convertView;
		}
	}
}
