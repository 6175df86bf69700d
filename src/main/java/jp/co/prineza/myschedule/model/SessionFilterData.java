/*
 * Holds the session-list filter state for five categories (type, field, other, bookmark and
 * gakkai), each with a DTO list for display, a name list for the dialog, and a boolean selection
 * array in which index i refers to entry i of the matching DTO list. Selections are saved to a
 * private SharedPreferences file as one comma-separated string of booleans per category key.
 * setChecksFromPreference opens that file and must run before any setXToPreference call, and only
 * after the caller has sized the selection arrays, because those arrays supply both the length and
 * the default values. setTopDialogNameList builds the top-level dialog entries from database
 * checks. The getSelectedXIds methods turn the true indexes into comma-separated database ids, and
 * getSelectedFilter packs which categories have any selection into bit flags.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dto.FilterBunyaDto;
import jp.co.prineza.myschedule.dto.FilterDto;
import jp.co.prineza.myschedule.dto.FilterKeisikiDto;
import jp.co.prineza.myschedule.dto.FilterSessionAttributeNameDto;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/** セッションのフィルタ機能のデータを格納するクラス */
public class SessionFilterData {
	
	/** フィルタ種類選択ダイアログのサービス種別選択中の default 値*/
	public static final int FILTER_TYPE			= 0;
	/** フィルタ種類選択ダイアログの分野選択中の default 値*/
	public static final int FILTER_FIELD		= 1;
	/** フィルタ種類選択ダイアログのその他選択中の default 値*/
	public static final int FILTER_OTHER		= 2;
	/** フィルタ種類選択ダイアログのブックマーク選択中の default 値*/
	public static final int FILTER_BOOKMARK		= 3;
	/** フィルタ種類選択ダイアログの学会選択中の default 値*/
	public static final int FILTER_GAKKAI       = 4;	
	
	/** フィルタ種類の Gettable の SessionList フラグメント上でのブックマーク選択状態のすべて */
	public static final int BOOKMARK_ALL		= 1;
	/** フィルタ種類の Gettable の SessionList フラグメント上でのブックマーク専用選択状態の ON */
	public static final int BOOKMARK_ONLY_ON	= 2;
	/** フィルタ種類の Gettable の SessionList フラグメント上でのブックマーク専用選択状態の OFF */
	public static final int BOOKMARK_ONLY_OFF	= 3;
	
	/** セッションフィルタを保持するプリバレンスファイル名 */
	private static final String SESSION_FILTER_FILE_NAME = "sessionFilter";
	
	/** セッション種別選択の設定値 key */
	private static final String FILTER_KEY_KEISIKIS = "filterKeyKeisikis";
	/** セッション分野選択の設定値 key */
	private static final String FILTER_KEY_BUNYAS = "filterKeyBunyas";
	/** セッションその他選択の設定値 key */
	private static final String FILTER_KEY_OTHERS = "filterKeyOthers";
	/** セッションブックマーク選択の設定値 key */
	private static final String FILTER_KEY_BOOKMARK = "filterKeyBookmark";
	/** セッション学会選択の設定値 key */
	private static final String FILTER_KEY_GAKKAI = "filterKeyGakkai";
	
	/** セッション種別表示用リスト */
	private List<FilterKeisikiDto> keisikiList_ = new ArrayList<FilterKeisikiDto>();
	
	/** セッション種別選択リストダイアログ用の項目名 */
	private List<String> keisikiNameList_ = new ArrayList<String>();
	
	/** セッション分野表示用リスト */
	private List<FilterBunyaDto> bunyaList_ = new ArrayList<FilterBunyaDto>();
	
	/** セッション分野選択リストダイアログ用の項目名 */
	private List<String> bunyaNameList_ = new ArrayList<String>();
	
	/** セッションその他の表示リスト */
	private List<FilterSessionAttributeNameDto> otherList_ = new ArrayList<FilterSessionAttributeNameDto>();
	
	/** セッションその他の選択リストダイアログ用のセッション属性名 */
	private List<String> otherNameList_ = new ArrayList<String>();
	
	/** セッション種別選択保持用 */
	private boolean [] selectedKeisikis_ = null;
	
