/*
 * Shows the "read later" entries as a list grouped by date, or a fixed message when there are
 * none. On every start, searchEndai checks the count through ReadStatus. A zero count shows the
 * empty WebView. Otherwise EndaiListItemAsyncTask queries the database in the background and
 * builds ListItem rows: one separator row for each date, then one content row for each entry with
 * its people and affiliations. On the UI thread, showEndaiList either refills the attached adapter
 * or creates it and restores the scroll position kept by onSaveInstanceState. EndaiListAdapter
 * binds the two row kinds and opens a password dialog when a content row is tapped.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 「後で読む」リスト
 *
 */
public class ReadLaterListActivity extends Activity implements FontCallbackInterface {
    /**
     * Application context taken in onCreate and used for the count query, the adapter and the
     * empty-message load.
     */
    private Context Context_ = null;
    /**
     * Task from the latest searchEndai call, held so onDestroy can cancel it and close its
     * progress dialog.
     */
    private EndaiListItemAsyncTask EndaiListTask_ = null;
    private FontUtil FontUtil_ = null;
    /**
     * ListView_ and EndaiListAdapter_ are set together on the first showEndaiList and cleared
     * together in onDestroy. While both are non-null, later searches refill the adapter in place
     * instead of rebuilding it.
     */
    private ListView ListView_ = null;
    private EndaiListAdapter EndaiListAdapter_ = null;

