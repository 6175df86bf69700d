/*
 * Shows one kind of bookmark, picked by the "type" extra, as a list read from SQLite each time the
 * screen starts. readBookmarks opens the database, lets one per-kind reader append ListItem rows,
 * and closes it. showBookmarks then shows either an empty-message WebView or the list, filling the
 * adapter afresh or reusing it after the first time. Session bookmarks expand into date
 * separators, session rows and presentation rows, and each presentation carries the ids of its
 * session's bookmarked presentations for paging. A row tap goes to showItem, which opens the
 * matching screen, or, for a presentation, the password check dialog.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.TenjiUtil;

/**
 * ブックマーク一覧
 * マイリストのブックマークの種類(0:セッション・演題、1:人、2:所属、3:分野、4:展示、5:施設)ごとに
 * ブックマークした項目を表示し、タップでその画面へ遷移する。
 */
public class BookmarkListHolderActivity extends Activity implements FontCallbackInterface {
    /** ブックマークの種類(MyListFragmentのID、MyResources.EMPTY_PROGRAM〜EMPTY_AREAGUIDE) */
    public static final int TYPE_SESSION = 0;
    public static final int TYPE_PERSON = 1;
    public static final int TYPE_SHOZOKU = 2;
    public static final int TYPE_BUNYA = 3;
    public static final int TYPE_TENJI = 4;
    public static final int TYPE_SHISETU = 5;

    /**
     * Read once in onCreate; when the intent has no extras, Type_ keeps TYPE_SESSION.
     */
    private static final String INTENT_KEY_TYPE = "type";

    /** 行の種類 */
    private static final int ROW_SEPARATOR = -1;
    /**
     * Kept outside the 0–5 bookmark types, like -1 for separators, so ListItem.kind_ can hold
     * either a bookmark type or a row kind without a clash.
     */
    private static final int ROW_ENDAI = 6;

    /**
     * The deleted flag is matched as the text "0" bound into each query's WHERE clause.
     */
    private static final String NOT_DELETE = "0";
    private static final String NONE = "";
    private static final String SLASH = " / ";

    private Context Context_ = null;
    /**
     * Set from the extra in onCreate without a range check: an out-of-range value gets the session
     * header from getTitleId, matches no reader in readBookmarks, and so leads to the empty
     * message.
     */
    private int Type_ = TYPE_SESSION;
    private FontUtil FontUtil_ = null;
    private ListView ListView_ = null;
    /**
     * Created by the first non-empty showBookmarks and reused afterwards; detached and dropped in
     * onDestroy.
     */
    private BookmarkListAdapter Adapter_ = null;

    /**
     * ブックマーク一覧画面へ遷移するIntentを取得します。<br>
     *
     * @param context Context
     * @param type ブックマークの種類(0〜5)
     * @return Intent。contextがnullまたは種類が範囲外のときはnull
     */
    public static Intent createIntent(Context context, int type) {
        // Returns null instead of an intent for a null context or a type outside 0..5, e.g. type 6
        // gives null, so callers must check before starting it.
        if (context == null || type < TYPE_SESSION || type > TYPE_SHISETU) {
            return null;
        }
        Intent intent = new Intent(context, BookmarkListHolderActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_holder_view);
        Context_ = getApplicationContext();
        // The language must be set before any lookup through ResourceConverter, such as the header
        // title just below.
        ResourceConverter.setLanguageFromPreferences(Context_);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Type_ = extras.getInt(INTENT_KEY_TYPE);
        }