	/** セッション分野選択保持用 */
	private boolean [] selectedBunyas_ = null;
	
	/** セッションその他の選択保持用 */
	private boolean [] selectedOthers_ = null;
	
	/** セッションブックマーク選択保持用 */
	private boolean [] selectedBookmarks_ = null;
	
	/** セッション学会選択保持用 */
	private boolean [] selectedGakkais_ = null;
	
	/** セッションブックマークの選択状態の表示リスト */
	private List<FilterDto> bookmarkList_ = new ArrayList<FilterDto>();
	
	/** セッションブックマークの選択状態の選択リストダイアログ用のセッション属性名(種別,分野,その他は名前が固定なのでなし) */
	private List<String> bookmarkNameList_ = new ArrayList<String>();

	/** セッション学会の選択状態の名前リスト */
	private List<String> gakkaiNameList_ = new ArrayList<String>();
	
	/** セッション学会の選択状態のDto表示リスト */
	private List<FilterDto> gakkaiList_ = new ArrayList<FilterDto>();
		
	/** フィルタ種類表示用リスト */
	private List<FilterDto> dialogTopList_ = new ArrayList<FilterDto>();
	
	/** プリバレンスへの設定時に使用 */
	private final String COMMA = ",";
	
	/**
	 * Returned by the getSelectedXIds methods when their array is null or has no true entry.
	 */
	private final String NONE = "";
	
	/** プリバレンスと DB の取得に使用するコンテキスト */
	private Context context_ = null;
	
	/** 表示しているセッションリストのフィルタのプリバレンスファイル */
	private SharedPreferences Preference_ = null;
	
	/** クラスのコンストラクタ 保持する変数の初期化 */
	public SessionFilterData(Context context) {
		// The context is only stored here; it is used later to reach the preference file, the
		// resources and the database.
		context_ = context;
	}
	
	/**
	 * プリバレンスに保持されているチェック状態を各ブール配列に格納する
	 */
	public void setChecksFromPreference() {
		// Preference_ is first assigned here, and setSelectedPreference dereferences it, so the
		// save methods depend on this call having run first.
		Preference_ = context_.getSharedPreferences(SESSION_FILTER_FILE_NAME, context_.MODE_PRIVATE);
		
		// Each current array is passed as the default and comes back either unchanged (when null
		// or empty) or replaced by a new array of the same length, so the stored values are
		// applied only to arrays that already exist.
		selectedKeisikis_ = getSelectedPreference(FILTER_KEY_KEISIKIS, selectedKeisikis_);
		selectedBunyas_ = getSelectedPreference(FILTER_KEY_BUNYAS, selectedBunyas_);
		selectedOthers_ = getSelectedPreference(FILTER_KEY_OTHERS, selectedOthers_);
		selectedBookmarks_ = getSelectedPreference(FILTER_KEY_BOOKMARK, selectedBookmarks_);		
		selectedGakkais_ = getSelectedPreference(FILTER_KEY_GAKKAI, selectedGakkais_);  
	}
	
	/**
	 * 各ブール配列のチェック状態をプリバレンスに保持する
	 */
	public void setAllToPreference() {
		
		// Each call commits on its own, so five separate writes follow; a category whose array is
		// null keeps whatever was stored before.
		setKeisikisToPreference();
		setBunyasToPreference();
		setOthersToPreference();
		setBookmarkToPreference();
		setGakkaiToPreference();
		
	}
	
	/**
	 * 種別のブール配列のチェック状態をプリバレンスに保持する
	 */
	public void setKeisikisToPreference() {
		
		// Saves only the type selection, which lets a single dialog persist its own category
		// without rewriting the others.
		setSelectedPreference(FILTER_KEY_KEISIKIS, selectedKeisikis_);
		
	}
	
	/**
	 * 分野のブール配列のチェック状態をプリバレンスに保持する
	 */
	public void setBunyasToPreference() {
		
		setSelectedPreference(FILTER_KEY_BUNYAS, selectedBunyas_);
		
	}
	
	/**
	 * その他のブール配列のチェック状態をプリバレンスに保持する
	 */
	public void setOthersToPreference() {
		
		setSelectedPreference(FILTER_KEY_OTHERS, selectedOthers_);
		
	}
	