    private final String NONE = "";
    private final String CC_KEY_VISIBLE_POS = "visiblePos";
    private final String CC_KEY_CHILDTOP_POS = "childTopPos";
    /**
     * Scroll restore values from the saved state. They are applied only when the adapter is first
     * created, and skipped when both are 0.
     */
    private int VisiblePosition_ = 0;
    private int ChildTopPosition_ = 0;

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_status_endai_list_view);
        Context_ = getApplicationContext();
        // Language is applied before any getString call that goes through
        // ResourceConverter.convertId, so the title below comes out in the chosen language.
        ResourceConverter.setLanguageFromPreferences(Context_);

        // On a fresh start the bundle is null, so both positions stay 0 and no scroll restore
        // happens.
        if(savedInstanceState != null) {
            VisiblePosition_ = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
            ChildTopPosition_ = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
        }

        String title = getString(ResourceConverter.convertId(R.string.ja_readLaterTitle));
        setHeader(this, title);
        // The activity passes itself, as a FontCallbackInterface implementation, along with the
        // small and large font icons.
        FontUtil_ = new FontUtil(this, (ImageView) findViewById(R.id.small),
                (ImageView) findViewById(R.id.large));
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        FontUtil_.setFontSize(0);
        // Called on every start, so the list is reloaded each time the activity comes back to the
        // foreground.
        searchEndai();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // 実行中の非同期タスクを中止
        if(EndaiListTask_ != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so showEndaiList is not run after teardown.
            EndaiListTask_.cancel(false);
            EndaiListTask_.dismissProgressDialog();
            EndaiListTask_ = null;
        }

        // ListViewに設定済のアダプターを破棄
        if(ListView_ != null) {
            // The adapter is detached before the fields are nulled, so the ListView no longer
            // points at the adapter or its items.
            ListView_.setAdapter(null);
            EndaiListAdapter_ = null;
            ListView_ = null;
        }
        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(ListView_ != null) {
            // Stores the first visible row and the pixel offset of its top edge. Child 0 is the
            // first visible view. When the list has no children, 0 is stored.
            outState.putInt(CC_KEY_VISIBLE_POS, ListView_.getFirstVisiblePosition());
            View firstChild = ListView_.getChildAt(0);
            outState.putInt(CC_KEY_CHILDTOP_POS, firstChild == null ? 0 : firstChild.getTop());
        }
    }

    /**
     * 「後で読む」リスト画面へ遷移するIntentを取得します。<br>
     *
     * @param context
     *            Context
     * @return 「後で読む」リスト画面へ遷移するIntent
     */
    public static Intent createIntent(Context context) {
        // Returns null for a null context, so callers must check before starting the activity.
        return context == null ? null : new Intent(context, ReadLaterListActivity.class);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.prineza.myschedule.model.util.FontCallbackInterface#doToModifyFont()
     */
    @Override
    public void doToModifyFont() {
        // Only acts once the list exists. notifyDataSetChanged rebinds the rows, and getView reads
        // MyFontSize again, so a font change shows on screen.
        if(EndaiListAdapter_ != null) {
            EndaiListAdapter_.notifyDataSetChanged();
            ListView_.invalidate();
        }
    }

    /**
     * ヘッダーをセットします。<br>
     *
     * @param activity
     * @param title
     */
    private void setHeader(Activity activity, String title) {
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(activity, leftBtn);
        ((TextView) findViewById(R.id.headertitle)).setText(title);

        ImageView rightBtn = (ImageView) findViewById(R.id.headerrighticon);
        // The right header icon is hidden but still takes its space in the layout.
        rightBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * リストをセットします。<br>
     *
     * @param items
     *            リストアイテム
     */
    private void showEndaiList(List<ListItem> items) {
        ((ListView) findViewById(R.id.endaiList)).setVisibility(View.VISIBLE);
        ((WebView) findViewById(R.id.emptywebview)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottomArea)).setVisibility(View.VISIBLE);

        // Reuse path: ArrayAdapter keeps the list it was given as its backing store, so clear and
        // add change the same list that items_ refers to. The current scroll position is left as
        // it is.
        if(EndaiListAdapter_ != null && ListView_ != null) {
            EndaiListAdapter_.clear();
            for(ListItem item : items) {
                EndaiListAdapter_.add(item);
            }
            EndaiListAdapter_.notifyDataSetChanged();

            // ListViewを再描画
            ListView_.invalidate();
        } else {
            // First display: the adapter is created over the task's result list.
            EndaiListAdapter_ = new EndaiListAdapter(Context_, items);
            ListView_ = (ListView) findViewById(R.id.endaiList);
            ListView_.setAdapter(EndaiListAdapter_);

            // Example: a saved position of 12 with a top of -30 puts row 12 at the top, shifted 30
            // pixels up, and also marks it checked.
            if(VisiblePosition_ != 0 || ChildTopPosition_ != 0) {
                ListView_.setItemChecked(VisiblePosition_, true);
                ListView_.setSelectionFromTop(VisiblePosition_, ChildTopPosition_);
            }
        }
    }

    /**
     * 表示する項がない時のメッセージを表示します。<br>
     *
     */
    private void showEmpty() {
        ((ListView) findViewById(R.id.endaiList)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottomArea)).setVisibility(View.GONE);

        // 該当項目なしのメッセージを表示
        WebView wv = (WebView) findViewById(R.id.emptywebview);
        wv.setVisibility(View.VISIBLE);
        wv.setVerticalScrollbarOverlay(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.getSettings().setJavaScriptEnabled(true);
        // ACTION_MOVE events are consumed, so the message cannot be dragged. All other touch
        // events fall through to the WebView.
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        MyResources.loadEmptyMessageToWebView(Context_, 8, wv);
    }

    /**
     * 「後で読む」シンポジウムを検索します。<br>
     *
     */
    private void searchEndai() {
        // 「後で読む」の件数を取得
        int count = ReadStatus.getReadLaterCount(Context_);
        // A zero count shows the empty view directly and no task is started.
        if(count == 0) {
            showEmpty();
            return;
        }

        // 非同期タスク実行
        EndaiListTask_ = new EndaiListItemAsyncTask(this, count);
        EndaiListTask_.execute();
    }

    /**
     * リスト項目（区切り行または演題）
     *
     */
    private class ListItem {
        /**
         * A row is either a separator, where isContents_ is false and only kaisaibi_ is shown, or
         * a content row. choshaName_ and shozokuList_ are parallel lists: index i of each comes
         * from the same query row. Every call in this file passes 0 for pkMstNittei_ and count_.
         */
        private int pkTrnEndai_ = 0;
        private String endaiName_ = NONE;
        private ArrayList<String> choshaName_ = null;
        private int pkMstNittei_ = 0;
        private String kaisaibi_ = NONE;
        private int count_ = 0;
        private String time_ = NONE;
        private String kaijoName_ = NONE;
        private ArrayList<String> shozokuList_ = null;
        private String endaiNumber_ = null;
        private boolean isContents_ = false;

        /**
         * コンストラクタ
         *
         * @param pkTrnEndai
         * @param endaiName
         * @param choshaName
         * @param pkMstNittei
         * @param kaisaibi
         * @param count
         * @param time
         * @param kaijoName
         * @param shozokuList
         * @param eNum
         * @param contents
         *            true:シンポ情報、false:催事開催日
         */
        public ListItem(int pkTrnEndai, String endaiName, ArrayList<String> choshaName, int pkMstNittei,
                String kaisaibi, int count, String time, String kaijoName, ArrayList<String> shozokuList,
                String eNum, boolean contents) {
            pkTrnEndai_ = pkTrnEndai;
            endaiName_ = endaiName;
            choshaName_ = choshaName;
            pkMstNittei_ = pkMstNittei;
            kaisaibi_ = kaisaibi;
            count_ = count;
            time_ = time;
            kaijoName_ = kaijoName;
            shozokuList_ = shozokuList;
            endaiNumber_ = eNum;
            isContents_ = contents;
        }

        public int getPkTrnEndai() {
            return pkTrnEndai_;
        }

        public String getEndaiName() {
            return endaiName_;
        }

        public ArrayList<String> getChoshaName() {
            return choshaName_;
        }

        public int getPkMstNittei() {
            return pkMstNittei_;
        }

        public String getKaisaibi() {
            return kaisaibi_;
        }

        public int getCount() {
            return count_;
        }

        public String getTime() {
            return time_;
        }

        public String getKaijoName() {
            return kaijoName_;
        }

        public ArrayList<String> getShozokuList() {
            return shozokuList_;
        }

        public String getEndaiNumber() {
            return endaiNumber_;
        }

        public boolean isContents() {
            return isContents_;
        }
    }

    /**
     * 「後で読む」項目配列Adapter
     *
     */
    private class EndaiListAdapter extends ArrayAdapter<ListItem> {
        /**
         * The type values must stay below getViewTypeCount (2) so the ListView can keep one
         * recycle pool per type.
         */
        private static final int TYPE_SEPARATOR = 0;
        private static final int TYPE_ITEM = 1;
        /**
         * Shadows the activity field of the same name. It holds the context given to the
         * constructor and is used for the people and affiliation font size.
         */
        private Context Context_ = null;
        private final int MAX_VIEW_TYPE_COUNT = 2;
        private final String LEFT_PARENTHESIS = "（";
        private final String RIGHT_PARENTHESIS = "）";
        private final String SLASH = " / ";

        /**
         * The same list instance passed to super, so it reflects every clear and add that
         * showEndaiList makes.
         */
        protected List<ListItem> items_;
        protected LayoutInflater inflater_;

        public EndaiListAdapter(Context context, List<ListItem> items) {
            super(context, R.layout.read_later_list_row, items);
            items_ = items;
            inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Context_ = context;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // The ListView only hands back a convertView of the same type. A recycled separator
            // view therefore carries a SeparatorViewHolder tag, and a content view carries a
            // ViewHolder tag.
            return isContents(position) ? TYPE_ITEM : TYPE_SEPARATOR;
        }

        private boolean isContents(int position) {
            ListItem item = items_.get(position);
            return item.isContents();
        }

        class ViewHolder {
            TextView Number_;
            TextView Name_;
            LinearLayout ChoshaShozoku_;
            TextView Kaijo_;
        }

        class SeparatorViewHolder {
            TextView GroupName_;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            SeparatorViewHolder separatorHolder;

            final ListItem item = items_.get(position);
            if(!item.isContents()) {
                if(convertView == null) {
                    // Inflated without a parent, so the root layout parameters in the row XML are
                    // not applied.
                    convertView = inflater_.inflate(R.layout.bookmark_holder_sep, null);
                    separatorHolder = new SeparatorViewHolder();
                    separatorHolder.GroupName_ = (TextView)convertView.findViewById(R.id.groupName);
                    convertView.setTag(separatorHolder);
                } else {
                    separatorHolder = (SeparatorViewHolder)convertView.getTag();
                }

                TextView sepTxView = separatorHolder.GroupName_;
                // The font size is read on every bind, so a size change shows after
                // notifyDataSetChanged.
                sepTxView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                sepTxView.setText(item.getKaisaibi());
            } else {
                if(convertView == null) {
                    convertView = inflater_.inflate(R.layout.read_later_list_row, null);
                    holder = new ViewHolder();
                    holder.Number_ = (TextView) convertView.findViewById(R.id.endaiNumber);
                    holder.Name_ = (TextView) convertView.findViewById(R.id.name);
                    holder.ChoshaShozoku_ = (LinearLayout) convertView.findViewById(R.id.choshashozoku);
                    holder.Kaijo_ = (TextView) convertView.findViewById(R.id.kaijo);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // クリック時にパスワード確認ダイアログを表示
                TableLayout contentground = (TableLayout) convertView.findViewById(R.id.table);
                contentground.setClickable(true);
                // The listener is set again on every bind, so a recycled row opens the dialog for
                // the item it now shows. That item is the one captured in the final local.
                contentground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Passes the entry key as a string, null, and the activity's bunyaContent
                        // layout.
                        PasswordChecker pChecker = new PasswordChecker(ReadLaterListActivity.this,
                                Integer.toString(item.getPkTrnEndai()), null,
                                (LinearLayout) findViewById(R.id.bunyaContent));
                        pChecker.showPasswordCheckDialog();
                    }
                });

                // 記事番号
                TextView vNumber = holder.Number_;
                String endaiNumber = item.getEndaiNumber();
                // A null or empty number shows a full-width dash.
                if(endaiNumber == null || "".equals(endaiNumber)) {
                    vNumber.setText("－");
                } else {
                    vNumber.setText(Common.toPlainText(endaiNumber));
                }
                vNumber.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                // シンポジウム名
                TextView vName = holder.Name_;
                if(item.getEndaiName() == null || "".equals(item.getEndaiName())) {
                    vName.setText("－");
                } else {
                    vName.setText(Common.toPlainText(item.getEndaiName()));
                }
                vName.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                // 責任者・所属テーブル
                LinearLayout choshashozoku = holder.ChoshaShozoku_;
                // The child views are rebuilt on each bind because a recycled row may still hold
                // the lines of its previous item.
                choshashozoku.removeAllViews();
                int size = item.getChoshaName().size();
                int fontSize = MyFontSize.getFontSize(Context_);
                for (int i = 0; i < size; i++) {
                    // 責任者
                    TextView vChosha = new TextView(ReadLaterListActivity.this);
                    String chosha = item.getChoshaName().get(i);
                    // A null, empty or dash name is hidden. The view is still added, and the
                    // affiliation at the same index is still shown.
                    if (chosha == null || NONE.equals(chosha) || "-".equals(chosha)
                            || "－".equals(chosha)) {
                        vChosha.setVisibility(View.GONE);
                    } else {
                        vChosha.setText(chosha);
                        vChosha.setTextSize(fontSize);
                        vChosha.setTextColor(Color.BLACK);
                        vChosha.setVisibility(View.VISIBLE);
                        vChosha.setSingleLine();
                        vChosha.setEllipsize(TextUtils.TruncateAt.END);

                        // The values -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -2);
                        vChosha.setLayoutParams(llp);
                    }
                    choshashozoku.addView(vChosha);

                    // 所属
                    List<String> shozokuNameList = getShozokuNameList(
                            item.getPkTrnEndai(), item.getShozokuList().get(i));
                    StringBuilder sbShozokuName = null;
                    // Joins the names as "（A / B）" for ["A","B"]. An empty list leaves the builder
                    // null, so no affiliation view is added.
                    for (String shozokuName : shozokuNameList) {
                        if (sbShozokuName == null) {
                            sbShozokuName = new StringBuilder(LEFT_PARENTHESIS);
                        } else {
                            sbShozokuName.append(SLASH);
                        }
                        sbShozokuName.append(shozokuName);
                    }
                    if (sbShozokuName != null) {
                        sbShozokuName.append(RIGHT_PARENTHESIS);

                        TextView vShozoku = new TextView(ReadLaterListActivity.this);
                        vShozoku.setTextColor(Color.BLACK);
                        vShozoku.setText(sbShozokuName.toString());
                        vShozoku.setTextSize(fontSize);
                        choshashozoku.addView(vShozoku);
                    }
                }

                // 会場・時間
                TextView vKaijo = holder.Kaijo_;
                StringBuilder strBuilder = new StringBuilder();
                // Example: a time of "9:00 - 10:30" and a hall of "Hall A" show as "9:00 - 10:30 /
                // Hall A". A null value is appended as the text "null".
                strBuilder.append(item.getTime()).append(SLASH).append(item.getKaijoName());
                vKaijo.setText(strBuilder.toString());
                vKaijo.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
            }

            return convertView;
        }

        /**
         * shozokuList is inserted into the IN clause as written, so it must already be a value
         * list such as "1,2". Only the entry key is bound as a parameter. A null or blank list
         * returns empty without opening the database. Otherwise one database is opened and closed
         * per call, which means per person per bind.
         */
        private List<String> getShozokuNameList(int pkTrnEndai, String shozokuList) {
            List<String> shozokuNameList = new ArrayList<String>();

            if (shozokuList == null || NONE.equals(shozokuList.trim())) {
                return shozokuNameList;
            }

            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(
                        String.format("SELECT shozoku_name FROM trn_chosha_shozoku "
                                + "WHERE fk_trn_endai = ? AND display_order IN (%s)", shozokuList),
                        new String[] { Integer.toString(pkTrnEndai) });
                while (cursor.moveToNext()) {
                    shozokuNameList.add(cursor.getString(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            return shozokuNameList;
        }
    }

    /**
     * 「後で読む」シンポジウム項目を準備する非同期タスク
     *
     */
    private class EndaiListItemAsyncTask extends AsyncTask<Void, Integer, List<ListItem>> {
        /**
         * Activity used as the owner of the progress dialog.
         */
        private Activity Activity_ = null;
        private int Count_ = 0;
        /**
         * The progress dialog appears only when there are more than 50 entries, so small lists
         * load without a flash.
         */
        private final int MAX_COUNT = 50;
        private ProgressDialog progressDialog_ = null;

        public EndaiListItemAsyncTask(Activity activity, int count) {
            Activity_ = activity;
            Count_ = count;
        }

        @Override
        protected List<ListItem> doInBackground(Void... arg0) {
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
            SQLiteDatabase db = null;
            Cursor cursor = null;
            List<ListItem> endais = new ArrayList<ListItem>();
            try {
                db = helper.getReadableDatabase();
                // Value bound to the single ? placeholder that filters ter.status.
                final String[] READ_LATER = {Integer.toString(2)};
                // Columns by index: 0 key, 1 name, 2 person, 3 affiliation list, 4 post, 5 number,
                // 6 start, 7 end, 8 hall, 9 date key, 10 date text. The LEFT JOIN keeps entries
                // that have no person, with null in columns 2 to 4. Only display_order 1 joins,
                // unless kyodo_clear is 1. The ORDER BY sorts by date first and ends on the entry
                // key, so the rows for one entry are contiguous.
                cursor = db.rawQuery(
                        "SELECT te.pk_trn_endai, te.endai_name, tc.chosha_name, tc.shozoku_list,tc.post,"
                                // 5
                            + "te.endai_number,vs.start_time,vs.end_time,mk.kaijo_name,vs.fk_mst_nittei,"
                                // 10
                            + "mn.kaisaibi "
                        + "FROM trn_endai AS te "
                        + "INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session "
                        + "INNER JOIN mst_kaijo AS mk ON vs.fk_mst_kaijo=mk.pk_mst_kaijo "
                        + "INNER JOIN mst_nittei AS mn ON vs.fk_mst_nittei=mn.pk_mst_nittei "
                        + "INNER JOIN trn_endai_read AS ter ON te.pk_trn_endai=ter.fk_trn_endai "
                        + "LEFT OUTER JOIN trn_chosha AS tc "
                            + "ON te.pk_trn_endai = tc.fk_trn_endai "
                            + "AND (tc.display_order = 1 OR te.kyodo_clear = 1) "
                        + "WHERE ter.status=? "
                        + "ORDER BY vs.fk_mst_nittei, vs.start_time, vs.end_time, fk_mst_kaijo, te.pk_trn_endai",
                        READ_LATER);

                // The Integer.MAX_VALUE starting values make the first row create both a separator
                // and an item, unless a real key equals that value.
                int endaiNo = Integer.MAX_VALUE;
                int preNittei = Integer.MAX_VALUE;
                ArrayList<String> choshaGrouName = null;
                ArrayList<String> shozokuGroupName = null;
                while(cursor.moveToNext()) {
                    int nittei = cursor.getInt(9);
                    // A new date key adds a separator before that row's item. For example, date
                    // keys 3, 3, 4 give one separator, the date-3 items, then a second separator.
                    if(preNittei != nittei) {
                        // The separator's key field receives the current endaiNo, which is the
                        // starting value or the previous entry's key. The adapter does not read
                        // it.
                        ListItem sepItem = new ListItem(endaiNo, null, null, 0, cursor.getString(10), 0,
                                null, null, null, null, false);
                        endais.add(sepItem);
                        preNittei = nittei;
                    }
                    // A new entry key starts fresh person and affiliation lists. Further rows with
                    // the same key append to them. For example, entry 10 with two person rows
                    // becomes one item with two names and two affiliation lists.
                    if(endaiNo != cursor.getInt(0)) {
                        choshaGrouName = new ArrayList<String>();
                        shozokuGroupName = new ArrayList<String>();
                        String choshaName = catPostName(cursor.getString(4), cursor.getString(2));
                        choshaGrouName.add(choshaName);
                        shozokuGroupName.add(cursor.getString(3));
                        endaiNo = cursor.getInt(0);

                        String startTime = cursor.getString(6);
                        String endTime = cursor.getString(7);
                        // Removes one leading zero, so "09:00" becomes "9:00". "10:30" is left
                        // unchanged.
                        StringBuilder sbTime = new StringBuilder(startTime.replaceAll("^0", ""));
                        sbTime.append(" - ").append(endTime.replaceAll("^0", ""));

                        ListItem item = new ListItem(endaiNo, cursor.getString(1),choshaGrouName, 0, null, 0,
                                sbTime.toString(), cursor.getString(8), shozokuGroupName, cursor.getString(5),true);
                        endais.add(item);
                    } else {
                        String choshaName = catPostName(cursor.getString(4), cursor.getString(2));
                        shozokuGroupName.add(cursor.getString(3));
                        choshaGrouName.add(choshaName);
                    }
                }
            } catch(SQLiteException e) {
                // 取得済みの項目をそのまま返す
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if(db != null) {
                    db.close();
                }
            }
            return endais;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is showing while the
            // query runs.
            if(Count_ > MAX_COUNT) {
                showProgressDialog();
            }
        }

        @Override
        protected void onPostExecute(List<ListItem> result) {
            super.onPostExecute(result);
            // Runs on the UI thread. It shows whatever was collected, including a partial list
            // after an SQLiteException, and then closes the dialog.
            showEndaiList(result);
            dismissProgressDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes the dialog when the task is cancelled, since onPostExecute will not run.
            dismissProgressDialog();
        }

        /**
         * プログレスダイアログを表示します。<br>
         *
         */
        private void showProgressDialog() {
            // A new dialog is created only when none is showing, so repeated calls do not stack
            // dialogs.
            if(progressDialog_ == null || !progressDialog_.isShowing()) {
                progressDialog_ = new ProgressDialog(Activity_);
                String title = getString(ResourceConverter.convertId(R.string.ja_searchingTitle));
                String msg = getString(ResourceConverter.convertId(R.string.ja_searchingDetail));
                progressDialog_.setTitle(title);
                progressDialog_.setMessage(msg);
                // Not cancelable, so the dialog stays until the task dismisses it.
                progressDialog_.setCancelable(false);
                progressDialog_.setIndeterminate(false);
                progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog_.show();
            }
        }

        /**
         * プログレスダイアログを解除します。<br>
         *
         */
        private void dismissProgressDialog() {
            // Safe to call when no dialog was ever created, as happens for 50 entries or fewer.
            if(progressDialog_ != null && progressDialog_.isShowing()) {
                progressDialog_.dismiss();
            }
        }
    }

    /**
     * Example: post "P" and name "N" give "P）" followed by Common.toDisplayName("N"). If both are
     * null or empty, the result is "", which the adapter then hides.
     */
    private String catPostName(final String post, final String name) {
        StringBuilder sb = new StringBuilder();

        if(post != null && !"".equals(post)) {
            sb.append(post);
            sb.append("）");
        }

        sb.append(name != null && !"".equals(name) ? Common.toDisplayName(name) : "");
        return sb.toString();
    }
}
