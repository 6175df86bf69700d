/*
 * Lists search results as session header rows, each followed by its endai rows, using a SQLite
 * query built from the launching Intent's extras. onCreate stores the configured font size and
 * builds the layout; unless the activity is an AlertShowActivity, it first counts matches with
 * getEndaiCountBySql, and above SEARCH_RESULT_LIMIT it shows an empty list, reports a count of 0
 * to the caller and returns. Otherwise loadObjects fills objects_ with CustomData rows, and
 * CustomAdapter draws each row by querying the database again on every getView call. A click
 * gathers the record IDs of adjacent rows of the same type and opens either the session screen or
 * a password check. Subclasses can override setLayout, getSql, setInitialTexts, addAlertButton,
 * setSectionHeaderBackground and startSecondActivity.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

// 一覧画面のアクティビティクラス
public class EndaiListActivity extends ListActivity {
    
    // 最大検索結果件数
    private static final int SEARCH_RESULT_LIMIT = 100;
    
    // カスタムデータオブジェクト
    class CustomData{
        /**
         * 1 marks a session header row and 2 an endai row; getView treats any value other than 1
         * as an endai row, while getEndaiCount counts only rows whose type is exactly 2.
         */
        private int rowType_;   // 行タイプ
        /**
         * For a header row this is the session ID (fk_trn_session); for an endai row it is
         * pk_trn_endai. getView passes it as the query parameter for whichever kind of row it is
         * drawing.
         */
        private int recordId_;  // レコードID
        /**
         * loadObjects sets this to fk_trn_session for both row types, so a header row carries the
         * same value here as in recordId_.
         */
        private int sessionId_; // セッションID

        /**
         * These accessors are private, but the enclosing activity still calls them in loadObjects
         * and onListItemClick, because Java lets an outer class use the private members of its
         * inner classes.
         */
        private void setRowType(int rowType) {rowType_ = rowType;}
        private void setRecordId(int recordId) {recordId_ = recordId;}
        private void setSessionId(int sessionId) {sessionId_ = sessionId;}
        private int getRowType() {return rowType_;}
        private int getRecordId() {return recordId_;}
        private int getSessionId() {return sessionId_;}
    }
    
    // カスタムアダプタークラス
    class CustomAdapter extends ArrayAdapter<CustomData>{
        /**
         * Obtained once in the constructor and used to inflate endai_list_row only when the list
         * has no recycled row to hand over.
         */
        private LayoutInflater layoutInflater_;
        /**
         * Joins shozoku numbers in getView and is also the split delimiter in
         * getDistinctShozokuNumbers, so both steps rely on the same character.
         */
        private final String COMMA = ",";
        private final String NONE = "";

        /**
         * Callers here pass 0 as the resource ID; because getView is overridden, ArrayAdapter's
         * default text binding is never used. The list passed in is the activity's objects_, so
         * the adapter and the activity share the same rows.
         */
        private CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);
            
            // レイアウトインフレイター取得
            layoutInflater_ = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Rebuilds the row's whole content on each call. It reuses or inflates the row, opens a
         * readable database, and hands header rows to setSectionHeader. Endai rows run three
         * queries (number and name, choshas, shozoku names) and append one horizontal sub-layout
         * per line, each holding an icon and a text. The database is closed before the row is
         * returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // ポジションを元に表示するデータを取得
            CustomData item = (CustomData) getItem(position);

            // Every child of this inner layout is created in code, so the layout starts empty only
            // when the row was just inflated.
            LinearLayout layout = null;
            if (convertView == null) {
                // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
                convertView = layoutInflater_.inflate(R.layout.endai_list_row, null);
                layout = (LinearLayout) convertView.findViewById(R.id.LinearLayoutEndaiListRow);
            } else {
                // A recycled row still holds the previous item's views; without removeAllViews,
                // the new item's lines would be appended below the old ones.
                layout = (LinearLayout) convertView.findViewById(R.id.LinearLayoutEndaiListRow);
                layout.removeAllViews();
            }

            // データベースヘルパーのコンストラクタにContext
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
            
            // 読み込みモードでデータベースを開く
            SQLiteDatabase mDB = helper.getReadableDatabase();

            // Only type 1 produces a session header; any other type falls through to the endai
            // detail layout.
            if (item.getRowType() == 1) {
                
                // 会合ヘッダー行の場合

                // セクションヘッダーを作成
                setSectionHeader(layout, mDB, item.getRecordId());

            } else {
                
                // 会合詳細行の場合

                // セクション背景色設定
                layout.setBackgroundResource(ResourceConverter.convertId(R.drawable.list_view_background));

                // 1.おだいNo
                String sql = "SELECT endai_number, endai_name FROM trn_endai WHERE pk_trn_endai=?";
                // The values are read from the first row returned for this pk_trn_endai: column 0
                // is endai_number and column 1 is endai_name. moveToNext must come first because a
                // fresh cursor sits before the first row.
                Cursor cursor = mDB.rawQuery(sql,
                                             new String[] {Integer.toString(item.getRecordId())});
                
                // 次のレコードへ進む
                cursor.moveToNext();

                // おだいNo用LinearLayout作成
                LinearLayout subLayout = new LinearLayout(getApplicationContext());
                // Horizontal orientation keeps the endai number and the optional bookmark icon on
                // one line.
                subLayout.setOrientation(LinearLayout.HORIZONTAL);

                // LinearLayoutをメインのLinearLayoutに追加
                layout.addView(subLayout);
                
                // おだいNoテキスト作成
                TextView textView = new TextView(getApplicationContext());
                textView.setText(cursor.getString(0));
                textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
                
                // LinearLayoutのweight属性を1に設定
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                       LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                       1));

                // The text has weight 1 and the icon is added after it with no weight, so the text
                // takes the spare width and a bookmark icon, if any, ends up at the right edge.
                subLayout.addView(textView);
                
                // ブックマークアイコン作成
                addBookmarkIcon(mDB, subLayout, item.getRecordId());
                
                // おだい名
                String endaiName = cursor.getString(1);
                
                // When the name is blank, the name line with its icon is skipped entirely and only
                // the number line is shown.
                if (!endaiName.equals("")) {
                    
                    // おだい名用LinearLayout作成
                    LinearLayout subLayout1 = new LinearLayout(getApplicationContext());
                    subLayout1.setOrientation(LinearLayout.HORIZONTAL);

                    // LinearLayoutをメインのLinearLayoutに追加
                    layout.addView(subLayout1);
                    
                    // おだい名用アイコン画像作成
                    ImageView imageView = new ImageView(getApplicationContext());
                    Bitmap bitmap
                    = BitmapFactory.decodeResource(getResources(),
                                                   ResourceConverter.convertId
                                                   (R.drawable.presen));
                    imageView.setImageBitmap(bitmap);
                    
                    // アイコンサイズ変更
                    Common.adjustIcon(getApplicationContext(), imageView);

                    subLayout1.addView(imageView);
                    
                    // おだい名作成
                    TextView textView1 = new TextView(getApplicationContext());
                    // The name passes through Common.toPlainText before display, in the same way
                    // as the chosha and shozoku texts below.
                    textView1.setText(Common.toPlainText(endaiName));
                    textView1.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                    textView1.setTextColor(Color.rgb(0x00, 0x00, 0x00));

                    subLayout1.addView(textView1);
                }

                // レコードセット閉じる
                cursor.close();
                
                // 2.登録者
                LinearLayout subLayout1 = new LinearLayout(getApplicationContext());
                // This chosha line is attached before the code knows whether any name will be
                // shown; when the name check further down fails, it stays in the row as an empty
                // layout.
                subLayout1.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(subLayout1);
                
                // SQL文作成
                sql = "SELECT post, chosha_name, shozoku_list"
                      + " FROM trn_chosha"
                      + " INNER JOIN trn_endai"
                      + " ON trn_chosha.fk_trn_endai=trn_endai.pk_trn_endai"
                      + " WHERE fk_trn_endai=?"
                      + " AND (trn_chosha.display_order = 1"
                      + " OR trn_endai.kyodo_clear = 1)"
                      + " ORDER BY display_order";

                // The query returns only the chosha with display_order 1, unless the endai's
                // kyodo_clear is 1, in which case it returns every chosha, all ordered by
                // display_order.
                cursor = mDB.rawQuery(sql,
                                      new String[] {Integer.toString(item.getRecordId())});
                
                // 登録者名
                String choshaName = "";
                // The separator is empty before the first chosha and becomes the 、 character used
                // elsewhere in this file once one entry has been written.
                String sp = "";

                // 所属リスト
                StringBuilder sb = null;

                // Each chosha becomes "name:shozoku" when a shozoku list is present, and plain
                // "name" otherwise, and the shozoku lists are joined with commas in sb. Example,
                // with the helpers leaving names unchanged: rows (A, "2,1") and (B, "1") give
                // choshaName "A:2,1、B:1" and sb "2,1,1".
                while (cursor.moveToNext()) {
                    
                    // 所属リスト
                    String shozoku = cursor.getString(2);
                    
                    // 登録者
                    String chosha = Common.toDisplayName(cursor.getString(1));

                    // A non-empty post is prefixed to the name with an escaped character between
                    // them; a null or empty post leaves the name as it is.
                    if (cursor.getString(0) != null && !cursor.getString(0).equals("")) {
                        
                        // 職名、登録者
                        chosha = cursor.getString(0) + "\uff09" + chosha;
                    }

                    if (shozoku != null && !shozoku.equals("")) {
                        choshaName
                        = choshaName
                          + String.format("%s%s:%s", sp, Common.toPlainText(chosha), shozoku);
                        
                        // sb stays null until the first chosha with a shozoku list, so when no
                        // chosha has one, shozokuNumbers below remains an empty string.
                        if (sb == null)
                            sb = new StringBuilder(shozoku);
                        else
                            sb.append(COMMA).append(shozoku);

                    } else {
                        choshaName
                        = choshaName + String.format("%s%s", sp, Common.toPlainText(chosha));
                    }
                    
                    // 区切り文字セット
                    sp = "\u3001";
                }

                // 所属リストを重複を省き番号の小さい順にソートして取得
                String shozokuNumbers = "";

                // Continuing the example, "2,1,1" becomes "1,2", which is then placed inside the
                // IN clause of the shozoku query.
                if (sb != null)
                    shozokuNumbers = getDistinctShozokuNumbers(sb.toString());

                // レコードセットを閉じる
                cursor.close();

                // 登録者用TextView作成
                TextView textView1 = new TextView(getApplicationContext());

                // The chosha icon and text are added only when the joined name is not empty and is
                // not one of the two single-character placeholder values.
                if (choshaName != null && !"".equals(choshaName)
                                       && !"-".equals(choshaName)
                                       && !"\uff0d".equals(choshaName)) {

                    // 登録者用画像作成
                    ImageView imageView = new ImageView(getApplicationContext());
                    Bitmap bitmap
                    = BitmapFactory.decodeResource(getResources(),
                                                   ResourceConverter.convertId(R.drawable.user));
                    imageView.setImageBitmap(bitmap);
                    
                    // アイコンサイズ変更
                    Common.adjustIcon(getApplicationContext(), imageView);
                    
                    subLayout1.addView(imageView);

                    // 登録者名作成
                    textView1.setText(choshaName);
                    textView1.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                    textView1.setTextColor(Color.rgb(0x55, 0x55, 0x55));

                    subLayout1.addView(textView1);
                }

                // 3.所属
                // SQL文作成
                sql = String.format("SELECT display_order, shozoku_name"
                                    + " FROM trn_chosha_shozoku"
                                    + " WHERE fk_trn_endai=?"
                                    + " AND display_order IN (%s)"
                                    + " ORDER BY display_order",
                                    shozokuNumbers);

                // shozokuNumbers is pasted into IN (...), so "1,2" yields IN (1,2). When it is
                // empty, the clause becomes IN (), which SQLite accepts and which matches no row;
                // shozokuName then stays empty and the shozoku line is skipped.
                cursor = mDB.rawQuery(sql,
                                      new String[] {Integer.toString(item.getRecordId())});

                // 所属名
                String shozokuName = "";
                sp = "";
                
                // Builds "order:name" pairs joined by 、, for example "1:X、2:Y" for display orders
                // 1 and 2.
                while (cursor.moveToNext()) {
                    shozokuName
                    = shozokuName
                      + String.format("%s%d:%s", sp, cursor.getInt(0), Common.toPlainText(cursor.getString(1)));
                    
                    // 区切り文字セット
                    sp = "\u3001";
                }

                // レコードセットを閉じる
                cursor.close();

                // The shozoku line appears only when at least one trn_chosha_shozoku row matched
                // the listed display orders.
                if (!shozokuName.equals("")) {
                    
                    // 所属用LinearLayout作成
                    LinearLayout subLayout2 = new LinearLayout(getApplicationContext());
                    subLayout2.setOrientation(LinearLayout.HORIZONTAL);

                    // LinearLayoutをメインのLinearLayoutにセット
                    layout.addView(subLayout2);

                    // 所属用画像作成
                    ImageView imageView = new ImageView(getApplicationContext());
                    Bitmap bitmap
                    = BitmapFactory.decodeResource(getResources(),
                                                   ResourceConverter.convertId(R.drawable.building));
                    imageView.setImageBitmap(bitmap);
                    
                    // アイコンサイズ変更
                    Common.adjustIcon(getApplicationContext(), imageView);

                    subLayout2.addView(imageView);

                    // 所属テキスト作成
                    TextView textView2 = new TextView(getApplicationContext());
                    textView2.setText(shozokuName);
                    textView2.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                    textView2.setTextColor(Color.rgb(0x55, 0x55, 0x55));

                    subLayout2.addView(textView2);
                }

            }

            // データベースを閉じる
            mDB.close();
            // convertView is either the newly inflated row or the recycled one; in both cases its
            // inner layout now holds only this item's views.
            return convertView;
        }

        /**
         * Splits the comma list, sorts the pieces as strings, and drops empty pieces and repeats.
         * Sorting is by text, not by number, so "2,10,2" yields "10,2"; the order does not affect
         * the result, because it only feeds an IN clause whose query orders by display_order.
         */
        private String getDistinctShozokuNumbers(String numbers) {

            // 重複の無い所属番号リスト
            String result = "";

            // A null or empty input returns "" without splitting.
            if (numbers != null && numbers.length() != 0) {
                
                // 所属番号リストをカンマで分割
                String[] nums = numbers.split(COMMA);

                // 分割したリストを番号の小さい順にソート
                Arrays.sort(nums);

                // 所属番号リスト
                StringBuilder sb = null;
                
                // 選択された番号
                String currentNum = null;

                for (String num : nums) {
                    
                    // Repeats are removed by comparing each piece only with the last one kept,
                    // which works because the sort places equal strings next to each other; empty
                    // pieces from input such as "1,,2" are skipped.
                    if (!num.equals("") && !num.equals(currentNum)) {
                        
                        if (sb == null)
                            sb = new StringBuilder(num);
                        else
                            sb.append(COMMA).append(num);

                        // 選択された番号を更新
                        currentNum = num;
                    }
                }

                result = sb.toString();
            }

            // The result is a comma-separated list with no spaces, ready to go inside IN (...).
            return result;
        }
    }
    
    // カスタムアダプタークラスのオブジェクト宣言
    protected CustomAdapter customAdapater_;
    
    // リストビュー（CustomDataリスト）オブジェクト宣言
    protected List<CustomData> objects_;
    
    /**
     * アクティビティ生成時の処理
     * 引数： savedInstanceState
     * 返却値：なし
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 言語設定をプリファレンスから取得
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        
        // データベースヘルパーインスタンス生成
        MySQLiteOpenHelper helper	= new MySQLiteOpenHelper(getApplicationContext());
        
        // 読み込みモードでデータベースを開く
        SQLiteDatabase mDB = helper.getReadableDatabase();
        
        // SQL文作成（フォントサイズ）
        Cursor cursor = mDB.query("sys_settei", new String[] {"font_size"}, "pk_sys_settei=3",
                                  null, null, null, null);
        // The code expects sys_settei to have the row with pk_sys_settei 3; moveToNext positions
        // the cursor on it before column 0 is read.
        cursor.moveToNext();
        // Saving the size here, before setLayout and the adapter exist, means every TextView built
        // later in getView and setSectionHeader reads the configured size through
        // MyFontSize.getFontSize.
        MyFontSize.saveFontSize(getApplicationContext(), cursor.getInt(0));   // フォント設定

        // レコードセットを閉じる
        cursor.close();

        // データベースを閉じる
        mDB.close();
        
        // レイアウト作成
        setLayout();

        // アラート表示アクティビティか否か
        if (!(this instanceof AlertShowActivity)) {

            // おだい検索結果件数が上限を超えるか否か
            if (getEndaiCountBySql() > SEARCH_RESULT_LIMIT) {
                // This branch runs when the counting query reports more than SEARCH_RESULT_LIMIT
                // endai rows, for example 101. In that case loadObjects is never called and the
                // list stays empty.
                TextView emptyView = (TextView)findViewById(android.R.id.empty);
                
                // 再度、詳細検索を行っていただくよう促すメッセージを表示する。
                emptyView.setText(ResourceConverter.convertId(R.string.ja_tooManyEndaiData));

                // リストビュー（カスタムデータリスト）インスタンス生成
                objects_ = new ArrayList<CustomData>();
                // An adapter over an empty list is still set, so ListActivity shows the empty view
                // with the "too many results" message instead of a blank screen.
                customAdapater_ = new CustomAdapter(EndaiListActivity.this, 0, objects_);
                
                // カスタムアダプターセット
                setListAdapter(customAdapater_);
                
                // 検索件数
                TextView strResultCount = (TextView)findViewById(R.id.resultCount);

                // The resultCount view may not exist in the layout a subclass sets in setLayout,
                // hence the null check.
                if (strResultCount != null)
                    strResultCount.setText(getString(ResourceConverter.convertId
                                                     (R.string.ja_tooManyEndaiDataTitle)));

                Intent data = new Intent();
                Bundle bundle = new Bundle();

                // 検索データの件数をBundleにセット
                bundle.putInt("count", 0);
                // The caller receives a count of 0 even though matches exist, because no rows were
                // loaded.
                data.putExtras(bundle);

                // 呼び出し元アクティビティ（テンプレート）に検索データの件数を返す
                setResult(Activity.RESULT_OK, data);

                // Returning here skips loadObjects, the no-match message and the result-count
                // title below.
                return;
            }
        } else {

            // アラームアクティビティの言語
            int alertLanguage = 1;
            
            // インテントからBundleを取得
            Bundle extras = getIntent().getExtras();
            
            // Bundleがnullか否か
            if (extras != null) {

                // Bundleよりセッションを取得
                extras.getInt("sessionId", Integer.MAX_VALUE);

                // 言語を取得
                alertLanguage = extras.getInt("sessionLanguage", 1);
            }
            
            // 言語が変更されたか否か
            if (alertLanguage != ResourceConverter.LANGUAGE_MODE) {
                
                // アラームを受信した時点でアプリの言語を取得
                switch(ResourceConverter.LANGUAGE_MODE) {
                    // The branch runs only when the alarm's language differs from the current
                    // mode. For mode 0 it switches to 1, and for mode 1 to 0, so with just these
                    // two values the app ends up in alertLanguage; any other mode value leaves the
                    // language unchanged.
                    case 0:
                        
                        // 日本語への設定
                        ResourceConverter.convertLanguage(EndaiListActivity.this, 1);
                        break;
                    case 1:
                        
                        // 英語への設定
                        ResourceConverter.convertLanguage(EndaiListActivity.this, 0);
                        break;
                }
            }

            // 各要素の初期化
            setInitialTexts();
        }

        // 検索結果が無い場合の表示
        TextView emptyView = (TextView)findViewById(android.R.id.empty);
        
        // 「該当するデータがありません」と表示する。
        emptyView.setText(ResourceConverter.convertId(R.string.ja_noMatchDatas));

        // リストビュー（カスタムデータリスト）インスタンス生成
        objects_ = new ArrayList<CustomData>();
        // loadObjects appends to objects_, so it has to run after the new empty list is created
        // and before the adapter reads it.
        loadObjects();
        // The adapter wraps the same objects_ instance that loadObjects just filled, so no copy
        // step is needed.
        customAdapater_ = new CustomAdapter(EndaiListActivity.this, 0, objects_);
        
        // カスタムアダプターセット
        setListAdapter(customAdapater_);

        Intent data = new Intent();
        Bundle bundle = new Bundle();

        // 検索データの件数をBundleにセット
        bundle.putInt("count", objects_.size());
        // objects_.size() counts header rows as well: two sessions with three endai in total
        // return 5, whereas getEndaiCount would give 3.
        data.putExtras(bundle);

        // 呼び出し元アクティビティ（テンプレート）に検索データの件数を返す
        setResult(Activity.RESULT_OK, data);

        // 検索件数
        TextView strResultCount = (TextView)findViewById(R.id.resultCount);
        
        // The title is set only when the Intent carries extras; a "title" extra takes precedence
        // over the formatted count, and without extras the view keeps the text from the layout.
        if (strResultCount != null) {
            
            // インテントからBundleを取得
            Bundle extras = getIntent().getExtras();
            
            // Bundleがnullか否か
            if (extras != null) {

                // Bundleよりタイトル文字列を取得
                String title = extras.getString("title");
                
                // タイトル文字列が存在するか否か
                if (title != null) {
                    
                    // タイトル文字列をタイトル表示領域にセット
                    strResultCount.setText(title);
                } else {
                    // The count inserted into the ja_resultCount format comes from getEndaiCount,
                    // so only endai rows are counted, not session headers.
                    strResultCount.setText(String.format(getString(ResourceConverter.convertId
                                                                  (R.string.ja_resultCount)),
                                                         getEndaiCount()));
                    
                }
            }
        }
    }

    // 初回起動か否か
    private boolean IsFirstCreate_ = true;

    /**
     * アクティビティのResume時の処理
     * 引数： なし
     * 返却値：なし
     */
    @Override
    public void onResume() {
        // onCreate has just built the list, so the first resume only clears the flag. Later
        // resumes redraw the rows and move the list back to position_, the row clicked last (0 if
        // nothing was clicked).
        if (IsFirstCreate_) {

            // 最初にスタートした時はListViewの位置をセットしないようにする
            IsFirstCreate_ = false;
        } else {

            // リストビューインスタンス取得
            ListView list = (ListView)findViewById(android.R.id.list);
            
            // 一覧データの変更を通知
            customAdapater_.notifyDataSetChanged();
            
            // リストビューのアイテムをチェック済みにする
            list.setItemChecked(position_, true);
            
            // リストビューの先頭を現在のポジションに設定
            list.setSelection(position_);
        }
        // The list state is restored before the framework's onResume runs.
        super.onResume();
    }
    
    /**
     * アクティビティの停止時の処理
     * 引数： なし
     * 返却値：なし
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * アクティビティの破棄の処理
     * 引数： なし
     * 返却値：なし
     */
    @Override
    public void onDestroy() {

        // 検索結果が無い場合の表示をクリア
        TextView strResultCount = (TextView)findViewById(android.R.id.empty);

        // The empty-view text is cleared first, while the views can still be looked up.
        strResultCount.setText("");

        // リストビュー（カスタムデータリスト）の各データを解放
        if (objects_ != null)
            objects_.clear();

        ListView list = (ListView)findViewById(android.R.id.list);
        // Detaching the adapter from the ListView before clearing it stops the list from drawing
        // rows from an adapter that is being emptied.
        list.setAdapter(null);

        if (customAdapater_ != null) {
            // The adapter holds the same list as objects_, which was already cleared just above;
            // clearing it here also notifies any remaining observers.
            customAdapater_.clear();
            customAdapater_ = null;
        }
        // The framework's onDestroy is called only after the list and adapter have been released.
        super.onDestroy();
    }

    // 選択された位置を保存するオブジェクト宣言
    private int position_ = 0;

    /**
     * リストアイテムクリック時の処理
     * 引数： ListView l   ：ListView
     * 　   　View v     ：View
     * 　   　int position：ポジション
     * 　   　long id      ：Id
     * 返却値：なし
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position_ is saved so that onResume can re-select this row after the next screen closes.
        super.onListItemClick(l, v, position, id);

        // 選択された位置を保存
        position_ = position;

        // レコードID
        String item = Integer.toString(objects_.get(position).getRecordId());
        // 行タイプ（会合、詳細）
        int rowType = objects_.get(position).getRowType();
        
        // IDリストに選択されたレコードIDを追加するためのポジション
        int childItemCount = position;

        // IDリスト
        List<Integer> items = new ArrayList<Integer>();

        // おだいリストに同セッションIDが複数存在する場合に備えて再度取得
        childItemCount = childItemCount - 1;

        // Walks upward from the row above the clicked one, collecting record IDs while the row
        // type matches the clicked row, and stops at the first row of another type. Because
        // loadObjects never places two headers next to each other, clicking an endai row gathers
        // the endai rows of its own session, and clicking a header gathers only the header itself.
        while (childItemCount >=0) {
            // 同一セッションをもつってるもののみレコードIDを取得（詳細のみ）
            if (rowType == objects_.get(childItemCount).getRowType()) {
                Integer sameSessionItem = objects_.get(childItemCount).getRecordId();
                items.add(sameSessionItem);

                childItemCount = childItemCount - 1;
            } else {
                break;
            }
        }

        // 選択されたポジションの次のポジション
        childItemCount = position + 1;

        // The same walk runs downward. Example: for rows [H10, E1, E2, E3, H11, E4], clicking E2
        // collects E1 going up and E3 going down, stopping at H11; adding E2 and sorting gives [1,
        // 2, 3].
        while (objects_.size() > childItemCount) {
            // 同一セッションをもつってるもののみレコードIDを取得（詳細のみ）
            if (rowType == objects_.get(childItemCount).getRowType()) {
                Integer sameSessionItem = objects_.get(childItemCount).getRecordId();
                items.add(sameSessionItem);

                childItemCount = childItemCount + 1;
            } else {
                break;
            }
        }

        // 選択したレコードIDをリストに追加
        items.add(objects_.get(position).getRecordId());
        
        // レコードIDの昇順に並び替え
        Collections.sort(items);

        // ２画面目表示
        startSecondActivity(rowType, item, items);
    }

    /**
     * Counts only rows of type 2, so session headers are excluded from the displayed result count.
     */
    private int getEndaiCount() {
        int endaiCount = 0;
    
        for (Iterator<CustomData> iterator = objects_.iterator(); iterator.hasNext(); ) {
            CustomData item = (CustomData)iterator.next();

            // Header rows (type 1) fall through without being counted.
            if (item.getRowType() == 2)
                endaiCount++;
        }
        
        return endaiCount;
    }
    /**
     * レイアウト作成
     * 引数： なし
     * 返却値：なし
     */
    protected void setLayout() {

        // レイアウトXMLセット
        setContentView(R.layout.endai_list_view);
        
        // 戻るボタン制御
        MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
    }
    
    /**
     * おだい一覧データの取得
     * 引数： なし
     * 返却値：なし
     */
    protected void loadObjects(){
        
        // データベースヘルパーインスタンス生成
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        
        // 読み込みモードでデータベースを開く
        SQLiteDatabase mDB = helper.getReadableDatabase();
        
        // SQL文作成
        String sql = getSql();

        // セッションID
        int sessionId = 0;
        // No bind arguments are passed, because getSql writes every filter value directly into the
        // SQL text.
        Cursor cursor = mDB.rawQuery(sql, null);

        // Rows arrive ordered by session and then by endai. A header row is inserted whenever the
        // session ID changes from the previous row, so rows (10,1), (10,2), (11,5) become H10, E1,
        // E2, H11, E5. Because the tracker starts at 0, a first session whose ID is 0 gets no
        // header.
        while (cursor.moveToNext()) {
            // Column 0 is fk_trn_session and column 1 is pk_trn_endai, the two columns getSql
            // selects.
            if (cursor.getInt(0) != sessionId) {
                
                // セッション行作成
                CustomData item = new CustomData();

                // 行タイプセット
                item.setRowType(1);

                // 行毎のレコードIDセット
                item.setRecordId(cursor.getInt(0));
                
                // セッションIDセット
                item.setSessionId(cursor.getInt(0));
                
                // アイテムをリストに追加
                objects_.add(item);
            }
            
            // おだい行作成
            CustomData item = new CustomData();
            
            // 行タイプセット
            item.setRowType(2);
            
            // 行毎のレコードIDセット
            item.setRecordId(cursor.getInt(1));
            
            // セッションIDセット
            item.setSessionId(cursor.getInt(0));
            
            // アイテムをリストに追加
            objects_.add(item);

            // セッションIDを現在のデータに更新
            sessionId = cursor.getInt(0);
        }

        // レコードセットを閉じる
        cursor.close();

        // データベースを閉じる
        mDB.close();
    }

    /**
     * おだい一覧データの検索文字列取得
     * 引数： なし
     * 返却値：検索SQL文
     */
    protected String getSql() {
        // 検索条件
        // 形式
        String keisikiId = "";
        // 日程
        String nitteiId = "";
        // 会場
        String kaijoId = "";
        // 分野
        String bunyaId = "";
        // 学会種類
        String gakkaiId = "";
        // おだい番号
        String endaiNo = "";
        // 会合名・会長名
        String sessionName = "";
        // 演者名
        String enjaName = "";
        // おだい名
        String endaiName = "";
        // 所属名
        String shozokuName = "";
        // ラベル
        String shoroku = "";
        // 既読ステータス
        String readStatus = null;
        
        // Like the other criteria, this stays null when there are no extras, and the matching
        // filter is then skipped.
        String othersId = null;
        
        // インテントからBundleを取得
        Bundle extras = getIntent().getExtras();
        
        // Bundleがnullか否か
        if (extras != null) {

            // Bundleより形式を取得
            keisikiId = extras.getString("keisikiId");
            
            // Bundleより日程を取得
            nitteiId = extras.getString("nitteiId");

            // Bundleより会場を取得
            kaijoId = extras.getString("kaijoId");

            // Bundleより分野を取得
            bunyaId = extras.getString("bunyaId");
 
            // Bundleより学会種類を取得
            gakkaiId = extras.getString("gakkaiId");
            
            // Bundleより既読ステータスを取得
            readStatus = extras.getString("readStatusId");
            
            // Bundleより学会を取得
            othersId = extras.getString("othersId");
            
            // Bundleよりおだい番号を取得し、エスケープ文字セット
            endaiNo = Common.getEscapeSqlValueForLike(extras.getString("endaiNo"));

            // Bundleより会合名・会長名を取得し、エスケープ文字セット
            sessionName = Common.getEscapeSqlValueForLike(extras.getString("sessionName"));

            // Bundleより演者名を取得し、エスケープ文字セット
            enjaName = Common.getEscapeSqlValueForLike(extras.getString("enjaName"));

            // Bundleよりおだい名を取得し、エスケープ文字セット
            endaiName = Common.getEscapeSqlValueForLike(extras.getString("endaiName"));

            // Bundleより所属名を取得し、エスケープ文字セット
            shozokuName = Common.getEscapeSqlValueForLike(extras.getString("shozokuName"));

            // Bundleよりラベルを取得し、エスケープ文字セット
            shoroku = Common.getEscapeSqlValueForLike(extras.getString("shoroku"));

        }
        
        // SELECT文作成
        String sql = "SELECT DISTINCT trn_endai.fk_trn_session, trn_endai.pk_trn_endai"
                     + " FROM trn_endai"
                     + " INNER JOIN trn_chosha"
                     + " ON trn_endai.pk_trn_endai = trn_chosha.fk_trn_endai"
                     + " INNER JOIN trn_session"
                     + " ON trn_endai.fk_trn_session = trn_session.pk_trn_session"
                     + " INNER JOIN trn_sikai"
                     + " ON trn_session.pk_trn_session = trn_sikai.fk_trn_session"
                     + " LEFT OUTER JOIN trn_chosha_shozoku"
                     + " ON trn_endai.pk_trn_endai = trn_chosha_shozoku.fk_trn_endai"
                     + " LEFT OUTER JOIN trn_sikai_shozoku"
                     + " ON trn_sikai_shozoku.fk_trn_session = trn_sikai.fk_trn_session"
                     + " LEFT OUTER JOIN trn_endai_read"
                     + " ON trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai"
                     + " LEFT OUTER JOIN trn_session_attribute"
                     + " ON trn_session.pk_trn_session=trn_session_attribute.fk_trn_session"
                     + " WHERE 1";
        
        // 形式
        if (keisikiId != null && !keisikiId.equals("0")) {
            // Each ID filter is skipped when the extra is null or "0"; otherwise the value goes
            // through toIdValue before it is appended.
            sql = sql + " AND fk_mst_keisiki=" + toIdValue(keisikiId);
        }

        // 日程
        if (nitteiId != null && !nitteiId.equals("0")) {
            // The date filter lets through rows whose fk_mst_nittei equals the chosen ID as well
            // as rows whose fk_mst_nittei equals the fixed value 99.
            sql = sql + " AND (fk_mst_nittei=" + toIdValue(nitteiId)
                      + String.format(" OR fk_mst_nittei=%s) ", Integer.toString(99));
        }

        // 会場
        if (kaijoId != null && !kaijoId.equals("0")) {
            // Same rule as the other ID filters: "0" or a missing extra means no condition on
            // fk_mst_kaijo.
            sql = sql + " AND fk_mst_kaijo=" + toIdValue(kaijoId);
        }

        // 分野
        if (bunyaId != null && !bunyaId.equals("0")) {
            // Same rule as the other ID filters: "0" or a missing extra means no condition on
            // fk_mst_bunya.
            sql = sql + " AND fk_mst_bunya=" + toIdValue(bunyaId);
        }

        // 学会種類
        if (gakkaiId != null && !gakkaiId.equals("0")) {
            // Same rule as the other ID filters: "0" or a missing extra means no condition on
            // fk_mst_gakkai.
            sql = sql + " AND fk_mst_gakkai=" + toIdValue(gakkaiId);
        }

        // 演者名
        if (enjaName != null && !enjaName.equals("")) {
            // The name is matched as a substring against four columns (chosha name and furigana,
            // sikai name and furigana), each with two kinds of space removed. In String.format, %%
            // produces a literal %, so the pattern becomes '%value%', with backslash declared as
            // the LIKE escape character.
            sql = sql + String.format(" AND (replace(replace(chosha_name, ' ', ''), '\u3000', '') LIKE '%%%s%%' ESCAPE '\\'"
                                      + " OR replace(replace(trn_chosha.furigana, ' ', ''), '\u3000', '') LIKE '%%%s%%' ESCAPE '\\'"
                                      + " OR replace(replace(trn_sikai.sikai_name, ' ', ''), '\u3000', '') LIKE '%%%s%%' ESCAPE '\\'"
                                      + " OR replace(replace(trn_sikai.furigana, ' ', ''), '\u3000', '') LIKE '%%%s%%' ESCAPE '\\')",
                                      enjaName, enjaName, enjaName, enjaName);
        }
        
        // おだい番号
        if (endaiNo != null && !endaiNo.equals("")) {
            // The endai number is matched as a substring; the escape helper prepares the value for
            // the backslash escape.
            sql = sql + " AND (endai_number"
                      + " LIKE '%" + endaiNo + "%' ESCAPE '\\')";
        }
        
        // 会合名・会長名
        if (sessionName != null && !sessionName.equals("")) {
            // A match in either session_name or kyosaisha_name is enough.
            sql = sql + " AND (session_name"
                      + " LIKE '%" + sessionName + "%' ESCAPE '\\'"
                      + " OR kyosaisha_name"
                      + " LIKE '%" + sessionName + "%' ESCAPE '\\')";
        }
        
        // おだい名
        if (endaiName != null && !endaiName.equals("")) {
            // The endai name is matched as a substring of endai_name.
            sql = sql + " AND endai_name"
                      + " LIKE '%" + endaiName + "%' ESCAPE '\\'";
        }
            
        // 所属名
        if (shozokuName != null && !shozokuName.equals("")) {
            // The shozoku text is matched against the chosha shozoku and the sikai shozoku. Both
            // are LEFT OUTER JOINs, so endai rows with neither can never pass this filter.
            sql = sql + " AND (trn_chosha_shozoku.shozoku_name"
                      + " LIKE '%" + shozokuName + "%' ESCAPE '\\'"
                      + " OR trn_sikai_shozoku.shozoku_name"
                      + " LIKE '%" + shozokuName + "%' ESCAPE '\\')";                      
        }
        
        // ラベル
        if (shoroku != null && !shoroku.equals("")) {
            // The label is matched as a substring of shoroku.
            sql = sql + " AND shoroku"
                      + " LIKE '%" + shoroku + "%' ESCAPE '\\'";
        }

        // 既読ステータス
        if (readStatus != null && !readStatus.equals("")) {
            // The value must parse as an int, or Integer.parseInt throws NumberFormatException.
            // Values other than 0 to 3 add no condition.
            switch(Integer.parseInt(readStatus)) {
                case 0:
                    // Status 0 also accepts endai that have no trn_endai_read row at all, treating
                    // them as having status 0.
                    sql = sql + " AND (trn_endai_read.status=" + readStatus
                              + " OR NOT EXISTS(SELECT * FROM trn_endai_read"
                              + " WHERE trn_endai.pk_trn_endai=trn_endai_read.fk_trn_endai))";
                    break;
                    
                case 1:
                case 2:
                case 3:
                    
                    // Statuses 1, 2 and 3 require an exact match on trn_endai_read.status.
                    sql = sql + " AND trn_endai_read.status=" + readStatus;

                    break;
            }
        }

        // 学会
        if (othersId != null && !othersId.equals("0")) {
            // The session attribute filter follows the same "0 means no filter" rule as the other
            // IDs.
            sql = sql + " AND fk_mst_session_attribute_name="
                      + toIdValue(othersId);
        }
        
        if ("release".equals("dupdate") || "release".equals("dupdatetest")) {
            if (ResourceConverter.LANGUAGE_MODE == 1) {
                sql = sql + " AND pk_trn_endai IN (60)";
            } else {
                sql = sql + " AND pk_trn_endai IN (90)";
            }
        }

        // loadObjects depends on this ordering: the header logic assumes all rows of one session
        // come together, and without it a session could receive several header rows.
        sql = sql + " ORDER BY trn_endai.fk_trn_session, trn_endai.pk_trn_endai";

        // The same string is also wrapped in a COUNT(*) subquery by getEndaiCountBySql, so both
        // calls see identical filters.
        return sql;
    }

    /**
     * Trims the text, parses it as a long and prints it back, so " 012 " becomes "12"; any input
     * that is not a number throws NumberFormatException and never reaches the SQL.
     */
    private static String toIdValue(String value) {
        return Long.toString(Long.parseLong(value.trim()));
    }

    /**
     * おだい詳細画面の表示
     * 引数： int rowType   ：行タイプ
     * 　    String item  ：選択されたレコードID
     * 　    List<Integer> items：IDリスト
     * 返却値：なし
     */
    protected void startSecondActivity(int rowType, String item, List<Integer> items) {
        // Header rows open SessionInfoActivity with the session ID in the "text" extra. Endai rows
        // go through PasswordChecker with the clicked ID and the list in its toString form, for
        // example "[1, 2, 3]".
        if (rowType == 1) {
            
            // 会合情報画面インテント
            Intent intent = new Intent(EndaiListActivity.this, SessionInfoActivity.class);
            
            // Bundleにセッションの行ID格納
            intent.putExtra("text", item);
            
            // 起動
            startActivity(intent);
        } else {
            
            // パスワードチェック
            PasswordChecker pChecker = new PasswordChecker(EndaiListActivity.this, item, items.toString());
            // startSecondActivity starts nothing itself on the endai path; the dialog shown here
            // takes over from this point.
            pChecker.showPasswordCheckDialog();
        }
    }

    /**
     * 各要素のテキスト初期化
     * 引数： なし
     * 返却値：なし
     */
    protected void setInitialTexts() {
    }

    /**
     * アクティビティのリスタート時の処理
     * 引数： なし
     * 返却値：なし
     */
    @Override
    public void onRestart(){
        // objects_ is not reloaded here; the rows are only redrawn.
        super.onRestart();
        // Because getView queries the database for every row, a redraw picks up changes made on
        // other screens (such as bookmarks) for the rows already listed, but does not add or
        // remove search results.
        updateListView();
    }

    /**
     * カスタムアダプターを更新
     * 引数： なし
     * 返却値：なし
     */
    protected void updateListView() {

        // 一覧データを更新
        customAdapater_.notifyDataSetChanged();
    }

    /**
     * ブックマークアイコン追加
     * 引数： SQLiteDatabase mDB ：データベースオブジェクト
     * 　   　LinearLayout subLayout：LinearLayout
     * 　   　int endaiId：おだいID
     * 返却値：なし
     */
    protected void addBookmarkIcon(SQLiteDatabase mDB, LinearLayout subLayout, int endaiId) {
        // 指定されたおだいに対するブックマークの有無
        if (Bookmark.isEndaiBookmarked(endaiId, mDB)) {
            // The icon appears only when Bookmark.isEndaiBookmarked returns true for this endai;
            // the database passed in is the one getView opened and later closes.
            Context context = getApplicationContext();
            
            // ブックマークアイコン作成
            ImageView imageView = new ImageView(context);
            // Unlike the other icons, this one uses the resource ID directly instead of going
            // through ResourceConverter.convertId.
            imageView.setImageResource(R.drawable.bookmark);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // アイコンサイズ変更
            Common.adjustBookMarkIcon(context, EndaiListActivity.this, imageView);
            // Added after the number text, so the weighted text pushes the icon to the right end
            // of the line.
            subLayout.addView(imageView);
        }
    }

    /**
     * アラート表示ボタンの追加
     * 引数：int sessionId  ：セッションID
     * 　   LinearLayout sectionLayout：セクションのレイアウト
     * 　   SQLiteDatabase db：データベースオブジェクト
     * 返却値：なし
     */
    protected void addAlertButton(int sessionId, LinearLayout sectionLayout, SQLiteDatabase db) {
    }

    /**
     * セクション背景色追加
     * 引数：LinearLayout layout：セクションレイアウト
     * 返却値：なし
     */
    protected void setSectionHeaderBackground(LinearLayout layout) {
        // Default header background; subclasses can override this method to use a different one.
        layout.setBackgroundResource(ResourceConverter.convertId(R.drawable.detail_search_result_color));
    }

    /**
     * セクション行作成
     * 引数：LinearLayout layout：セクションレイアウト
     * 　   SQLiteDatabase db：データベースオブジェクト
     * 　   int sessionId    ：セッションID
     * 返却値：なし
     */
    private void setSectionHeader(LinearLayout layout, SQLiteDatabase db, int sessionId) {

        // セクション背景色設定
        setSectionHeaderBackground(layout);

        // SQL文作成
        String sql = "SELECT mst_keisiki.keisiki_name, trn_session.session_name,"
                     + " mst_kaijo.kaijo_name, mst_nittei.kaisaibi, trn_session.start_time,"
                     + " trn_session.end_time, trn_session.kyosaisha_name,"
                     + " mst_nittei.kaisaibi_naibu"
                     + " FROM trn_session"
                     + " INNER JOIN mst_keisiki"
                     + " ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki"
                     + " INNER JOIN mst_nittei"
                     + " ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
                     + " INNER JOIN mst_kaijo"
                     + " ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo"
                     + " WHERE pk_trn_session=?";

        // Column order for the reads below: 0 keisiki_name, 1 session_name, 2 kaijo_name, 3
        // kaisaibi, 4 start_time, 5 end_time, 6 kyosaisha_name, 7 kaisaibi_naibu.
        Cursor cursor = db.rawQuery(sql, new String[] { Integer.toString(sessionId) });

        // 次のレコードへ移動
        cursor.moveToNext();

        // セッション時間中のセッションか否か
        if (Common.isNowOn(cursor.getString(7),
                           cursor.getString(4), cursor.getString(5))) {
            
            // 開催中アイコンを作成
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));

            // LinearLayout作成
            LinearLayout subLayout = new LinearLayout(getApplicationContext());
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Left gravity keeps the ongoing badge at the start of its line.
            subLayout.setGravity(Gravity.LEFT);
     
            subLayout.addView(imageView);
            layout.addView(subLayout);
        }

        // LabelViewを作成
        TextView textView = new TextView(getApplicationContext());
        
        // 形式名取得
        textView.setText(cursor.getString(0));
        
        // 表示するテキストの字体を設定
        textView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        textView.setTextColor(Color.rgb(0x55, 0x55, 0x55));
        // The keisiki name is added directly to the header layout as its own line, without an
        // icon.
        layout.addView(textView);

        // LinearLayout作成
        LinearLayout subLayout = new LinearLayout(getApplicationContext());
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(subLayout);

        // 会合アイコンを作成
        ImageView imageView = new ImageView(getApplicationContext());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                                     ResourceConverter
                                                     .convertId(R.drawable.session));
        imageView.setImageBitmap(bitmap);
        
        // アイコンサイズ変更
        Common.adjustIcon(getApplicationContext(), imageView);
        subLayout.addView(imageView);

        // 会合名・会長名など
        TextView textView1 = new TextView(getApplicationContext());
        // The session name is combined with kyosaisha_name by Common.toSessionNameWithKyosai and
        // then passed through toPlainText.
        textView1.setText(Common.toPlainText(Common.toSessionNameWithKyosai(getResources(),
                                                                            cursor.getString(1),
                                                                            cursor.getString(6))));
        
        // 表示するテキストの字体を設定
        textView1.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        textView1.setTextColor(Color.rgb(0x00, 0x00, 0x00));
        // Only the session name is bold, which sets it apart from the grey detail lines of the
        // header.
        textView1.setTypeface(Typeface.DEFAULT_BOLD);

        subLayout.addView(textView1);

        // 会場LinearLayout作成
        LinearLayout subLayout1 = new LinearLayout(getApplicationContext());
        subLayout1.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(subLayout1);

        // 会場アイコン作成
        ImageView imageView1 = new ImageView(getApplicationContext());
        bitmap = BitmapFactory.decodeResource(getResources(),
                                              ResourceConverter
                                              .convertId(R.drawable.kaijou));
        imageView1.setImageBitmap(bitmap);
        
        // アイコンサイズ変更
        Common.adjustIcon(getApplicationContext(), imageView1);
        subLayout1.addView(imageView1);

        // 会場作成
        TextView textView2 = new TextView(getApplicationContext());
        // Shows the kaijo name from column 2 next to its icon.
        textView2.setText(cursor.getString(2));
        
        // 表示するテキストの字体を設定
        textView2.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        textView2.setTextColor(Color.rgb(0x55, 0x55, 0x55));
        subLayout1.addView(textView2);

        // 日時LinearLayout作成
        LinearLayout subLayout2 = new LinearLayout(getApplicationContext());
        subLayout2.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(subLayout2);

        // 日時アイコンを作成
        ImageView imageView2 = new ImageView(getApplicationContext());
        bitmap = BitmapFactory.decodeResource(getResources(),
                                              ResourceConverter
                                              .convertId(R.drawable.time));
        imageView2.setImageBitmap(bitmap);
        
        // アイコンサイズ変更
        Common.adjustIcon(getApplicationContext(), imageView2);
        subLayout2.addView(imageView2);

        // 日時作成
        TextView textView3 = new TextView(getApplicationContext());
        // Joins the date, the start time and the end time as "date start - end", using columns 3,
        // 4 and 5.
        textView3.setText(String.format("%s %s - %s", cursor.getString(3),
                                        cursor.getString(4),
                                        cursor.getString(5)));
        
        // 表示するテキストの字体を設定
        textView3.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        textView3.setTextColor(Color.rgb(0x55, 0x55, 0x55));
        subLayout2.addView(textView3);

        // 座長LinearLayout作成
        LinearLayout subLayout3 = new LinearLayout(getApplicationContext());
        subLayout3.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(subLayout3);

        // 座長アイコン作成
        ImageView imageView3 = new ImageView(getApplicationContext());
        bitmap = BitmapFactory.decodeResource(getResources(),
                                              ResourceConverter
                                              .convertId(R.drawable.zacho));
        imageView3.setImageBitmap(bitmap);

        // アイコンサイズ変更
        Common.adjustIcon(getApplicationContext(), imageView3);
        subLayout3.addView(imageView3);

        // 座長名作成
        TextView textView4 = new TextView(getApplicationContext());
        // The chair names come from Common.getSikaishaList using the same open database and the
        // session ID.
        textView4.setText(Common.getSikaishaList(db, sessionId));
        
        // 表示するテキストの字体を設定
        textView4.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        textView4.setTextColor(Color.rgb(0x55, 0x55, 0x55));
        subLayout3.addView(textView4);

        // レコードセットを閉じる
        cursor.close();

        // 所属を持つ座長がいるか調べる
        if (Common.hasShozoku(db, sessionId)) {

            // 所属リストを取得するSQL文
            sql = "SELECT display_order, shozoku_name"
                  + " FROM trn_sikai_shozoku"
                  + " WHERE fk_trn_session=?"
                  + " ORDER BY display_order";

            // SQL文をデータベースとバインドしレコードセットを取得
            cursor = db.rawQuery(sql, new String[] { Integer.toString(sessionId) });

            // 所属リスト
            String shozokuName = "";
            // Reset before the loop so the first shozoku entry has no leading separator.
            String sp = "";

            // Each row becomes "order:name" joined by 、, for example "1:X、2:Y"; this runs only
            // when Common.hasShozoku reports that some chair has a shozoku.
            while (cursor.moveToNext()) {
                
                // 所属リスト作成
                shozokuName
                = shozokuName + String.format("%s%d:%s", sp,
                                              cursor.getInt(0),
                                              Common.toPlainText(cursor.getString(1)));

                // 所属間のセパレータ（、）
                sp = "\u3001";
            }

            // レコードセットを閉じる
            cursor.close();
            
            // 所属リストがブランクでないか調べる
            if (!shozokuName.equals("")) {
                
                // 所属LinearLayout作成
                LinearLayout subLayout4 = new LinearLayout(getApplicationContext());
                subLayout4.setOrientation(LinearLayout.HORIZONTAL);
                // The shozoku line is attached only when the list built above is not empty.
                layout.addView(subLayout4);

                // 座長所属アイコンを作成
                ImageView imageView4 = new ImageView(getApplicationContext());
                bitmap = BitmapFactory.decodeResource(getResources(),
                                                      ResourceConverter
                                                      .convertId(R.drawable.building_chair));
                imageView4.setImageBitmap(bitmap);
                
                // アイコンサイズ変更
                Common.adjustIcon(getApplicationContext(), imageView4);
                subLayout4.addView(imageView4);

                // 所属TextViewを作成
                TextView textView5 = new TextView(getApplicationContext());
                textView5.setText(shozokuName);
                
                // 表示するテキストの字体を設定
                textView5.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                textView5.setTextColor(Color.rgb(0x55, 0x55, 0x55));
                subLayout4.addView(textView5);
            }
        }

        // アラート表示ボタン追加
        addAlertButton(sessionId, layout, db);
    }

    /**
     * Wraps getSql in a COUNT(*) subquery. Because the selection is DISTINCT on (session, endai)
     * pairs, the count equals the number of endai rows loadObjects would create. onCreate compares
     * it with SEARCH_RESULT_LIMIT.
     */
    private int getEndaiCountBySql() {

        // 検索結果件数
        int count = 0;
                    
        // StringBuilderインスタンス生成
        StringBuilder sb = new StringBuilder("SELECT COUNT(*) FROM (");
        // The ORDER BY inside getSql ends up in the subquery; SQLite accepts this, and it has no
        // effect on the count.
        sb.append(getSql()).append(")");
        
        // データベースヘルパーインスタンス生成
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        
        // カーソルオブジェクト生成
        Cursor cursor = null;
        
        // Any exception is caught and the method returns the count reached so far, which is 0 if
        // the query did not complete; the finally block still closes the cursor and the helper.
        try {
            
            // 読み込みモードでデータベースを開く
            SQLiteDatabase db = helper.getReadableDatabase();
        
            // SQL文を実行
            cursor = db.rawQuery(sb.toString(), null);
            
            // カーソルを先頭に移動
            if ( cursor.moveToFirst() ) {
                // A negative value is clamped to 0, so the result is never below zero.
                count = cursor.getInt(0);
                if (count <= 0)
                    count = 0;
            }

        } catch (Exception e) {
            // 取得に失敗した場合はその時点の件数を返す
        } finally {
            // カーソルがnullか否か
            if (cursor != null) {
                
                // カーソルを解放
                cursor.close();
            }
            
            // データベースヘルパーがnullか否か
            if (helper != null) {
                
                // データベースヘルパーを解放
                helper.close();
            }
        }
        
        // onCreate treats any value above SEARCH_RESULT_LIMIT as too many, so 100 results still
        // load while 101 do not.
        return count;
    }
}
