/*
 * Lists recently read abstracts (endai) and loads them again on every onStart, so reading one
 * moves it to the top. readEndais turns the joined query rows, several per endai, into one
 * ListItem each with parallel author and affiliation lists. showEndaiList hands those items to
 * EndaiListAdapter, which is created once and refilled afterwards, while showEmpty swaps the list
 * for a WebView message. Rows read the current font size in getView, so doToModifyFont only needs
 * to redraw them, and tapping a row opens a password check dialog for that endai.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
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
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * 最近読んだ演題100件
 * 既読(trn_endai_read.status=1)の演題を読んだ日時の新しい順に最大100件表示する。
 */
public class LastReadEndaiListActivity extends Activity implements FontCallbackInterface {
    /** 表示する最大件数 */
    private static final int MAX_COUNT = 100;

    /**
     * The empty string also serves as "nothing to show", for example for missing authors or
     * affiliations.
     */
    private static final String NONE = "";
    private static final String LEFT_PARENTHESIS = "（";
    private static final String RIGHT_PARENTHESIS = "）";
    private static final String SLASH = " / ";

    /**
     * The application context, used for the database helper, the adapter, its inflater and the
     * font size lookup.
     */
    private Context Context_ = null;
    private FontUtil FontUtil_ = null;
    private ListView ListView_ = null;
    /**
     * Both stay null until the first non-empty load and are reset in onDestroy; showEndaiList uses
     * them to choose between refilling the adapter and creating it.
     */
    private EndaiListAdapter EndaiListAdapter_ = null;

    /**
     * 最近読んだ演題画面へ遷移するIntentを取得します。<br>
     *
     * @param context Context
     * @return Intent。contextがnullのときはnull
     */
    public static Intent createIntent(Context context) {
        // Callers have to handle the null returned for a null context.
        return context == null ? null : new Intent(context, LastReadEndaiListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_status_endai_list_view);
        Context_ = getApplicationContext();
        ResourceConverter.setLanguageFromPreferences(Context_);

        setHeader(this, getString(ResourceConverter.convertId(R.string.ja_lastReadEndaiTitle)));
        FontUtil_ = new FontUtil(this, (ImageView) findViewById(R.id.small),
                (ImageView) findViewById(R.id.large));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FontUtil_.setFontSize(0);
        // 演題を読むと順番が変わるので、表示のたびに読み直す
        List<ListItem> items = readEndais();
        if (items.isEmpty()) {
            showEmpty();
        } else {
            showEndaiList(items);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter lets the list and its rows drop their references when the screen
        // ends.
        if (ListView_ != null) {
            ListView_.setAdapter(null);
            EndaiListAdapter_ = null;
            ListView_ = null;
        }
        super.onDestroy();
    }

    @Override
    public void doToModifyFont() {
        // Does nothing before a non-empty list has been shown, for example while the empty message
        // is displayed.
        if (EndaiListAdapter_ != null) {
            EndaiListAdapter_.notifyDataSetChanged();
            ListView_.invalidate();
        }
    }

    private void setHeader(Activity activity, String title) {
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(activity, leftBtn);
        ((TextView) findViewById(R.id.headertitle)).setText(title);
        ((ImageView) findViewById(R.id.headerrighticon)).setVisibility(View.INVISIBLE);
    }

    private void showEndaiList(List<ListItem> items) {
        ((ListView) findViewById(R.id.endaiList)).setVisibility(View.VISIBLE);
        ((WebView) findViewById(R.id.emptywebview)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottomArea)).setVisibility(View.VISIBLE);

        // On a later onStart the existing adapter is cleared and refilled instead of replaced, so
        // the ListView keeps the same adapter.
        if (EndaiListAdapter_ != null && ListView_ != null) {
            EndaiListAdapter_.clear();
            for (ListItem item : items) {
                EndaiListAdapter_.add(item);
            }
            EndaiListAdapter_.notifyDataSetChanged();
            ListView_.invalidate();
        } else {
            EndaiListAdapter_ = new EndaiListAdapter(Context_, items);
            ListView_ = (ListView) findViewById(R.id.endaiList);
            ListView_.setAdapter(EndaiListAdapter_);
        }
    }

    private void showEmpty() {
        ((ListView) findViewById(R.id.endaiList)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottomArea)).setVisibility(View.GONE);

        WebView wv = (WebView) findViewById(R.id.emptywebview);
        wv.setVisibility(View.VISIBLE);
        wv.setVerticalScrollbarOverlay(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are consumed, so the message cannot be scrolled while taps
                // still reach the WebView.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        MyResources.loadEmptyMessageToWebView(Context_, MyResources.EMPTY_HISTORY, wv);
    }

