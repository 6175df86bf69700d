/*
 * Builds, on a background thread, the list rows that show every item carrying one tag, grouped
 * into up to four categories keyed 1 to 4 (session, endai, person, tenji). The caller passes a
 * SparseIntArray of counts per category. onPreExecute sums these counts to decide whether to show
 * a spinner. doInBackground uses each nonzero count to emit a category title row and to decide
 * whether that category is queried at all. Each category has its own query method that turns
 * cursor rows into TaggedItemsDto rows: sessions and endai get date header rows, while persons and
 * tenji are sorted by reading and deduplicated by title; onPostExecute dismisses any dialog and
 * hands the flat list to the hosting Activity through TaggedItemsListCallbackInterface.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.prineza.myschedule.dto.TaggedItemsDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * タグ使用一覧を取得する非同期処理クラス
 */
public class TaggedItemsListAsyncTask extends AsyncTask<Integer, Integer, List<TaggedItemsDto>> {

    //=====================================================================
    // インスタンス変数部
    //=====================================================================

    /**
     * Context
     */
    private Context Context_ = null;

    /**
     * Activity
     */
    private Activity Activity_ = null;

    /**
     * コールバックリスナ
     */
    private TaggedItemsListCallbackInterface Callback_ = null;

    /**
     * データ取得処理を進行状況ダイアログで表示する 件数の基準値
     */
    private final int MAX_COUNT = 50;   
    
    /**
     * ProgressDialog
     */
    private ProgressDialog progressDialog_ = null;

    /**
     * タグ使用件数
     * セッション--> 1:セッション
     * 演題--> 2:演題
     * 座長--> 3:座長
     * 展示会--> 4:展示会
     */
    private SparseIntArray Counts_ = null;    
    
    //---------------------------------------------------------------------
    /**
     * コンストラクタ
     *
     * @param activity Activity
     * 
     * @param counts タグ使用件数
     *              セッション--> 1:セッション
     *              演題--> 2:演題
     *              座長--> 3:座長
     *              展示会--> 4:展示会
     *              
     */
    public TaggedItemsListAsyncTask(Activity activity, SparseIntArray counts) {

        Activity_ = activity;
        // The application context is used for string lookups and the database helper in the
        // background, while Activity_ itself is kept for the progress dialog, which needs an
        // Activity window.
        Context_ = Activity_.getApplicationContext();
        
        Counts_ = counts;
        
        try {

            // The Activity doubles as the result listener; if it does not implement
            // TaggedItemsListCallbackInterface the cast fails, Callback_ stays null and
            // onPostExecute delivers nothing.
            Callback_ = (TaggedItemsListCallbackInterface) Activity_;

        } catch ( ClassCastException e ) {

            //キャストエラー
            Callback_ = null;

        }

    }

    //---------------------------------------------------------------------
    /**
     * タグ使用一覧を取得し、 TaggedItemsDtoのリストにして返す
     * １件以上ある:カテゴリ行+コンテンツ行
     * ０件:リストに含めない
     * 
     * @param params タグID
     *               展開時となるタグID
     *               param[0]:タグID
     * 
     * @return List<TaggedItemsDto> タグ使用のリスト
     */
    @Override
    protected List<TaggedItemsDto> doInBackground(Integer ...params) {

        // resultList is the output in display order: for each category with a nonzero count, one
        // CATEGORY_TITLE row followed by that category's rows; it is also what gets returned when
        // a step throws.
        List<TaggedItemsDto> resultList = new ArrayList<TaggedItemsDto>();
        List<TaggedItemsDto> dtoList = new ArrayList<TaggedItemsDto>();
        String title;

        //タグID
        int tagNameId = params[0];

        //DB接続用変数
        MySQLiteOpenHelper  receiver    = new MySQLiteOpenHelper(Context_);
        // db stays null until getReadableDatabase succeeds, and the finally block relies on that
        // to decide whether the helper needs closing.
        SQLiteDatabase      db          = null;

        try {

            db = receiver.getReadableDatabase();
            Integer count;

            //セッションタグ数
            count = Counts_.get(1);

            // SparseIntArray.get returns 0 for a missing key, so a category absent from Counts_ is
            // skipped just like one with a zero count, and its query never runs.
            if (count != null && count != 0) { //登録数が０より大きい場合
                
                //カテゴリタイトル:「セッション（xx件）」
                title = Context_.getString(ResourceConverter.convertId(R.string.ja_tagTitleSession)) 
                        + Common.addBothParenthesis(Integer.toString(count));

                // The number in the title comes from Counts_, not from the rows the query returns;
                // for example, a count of 3 gives the session title followed by "3" wrapped by
                // Common.addBothParenthesis.
                resultList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_TITLE, title,
                        null, null, null, false, 1));

                //No.1:セッションタグ
                dtoList = getTaggedSessions(db, tagNameId);
                
                //カテゴリ配下のコンテンツ行を展開
                resultList.addAll(dtoList);
                
            }