        // The header title follows the bookmark kind; the right header icon is hidden in
        // setHeader.
        setHeader(this, getString(ResourceConverter.convertId(getTitleId(Type_))));
        FontUtil_ = new FontUtil(this, (ImageView) findViewById(R.id.small),
                (ImageView) findViewById(R.id.large));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, before the list is rebuilt.
        FontUtil_.setFontSize(0);
        // 遷移先でブックマークが変わることがあるので、表示のたびに読み直す
        showBookmarks(readBookmarks());
    }

    @Override
    protected void onDestroy() {
        // Guarded because ListView_ stays null when only the empty message was ever shown.
        if (ListView_ != null) {
            ListView_.setAdapter(null);
            Adapter_ = null;
            ListView_ = null;
        }
        super.onDestroy();
    }

    @Override
    public void doToModifyFont() {
        // Font changes redraw rows through getView, which reads the current size from MyFontSize
        // on each bind; nothing happens while no list has been built.
        if (Adapter_ != null) {
            Adapter_.notifyDataSetChanged();
            ListView_.invalidate();
        }
    }

    /** 種類ごとのタイトル */
    private static int getTitleId(int type) {
        // Every type without its own case, TYPE_SESSION and out-of-range values alike, gets the
        // session header.
        switch (type) {
        case TYPE_PERSON:
            return R.string.ja_bookmarkHeaderPerson;
        case TYPE_SHOZOKU:
            return R.string.ja_bookmarkHeaderShozoku;
        case TYPE_BUNYA:
            return R.string.ja_bookmarkHeaderBunya;
        case TYPE_TENJI:
            return R.string.ja_bookmarkHeaderTenji;
        case TYPE_SHISETU:
            return R.string.ja_bookmarkHeaderShisetu;
        default:
            return R.string.ja_bookmarkHeaderSession;
        }
    }

    /**
     * ヘッダーをセットします。<br>
     */
    private void setHeader(Activity activity, String title) {
        // The left icon is wired to return home by MyResources.setHomeIconClick.
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(activity, leftBtn);
        ((TextView) findViewById(R.id.headertitle)).setText(title);
        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    /**
     * 一覧を表示します。項目がなければ空メッセージを表示します。<br>
     */
    private void showBookmarks(List<ListItem> items) {
        // An empty result switches to the message view and returns, leaving any existing adapter
        // as it was but hidden.
        if (items.isEmpty()) {
            showEmpty();
            return;
        }
        findViewById(R.id.bookmarkList).setVisibility(View.VISIBLE);
        findViewById(R.id.emptywebview).setVisibility(View.GONE);
        findViewById(R.id.bottomArea).setVisibility(View.VISIBLE);

        // Later starts refill the same adapter in place, keeping the item click listener installed
        // the first time.
        if (Adapter_ != null && ListView_ != null) {
            Adapter_.clear();
            for (ListItem item : items) {
                Adapter_.add(item);
            }
            Adapter_.notifyDataSetChanged();
        } else {
            // The first non-empty load creates the adapter with the list just read and installs
            // the single click listener.
            Adapter_ = new BookmarkListAdapter(Context_, items);
            ListView_ = (ListView) findViewById(R.id.bookmarkList);
            ListView_.setAdapter(Adapter_);
            ListView_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Separator rows never reach showItem because isEnabled returns false for
                    // them, and ListView delivers item clicks only for enabled positions.
                    showItem(Adapter_.getItem(position));
                }
            });
        }
    }

    /**
     * 表示する項目がない時のメッセージを表示します。<br>
     */
    private void showEmpty() {
        // The list and the bottom area are hidden together and the WebView takes their place.
        findViewById(R.id.bookmarkList).setVisibility(View.GONE);
        findViewById(R.id.bottomArea).setVisibility(View.GONE);

        WebView wv = (WebView) findViewById(R.id.emptywebview);
        wv.setVisibility(View.VISIBLE);
        wv.setVerticalScrollbarOverlay(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.getSettings().setJavaScriptEnabled(true);
        // Returning true only for ACTION_MOVE consumes drags so the message cannot be scrolled,
        // while taps and other events still reach the WebView.
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        // 種類の番号がそのまま空メッセージの種類
        MyResources.loadEmptyMessageToWebView(Context_, Type_, wv);
    }

    /**
     * 項目の画面へ遷移します。<br>
     */
    private void showItem(ListItem item) {
        // Each kind has its own target screen. Kinds with numeric keys parse key_ with
        // Integer.parseInt, which holds because the readers store Integer.toString of an int
        // column. Person and affiliation rows pass the raw name. A kind with no case leaves intent
        // null and does nothing.
        Intent intent = null;
        switch (item.kind_) {
        case TYPE_SESSION:
            intent = new Intent(this, SessionInfoActivity.class);
            intent.putExtra("text", item.key_);
            intent.putExtra("isFromBookmark", true);
            break;
        // items_ is the string form of the session's id list, e.g. "[100, 101]", filled in after
        // reading in readSessions.
        case ROW_ENDAI:
            // 同じセッションのブックマーク演題で頁送りする
            PasswordChecker pChecker = new PasswordChecker(this, item.key_, item.items_);
            pChecker.showPasswordCheckDialog();
            break;
        case TYPE_PERSON:
            intent = new Intent(this, ZachoEnjaActivity.class);
            intent.putExtra("name", item.key_);
            break;
        case TYPE_SHOZOKU:
            intent = new Intent(this, ShozokuActivity.class);
            intent.putExtra("name", item.key_);
            break;
        case TYPE_BUNYA:
            intent = new Intent(this, BunyaListActivity.class);
            intent.putExtra("pkMstBunya", Integer.parseInt(item.key_));
            break;
        case TYPE_TENJI:
            intent = new Intent(this, TenjiActivity.class);
            intent.putExtra("id", Integer.parseInt(item.key_));
            intent.putExtra("showLink", 1);
            break;
        case TYPE_SHISETU:
            intent = new Intent(this, ShisetuBookmarkActivity.class);
            intent.putExtra("id", Integer.parseInt(item.key_));
            break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * ブックマークした項目を読み込みます。<br>
     */
    private List<ListItem> readBookmarks() {
        // Any SQLiteException is swallowed, so the list holds whatever the reader appended before
        // the failure.
        List<ListItem> items = new ArrayList<ListItem>();
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            switch (Type_) {
            case TYPE_SESSION:
                readSessions(db, items);
                break;
            case TYPE_PERSON:
                // Person and affiliation rows are ordered by name; bunya and facility rows by id;
                // exhibitor rows case-insensitively by furigana.
                readNames(db, items, TYPE_PERSON,
                        "SELECT name FROM trn_bookmark_sikai_chosha WHERE deleted=? ORDER BY name",
                        new String[] { NOT_DELETE });
                break;
            case TYPE_SHOZOKU:
                readNames(db, items, TYPE_SHOZOKU,
                        "SELECT shozoku_name FROM trn_bookmark_shozoku WHERE deleted=? ORDER BY shozoku_name",
                        new String[] { NOT_DELETE });
                break;
            case TYPE_BUNYA:
                // Every readOthers query returns four columns, in the order id, name, detail 1,
                // detail 2, so one reader serves all three kinds; NULL fills the columns a kind
                // does not use.
                readOthers(db, items, TYPE_BUNYA,
                        "SELECT mb.pk_mst_bunya, mb.bunya_name, NULL, NULL FROM mst_bunya AS mb "
                        + "INNER JOIN trn_bookmark_other AS tbo ON tbo.id = mb.pk_mst_bunya "
                        + "WHERE tbo.type=? AND tbo.deleted=? ORDER BY mb.pk_mst_bunya",
                        new String[] { Integer.toString(BookmarkOther.TYPE_BUNYA), NOT_DELETE });
                break;
            case TYPE_TENJI:
                readOthers(db, items, TYPE_TENJI,
                        "SELECT te.pk_trn_exhibitor, te.company, te.area, te.booth FROM trn_exhibitor AS te "
                        + "INNER JOIN trn_bookmark_other AS tbo ON tbo.id = te.pk_trn_exhibitor "
                        + "WHERE tbo.type=? AND tbo.deleted=? ORDER BY UPPER(te.furigana)",
                        new String[] { Integer.toString(BookmarkOther.TYPE_TENJI), NOT_DELETE });
                break;
            case TYPE_SHISETU:
                readOthers(db, items, TYPE_SHISETU,
                        "SELECT ts.pk_trn_sisetu, ts.sisetu_name, ts.address, NULL FROM trn_sisetu AS ts "
                        + "INNER JOIN trn_bookmark_other AS tbo ON tbo.id = ts.pk_trn_sisetu "
                        + "WHERE tbo.type=? AND tbo.deleted=? ORDER BY ts.pk_trn_sisetu",
                        new String[] { Integer.toString(BookmarkOther.TYPE_SHISETU), NOT_DELETE });
                break;
            }
        } catch (SQLiteException e) {
            // 読めた分だけ表示する
        } finally {
            // The helper is closed only when a database was obtained from it.
            if (db != null) {
                helper.close();
            }
        }
        return items;
    }

    /**
     * ブックマークした演題を、開催日の区切り、セッション、演題の順に読み込みます。<br>
     */
    private void readSessions(SQLiteDatabase db, List<ListItem> items) {
        Cursor cursor = null;
        try {
            // Joins each live bookmark to its presentation, session, room and date. The ORDER BY
            // keeps rows of one date together and rows of one session together, which the change
            // detection in the loop below depends on.
            cursor = db.rawQuery(
                    "SELECT vs.pk_trn_session, vs.session_name, vs.kyosaisha_name, vs.start_time, vs.end_time, "
                            // 5
                            + "mk.kaijo_name, mn.kaisaibi, vs.fk_mst_nittei, te.pk_trn_endai, te.endai_number, "
                            // 10
                            + "te.endai_name "
                    + "FROM trn_bookmark AS tb "
                    + "INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai "
                    + "INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session "
                    + "INNER JOIN mst_kaijo AS mk ON vs.fk_mst_kaijo = mk.pk_mst_kaijo "
                    + "INNER JOIN mst_nittei AS mn ON vs.fk_mst_nittei = mn.pk_mst_nittei "
                    + "WHERE tb.deleted=? "
                    + "ORDER BY vs.fk_mst_nittei, vs.start_time, vs.end_time, vs.fk_mst_kaijo, vs.pk_trn_session, te.pk_trn_endai",
                    new String[] { NOT_DELETE });

            // Both trackers start at Integer.MIN_VALUE, so the first row always opens a date
            // separator and a session row.
            int preNittei = Integer.MIN_VALUE;
            int preSession = Integer.MIN_VALUE;
            List<Integer> endais = null;
            while (cursor.moveToNext()) {
                // Date changes are detected on fk_mst_nittei (column 7), while the separator shows
                // kaisaibi (column 6).
                int nittei = cursor.getInt(7);
                if (nittei != preNittei) {
                    // Example: rows (date 1, session 10, endai 100), (1, 10, 101), (1, 11, 102),
                    // (2, 12, 103) give separator, session 10, endai 100, endai 101, session 11,
                    // endai 102, separator, session 12, endai 103.
                    items.add(new ListItem(ROW_SEPARATOR, null, cursor.getString(6), null));
                    preNittei = nittei;
                }
                int session = cursor.getInt(0);
                if (session != preSession) {
                    String name = Common.toSessionNameWithKyosai(getResources(),
                            cursor.getString(1), cursor.getString(2));
                    // E.g. "09:30" and "10:00" give "9:30 - 10:00", then " / " and the room name
                    // form the detail line.
                    String time = toShortTime(cursor.getString(3)) + " - " + toShortTime(cursor.getString(4));
                    items.add(new ListItem(TYPE_SESSION, Integer.toString(session), name,
                            time + SLASH + cursor.getString(5)));
                    // A new list for each session, so presentations of different sessions never
                    // share ids.
                    endais = new ArrayList<Integer>();
                    preSession = session;
                }
                int endai = cursor.getInt(8);
                endais.add(endai);
                ListItem item = new ListItem(ROW_ENDAI, Integer.toString(endai), cursor.getString(10),
                        cursor.getString(9));
                // 同じセッションの演題は同じリストを共有し、読み終えてから文字列にする
                item.endaiList_ = endais;
                items.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only after the loop is each session's list complete, so every presentation row gets all
        // of its session's ids; in the example both rows of session 10 get "[100, 101]", whereas
        // converting inside the loop would give the first row only "[100]".
        for (ListItem item : items) {
            if (item.endaiList_ != null) {
                item.items_ = item.endaiList_.toString();
            }
        }
    }

    /** 名前だけのブックマーク(人、所属)を読み込みます。 */
    private void readNames(SQLiteDatabase db, List<ListItem> items, int kind, String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Person titles go through Common.toDisplayName, but the raw name stays the key
                // passed to the next screen.
                String title = (kind == TYPE_PERSON) ? Common.toDisplayName(name) : name;
                items.add(new ListItem(kind, name, title, null));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** trn_bookmark_otherのブックマーク(分野、展示、施設)を読み込みます。列は id, 名称, 補足1, 補足2 */
    private void readOthers(SQLiteDatabase db, List<ListItem> items, int kind, String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // Exhibitor details combine area and booth through TenjiUtil; facilities use the
                // address; bunya gets NULL, so its detail line is hidden.
                String detail = (kind == TYPE_TENJI)
                        ? TenjiUtil.getAreaBooth(cursor.getString(2), cursor.getString(3))
                        : cursor.getString(2);
                // The id is read as an int and written back as decimal text, which is what
                // showItem parses.
                items.add(new ListItem(kind, Integer.toString(cursor.getInt(0)), cursor.getString(1), detail));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** "09:30" → "9:30" */
    private static String toShortTime(String time) {
        // Only one leading zero is removed: "09:30" gives "9:30", "00:15" gives "0:15", "10:00" is
        // unchanged, and null gives "".
        return (time == null) ? NONE : time.replaceAll("^0", "");
    }

    /**
     * リスト項目(区切り行または項目)
     */
    private static class ListItem {
        /** ROW_SEPARATOR、ROW_ENDAI、またはブックマークの種類 */
        private final int kind_;
        /** 遷移先に渡すキー(ID、名前) */
        private final String key_;
        private final String title_;
        private final String detail_;
        /** 演題の頁送り用リスト(演題のみ) */
        private List<Integer> endaiList_ = null;
        /**
         * String form of endaiList_, handed to PasswordChecker for presentation rows; null for all
         * other rows.
         */
        private String items_ = null;

        ListItem(int kind, String key, String title, String detail) {
            kind_ = kind;
            key_ = key;
            title_ = title;
            detail_ = detail;
        }
    }

    /**
     * ブックマーク一覧Adapter
     */
    private class BookmarkListAdapter extends ArrayAdapter<ListItem> {
        private LayoutInflater inflater_;

        BookmarkListAdapter(Context context, List<ListItem> items) {
            super(context, R.layout.bookmark_holder_row, items);
            inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // Separators are type 0 and all other rows type 1, matching getItemViewType, so a
            // separator view is never recycled into an item row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).kind_ == ROW_SEPARATOR ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling separators keeps them from being highlighted or clicked.
            return getItem(position).kind_ != ROW_SEPARATOR;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = getItem(position);
            int fontSize = MyFontSize.getFontSize(Context_);

            if (item.kind_ == ROW_SEPARATOR) {
                // Separator rows keep no holder and look up groupName on every bind.
                if (convertView == null) {
                    convertView = inflater_.inflate(R.layout.bookmark_holder_sep, null);
                }
                TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
                groupName.setText(item.title_);
                groupName.setTextSize(fontSize);
                return convertView;
            }

            if (convertView == null) {
                convertView = inflater_.inflate(R.layout.bookmark_holder_row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageResource(ResourceConverter.convertId(getIconId(item.kind_)));

            TextView title = (TextView) convertView.findViewById(R.id.title);
            // A null or empty title is shown as "－" rather than as a blank row.
            String titleText = (item.title_ == null || NONE.equals(item.title_)) ? "－" : Common.toPlainText(item.title_);
            title.setText(titleText);
            title.setTextSize(fontSize);
            title.setTypeface(item.kind_ == ROW_ENDAI ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);

            TextView detail = (TextView) convertView.findViewById(R.id.detail);
            // The detail line is hidden for null or empty text; when shown, its text and size are
            // set on every bind.
            if (item.detail_ == null || NONE.equals(item.detail_)) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setVisibility(View.VISIBLE);
                detail.setText(Common.toPlainText(item.detail_));
                detail.setTextSize(fontSize);
            }

            // 演題はセッションの下に字下げして表示する
            LinearLayout row = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            // Sessions and presentations share view type 1 and are recycled into each other, so
            // the left padding is set on every bind; at density 2.0 presentations get 64 px and
            // other rows 16 px.
            int indentDp = (item.kind_ == ROW_ENDAI) ? 32 : 8;
            int indent = (int) (indentDp * getResources().getDisplayMetrics().density);
            row.setPadding(indent, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
            return convertView;
        }

        /**
         * The default icon covers TYPE_SHISETU and any other kind without its own case.
         */
        private int getIconId(int kind) {
            switch (kind) {
            case TYPE_SESSION:
                return R.drawable.session;
            case ROW_ENDAI:
                return R.drawable.presen;
            case TYPE_PERSON:
                return R.drawable.person;
            case TYPE_SHOZOKU:
                return R.drawable.syozoku;
            case TYPE_BUNYA:
                return R.drawable.bunya;
            case TYPE_TENJI:
                return R.drawable.ic_exhibition;
            default:
                return R.drawable.mylist_aria;
            }
        }
    }
}