	/**
	 * ブックマークのブール配列のチェック状態をプリバレンスに保持する
	 */
	public void setBookmarkToPreference() {
		
		setSelectedPreference(FILTER_KEY_BOOKMARK, selectedBookmarks_);
	}
	
	/**
	 * 学会のブール配列のチェック状態をプリバレンスに保持する
	 */
	public void setGakkaiToPreference() {
	    
	    setSelectedPreference(FILTER_KEY_GAKKAI, selectedGakkais_);
	}
	
	
	/**
	 * プリバレンスに保持されたフィルタのチェック値のみを削除する
	 */
	public static void clear(Context context) {
		// Static, so it works without an instance or a loaded Preference_; it removes only the
		// five filter keys in one commit and leaves any other key in the same file in place.
		SharedPreferences pref = context.getSharedPreferences(SESSION_FILTER_FILE_NAME, context.MODE_PRIVATE);
		pref.edit()
			.remove(FILTER_KEY_KEISIKIS)
			.remove(FILTER_KEY_BUNYAS)
			.remove(FILTER_KEY_OTHERS)
			.remove(FILTER_KEY_BOOKMARK)
			.remove(FILTER_KEY_GAKKAI)
			.commit()
		;
	}
	
	/** getter getKeisikiList() keisikiList_ */
	public List<FilterKeisikiDto> getKeisikiList() { return keisikiList_; }
	
	/** setter setKeisikiList() keisikiList_ */
	public void setKeisikiList(List<FilterKeisikiDto> keisikiList) { keisikiList_ = keisikiList; }
	
	/** getter getKeisikiNameList() keisikiNameList_ */
	public List<String> getKeisikiNameList() { return keisikiNameList_; }
	
	/** setter setKeisikiNameList() keisikiNameList_ */
	public void setKeisikiNameList(List<String> keisikiNameList) { keisikiNameList_ = keisikiNameList; }
	
	/** getter getBunyaList() bunyaList_ */
	public List<FilterBunyaDto> getBunyaList() { return bunyaList_; }
	
	/** setter setBunyaList() bunyaList_ */
	public void setBunyaList(List<FilterBunyaDto> bunyaList) { bunyaList_ = bunyaList; }
	
	/** getter getBunyaNameList() bunyaNameList_ */
	public List<String> getBunyaNameList() { return bunyaNameList_; }
	
	/** setter setBunyaNameList() bunyaNameList_ */
	public void setBunyaNameList(List<String> bunyaNameList) { bunyaNameList_ = bunyaNameList; }
	
	/** getter getOtherList() otherList_ */
	public List<FilterSessionAttributeNameDto> getOtherList() { return otherList_; }
	
	/** setter setOtherList() otherList_ */
	public void setOtherList(List<FilterSessionAttributeNameDto> otherList) { otherList_ = otherList; }
	
	/** getter getBookmarkList() bookmarkList_ */
	public List<FilterDto> getBookmarkList() { return bookmarkList_; }
	
	/** setter setBookmarkList() bookmarkList_ */
	public void setBookmarkList(List<FilterDto> bookmarkList) { bookmarkList_ = bookmarkList; }

	/** getter getGakkaiList() gakkaiList_ */
	public List<FilterDto> getGakkaiList() { return gakkaiList_; }
	
	/** setter setGakkaiList() gakkaiList_ */
	public void setGakkaiList(List<FilterDto> gakkaiList) { gakkaiList_ = gakkaiList; }
	    
	/** getter getOtherNameList() otherNameList_ */
	public List<String> getOtherNameList() { return otherNameList_; }
	
	/** setter setOtherNameList() otherNameList_ */
	public void setOtherNameList(List<String> otherNameList) { otherNameList_ = otherNameList; }
	
	/** getter getBookmarkNameList() bookmarkNameList_ */
	public List<String> getBookmarkNameList() { return bookmarkNameList_; }
	
	/** setter setBookmarkNameList() bookmarkNameList_ */
	public void setBookmarkNameList(List<String> bookmarkNameList) { bookmarkNameList_ = bookmarkNameList; }

	/** getter getGakkaiNameList() gakkaiNameList_ */
    public List<String> getGakkaiNameList() { return gakkaiNameList_; }
    