            //演題数
            count = Counts_.get(2);

            if (count != null && count != 0) { //登録数が０より大きい場合

                //カテゴリタイトル:「演題（xx件）」
                title = Context_.getString(ResourceConverter.convertId(R.string.ja_tagTitleEndai)) 
                        + Common.addBothParenthesis(Integer.toString(count));

                // Category 2 follows the same pattern, so its title and rows land after any
                // session block already in resultList.
                resultList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_TITLE, title,
                        null, null, null, false, 2));

                //No.2:演題タグ
                dtoList = getTaggedEndais(db, tagNameId);

                //カテゴリ配下のコンテンツ行を展開
                resultList.addAll(dtoList);

            }

            //座長数
            count = Counts_.get(3);

            if (count != null && count != 0) { //登録数が０より大きい場合

                //カテゴリタイトル:「座長（xx件）」
                title = Context_.getString(ResourceConverter.convertId(R.string.ja_tagTitlePerson)) 
                        + Common.addBothParenthesis(Integer.toString(count));

                // Category 3 title row; the person rows that follow carry no date headers.
                resultList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_TITLE, title,
                        null, null, null, false, 3));

                //No.3:座長タグ
                dtoList = getTaggedPersons(db, tagNameId);

                //カテゴリ配下のコンテンツ行を展開
                resultList.addAll(dtoList);

            }

            //展示会数
            count = Counts_.get(4);

            if (count != null && count != 0) { //登録数が０より大きい場合

                //カテゴリタイトル:「展示会（xx件）」
                title = Context_.getString(ResourceConverter.convertId(R.string.ja_tagTitleTenji)) 
                        + Common.addBothParenthesis(Integer.toString(count));

                // Category 4 title row; the tenji rows that follow carry no date headers.
                resultList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_TITLE, title,
                        null, null, null, false, 4));

                //No.4:展示会タグ
                dtoList = getTaggedTenjis(db, tagNameId);

                //カテゴリ配下のコンテンツ行を展開
                resultList.addAll(dtoList);

            }

        } catch ( Exception e ) {

            // Any failure in a query or cursor ends the work with the rows collected so far, so
            // earlier categories still reach the callback and later ones are missing.
            return resultList;

        } finally {

            //データベース接続を閉じる
            if (db != null) {
                // Closing the helper also closes the database it handed out; the check skips this
                // when opening failed.
                receiver.close();
            }
        }

        // On success the list is empty when every count is zero, and the callback still receives
        // it.
        return resultList;

    }

    //---------------------------------------------------------------------
    /**
     * onPreExecute()
     * プログレスダイアログを表示する。
     * 
     */
    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        Integer count;
        // Values are read by index, so every key the caller set is counted; for example, counts 30
        // and 21 sum to 51, which exceeds MAX_COUNT of 50 and shows the spinner, while a sum of
        // exactly 50 does not.
        int allCount = 0;
        //全てのタグ使用件数を取得する
        int size = Counts_.size();
        for (int i = 0; i < size; i++) {
            count = Counts_.valueAt(i);
            if (count != null) {
                allCount += count;
            }
        }

        //タグ使用件数が50件超の場合プログレスダイアログを表示する。
        if ( allCount > MAX_COUNT ) {

            //プログレスダイアログ表示
            showProgressDialog();

        }

    }

    //---------------------------------------------------------------------
    /**
     * タグ使用一覧取得後にコールバック関数を呼びだす。
     * 
     * @param resultList タグ使用一覧
     */
    @Override
    protected void onPostExecute(List<TaggedItemsDto> resultList) {

        // The dialog is dismissed before the callback runs; dismissProgressDialog does nothing
        // when no dialog was shown because the counts were small.
        super.onPostExecute(resultList);

        //プログレスダイアログを閉じる
        dismissProgressDialog();

        if ( Callback_ != null ) {
            //コールバック関数を呼びだす。
            Callback_.onReadResult(resultList);

        }

    }

    //---------------------------------------------------------------------
    /**
     * 処理の中断時にプログレスダイアログを閉じる。
     */
    @Override
    protected void onCancelled() {

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this is where the
        // spinner is removed in that case.
        super.onCancelled();

        //プログレスダイアログを閉じる
        dismissProgressDialog();

    }

    //=====================================================================
    /**
     * プログレスダイアログを表示する。
     */
    private void showProgressDialog() {

        // A new dialog is built only when none is currently visible, so a repeated call while one
        // is showing leaves it in place.
        if ( progressDialog_ == null || ! progressDialog_.isShowing() ) {

            // Built on the Activity rather than the application context, because a dialog needs an
            // Activity window.
            progressDialog_ = new ProgressDialog(Activity_);

            String title = Activity_.getString(ResourceConverter.convertId(R.string.ja_searchingTitle));
            progressDialog_.setTitle(title);

            String message = Activity_.getString(ResourceConverter.convertId(R.string.ja_searchingDetail));
            progressDialog_.setMessage(message);

            // The dialog cannot be cancelled, so the back key cannot dismiss it; it goes away
            // through dismissProgressDialog, which onPostExecute or onCancelled calls.
            progressDialog_.setCancelable(false);               //キャンセル不可
            progressDialog_.setIndeterminate(false);            //固定値モード
            progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);     //スピナー形式
            progressDialog_.show();

        }       

    }

    //---------------------------------------------------------------------
    /**
     * プログレスダイアログを閉じる。
     */
    public void dismissProgressDialog() {

        // The isShowing check makes repeated calls, or a call before any dialog exists, do
        // nothing.
        if (progressDialog_ != null && progressDialog_.isShowing()) {             

            progressDialog_.dismiss();

        }   

    }

    //=====================================================================
    //各タグのタグ使用のリストデータの作成
    //=====================================================================
    /**
     * セッションタグの使用を取得する。
     * 
     * @param db SQLiteDatabase
     * @param tagNameId タグ名ID
     * @return セッションタグ使用のList
     */
    private List<TaggedItemsDto> getTaggedSessions(SQLiteDatabase db, int tagNameId) {

        String sql;
        // Holds the category 1 rows: a CATEGORY_DATE row each time the date changes, then one
        // CATEGORY_CONTENTS row per tagged session.
        List<TaggedItemsDto> dtoList = new ArrayList<TaggedItemsDto>();
        Cursor cursor = null;
        //SQL文の整形
        String sqlForm = "SELECT vw.pk_trn_session, vw.session_name, mn.kaisaibi, "
                + "vw.start_time, vw.end_time, mk.kaijo_name, mn.kaisaibi_naibu, vw.kyosaisha_name "
                + "FROM vw_session AS vw, mst_nittei AS mn, mst_kaijo AS mk, "
                + "(SELECT id FROM trn_tag WHERE fk_trn_tag_name=%s AND type=%s AND deleted=0) AS tt "
                + "WHERE vw.pk_trn_session = tt.id "
                + "AND vw.fk_mst_nittei = mn.pk_mst_nittei "
                + "AND vw.fk_mst_kaijo = mk.pk_mst_kaijo "
                + "ORDER BY vw.fk_mst_nittei, vw.start_time, vw.fk_mst_kaijo";

        //文字列にタグ名IDと種別をセット
        sql = String.format (sqlForm, Integer.toString(tagNameId), Integer.toString(1));

        // The tag name id and type 1 are put into the SQL text with String.format; both come from
        // Integer.toString, so they are plain digits. The subquery keeps ids of undeleted type-1
        // tags for this name, and ordering by fk_mst_nittei first makes rows with the same
        // mst_nittei, and so the same kaisaibi, contiguous.
        try {

            //SQL発行
            cursor = db.rawQuery(sql, null);

            // date holds the kaisaibi of the previous row; a header row is added only when the
            // current row's value differs from it.
            String date = "";

            // Columns are 0 pk_trn_session, 1 session_name, 2 kaisaibi, 3 start_time, 4 end_time,
            // 5 kaijo_name, 6 kaisaibi_naibu and 7 kyosaisha_name. The time text drops one leading
            // zero from each end, so "09:00" and "10:30" become "9:00 - 10:30".
            while (cursor.moveToNext()) {

                // カテゴリ(日付)
                if (!date.equals(cursor.getString(2))) {

                    // The header carries the date string as its title and category 1, with no id,
                    // time or place.
                    dtoList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_DATE, cursor.getString(2), 
                            null, null, null, false, 1));
                    date = cursor.getString(2);

                }

                // セッション名を整形 
                String sessionName = cursor.getString(1);       

                // 共催がある場合、共催を付加する
                if (cursor.getString(7) != null && !"".equals(cursor.getString(7))) {

                    // A non-empty kyosaisha_name is merged into the shown name by
                    // Common.toSessionNameWithKyosai, while null or empty leaves the plain name.
                    // The content row then gets the session id, the time text, kaijo_name and a
                    // flag from Common.isNowOn, which is given kaisaibi_naibu and the raw start
                    // and end times.
                    sessionName = Common.toSessionNameWithKyosai(Context_.getResources(), sessionName, cursor.getString(7));

                }

                //セッション時間
                String time = cursor.getString(3).replaceAll("^0", "") + " - " + cursor.getString(4).replaceAll("^0", "");

                // コンテンツ
                dtoList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS, sessionName, cursor.getString(0), time, cursor.getString(5),
                        Common.isNowOn(cursor.getString(6), cursor.getString(3), cursor.getString(4)), 1));

            }

        } finally {

            // The cursor is closed even when a row throws; the exception then reaches
            // doInBackground, which stops with the rows gathered so far.
            if (cursor!= null) {
                //Cursorを閉じる
                cursor.close(); 
            }
        }

        return dtoList;

    }

    //---------------------------------------------------------------------
    /**
     * 演題タグの使用を取得する。
     * 
     * @param db SQLiteDatabase
     * @param tagNameId タグ名ID
     * @return 演題タグ使用のList
     */
    private List<TaggedItemsDto> getTaggedEndais(SQLiteDatabase db, int tagNameId) {

        String sql;
        List<TaggedItemsDto> dtoList = new ArrayList<TaggedItemsDto>();
        Cursor cursor = null;

        //SQL文の整形
        String sqlForm = "SELECT te.pk_trn_endai, te.endai_name, mn.kaisaibi, vs.start_time, vs.end_time, mk.kaijo_name, mn.kaisaibi_naibu, vs.kyosaisha_name "
                + " FROM trn_endai AS te INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session "
                + " INNER JOIN mst_kaijo AS mk ON vs.fk_mst_kaijo = mk.pk_mst_kaijo "
                + "INNER JOIN mst_nittei AS mn ON vs.fk_mst_nittei = mn.pk_mst_nittei "
                + "INNER JOIN (SELECT id FROM trn_tag WHERE fk_trn_tag_name=%s AND type=%s AND deleted=0) AS tt ON tt.id=te.pk_trn_endai "
                + "ORDER BY vs.fk_mst_nittei, vs.start_time, vs.fk_mst_kaijo";

        //文字列にタグ名IDと種別をセット
        sql = String.format (sqlForm, Integer.toString(tagNameId), Integer.toString(2));

        // This query has the same column layout as the session query but starts from trn_endai
        // with tag type 2. Date, times, kaijo_name and kyosaisha_name all come from the parent
        // session joined through fk_trn_session, so each endai shows its session's time span.
        try {
            //SQL発行
            cursor = db.rawQuery(sql, null);

            String date = "";

            while (cursor.moveToNext()) {

                // カテゴリ(日付)
                if (!date.equals(cursor.getString(2))) {

                    // Date header rows here carry category 2, matching the title row emitted for
                    // this block.
                    dtoList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_DATE, cursor.getString(2), 
                            null, null, null, false, 2));
                    date = cursor.getString(2);

                }

                // 演題名を整形
                String endaiName = cursor.getString(1);

                // 共催がある場合、共催を付加する
                if (cursor.getString(7) != null && !"".equals(cursor.getString(7))) {

                    // As with sessions, a non-empty kyosaisha_name of the parent session is merged
                    // into the endai name.
                    endaiName = Common.toSessionNameWithKyosai(Context_.getResources(), endaiName, cursor.getString(7));

                }

                //演題時間  
                String time = cursor.getString(3).replaceAll("^0", "") + " - " + cursor.getString(4).replaceAll("^0", "");

                // コンテンツ
                dtoList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS, endaiName, cursor.getString(0), time, cursor.getString(5),
                        Common.isNowOn(cursor.getString(6), cursor.getString(3), cursor.getString(4)), 2));

            }

        } finally {

            // The cursor is closed on every path; exceptions still propagate to doInBackground.
            if (cursor!= null) {
                //Cursorを閉じる
                cursor.close(); 
            }
        }

        return dtoList;

    }

    //---------------------------------------------------------------------
    /**
     * 座長タグの使用を取得する。
     * 
     * @param db SQLiteDatabase
     * @param tagNameId タグ名ID
     * @return 座長タグ使用のList
     */
    private List<TaggedItemsDto> getTaggedPersons(SQLiteDatabase db, int tagNameId) {

        // Person rows have no date headers: each type-3 tag row becomes one content row whose id
        // is the stored name and whose title is Common.toDisplayName of it, with empty time and
        // place.
        List<TaggedItemsDto> dtoList = new ArrayList<TaggedItemsDto>();
        // Two-level grouping: the outer key is the reading normalized by Common.convertKana, and
        // rows are stored in the inner map under the display name.
        HashMap<String, HashMap<String, List<TaggedItemsDto>>> listItemsMap 
        = new HashMap<String, HashMap<String, List<TaggedItemsDto>>>();

        Cursor cursor = null;
        String sql;

        // trn_tagテーブルから検索する
        try {

            // SQL文の組み立て
            sql = "SELECT name FROM trn_tag "
                    + "WHERE fk_trn_tag_name=? AND type=? AND deleted=0 "
                    + "ORDER BY name";

            // SQL発行
            cursor = db.rawQuery(sql, new String[] {Integer.toString(tagNameId), Integer.toString(3)});

            // The SQL orders by name, but the final order comes from sorting the map keys below,
            // not from this cursor order.
            while (cursor.moveToNext()) {

                List<TaggedItemsDto> list = null;
                // ふりがな取得
                String yomi = Common.getKanaFromName(cursor.getString(0));
                // ふりがなを正規化する
                String yomiNomal = Common.convertKana(yomi);

                //ふりがな（ひら）を取得
                HashMap<String, List<TaggedItemsDto>> temp2 = listItemsMap.get(yomiNomal);

                // When this normalized reading is seen for the first time, a new inner map holding
                // a one-item list is stored under it.
                if (temp2 == null) {

                    //ふりがな（ひら）がマップに無い場合
                    //新しくMapを作る
                    temp2 = new HashMap<String, List<TaggedItemsDto>>();
                    // 配列にデータを追加
                    list = new ArrayList<TaggedItemsDto>();
                    list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                            Common.toDisplayName(cursor.getString(0)), cursor.getString(0), "", "", false, 3));

                    //マップにデータを設定
                    temp2.put(Common.toDisplayName(cursor.getString(0)), list);
                    listItemsMap.put(yomiNomal, temp2);

                } else {
                    //ふりがな（ひら）がマップに有る場合
                    //ふりがな（ひら）に対応する下層のマップを取得
                    list = temp2.get(yomi);

                    // When no list is found, a new one-item list is stored under the display name,
                    // replacing any list already held there for that name.
                    if (list == null) {

                        //ふりがな（カタ）が下層マップに無い場合
                        //新たに作った配列にデータを設定
                        list = new ArrayList<TaggedItemsDto>();
                        list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                                Common.toDisplayName(cursor.getString(0)), cursor.getString(0), "", "", false, 3));
                        //マップにデータを設定
                        temp2.put(Common.toDisplayName(cursor.getString(0)), list);
                        listItemsMap.put(yomiNomal, temp2);

                    } else {
                        //ふりがな（カタ）が下層マップに有る場合
                        //配列にデータを追加
                        list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                                Common.toDisplayName(cursor.getString(0)), cursor.getString(0), "", "", false, 3));
                        //マップにデータを設定
                        temp2.put(Common.toDisplayName(cursor.getString(0)), list);
                        listItemsMap.put(yomiNomal, temp2);

                    }
                } 
            }
        } finally {

            if (cursor!= null) {
                //Cursorを閉じる
                cursor.close(); 
            }
        }

        // Arrays.sort on the String keys uses natural String order, by UTF-16 code units.
        Object[] keysYomi = listItemsMap.keySet().toArray();
        Arrays.sort(keysYomi);

        // added records titles already emitted; an item whose display name was emitted earlier in
        // the sorted walk is dropped, so each display name appears at most once, and two tag rows
        // for the same name give a single row.
        List<String> added = new ArrayList<String>();

        for(int i = 0; i < keysYomi.length; i++) {

            HashMap<String, List<TaggedItemsDto>> list = listItemsMap.get(keysYomi[i]);
            // Within one reading, display names are sorted as well, so names sharing a reading
            // come out in display-name order.
            Object[] keysYomi2 = list.keySet().toArray();
            Arrays.sort(keysYomi2);

            for(int j = 0; j < keysYomi2.length; j++) {
                List<TaggedItemsDto> listview = list.get(keysYomi2[j]);
                Iterator<TaggedItemsDto> it = listview.iterator();
                while (it.hasNext()) {                   
                    TaggedItemsDto item = it.next();
                    if(!added.contains(item.getTitle())) {
                        //　データをリストに追加
                        dtoList.add(item);
                        added.add(item.getTitle());
                    }                       
                }
            }
        }

        return dtoList;
    }

    //---------------------------------------------------------------------
    /**
     * 展示会タグの使用を取得する。
     * 
     * @param db SQLiteDatabase
     * @param tagNameId タグ名ID
     * @return 展示会タグ使用のList
     */
    private List<TaggedItemsDto> getTaggedTenjis(SQLiteDatabase db, int tagNameId) {

        // Tenji rows have no date headers: the title is company, the id is pk_trn_exhibitor, the
        // place is area and booth, and the time is empty.
        List<TaggedItemsDto> dtoList = new ArrayList<TaggedItemsDto>();

        // The outer key is the upper-cased furigana after Common.convertKana; the inner key is the
        // upper-cased furigana itself, so each inner list gathers exhibitors with identical
        // furigana.
        HashMap<String, HashMap<String, List<TaggedItemsDto>>> itemsMap 
        = new HashMap<String, HashMap<String, List<TaggedItemsDto>>>();
        String yomiRe;
        String key;
        Cursor cursor = null;
        String sql;

        try {

            sql = "SELECT te.pk_trn_exhibitor, te.company, te.furigana, te.booth, te.area FROM trn_exhibitor AS te "
                    + "INNER JOIN trn_tag AS tt ON tt.id=te.pk_trn_exhibitor "
                    + "WHERE tt.fk_trn_tag_name=? AND type=? AND deleted=0 "
                    + "ORDER BY UPPER(te.furigana)";
            // Tag name id and type 4 are bound as query arguments; the ORDER BY result is later
            // replaced by the key sorting below.
            cursor = db.rawQuery(sql, new String[] {Integer.toString(tagNameId), Integer.toString(4)});

            while (cursor.moveToNext()) {

                List<TaggedItemsDto> list = null;

                // Upper-casing makes letters that differ only in case share a key, so "abc" and
                // "ABC" group together and sort together.
                yomiRe = cursor.getString(2).toUpperCase();             //ふりがな    

                // ふりがなを正規化する
                String yomiNomal = Common.convertKana(yomiRe);

                //正規化したふりがなをキーにマップを取得
                HashMap<String, List<TaggedItemsDto>> temp2 = itemsMap.get(yomiNomal);

                // All three branches end the same way: the row is appended to the list under
                // yomiRe, creating the list and the inner map when they do not exist yet.
                if (temp2 == null) {

                    //ふりがな（カタ）がマップに無い場合
                    //新しくMapを作る
                    temp2 = new HashMap<String, List<TaggedItemsDto>>();
                    // 配列にデータを追加
                    list = new ArrayList<TaggedItemsDto>();
                    //エリア＋半角スペース＋ブース
                    key = cursor.getString(4) + " " + cursor.getString(3);
                    // The place text is area, one space, then booth, so area "A" and booth "12"
                    // give "A 12".
                    list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS, 
                            cursor.getString(1), cursor.getString(0), "", key, 
                            false, 4));

                    //マップにデータを設定
                    temp2.put(yomiRe, list);
                    itemsMap.put(yomiNomal, temp2);

                } else {
                    //ふりがな（カタ）がマップに有る場合
                    //ふりがな（カタ）に対応する下層のマップを取得
                    list = temp2.get(yomiRe);

                    if (list == null) {

                        //ふりがな（カタ）が下層マップに無い場合
                        //新たに作った配列にデータを設定
                        list = new ArrayList<TaggedItemsDto>();
                        //エリア＋半角スペース＋ブース
                        key = cursor.getString(4) + " " + cursor.getString(3);
                        list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                                cursor.getString(1), cursor.getString(0), "", key, 
                                false, 4));
                        //マップにデータを設定
                        temp2.put(yomiRe, list);
                        itemsMap.put(yomiNomal, temp2);

                    } else {
                        //ふりがな（カタ）が下層マップに有る場合
                        //配列にデータを追加
                        //エリア＋半角スペース＋ブース
                        key = cursor.getString(4) + " " + cursor.getString(3);
                        list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS, 
                                cursor.getString(1), cursor.getString(0), "", key, 
                                false, 4));
                        //マップにデータを設定
                        temp2.put(yomiRe, list);
                        itemsMap.put(yomiNomal, temp2);

                    }
                } 
            }
        } finally {

            // The cursor is closed even on failure; the exception then ends doInBackground with
            // the rows gathered so far.
            if (cursor!= null) {
                //Cursorを閉じる
                cursor.close(); 
            }
        }

        // Output order is normalized readings in natural String order, then upper-cased furigana,
        // then cursor order within one list.
        Object[] keysYomi = itemsMap.keySet().toArray();
        Arrays.sort(keysYomi);

        // Rows are deduplicated by company title: a second exhibitor with the same company is
        // dropped even if its booth differs.
        List<String> added = new ArrayList<String>();

        for(int i = 0; i < keysYomi.length; i++) {

            HashMap<String, List<TaggedItemsDto>> list = itemsMap.get(keysYomi[i]);
            Object[] keysYomi2 = list.keySet().toArray();
            Arrays.sort(keysYomi2);

            for(int j = 0; j < keysYomi2.length; j++) {

                List<TaggedItemsDto> listview = list.get(keysYomi2[j]);
                Iterator<TaggedItemsDto> it = listview.iterator();
                while (it.hasNext()) {                   
                    TaggedItemsDto item = it.next();                        
                    if(!added.contains(item.getTitle())) {
                        //　データをリストに追加
                        dtoList.add(item);
                        added.add(item.getTitle());
                    }                       
                }
            }
        }

        return dtoList;

    }
}
