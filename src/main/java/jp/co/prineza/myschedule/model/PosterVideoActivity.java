/*
 * Shows a two-level list: fields of study, each with a count of its poster presentations, and
 * under one opened field that field's presentations with thumbnail, presenters, affiliations, time
 * and room. Each load runs a Runnable on a worker thread that queries SQLite into bunyas_ or
 * objects_, then messages a Handler that rebuilds PosterVideoAdapter on the UI thread. Tapping a
 * thumbnail passes a society password check and then an E-POSTER password check before the browser
 * activity opens the pending URL. Saved state carries the open field and scroll position, which
 * the two handlers reapply once after recreation.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * Acts as the listener for the password dialog fragments, font-size changes and model preference
 * changes; each of these either redraws the list or continues the pending E-POSTER launch.
 */
public class PosterVideoActivity extends FragmentActivity implements OnCheckPasswordListener, FontCallbackInterface,
        SharedPreferences.OnSharedPreferenceChangeListener {
    // ポスター形式のPK
    private static final String PK_MST_KEISHIKI_POSTER = "9";
    // E-POSTER認証のリクエストコード
    private final int REQUEST_EPOSTER_AUTH = 1;
    // 分野種別
    private static final int BUNYA = 1;
    // 演題種別
    private static final int ENDAI = 2;
    // プログレスダイアログ
    private static ProgressDialog progressDialog_;
    // 一覧表示データセット
    private PosterVideoAdapter adapter_;
    // 分野一覧
    private List<PosterListItem> bunyas_ = new ArrayList<PosterListItem>();
    // 分野・演題一覧
    private List<PosterListItem> objects_ = new ArrayList<PosterListItem>();
    // 現在開いている分野
    private int pkMstBunya_;
    // 復帰情報
    private final String CC_KEY_POSTER_URL = "poster_url";
    /**
     * Bundle keys for onSaveInstanceState and onCreate; this one holds the pk of the field that
     * was open, which onCreate copies into mOpenBunya.
     */
    private final String CC_KEY_OPEN_BUNYA = "open_bunya";
    private final String CC_KEY_LIST_POS = "list_position";
    private final String CC_KEY_CELL_OFFSET = "cell_offset";
    /**
     * URL of the E-POSTER waiting on password checks. showEPoster sets it and startEPosterActivity
     * reads it, ignoring null or empty. It is saved in the Bundle so a launch that is still
     * pending survives recreation.
     */
    private String mPendignEPosterUrl;
    /**
     * Scroll position to restore after recreation, as first visible row and that row's top offset;
     * typeSessionsHandler applies it only once, and only when mOpenBunya is non-zero.
     */
    private int mVisiblePosition = 0;
    private int mChildTopPosition = 0;
    // 復帰時に開いておく予定の分野
    private int mOpenBunya = 0;
    // E-POSTERのサムネイルの更新有無
    private boolean mIsEPosterThumbUpdate = false;

    /**
     * Restored state must be read before searchTypes runs, because typesHandler reads mOpenBunya
     * to decide whether to reopen a field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_video);

        // Runs before setHeader, which resolves its title through ResourceConverter.convertId.
        ResourceConverter.setLanguageFromPreferences(PosterVideoActivity.this);

        // Defaults to empty so that on a fresh start startEPosterActivity finds nothing pending.
        mPendignEPosterUrl = "";
        if (null != savedInstanceState) {
            mPendignEPosterUrl = savedInstanceState.getString(CC_KEY_POSTER_URL, mPendignEPosterUrl);
            mVisiblePosition = savedInstanceState.getInt(CC_KEY_LIST_POS, 0);
            mChildTopPosition = savedInstanceState.getInt(CC_KEY_CELL_OFFSET, 0);
            mOpenBunya = savedInstanceState.getInt(CC_KEY_OPEN_BUNYA, 0);
        }

        this.setHeader();
        // 設定変更監視
        PreferencesUtils.registerOnModelSPChangeListener(this.getApplicationContext(), this);

        // 分野一覧取得
        this.searchTypes();
    }

    /**
     * The flag is set by onSharedPreferenceChanged. On returning, onRestart has already cleared
     * the thumbnail cache, so this redraw fetches thumbnails again; the flag is then reset so the
     * next start does not redraw.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mIsEPosterThumbUpdate) {
            if (null != adapter_) {
                adapter_.notifyDataSetChanged();
            }
            mIsEPosterThumbUpdate = false;
        }
    }

    /**
     * Only clears the cache; the flag stays set so the following onStart still redraws.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mIsEPosterThumbUpdate) {
            if (null != adapter_) {
                adapter_.clearCache();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ボタンを更新
        new FontUtil(PosterVideoActivity.this, (ImageView) findViewById(R.id.small), (ImageView) findViewById(R.id.large))
                .setFontSize(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the image cache, the list adapter and the data lists. The static
        // progressDialog_ is dismissed and nulled so it no longer refers to this activity.
        if (null != adapter_) {
            adapter_.clearCache();
        }
        // リソースの解放
        ListView list = (ListView) findViewById(R.id.posterVideoContent);
        list.setAdapter(null);
        adapter_ = null;
        // Nulling bunyas_ makes both handlers return at once if a worker thread finishes after the
        // activity is gone.
        bunyas_ = null;
        objects_ = null;
        if (null != progressDialog_ && progressDialog_.isShowing()) {
            progressDialog_.dismiss();
        }
        // Because the field is static, it must be dismissed and cleared here so the next instance
        // builds its own dialog.
        progressDialog_ = null;

        // 設定変更監視解除
        PreferencesUtils.unregisterOnModelSPChangeListener(this.getApplicationContext(), this);
    }

    /**
     * Only a successful E-POSTER authentication result continues, opening the URL kept in
     * mPendignEPosterUrl. Every other code or result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_EPOSTER_AUTH == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                this.startEPosterActivity();
            }
        }
    }

    /**
     * Saves the first visible row and its top offset, which is negative when the row is partly
     * scrolled off. For example, row 12 at -40 is restored by setSelectionFromTop(12, -40). If the
     * list view is missing, the method returns early, those keys are absent, and onCreate falls
     * back to 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (null != mPendignEPosterUrl) {
            outState.putString(CC_KEY_POSTER_URL, mPendignEPosterUrl);
        }
        ListView typeContent = (ListView) findViewById(R.id.posterVideoContent);
        if (null == typeContent) {
            return;
        }
        outState.putInt(CC_KEY_LIST_POS, typeContent.getFirstVisiblePosition());
        View v = typeContent.getChildAt(0);
        outState.putInt(CC_KEY_CELL_OFFSET, ((null != v) ? v.getTop() : 0));
        // 開いている分野
        for (PosterListItem item : bunyas_) {
            if (item.isBunyaOpen()) {
                outState.putInt(CC_KEY_OPEN_BUNYA, item.getPkMstBunya());
                break;
            }
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.prineza.myschedule.model.util.FontCallbackInterface#
     * doToModifyFont()
     */
    @Override
    public void doToModifyFont() {
        // getView reads MyFontSize for every row it binds, so a redraw is enough to apply the new
        // size.
        if (null != this.adapter_) {
            this.adapter_.notifyDataSetChanged();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Sets the refresh flag only for this key and only when the stored setting is true.
        // Nothing here clears it; onStart resets it after redrawing.
        if ("eposter_list_update".equals(key)) {
            // POSTER/VIDEO の一覧表示で更新するか?
            if (PreferencesUtils.getEposterUpdate(getApplicationContext())) {
                // E-POSTERのサムネイル更新フラグ
                mIsEPosterThumbUpdate = true;
            }
        }
    }

    /**
     * 分野一覧を取得する
     */
    private void searchTypes() {
        // Shows the blocking dialog first. typesHandler dismisses it, or leaves it open while a
        // restored field loads.
        this.showProgressDialog();
        // 別スレッドにて分野一覧よりデータを取得する
        new Thread(typesThread).start();
    }

    /**
     * 選択された分野の演題を取得する
     * 
     * @param isSame 現在開いている分野と同じ分野が選択されたか
     */
    private void searchTypeEndais(boolean isSame) {
        // No dialog when the same field is tapped while the list already holds more rows than
        // fields, because that tap will only collapse it. For example, with 5 fields and 8
        // presentations open, 13 rows differ from 5. The query still runs in that case.
        if (!isSame || bunyas_.size() == objects_.size()) {
            this.showProgressDialog();
        }
        // 別スレッドにて演題一覧よりデータを取得する
        new Thread(typeEndaisThread).start();
    }

    /**
     * 処理中ダイアログの表示
     */
    private void showProgressDialog() {
        // 処理中ダイアログの表示
        if (progressDialog_ == null || !progressDialog_.isShowing()) {
            // Builds a new dialog only when none is showing, so repeated calls during a load do
            // not stack. It is not cancelable, so input waits until a handler dismisses it.
            progressDialog_ = new ProgressDialog(this);
            progressDialog_.setTitle(this.getString(R.string.searchingTitle));
            progressDialog_.setMessage(this.getString(R.string.searchingDetail));
            progressDialog_.setCancelable(false);
            progressDialog_.setIndeterminate(false);
            progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog_.show();
        }
    }

    /**
     * 閉じる矢印表示
     */
    private Bitmap getArrowBitmap1() {
        // Decodes the collapsed arrow from the app image directory on each call, and getView calls
        // it for every field row it binds. BitmapFactory.decodeFile returns null if the file
        // cannot be decoded.
        final String arrowFilePath1 = new File(MyResources.getImgPath(PosterVideoActivity.this),
                // arrowxx.png(xxは01,02 などの連番）
                "arrow01.png").getPath();
        // フルパスでファイル名を表す
        Bitmap arrowBitmap1 = BitmapFactory.decodeFile(arrowFilePath1);
        // The caller receives null if decoding failed, and ImageView then shows no arrow.
        return arrowBitmap1;
    }

    /**
     * 開く矢印表示
     */
    private Bitmap getArrowBitmap2() {
        // Same lookup as getArrowBitmap1, for the arrow shown when a field is open.
        final String arrowFilePath2 = new File(MyResources.getImgPath(PosterVideoActivity.this),
                // arrowxx.png(xxは01,02 などの連番）
                "arrow02.png").getPath();
        // フルパスでファイル名を表す
        Bitmap arrowBitmap2 = BitmapFactory.decodeFile(arrowFilePath2);
        return arrowBitmap2;
    }

    /**
     * 「E-POSTER」の表示
     * 
     * @param endaiId
     *            演題ID
     * @param url
     *            E-POSTER URL
     */
    private void onClickShowPosterIcon(int endaiId, String url) {
        // Looks up the society that owns the presentation; when none is found, the tap does
        // nothing.
        IdNameDto gakkai = Gakkai.getGakkaiNameFromEndai(this, endaiId);
        if (null != gakkai) {
            // The society password check comes first; only a pass leads on to the E-POSTER check
            // in showEPoster.
            GakkaiPasswordChecker pChecker = new GakkaiPasswordChecker(this, gakkai.getId(),
                    R.string.ja_passwordErrorTitle);
            // Invalid input and cancel are left empty, so the URL is never stored and nothing
            // opens.
            pChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {

                @Override
                public void onDialogPasswordPassed() {
                    showEPoster(url);
                }

                @Override
                public void onDialogPasswordInvalid() {
                }

                @Override
                public void onDialogNegativeClick() {
                }
            });
            pChecker.showPasswordCheckDialog();
        }
    }

    /**
     * パスワード確認後、E-POSTERを表示する
     * 
     * @param url
     */
    private void showEPoster(String url) {
        // The URL is stored before either branch, because the dialog path reaches
        // startEPosterActivity later through onPasswordPassed or onActivityResult.
        mPendignEPosterUrl = url;
        // If the E-POSTER password was passed before, the poster opens at once; otherwise the
        // dialog's outcome arrives through the OnCheckPasswordListener callbacks below.
        if (SysSettei.isEPosterPasswordPassed(this)) {
            this.startEPosterActivity();
        } else {
            // パスワードチェックダイアログの表示
            UiUtils.showPosterVPWCheckDialog(this);
        }
    }

    /**
     * 指定のURLを指定してBrowserActivityを起動
     */
    private void startEPosterActivity() {
        // Does nothing while no URL is pending. The URL is not cleared after launch, so a later
        // successful check opens the same one again.
        if (null != mPendignEPosterUrl && !mPendignEPosterUrl.isEmpty()) {
            Intent intent = PosterVideoBrowserActivity.createIntent(this, mPendignEPosterUrl);
            startActivity(intent);
        }
    }

    /**
     * Cancel leaves mPendignEPosterUrl set, but nothing opens until another successful check.
     */
    @Override
    public void onNegativeClick(DialogFragment dialog, int requestCode) {
    }

    /**
     * Continues the launch that showEPoster started with the stored URL.
     */
    @Override
    public void onPasswordPassed(DialogFragment dialog, int requestCode) {
        this.startEPosterActivity();
    }

    @Override
    public void onPasswordInvalid(DialogFragment dialog, int requestCode) {
        UiUtils.showAlertDialog(this, 13);
    }


    /**
     * ヘッダ表示変更
     */
    private void setHeader() {
        // The left header icon is wired by MyResources.setHomeIconClick, and the right icon is
        // hidden, keeping its space.
        ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, leftBtn);
        // タイトル設定
        int resId = ResourceConverter.convertId(R.string.ja_digitalPoster);
        ((TextView) findViewById(R.id.headertitle)).setText(resId);
        // 右アイコン非表示
        this.findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    /**
     * 分野一覧データ取得Thread処理
     */
    private Runnable typesThread = new Runnable() {
        // Runs on a worker thread, so it touches only fields and the database; all view work is
        // left to typesHandler.
        public void run() {
            // SQLite
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(PosterVideoActivity.this.getApplicationContext());
            SQLiteDatabase mDB = null;
            Cursor cursor = null;
            // ー覧情報を初期化
            List<PosterListItem> bunyas = bunyas_ = new ArrayList<>();
            // The assignment above replaces bunyas_ with a new empty list at once and fills it in
            // place, so bunyas_ never points to a list from an earlier load.
            try {
                // SQL発行
                mDB = helper.getReadableDatabase();
                // Counts presentations per field, limited to sessions whose format pk is in
                // PK_MST_KEISHIKI_POSTER. The inner joins drop fields that have no such
                // presentation, and rows come back in pk order.
                cursor = mDB
                        .rawQuery(
                                String.format("SELECT pk_mst_bunya, bunya_name, COUNT(*) "
                                                + "FROM mst_bunya "
                                                + "INNER JOIN trn_endai "
                                                + "ON mst_bunya.pk_mst_bunya = trn_endai.fk_mst_bunya "
                                                + "INNER JOIN trn_session "
                                                + "ON trn_endai.fk_trn_session = trn_session.pk_trn_session "
                                                + "INNER JOIN mst_keisiki "
                                                + "ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki "
                                                + "WHERE mst_keisiki.pk_mst_keisiki "
                                                + "IN (%s) GROUP BY pk_mst_bunya, bunya_name "
                                                + "ORDER BY pk_mst_bunya",
                                        PK_MST_KEISHIKI_POSTER),
                                new String[] {});
                // Each row becomes a field row carrying pk, name and count, closed; the
                // presentation-only arguments are placeholders.
                while (cursor.moveToNext()) {
                    bunyas.add(new PosterListItem(0, "", "", BUNYA, cursor.getInt(0), false, cursor.getString(1), 0,
                            null, null, cursor.getInt(2), null, null, null, ""));
                }
            } finally {
                // The cursor and database are closed whether or not the query succeeds.
                if (null != cursor) {
                    cursor.close();
                }
                if (null != mDB) {
                    mDB.close();
                }
            }
            // The handler was created with the activity, so handleMessage runs on the UI thread.
            PosterVideoActivity.this.typesHandler.sendMessage(new Message());
        }
    };

    /**
     * 分野一覧データ取得後、画面表示制御
     */
    private Handler typesHandler = new Handler() {
        public void handleMessage(Message msg) {
            // bunyas_ is null only after onDestroy; the result is then discarded.
            if (bunyas_ == null) {
                return;
            }
            ListView typeContent = (ListView) findViewById(R.id.posterVideoContent);
            // The first adapter holds field rows only, so every field appears collapsed.
            adapter_ = new PosterVideoAdapter(PosterVideoActivity.this,
                    bunyas_, R.layout.bunya_list_row);
            typeContent.setAdapter(adapter_);

            // 分野の再選択
            if (mOpenBunya != 0) {
                // Reopening after recreation: the saved pk becomes the selection and
                // searchTypeEndais(true) reloads it. Fresh items start closed, so the toggle in
                // typeEndaisThread opens it, and the dialog stays up until typeSessionsHandler
                // dismisses it.
                pkMstBunya_ = mOpenBunya;
                searchTypeEndais(true);
            } else {
                // With nothing to reopen, loading ends here.
                progressDialog_.dismiss();
            }
        }
    };

    /**
     * 演題一覧データ取得Thread処理
     */
    private Runnable typeEndaisThread = new Runnable() {
        // Runs on a worker thread and reads pkMstBunya_, which the field-row click sets before
        // starting this Runnable.
        public void run() {
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(PosterVideoActivity.this.getApplicationContext());
            SQLiteDatabase mDB = null;
            Cursor cursor = null;
            // Presentations of the selected field, in query order; merged into objects_ once the
            // cursor is read.
            List<PosterListItem> endais = new ArrayList<PosterListItem>();

            try {
                mDB = helper.getReadableDatabase();
                // The left join keeps one row per presenter with display_order 1 or kyodo_clear 1,
                // so a presentation may span several rows, or one row with null presenter columns.
                // Every sort key before pk_trn_endai belongs to the session, so the rows of one
                // presentation are adjacent.
                cursor = mDB.rawQuery(String.format("SELECT te.pk_trn_endai, te.endai_name, tc.chosha_name, "
                                + "vs.start_time, vs.end_time, kaijo_name, tc.shozoku_list, "
                                + "e_poster, e_poster_thumb, e_poster_url, endai_number, post "
                                + "FROM trn_endai AS te "
                                + "INNER JOIN vw_session AS vs "
                                + "ON te.fk_trn_session = vs.pk_trn_session "
                                + "INNER JOIN mst_kaijo "
                                + "ON vs.fk_mst_kaijo = pk_mst_kaijo "
                                + "INNER JOIN mst_nittei "
                                + "ON vs.fk_mst_nittei = pk_mst_nittei "
                                + "LEFT OUTER JOIN trn_chosha AS tc "
                                + "ON te.pk_trn_endai = tc.fk_trn_endai "
                                + "AND (display_order = 1 OR kyodo_clear = 1) "
                                + "WHERE te.fk_mst_bunya = ? "
                                + "AND vs.fk_mst_keisiki IN (%s) "
                                + "ORDER BY vs.fk_mst_nittei, vs.start_time, vs.fk_mst_kaijo, te.pk_trn_endai",
                        PK_MST_KEISHIKI_POSTER),
                        new String[] { Integer.toString(pkMstBunya_) });

                // Both indexes start at 0, so the named columns are looked up on the first row
                // only; after that they hold distinct positions and the check fails.
                int ePPos = 0, thumbPos = 0, posterPos = 0, endaiNumPos = 0, postPos = 0;
                // The sentinel differs from any real pk the first row can have, so the first row
                // always starts a new item.
                int endaiNo = Integer.MAX_VALUE;
                PosterListItem item = null;
                ArrayList<String> choshaGrouName = null;
                ArrayList<String> shozokuGroupName = null;
                // 取得結果をListItemに手動マッピング
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for a missing column, and this lookup happens only
                    // once per query.
                    if (ePPos == thumbPos) {
                        ePPos = cursor.getColumnIndex("e_poster");
                        thumbPos = cursor.getColumnIndex("e_poster_thumb");
                        posterPos = cursor.getColumnIndex("e_poster_url");
                        endaiNumPos = cursor.getColumnIndex("endai_number");
                        postPos = cursor.getColumnIndex("post");
                    }
                    // A changed pk means a new presentation: the previous item is finished and
                    // gets fresh presenter and affiliation lists.
                    if (endaiNo != cursor.getInt(0)) {
                        if (null != item) {
                            endais.add(item);
                        }
                        choshaGrouName = new ArrayList<>();
                        shozokuGroupName = new ArrayList<>();

                        // 役職と抄録者名を括弧付きで連結
                        String choshaName = StringUtils.catStringsWithRightParenthesis(cursor.getString(postPos), cursor
                                .getString(2));
                        // Presenter and affiliation lists gain one entry per row, so index i of
                        // both refers to the same presenter; getView relies on this.
                        choshaGrouName.add(choshaName);
                        shozokuGroupName.add(cursor.getString(6));

                        // 時間の文字列生成（先頭の0を除去）
                        String time = cursor.getString(3).replaceAll("^0", "") + " - "
                                + cursor.getString(4).replaceAll("^0", "");
                        // Later rows with this pk go to the else branch and are added to the same
                        // item.
                        endaiNo = cursor.getInt(0);
                        // E-POSTERのフラグはSQLiteからBooleanで受け取れない
                        item = new PosterListItem(cursor.getInt(ePPos),
                                cursor.getString(thumbPos), cursor.getString(posterPos), ENDAI,
                                0, false, "", cursor.getInt(0), cursor.getString(1), choshaGrouName, 0,
                                time, cursor.getString(5), shozokuGroupName, cursor.getString(endaiNumPos));
                    } else {
                        // 役職と抄録者名を括弧付きで連結
                        String choshaName = StringUtils.catStringsWithRightParenthesis(cursor.getString(postPos), cursor
                                .getString(2));
                        // Adds the next presenter of the same presentation to the lists the
                        // current item holds.
                        shozokuGroupName.add(cursor.getString(6));
                        choshaGrouName.add(choshaName);
                    }
                }
                // The loop adds an item only when the next pk appears, so the last one is added
                // here.
                if (null != item) {
                    endais.add(item);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
                if (null != mDB) {
                    mDB.close();
                }
            }
            // Rebuilds the visible rows: each field in turn, followed by its presentations only if
            // it is the selected field and its toggle leaves it open. For fields A, B, C with B
            // selected and closed, the rows become A, B, B's items, C; tapping B again gives A, B,
            // C.
            objects_ = new ArrayList<>();
            // bunyas_ is null after onDestroy; an empty list then yields no rows, and the handler
            // returns early.
            List<PosterListItem> bunyas = (bunyas_ != null) ? bunyas_ : new ArrayList<PosterListItem>();
            for (int i = 0; i < bunyas.size(); i++) {
                objects_.add(bunyas.get(i));
                if (bunyas.get(i).getPkMstBunya() == pkMstBunya_) {
                    // Toggling here is how the same tap both opens and collapses a field.
                    bunyas.get(i).setBunyaOpen(!bunyas.get(i).isBunyaOpen());
                    if (bunyas.get(i).isBunyaOpen()) {
                        for (PosterListItem endai : endais) {
                            objects_.add(endai);
                        }
                    }
                } else {
                    // Every other field is forced closed, so at most one is open.
                    bunyas.get(i).setBunyaOpen(false);
                }
            }
            PosterVideoActivity.this.typeSessionsHandler.sendMessage(new Message());
        }
    };

    /**
     * 演題一覧データ取得後、画面表示制御
     */
    private Handler typeSessionsHandler = new Handler() {
        // Runs on the UI thread after typeEndaisThread has rebuilt objects_.
        public void handleMessage(Message msg) {
            if (bunyas_ == null) {
                return;
            }
            ListView typeContent = (ListView) findViewById(R.id.posterVideoContent);
            // The scroll position is read before the adapter is replaced and reapplied afterwards,
            // so opening or closing a field does not jump the list to the top.
            int position = typeContent.getFirstVisiblePosition();
            View first = typeContent.getChildAt(0);
            int yOffset = (null != first) ? first.getTop() : 0;
            adapter_ = new PosterVideoAdapter(PosterVideoActivity.this, objects_,
                    R.layout.bunya_list_row);
            typeContent.setAdapter(adapter_);
            typeContent.setSelectionFromTop(position, yOffset);

            // Dismissed even if no dialog was shown for this load; showProgressDialog always
            // leaves one in the field.
            progressDialog_.dismiss();

            // 復帰時のスクロール位置を再現
            if (mOpenBunya != 0) {
                // 繰り返し 1 回のみ動作
                mOpenBunya = 0;
                // mOpenBunya is cleared just above, so the saved position is applied only after
                // the first reload and never overrides later taps.
                typeContent.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
            }
        }
    };

    /**
     * 表示用データ設定
     */
    private class ListItem {
        /**
         * Shared row data: type_ selects which fields matter. A field row uses pk, name, count and
         * the open flag; a presentation row uses pk, title, presenters, time, room and
         * affiliations.
         */
        private int type_ = 0;
        private int pkMstBunya_ = 0;
        private boolean isBunyaOpen_ = false;
        private String bunyaName_ = "";
        private int pkTrnEndai_ = 0;
        private String endaiName_ = "";
        /**
         * Parallel to shozokuList_: one entry per presenter row, and null for field rows.
         */
        private List<String> choshaName_ = null;
        private int count_ = 0;
        private String time_ = "";
        private String kaijoName_ = "";
        private List<String> shozokuList_ = null;

        /**
         * Lists are stored as given, so later additions by typeEndaisThread to the same lists are
         * visible through the getters.
         */
        public ListItem(int type, int pkMstBunya, boolean isBunyaOpen, String bunyaName, int pkTrnEndai,
                String endaiName, List<String> choshaName, int count, String time, String kaijo, List<String> shozokuList) {
            this.type_ = type;
            this.pkMstBunya_ = pkMstBunya;
            this.isBunyaOpen_ = isBunyaOpen;
            this.bunyaName_ = bunyaName;
            this.pkTrnEndai_ = pkTrnEndai;
            this.endaiName_ = endaiName;
            this.choshaName_ = choshaName;
            this.count_ = count;
            this.time_ = time;
            this.kaijoName_ = kaijo;
            this.shozokuList_ = shozokuList;
        }

        public int getType() {
            return type_;
        }

        public int getPkMstBunya() {
            return pkMstBunya_;
        }

        public boolean isBunyaOpen() {
            return isBunyaOpen_;
        }

        /**
         * The only mutable state; typeEndaisThread toggles or clears it on every load.
         */
        public void setBunyaOpen(boolean isBunyaOpen) {
            this.isBunyaOpen_ = isBunyaOpen;
        }

        public String getBunyaName() {
            return bunyaName_;
        }

        public int getPkTrnEndai() {
            return pkTrnEndai_;
        }

        public String getEndaiName() {
            return endaiName_;
        }

        public List<String> getChoshaName() {
            return choshaName_;
        }

        /**
         * For field rows, the presentation count from the group query, shown in the title.
         */
        public int getCount() {
            return count_;
        }

        public String getTime() {
            return time_;
        }

        public String getKaijoName() {
            return kaijoName_;
        }

        public List<String> getShozokuList() {
            return shozokuList_;
        }

    }

    /**
     * 演題用表示用データ設定
     */
    private class PosterListItem extends ListItem {
        /**
         * The E-POSTER flag arrives as an integer column; getView treats only 1 as present.
         */
        private int mEPoster = 0;
        private String mThumbUrl = "";
        private String mEPosterUrl = "";
        private String mEndaiNumber = "";

        /**
         * Adds the E-POSTER flag, thumbnail URL, poster URL and presentation number to the shared
         * row data.
         */
        public PosterListItem(int ePoster, String thumbUrl, String ePosterUrl, int type, int pkMstBunya,
                boolean isBunyaOpen, String bunyaName, int pkTrnEndai, String endaiName, List<String> choshaName,
                int count, String time, String kaijo, List<String> shozokuList, String endaiNumber) {
            super(type, pkMstBunya, isBunyaOpen, bunyaName, pkTrnEndai, endaiName, choshaName, count, time,
                    kaijo, shozokuList);
            mEPoster = ePoster;
            mThumbUrl = thumbUrl;
            mEPosterUrl = ePosterUrl;
            mEndaiNumber = endaiNumber;
        }

        public int getEPoster() {
            return mEPoster;
        }

        public String getEPosterUrl() {
            return mEPosterUrl;
        }

        public String getThumbUrl() {
            return mThumbUrl;
        }

        public String getEndaiNumber() {
            return mEndaiNumber;

        }

    }

    /**
     * 一覧表示データセット
     */
    class PosterVideoAdapter extends ArrayAdapter<PosterListItem> implements View.OnClickListener {
        /**
         * The same list handed to ArrayAdapter, so getView and the adapter's count agree.
         */
        private List<PosterListItem> items_;
        private LayoutInflater inflater_;
        /**
         * Each adapter owns its loader, and clearCache clears only this adapter's cache; a new
         * adapter is built on every load.
         */
        private ImageLoader mImageLoader;

        public PosterVideoAdapter(Context context, List<PosterListItem> items, int textViewResourceId) {
            super(context, textViewResourceId, items);
            this.items_ = items;
            this.inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageLoader = new ImageLoader(context, false);
        }

        /**
         * Rows are recycled, so each branch sets the visibility of both groups and overwrites any
         * listener or tag a previous item left.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Items are read from items_ by position; the holder pattern avoids repeated
            // findViewById calls.
            final PosterListItem item = items_.get(position);
            final Context context = this.getContext();
            View view = null;
            // Read on every bind, which is why doToModifyFont only needs notifyDataSetChanged.
            final int fontSize = MyFontSize.getFontSize(context);
            final PosterViewHolder holder;

            // A new row is inflated only when none is available to recycle; its views are cached
            // in a holder on the row's tag.
            if (null == convertView) {
                convertView = inflater_.inflate(R.layout.poster_video_list_row, null);
                holder = new PosterViewHolder();
                holder.bunyaGroup = (LinearLayout) convertView.findViewById(R.id.bunyaGroup);
                holder.bunyaArrow = (ImageView) convertView.findViewById(R.id.bunyaArrow);
                holder.bunyaTitle = (TextView) convertView.findViewById(R.id.bunyaTitle);
                // 演題部分
                holder.endaiGroup = (LinearLayout) convertView.findViewById(R.id.endaiGroup);
                holder.table = (TableLayout) convertView.findViewById(R.id.table);
                // サムネイル画像
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.endaiNo = (TextView) convertView.findViewById(R.id.endaiNo);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.choshaShozoku = (LinearLayout) convertView.findViewById(R.id.choshashozoku);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.kaijo = (TextView) convertView.findViewById(R.id.kaijo);
                view = convertView;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PosterViewHolder)view.getTag();
            }

            switch (item.getType()) {
            case BUNYA:
                holder.bunyaGroup.setVisibility(View.VISIBLE);
                // The tag carries the field pk to the click listener, because the listener sees
                // only the view.
                holder.bunyaGroup.setTag(item.getPkMstBunya());
                // The open arrow is shown for the expanded field and the closed arrow for all
                // others.
                if (item.isBunyaOpen()) {
                    holder.bunyaArrow
                            .setImageBitmap(getArrowBitmap2());
                } else {
                    holder.bunyaArrow
                            .setImageBitmap(getArrowBitmap1());
                }
                // For example, a field named X with 12 presentations reads "X（12）", and a long
                // name is cut in the middle.
                String title = item.getBunyaName() + "（" + item.getCount() + "）";
                holder.bunyaTitle.setText(title);
                holder.bunyaTitle.setTextSize(fontSize);
                holder.bunyaTitle.setSingleLine();
                holder.bunyaTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                // 分野クリックで演題一覧を開閉
                holder.bunyaGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // z is true when the tapped field is already selected, which lets
                        // searchTypeEndais skip the dialog on collapse. The pk is stored before
                        // the Runnable starts so the worker reads the new value.
                        boolean z = pkMstBunya_ == (Integer) v.getTag();
                        pkMstBunya_ = (Integer) v.getTag();
                        searchTypeEndais(z);
                    }
                });
                // Hides the presentation part a recycled row may still show.
                holder.endaiGroup.setVisibility(View.GONE);
                break;
            case ENDAI:
                holder.bunyaGroup.setVisibility(View.GONE);
                holder.endaiGroup.setVisibility(View.VISIBLE);

                // Tapping the presentation table runs a password check for that presentation,
                // passing the presentation items of the current field as text.
                holder.table.setClickable(true);
                holder.table.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PasswordChecker pChecker = new PasswordChecker(PosterVideoActivity.this, Integer
                                .toString(item.getPkTrnEndai()),
                                TrnEndai.getEndaiItemsOnBunya(context, item.getPkTrnEndai(), pkMstBunya_).toString());
                        // Keeps this adapter's thumbnail cache while the check proceeds.
                        pChecker.enableKeepImageLoaderCache();
                        pChecker.showPasswordCheckDialog();
                    }
                });

                // 演題番号
                String number = item.getEndaiNumber();
                if (null != number) {
                    holder.endaiNo.setText(number);
                }
                holder.endaiNo.setTextSize(fontSize);

                // 演題名
                if (null != item.getEndaiName() && !"".equals(item.getEndaiName())) {
                    // Falls back to a dash when the title is null or empty.
                    holder.name.setText(Common.toPlainText(item.getEndaiName()));
                } else {
                    holder.name.setText("－");
                }
                holder.name.setTextSize(fontSize);

                // 抄録者・所属グループ
                holder.choshaShozoku.removeAllViews();
                // Affiliation names are resolved per presenter while the row is bound, so a
                // database is opened for each presentation row.
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
                SQLiteDatabase db = null;
                try {
                    db = helper.getReadableDatabase();
                    // The count comes from the presenter list; the affiliation list has the same
                    // length because typeEndaisThread appends to both per row.
                    int size = item.getChoshaName().size();
                    for (int i = 0; i < size; i++) {
                        // 演題者
                        String choshaName = item.getChoshaName().get(i);
                        // Null, empty and dash placeholder names get no line, but that index's
                        // affiliations are still looked up below.
                        if (null != choshaName && !choshaName.isEmpty() && !"-".equals(choshaName)
                                && !"－".equals(choshaName)) {
                            TextView choshaTv = new TextView(context);
                            choshaTv.setText(choshaName);
                            choshaTv.setTextSize(fontSize);
                            choshaTv.setTextColor(Color.BLACK);
                            choshaTv.setVisibility(View.VISIBLE);

                            // 1行に収め、文字列の長さがtextViewからはみだす場合、末尾に"..."を表示する。
                            choshaTv.setSingleLine();
                            choshaTv.setEllipsize(TextUtils.TruncateAt.END);

                            // リニアレイアウトにtextViewの縦横の長さを設定する。
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            choshaTv.setLayoutParams(llp);

                            holder.choshaShozoku.addView(choshaTv);
                        }

                        // 所属グループ
                        List<String> sNameList = TrnChoshaShozoku.getShozokuNames(db, item.getPkTrnEndai(), item
                                .getShozokuList().get(i));

                        // An affiliation line is added only when the lookup returns names,
                        // formatted by buildParenthesisSlash.
                        if (null != sNameList && !sNameList.isEmpty()) {
                            TextView tv = new TextView(context);

                            tv.setTextColor(Color.BLACK);
                            tv.setText(StringUtils.buildParenthesisSlash(sNameList));
                            tv.setTextSize(fontSize);

                            holder.choshaShozoku.addView(tv);
                        }
                    }
                } catch (SQLiteException e) {
                } finally {
                    // The helper is closed only when a database was opened; a SQLiteException ends
                    // the presenter loop early and leaves the lines built so far.
                    if (null != db) {
                        helper.close();
                    }
                }

                // 開催時間
                holder.time.setText(item.getTime());
                holder.time.setTextSize(fontSize);

                // 開催場所
                holder.kaijo.setText(item.getKaijoName());
                holder.kaijo.setTextSize(fontSize);
                // E-POSTERの有無
                boolean isEPoster = 1 == item.getEPoster() ? true : false;
                // A thumbnail loads only when the flag is 1, the URL is non-empty and the device
                // is online. The old image is cleared first so a recycled row shows no stale
                // picture; in every other case the placeholder drawable is used.
                String thumbUrl = item.getThumbUrl();
                if (isEPoster && null != thumbUrl && !thumbUrl.isEmpty() && Common.isConnected(context)) {
                    holder.thumbnail.setImageDrawable(null);
                    // The login id is added as a query parameter before the loader requests the
                    // image.
                    thumbUrl = PosterVideoBrowserActivity.addEPosterLoginidQuery(context, thumbUrl);
                    mImageLoader.DisplayImage(thumbUrl, holder.thumbnail);

                } else {
                    holder.thumbnail.setImageResource(R.drawable.noimage_poster_video);
                }
                final String posterUrl = item.getEPosterUrl();
                // Only rows with an E-POSTER and a poster URL get the tag and listener; others
                // have both cleared so a recycled row does not open another poster.
                if (isEPoster && null != posterUrl && !posterUrl.isEmpty()) {
                    holder.thumbnail.setTag(new IdNameDto(item.getPkTrnEndai(), posterUrl));
                    holder.thumbnail.setOnClickListener(this);
                } else {
                    holder.thumbnail.setTag(null);
                    holder.thumbnail.setOnClickListener(null);
                }
                break;
            default:
                break;
            }
            // The same view is returned for both row kinds; rows of any other type are left as
            // they were.
            return view;
        }

        /* (非 Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            // Taps while offline are ignored. The tag is set whenever this listener is, so the
            // cast yields the presentation pk and URL.
            if (Common.isConnected(PosterVideoActivity.this.getApplicationContext())) {
                IdNameDto idName = (IdNameDto) v.getTag();
                String posterUrl = idName.getName();
                if (null != posterUrl && !posterUrl.isEmpty()) {
                    onClickShowPosterIcon(idName.getId(), posterUrl);
                }
            }
        }

        /**
         * Called on restart when thumbnails must refresh, and on destroy.
         */
        public void clearCache() {
            if (null != mImageLoader) {
                mImageLoader.clearCache();
            }

        }

        /**
         * 一覧表示ホルダ
         */
        class PosterViewHolder {
            /**
             * Views looked up once per inflated row and reused on every bind of that row.
             */
            LinearLayout bunyaGroup;
            ImageView bunyaArrow;
            TextView bunyaTitle;
            LinearLayout endaiGroup;
            TableLayout table;
            ImageView thumbnail;
            TextView endaiNo;
            TextView name;
            LinearLayout choshaShozoku;
            TextView time;
            TextView kaijo;
        }

    }
}