    /** setter setGakkaiNameList() gakkaiNameList_ */
    public void setGakkaiNameList(List<String> gakkaiNameList) { gakkaiNameList_ = gakkaiNameList; }
	
	/** フィルタダイアログで選択出来る項目の id と名前のセット */
	public void setTopDialogNameList() {
		
		// Entries are appended to dialogTopList_ without clearing it first, so each further call
		// adds the same items again.
		Resources res = context_.getResources();
		MySQLiteOpenHelper httpHelper = new MySQLiteOpenHelper(context_);
		SQLiteDatabase db = null;
		try {
			// If opening the database throws SQLiteException, the empty catch below swallows it
			// and the list keeps only the entries added before the failure.
			db = httpHelper.getReadableDatabase();
			
			// 複数学会の場合は「学会」を表示する
			if(Gakkai.isMultiGakkai(db)) {
				// The order of the adds sets the dialog order: gakkai (only when there are
				// several), type, field, other, bookmark.
				String name = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameGakkai));
				dialogTopList_.add(new FilterDto(FILTER_GAKKAI, name));
			}
			
			// 言語設定に応じて「種類」を表示する
			if(ResourceConverter.LANGUAGE_MODE == 1) {
				String name = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameType));
				dialogTopList_.add(new FilterDto(FILTER_TYPE, name));
			} else if(ResourceConverter.LANGUAGE_MODE == 0) {
				String name = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameType));
				dialogTopList_.add(new FilterDto(FILTER_TYPE, name));
			}
			
			// 存在すれば、「分野」を表示する
			if(MstBunya.isThereBunya(db)) {
				String name = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameField));
				dialogTopList_.add(new FilterDto(FILTER_FIELD, name));
			}
			
			// 存在すれば、「その他」を表示する
			if(MstSessionAttributeName.isThereSessionAttribute(db)) {
				// Like the field entry, "other" appears only when session attributes exist.
				String name = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameOthers));
				dialogTopList_.add(new FilterDto(FILTER_OTHER, name));
			}
			
			// 言語設定に応じて「ブックマーク」を表示する
			if(ResourceConverter.LANGUAGE_MODE == 1) {
				String name = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameBookmark));
				dialogTopList_.add(new FilterDto(FILTER_BOOKMARK, name));
			} else if(ResourceConverter.LANGUAGE_MODE == 0) {
				String name = res.getString(ResourceConverter.convertId(R.string.ja_filtersNameBookmark));
				dialogTopList_.add(new FilterDto(FILTER_BOOKMARK, name));
			}
			
		} catch (SQLiteException e) {
		} finally {
			// The helper is closed only when a database was actually obtained; if
			// getReadableDatabase failed, nothing is closed here.
			if(db != null) {
				httpHelper.close();
			}
		}
	}
	
	/** フィルタダイアログで選択出来る項目の id と名前のセット */
	public List<FilterDto> getTopDialogList() { return dialogTopList_; }
	
	/** フィルタダイアログで選択出来る項目の名前のみの配列 */
	public String[] getTopDialogNameList() {
		// Names come out in the same order as getTopDialogList, so a dialog click at position i
		// maps to getTopDialogList().get(i) for its id.
		String [] items = new String[dialogTopList_.size()];
		for(int index = 0; index < items.length; ++index) {
			items[index] = dialogTopList_.get(index).getName();
		}
		return items;
	}
	
	/** セッション種別選択の選択チェック値 */
	public void setSelectedKeisikis(boolean [] selectedKeisikis) { selectedKeisikis_ = selectedKeisikis; }
	
	/** セッション種別選択の選択チェック値 */
	public boolean [] getSelectedKeisikis() { return selectedKeisikis_; }
	
	/** セッション分野選択の選択チェック値 */
	public void setSelectedBunyas(boolean [] selectedBunyas) { selectedBunyas_ = selectedBunyas; }
	
	/** セッション分野選択の選択チェック値 */
	public boolean [] getSelectedBunyas() { return selectedBunyas_; }
	
	/** セッションその他選択の選択チェック値 */
	public void setSelectedOthers(boolean [] selectedOthers) { selectedOthers_ = selectedOthers; }
	
	/** セッションその他選択の選択チェック値 */
	public boolean [] getSelectedOthers() { return selectedOthers_; }
	
	/** セッションブックマーク選択の選択チェック値 */
	public void setSelectedBookmarks(boolean [] selectedBookmarks) { selectedBookmarks_ = selectedBookmarks; }
	
	/** セッションブックマーク選択の選択チェック値 */
	public boolean [] getSelectedBookmarks() { return selectedBookmarks_; }
	
	/** セッション学会選択の選択チェック値 */
	public void setSelectedGakkais(boolean [] selectedGakkais) { selectedGakkais_ = selectedGakkais; }
	
	/** セッション学会選択の選択チェック値 */
	public boolean [] getSelectedGakkais() { return selectedGakkais_; }
	
	/**
	 * プリバレンスに保持されているチェック値を取得
	 * 初期値が null または空の場合は初期値をそのまま返す
	 * プリバレンスに値が登録されていなかった場合は初期値が適用される
	 */
	private boolean [] getSelectedPreference(String key, boolean [] initialBooleans) {
		// The incoming array is the fallback for every early return, so a missing key, a null
		// value or a stored non-string leaves the caller's array untouched.
		boolean [] booleans = initialBooleans;
		if(booleans != null && booleans.length != 0) {
			// The default string is built from the current array, so when the key is absent the
			// parsed result holds the same values as the input.
			String initialString = Common.getCSVStringBoolean(booleans);
			String preferenceString;
			try {
				// SharedPreferences.getString throws ClassCastException when the key holds a
				// non-string value; the catch then returns the initial array.
				preferenceString = Preference_.getString(key, initialString);
				if(preferenceString == null)
					return booleans;
			} catch (ClassCastException e) {
				return booleans;
			}
			// A stored value such as "true,false,true" splits into three strings, one per saved
			// checkbox.
			String [] booleanStrings = preferenceString.split(COMMA);
			// The length comes from the initial array, so stored entries beyond the current list
			// size are dropped and entries missing from the stored string stay false.
			boolean [] newBooleans = new boolean[booleans.length];
			for(int index = 0; index < booleanStrings.length && index < newBooleans.length; ++index) {
				// Boolean.valueOf gives true only for "true" in any letter case; any other text
				// becomes false. Example: stored "true,false,true" with an initial length of 2
				// gives [true,false]; with a length of 4 it gives [true,false,true,false].
				newBooleans[index] = Boolean.valueOf(booleanStrings[index]);
			}
			booleans = newBooleans;
		}
		
		return booleans;
	}
	
	/**
	 * プリバレンスのキーに対して引数ブール値をセットする
	 */
	private void setSelectedPreference(String key, boolean [] booleans) {
		// A null array is not written, so the previous stored string for the key stays in place.
		if(booleans == null)
			return;
		SharedPreferences.Editor editor = Preference_.edit();
		String valueString = Common.getCSVStringBoolean(booleans);
		// commit writes synchronously before returning, so the value is on disk when this method
		// finishes.
		editor.putString(key, valueString).commit();
	}
	
	/**
	 * セッション種別選択で何か選択されたかを判定する
	 */
	public boolean isSelectedKeisikis() {
		// False when the array is null or holds no true entry; the loop stops at the first true.
		boolean isSelect = false;
		if(selectedKeisikis_ != null) {
			for(boolean selected:selectedKeisikis_) {
				if(selected) {
					isSelect = true;
					break;
				}
			}
		}
		return isSelect;
	}
	
	/**
	 * セッション分野選択で何か選択されたかを判定する
	 */
	public boolean isSelectedBunyas() {
		boolean isSelect = false;
		if(selectedBunyas_ != null) {
			for(boolean selected:selectedBunyas_) {
				if(selected) {
					isSelect = true;
					break;
				}
			}
		}
		return isSelect;
	}
	
	/**
	 * セッションその他選択で何か選択されたかを判定する
	 */
	public boolean isSelectedOthers() {
		boolean isSelect = false;
		if(selectedOthers_ != null) {
			for(boolean selected:selectedOthers_) {
				if(selected) {
					isSelect = true;
					break;
				}
			}
		}
		return isSelect;
	}
	
	/**
	 * セッションフィルタ で何か選択されたかを判定する
	 */
	public boolean isSelectedFilter() {
		boolean isSelect = false;
		// Short-circuits at the first category with a selection, so the remaining arrays are not
		// scanned.
		if(isSelectedKeisikis() ||
				isSelectedBunyas() ||
				isSelectedOthers() ||
				isSelectedBookmarks() ||
				isSelectedGakkais()
				) {
			isSelect = true;
		}
		return isSelect;
	}
	
	/**
	 * Bit masks that match the layout built by getSelectedFilter, one bit per category from the
	 * lowest upward.
	 */
	public static final int ONLY_KEISIKI	= (0x01 << 0);
	public static final int ONLY_BUNYA		= (0x01 << 1);
	public static final int ONLY_OTHERES	= (0x01 << 2);
	public static final int ONLY_BOOKMARK	= (0x01 << 3);
	public static final int ONLY_GAKKAI     = (0x01 << 4);	
	/**
	 * セッションフィルタ で選択された状態の int 値を取得する
	 * 下位ビットから 種別, 分野, その他, ブックマーク, 学会 の順
	 */
	public int getSelectedFilter() {
		// The value is built from the highest bit down, shifting left before each lower category
		// is added. Example: field and bookmark selected gives 0, then 1, 2, 2, 4, 5, and finally
		// 10, which equals ONLY_BUNYA | ONLY_BOOKMARK.
		int select = isSelectedGakkais() ? 1 : 0;
		select <<= 1;
		select |= isSelectedBookmarks() ? 1 : 0;
		select <<= 1;
		select |= isSelectedOthers() ? 1 : 0;
		select <<= 1;
		select |= isSelectedBunyas() ? 1 : 0;
		select <<= 1;
		select |= isSelectedKeisikis() ? 1 : 0;
		
		System.out.println("SessionFilterData.getSelectedFilter() select = " + select);
		return select;
	}
	
	
	/**
	 * セッションフィルタ種別で選択されているidをカンマ区切りで取得する 何も選択されていないと 空文字列を返す
	 */
	public String getSelectedKeisikiIds() {
		String selectIds = NONE;
		if(selectedKeisikis_ == null)
			return selectIds;
		StringBuilder selectIdsBuilder = null;
		// Index i of the selection array is read from keisikiList_ at the same index, so the list
		// must be at least as long as the array or get throws IndexOutOfBoundsException.
		for(int index = 0, end = selectedKeisikis_.length; index < end; ++index) {
			if(selectedKeisikis_[index] == true) {
				int id = keisikiList_.get(index).getPkMstKeisiki();
				String idString = Integer.toString(id);
				// The builder is created at the first match, so a comma is written only between
				// ids. Example: selection [false,true,true] with ids 10, 20, 30 gives "20,30".
				if(selectIdsBuilder == null) {
					selectIdsBuilder = new StringBuilder();
				} else {
					selectIdsBuilder.append(COMMA);
				}
				selectIdsBuilder.append(idString);
			}
		}
		if(selectIdsBuilder != null)
			selectIds = selectIdsBuilder.toString();
		return selectIds;
	}
	
	/**
	 * セッションフィルタ分野で選択されているidをカンマ区切りで取得する 何も選択されていないと 空文字列を返す
	 */
	public String getSelectedBunyaIds() {
		String selectIds = NONE;
		if(selectedBunyas_ == null)
			return selectIds;
		StringBuilder selectIdsBuilder = null;
		for(int index = 0, end = selectedBunyas_.length; index < end; ++index) {
			if(selectedBunyas_[index] == true) {
				// Same mapping as for types, but the id comes from the field primary key of
				// bunyaList_.
				int id = bunyaList_.get(index).getPkMstBunya();
				String idString = Integer.toString(id);
				if(selectIdsBuilder == null) {
					selectIdsBuilder = new StringBuilder();
				} else {
					selectIdsBuilder.append(COMMA);
				}
				selectIdsBuilder.append(idString);
			}
		}
		if(selectIdsBuilder != null)
			selectIds = selectIdsBuilder.toString();
		return selectIds;
	}
	
	/**
	 * セッションフィルタその他で選択されているidをカンマ区切りで取得する 何も選択されていないと 空文字列を返す
	 */
	public String getSelectedOtherIds() {
		String selectIds = NONE;
		if(selectedOthers_ == null) return selectIds;
		
		StringBuilder selectIdsBuilder = null;
		for(int index = 0, end = selectedOthers_.length; index < end; ++index) {
			if(selectedOthers_[index] == true) {
				// Ids come from the session attribute name key of the matching otherList_ entry.
				int id = otherList_.get(index).getPkMstSessionAttributeName();
				String idString = Integer.toString(id);
				if(selectIdsBuilder == null) {
					selectIdsBuilder = new StringBuilder();
				} else {
					selectIdsBuilder.append(COMMA);
				}
				selectIdsBuilder.append(idString);
			}
		}
		if(selectIdsBuilder != null) 
			selectIds = selectIdsBuilder.toString();
		
		return selectIds;
	}
	
	/**
	 * セッションフィルタ学会で選択されているidをカンマ区切りで取得する 何も選択されていないと 空文字列を返す
	 */	
	public String getSelectedGakkaiIds() {
	     String selectIds = NONE;
	      if(selectedGakkais_ == null)
	          return selectIds;
	      StringBuilder selectIdsBuilder = null;
	      for(int index = 0, end = selectedGakkais_.length; index < end; ++index) {
	          if(selectedGakkais_[index] == true) {
	            // Gakkai ids come from the generic FilterDto id of gakkaiList_, which is filled by
	            // the caller.
	            int id = gakkaiList_.get(index).getId();
	            String idString = Integer.toString(id);
	            if(selectIdsBuilder == null) {
	                selectIdsBuilder = new StringBuilder();
	            } else {
	                selectIdsBuilder.append(COMMA);
	            }
	            selectIdsBuilder.append(idString);
	          }
	        }
	        if(selectIdsBuilder != null){
	          selectIds = selectIdsBuilder.toString();
	        }
	        return selectIds;
	}
	
	/**
	 * セッションブックマークのみの ON OFF の選択状態だけを ON のみ取得
	 * 配列が存在しないときは false を返す
	 */
	public boolean isOnlyBookmarkOnChecked() {
		// The XOR holds only when exactly one of the first two entries is true, and the method
		// then returns the first one. Examples: [true,false] gives true, while [true,true] and
		// [false,false] give false; entries past index 1 are ignored.
		if(selectedBookmarks_ != null && selectedBookmarks_.length >= 2)
			if(selectedBookmarks_[0] ^ selectedBookmarks_[1])
				return selectedBookmarks_[0];
		return false;
	}
	
	/**
	 * セッションブックマーク の ON OFF の選択状態だけを OFF のみ取得
	 * 配列が存在しないときは false を返す
	 */
	public boolean isOnlyBookmarkOffChecked() {
		// The mirror of the ON check: [false,true] gives true, and both-set or both-clear give
		// false.
		if(selectedBookmarks_ != null && selectedBookmarks_.length >= 2)
			if(selectedBookmarks_[0] ^ selectedBookmarks_[1])
				return selectedBookmarks_[1];
		return false;
	}
	
	/**
	 * セッションブックマークの選択状態に on 又は off が一つでもあればtrueを返す
	 * 配列が存在しないときまたはすべて false の場合 false を返す
	 */
	public boolean isSelectedBookmarks() {
		// Unlike the two "only" checks, this is true even when both ON and OFF are set.
		boolean isSelect = false;
		if(selectedBookmarks_ != null) {
			for(boolean selected:selectedBookmarks_) {
				if(selected) {
					isSelect = true;
					break;
				}
			}
		}
		return isSelect;
	}
	
	/**
     * セッション学会選択で何か選択されたかを判定する
     */
    public boolean isSelectedGakkais() {
        // False for a null array or for one with no true entry, in the same way as the other
        // category checks.
        boolean isSelect = false;
        if(selectedGakkais_ != null) {
            for(boolean selected:selectedGakkais_) {
                if(selected) {
                    isSelect = true;
                    break;
                }
            }
        }
        return isSelect;
    }	

}