    /**
     * 既読の演題を読んだ日時の新しい順に読み込みます。<br>
     */
    private List<ListItem> readEndais() {
        List<ListItem> endais = new ArrayList<ListItem>();
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            // 既読の新しい100件を先に絞り、演題ごとの行が続くように並べる。
            // 著者は筆頭著者(共著者表示のときは全員)。
            cursor = db.rawQuery(
                    "SELECT te.pk_trn_endai, te.endai_name, tc.chosha_name, tc.shozoku_list, tc.post,"
                            // 5
                        + "te.endai_number, vs.start_time, vs.end_time, mk.kaijo_name, mn.kaisaibi "
                    + "FROM (SELECT fk_trn_endai, last_modified FROM trn_endai_read WHERE status=? "
                        + "ORDER BY last_modified DESC LIMIT " + MAX_COUNT + ") AS ter "
                    + "INNER JOIN trn_endai AS te ON te.pk_trn_endai = ter.fk_trn_endai "
                    + "INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session "
                    + "INNER JOIN mst_kaijo AS mk ON vs.fk_mst_kaijo = mk.pk_mst_kaijo "
                    + "INNER JOIN mst_nittei AS mn ON vs.fk_mst_nittei = mn.pk_mst_nittei "
                    + "LEFT OUTER JOIN trn_chosha AS tc "
                        + "ON te.pk_trn_endai = tc.fk_trn_endai "
                        + "AND (tc.display_order = 1 OR te.kyodo_clear = 1) "
                    + "ORDER BY ter.last_modified DESC, te.pk_trn_endai, tc.display_order",
                    new String[] { Integer.toString(ReadStatus.STATUS_READ) });

            // The LIMIT applies before the joins, so at most 100 endais come back, and fewer if an
            // endai has no matching session, hall or day. The author join gives one row per shown
            // author, or a single row of nulls when none match. Because rows are ordered by read
            // time and then pk_trn_endai, the rows of one endai are adjacent, and a change of pk
            // starts a new item.
            ListItem item = null;
            while (cursor.moveToNext()) {
                int pkTrnEndai = cursor.getInt(0);
                if (item == null || item.pkTrnEndai_ != pkTrnEndai) {
                    // For example, "09:30" and "10:00" give "9:30 - 10:00"; the place text is the
                    // date and a space when present, then the time, " / " and the hall name.
                    String time = toShortTime(cursor.getString(6)) + " - " + toShortTime(cursor.getString(7));
                    StringBuilder place = new StringBuilder();
                    if (cursor.getString(9) != null) {
                        place.append(cursor.getString(9)).append(" ");
                    }
                    place.append(time).append(SLASH).append(cursor.getString(8));
                    item = new ListItem(pkTrnEndai, cursor.getString(1), cursor.getString(5), place.toString());
                    endais.add(item);
                }
                // An author and an affiliation are added as a pair on every row, including a null
                // author row where both become "", so index i refers to the same author in both
                // lists.
                item.choshaName_.add(catPostName(cursor.getString(4), cursor.getString(2)));
                item.shozokuName_.add(getShozokuName(db, pkTrnEndai, cursor.getString(3)));
            }
        } catch (SQLiteException e) {
            // 読めた分だけ表示する
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // The helper is closed only when a database was actually opened.
                helper.close();
            }
        }
        // If the query fails part way, the items built so far are returned; an empty list makes
        // onStart show the empty message.
        return endais;
    }

    /**
     * 著者の所属を「（A / B）」の形で返します。所属がなければ空文字列。<br>
     * shozokuListは display_order のカンマ区切り(例 "1,2")。
     */
    private String getShozokuName(SQLiteDatabase db, int pkTrnEndai, String shozokuList) {
        // Null, empty or blank lists skip the extra lookup.
        if (shozokuList == null || NONE.equals(shozokuList.trim())) {
            return NONE;
        }
        List<String> names = TrnChoshaShozoku.getShozokuNames(db, pkTrnEndai, shozokuList);
        // For example, names A and B give "（A / B）"; a null or empty result gives "".
        return (names == null || names.isEmpty()) ? NONE
                : LEFT_PARENTHESIS + TextUtils.join(SLASH, names) + RIGHT_PARENTHESIS;
    }

    /** 役職と著者名: "P）" + 著者名 */
    private String catPostName(final String post, final String name) {
        StringBuilder sb = new StringBuilder();
        // Post "P" with a name gives "P）" plus the display form of the name; with no name the
        // result is just "P）", and with neither it is "", which the adapter skips.
        if (post != null && !NONE.equals(post)) {
            sb.append(post);
            sb.append("）");
        }
        sb.append(name != null && !NONE.equals(name) ? Common.toDisplayName(name) : NONE);
        return sb.toString();
    }

    /** "09:30" → "9:30" */
    private static String toShortTime(String time) {
        // Only one leading zero is removed, so "00:15" becomes "0:15"; null becomes "".
        return (time == null) ? NONE : time.replaceAll("^0", "");
    }

    /**
     * 演題の行
     */
    private static class ListItem {
        /**
         * Also passed to the password check when the row is tapped.
         */
        private final int pkTrnEndai_;
        private final String endaiName_;
        private final String endaiNumber_;
        private final String place_;
        /** 著者と所属は同じ順番で対応する */
        private final List<String> choshaName_ = new ArrayList<String>();
        private final List<String> shozokuName_ = new ArrayList<String>();

        ListItem(int pkTrnEndai, String endaiName, String endaiNumber, String place) {
            pkTrnEndai_ = pkTrnEndai;
            endaiName_ = endaiName;
            endaiNumber_ = endaiNumber;
            place_ = place;
        }
    }

    /**
     * 演題一覧Adapter
     */
    private class EndaiListAdapter extends ArrayAdapter<ListItem> {
        private LayoutInflater inflater_;

        EndaiListAdapter(Context context, List<ListItem> items) {
            super(context, R.layout.read_later_list_row, items);
            inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListItem item = getItem(position);
            if (convertView == null) {
                // Recycled row views keep their old children and listener, so everything below is
                // set again for each position.
                convertView = inflater_.inflate(R.layout.read_later_list_row, null);
            }
            // Read on every call, so a font change followed by notifyDataSetChanged takes effect.
            int fontSize = MyFontSize.getFontSize(Context_);

            // クリック時にパスワード確認ダイアログを表示
            TableLayout table = (TableLayout) convertView.findViewById(R.id.table);
            table.setClickable(true);
            // Captures this position's item; the listener is replaced whenever the view is reused.
            table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordChecker pChecker = new PasswordChecker(LastReadEndaiListActivity.this,
                            Integer.toString(item.pkTrnEndai_), null);
                    pChecker.showPasswordCheckDialog();
                }
            });

            // 演題番号
            TextView vNumber = (TextView) convertView.findViewById(R.id.endaiNumber);
            // A missing or empty number or name is shown as "－".
            vNumber.setText(item.endaiNumber_ == null || NONE.equals(item.endaiNumber_)
                    ? "－" : Common.toPlainText(item.endaiNumber_));
            vNumber.setTextSize(fontSize);

            // 演題名
            TextView vName = (TextView) convertView.findViewById(R.id.name);
            vName.setText(item.endaiName_ == null || NONE.equals(item.endaiName_)
                    ? "－" : Common.toPlainText(item.endaiName_));
            vName.setTextSize(fontSize);

            // 著者・所属
            LinearLayout choshashozoku = (LinearLayout) convertView.findViewById(R.id.choshashozoku);
            // Cleared first because a recycled row still holds the previous item's author views.
            choshashozoku.removeAllViews();
            int size = item.choshaName_.size();
            for (int i = 0; i < size; i++) {
                String chosha = item.choshaName_.get(i);
                // Placeholder authors are hidden, but their affiliation is still shown when
                // present.
                if (!(NONE.equals(chosha) || "-".equals(chosha) || "－".equals(chosha))) {
                    TextView vChosha = new TextView(LastReadEndaiListActivity.this);
                    vChosha.setText(chosha);
                    vChosha.setTextSize(fontSize);
                    vChosha.setTextColor(Color.BLACK);
                    // Author lines stay on one line with a trailing ellipsis, while affiliation
                    // lines wrap.
                    vChosha.setSingleLine();
                    vChosha.setEllipsize(TextUtils.TruncateAt.END);
                    choshashozoku.addView(vChosha);
                }
                String shozoku = item.shozokuName_.get(i);
                if (!NONE.equals(shozoku)) {
                    TextView vShozoku = new TextView(LastReadEndaiListActivity.this);
                    vShozoku.setText(shozoku);
                    vShozoku.setTextSize(fontSize);
                    vShozoku.setTextColor(Color.BLACK);
                    choshashozoku.addView(vShozoku);
                }
            }

            // 開催日・時間・会場
            TextView vKaijo = (TextView) convertView.findViewById(R.id.kaijo);
            vKaijo.setText(item.place_);
            vKaijo.setTextSize(fontSize);

            return convertView;
        }
    }
}
