/*
 * Shows the detail page for one session, identified by the "text" intent extra. showSession reads
 * HTML template files, fills their placeholders with session, talk, author, chair, attribute and
 * language data from the local SQLite database, and loads the result into a WebView whose page
 * calls back into the activity through a bridge object named "Android". onResume pushes bookmark
 * and read-status states into the page as javascript: URLs, deferred to
 * CustomClient.onPageFinished on the first resume and sent directly on later ones. Font-size
 * buttons store a size in sys_settei and apply it to the page body. A popup menu leads to memo,
 * tag, PDF creation and printing, and PDF creation and text download run through retained
 * fragments whose URIs survive recreation via the saved-state bundle.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.FileDownloadToPublicAsyncTask;
import jp.co.prineza.myschedule.asynctask.OnFileDownloadListener;
import jp.co.prineza.myschedule.asynctask.OnHttpPost2Listener;
import jp.co.prineza.myschedule.asynctask.PrintContentsAsyncTask;
import jp.co.prineza.myschedule.common.NameCardStatus;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.PdfCreateJSONDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.FileDownloadShowRFragment;
import jp.co.prineza.myschedule.fragment.HttpPost2RFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.PrintContents;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * Receives callbacks from the retained HTTP-post and download fragments, from alert and password
 * dialog fragments, and cancel events from the progress dialog, so the PDF and text download flows
 * are driven from here.
 */
public class SessionInfoActivity extends FragmentActivity implements OnHttpPost2Listener, DialogInterface.OnCancelListener,
        OnFileDownloadListener, AlertDialogFragment.AlertDialogListener, OnCheckPasswordListener {

    /** 演題お気に入り状態を示す配列 */
    private boolean[] bookmarks_ = {};
    /**
     * Read status of each talk in this session, in pk_trn_endai order like bookmarks_; statuses of
     * 0 or below are stored as 0. The array is passed as CSV into EditReadStatusJS_.
     */
    private int[] ReadStatus_ = {};

	/** 文字サイズ縮小ボタン */
	private ImageView smallBtn_;
	/** 文字サイズ拡大ボタン */
	private ImageView largeBtn_;
    /** WebView */
    private WebView webView_;
    /** セッションID */
	private int sessionId_;
    /** 初回起動確認フラグ */
    private boolean IsFirstCreate_ = true;
    /**
     * True when the starting intent has the "isFromBookmark" key at all, whatever its value; it
     * fills {FROM_BOOKMARK} and makes showEndai pass items_ on.
     */
    private boolean isFromBookmark_ = false;
    /**
     * Bookmarked talk ids of this session, rebuilt by showSession and getLatestBookmark; only read
     * when isFromBookmark_ is true.
     */
    private List<Integer> items_ = null;

    /**
     * editBookmark call built on the first onResume. CustomClient.onPageFinished runs it once and
     * empties it, because the page may still be loading when onResume first runs.
     */
    private String script_ = "";
    /**
     * Read-status call run by onPageFinished only right after script_, so it is sent only while
     * script_ is still pending.
     */
    private String ReadStatusScript_ = "";
    /**
     * EDIT_READ_STATUS_JS with the words from MyResources.getReplaceMap substituted; it still
     * carries the %s that String.format fills with the status CSV.
     */
    private String EditReadStatusJS_ = null;
    private Context Context_ = null;
    private PopupList Popup_ = null;
    /**
     * Primary key of the first talk row, set only when the session's Q&A type is 1;
     * startQAActivity passes it to QandAActivity. It stays 0 when the session has no talks.
     */
    private int FirstEndaiId_ = 0;

    /**
     * Print task started by startPrint and cancelled in onPause.
     */
    PrintContentsAsyncTask PrintTask_ = null;
    /**
     * Single slot shared by the print confirmation and the account confirmation dialogs, so
     * dismissDialog and onPause close whichever one is open.
     */
    Dialog ConfirmDialog_ = null;
    /**
     * Off-screen WebView used only for printing; set to null once its page has been handed to
     * PrintContents.
     */
    WebView PrintWebView_ = null;

    /**
     * The four URI and URL fields below are written to the saved-state bundle and read back in
     * onCreate, so a download flow can continue after the activity is recreated, for example while
     * the file picker is open.
     */
    private Uri mDestinationUri;
    private Uri mDownloadUri;
    private Uri mInnerPdfUri;
    private String mPendingICTextUrl;
    /**
     * Replaced by a new dialog on each showProgressDialog call; dismissProgressDialog acts on the
     * latest one only.
     */
    private MyScheProgressDialog mProgressDialog;
    private final String CC_KEY_PDF_DOWNLOAD_URI = "pdf_download_uri";
    private final String CC_KEY_PDF_DESTINATION_URI = "pdf_destination_uri";
    private final String CC_KEY_PDF_INNER_URI = "pdf_inner_uri";
    private final String CC_KEY_IC_TEXT_URL = "ic_text_url";
    private final String CC_KEY_PDF_SHOW_BY_APP = "pdf_show_by_app";
    /**
     * False for the PDF creation path (popup type 7) and true for the text download path; only
     * when true is a finished download opened in a viewer.
     */
    private boolean mShowPdfByApp = false;
    /**
     * Request code for the document-create picker; its result becomes mDestinationUri.
     */
    private final int REQUEST_FILE_CHOOSER = 1;
    /**
     * Request code attached to the alert that onDismiss waits for before opening mInnerPdfUri.
     */
    private final int REQUEST_PDF_SAVE_DOWNLOAD = 6;
    /**
     * True between onResume and onPause; the showAlertDialog overloads do nothing while it is
     * false, so results that arrive in the background show no alert.
     */
    private boolean mIsResumeState = false;
    /**
     * Request code shared by the password activity result and the password fragment callback, both
     * of which retry mPendingICTextUrl.
     */
    private final int REQUEST_IC_TEXT_DOWNLOAD = 7;

	/**
	 * Builds the screen: reads the session id, restores pending download state, renders the page
	 * and wires the font-size and home buttons from the stored font size.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.session_info );

        // The language must be set before the ResourceConverter.convertId calls below, which pick
        // resources for that language.
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        Context_ = getApplicationContext();

        TextView tv = (TextView)findViewById(R.id.TextView01);
        tv.setText(ResourceConverter.convertId(R.string.ja_sessionInfoTitle));

		// Created in code rather than from the layout; showSession adds it to LinearLayout02 after
		// loading the page.
		webView_ = new WebView(this);
		webView_.setVerticalScrollbarOverlay(true);

		smallBtn_ = (ImageView) findViewById(R.id.small);
		largeBtn_ = (ImageView) findViewById(R.id.large);

        String num = "";

        // The "text" extra must be a decimal string or parseInt throws. Without any extras num
        // stays empty, sessionId_ stays 0 and showSession queries with an empty key.
        Bundle bundel = getIntent().getExtras();
        if (bundel != null) {
        	num = bundel.getString("text");
        	sessionId_ = Integer.parseInt(num);
            if (bundel.containsKey("isFromBookmark")) {
                isFromBookmark_ = true;
            }
        }

        // Finds or attaches the retained fragments. If a post or download from an earlier instance
        // is still running, for example after rotation, the progress dialog is shown again so the
        // user can see and cancel it.
        HttpPost2RFragment fragment=UiUtils.startHttpPost2RFragment(this);
        if(fragment !=null && fragment.isRunning()){
            showProgressDialog();
        }
        FileDownloadShowRFragment downFragment=UiUtils.startFileDownloadShowRFragment(this);
        if(downFragment!=null && downFragment.isRunning()){
            showProgressDialog();
        }
        // Restores the URIs saved in onSaveInstanceState; empty strings leave the fields null.
        if(savedInstanceState!=null){
            String downloadUrl=savedInstanceState.getString(CC_KEY_PDF_DOWNLOAD_URI);
            if(!StringUtils.isEmpty(downloadUrl)){
                mDownloadUri= Uri.parse(downloadUrl);
            }
            String disUri=savedInstanceState.getString(CC_KEY_PDF_DESTINATION_URI);
            if(!StringUtils.isEmpty(disUri)){
                mDestinationUri=Uri.parse(disUri);
            }
            String innerPdfUri=savedInstanceState.getString(CC_KEY_PDF_INNER_URI);
            if(!StringUtils.isEmpty(innerPdfUri)){
                mInnerPdfUri=Uri.parse(innerPdfUri);
            }
            mPendingICTextUrl=savedInstanceState.getString(CC_KEY_IC_TEXT_URL,null);
            mShowPdfByApp=savedInstanceState.getBoolean(CC_KEY_PDF_SHOW_BY_APP,false);
        }

        HashMap<String, String> map = MyResources.getReplaceMap();
        // The map is applied once here; the result is reused by every onResume.
        EditReadStatusJS_ = Common.replaceWords(
                EDIT_READ_STATUS_JS
                , map);

        showSession(num);

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();

        Integer fontSize = 0;

        Cursor cursor = null;
        try {
            // Reads the stored font size from the sys_settei row with key 3; that row is expected
            // to exist, since the first row is read without a check.
            String sql = "SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3";
            cursor = mDB.rawQuery(sql, new String[] {});
            cursor.moveToFirst();
            fontSize = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        mDB.close();

        // Shrinking is allowed above 12 and enlarging below 20; with steps of 2, a size of 14
        // shrinks to 12 and then the shrink button is greyed out.
        if (fontSize > 12) {
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            // Shows the tapped image while the finger is down and the normal image on any other
            // action; returning false lets the click listener still fire.
            smallBtn_.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                        break;
                    default:
                        smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                        break;
                    }
                    return false;
                }
            });
            smallBtn_.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    setFontSize(-2);
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }

        if (fontSize < 20) {
            largeBtn_.setEnabled(true);
        	largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                        break;
                    default:
                        largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                        break;
                    }
                    return false;
                }
            });
            largeBtn_.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    setFontSize(2);
                }
            });
        } else {
            largeBtn_.setEnabled(false);
        	largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }


        ImageView homeBtn = (ImageView) findViewById(R.id.home);
        homeBtn.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.btn_home_tap));
                    break;
                default:
                    ((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.btn_home));
                    break;
                }
                return false;
            }
        });
        // Returns to MainActivity, clearing the activities above it, and passes noUpdate so that
        // screen can skip its update.
        homeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SessionInfoActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("noUpdate", true);
                startActivity(intent);
            }
        });

        // Makes the next onResume take the deferred-script path, since the page loaded in
        // showSession may not have finished yet.
        IsFirstCreate_ = true;

        ImageView dummy1=(ImageView) findViewById(R.id.mylistdummy1);
        ImageView dummy2=(ImageView) findViewById(R.id.mylistdummy2);
        MyResources.adjustMylistButtonByScreen(Context_, dummy1, dummy2);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_FILE_CHOOSER:
                    if(data!=null){
                        mDestinationUri = data.getData();
                        startPdfDownload();
                    }
                    break;
                case REQUEST_IC_TEXT_DOWNLOAD:
                    if(!StringUtils.isEmpty(mPendingICTextUrl)){
                        downloadPdfFile(mPendingICTextUrl);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mDownloadUri!=null){
            outState.putString(CC_KEY_PDF_DOWNLOAD_URI,mDownloadUri.toString());
        }
        if(mDestinationUri!=null){
            outState.putString(CC_KEY_PDF_DESTINATION_URI,mDestinationUri.toString());
        }
        if(mInnerPdfUri!=null){
            outState.putString(CC_KEY_PDF_INNER_URI,mInnerPdfUri.toString());
        }
        if(!StringUtils.isEmpty(mPendingICTextUrl)) {
            outState.putString(CC_KEY_IC_TEXT_URL, mPendingICTextUrl);
        }
        outState.putBoolean(CC_KEY_PDF_SHOW_BY_APP,mShowPdfByApp);
    }

    /**
     * Renders the whole session page for the session key num and loads it into webView_, also
     * filling bookmarks_, ReadStatus_, items_ and FirstEndaiId_ as side effects; the bridge is set
     * up here with the chair names it needs.
     */
    private void showSession(final String num) {
        String sql;
        Cursor cursor = null;
        MySQLiteOpenHelper helper = null;
        SQLiteDatabase mDB = null;

        // Removes the WebView added by an earlier call so a second render does not stack two
        // views.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout02);
        if (linearLayout.getChildCount() > 0) {
        	linearLayout.removeAllViews();
        }

        String kaijyoLink = "0";
        // Flags for the japanese, english, doji_tuyaku, icon4 and icon5 columns, in that order;
        // they later fill slots SHIBORIKOMI11 to SHIBORIKOMI15.
        boolean[] isLanguIcons = new boolean[5];
        String keisikiName;
        String sessionName;
        String kaijoName;
        String date;
        String startTime;
        String endTime;
        String kyosai;
        String pdfDownloadUrl = "";
        String description;
        String gakkaiName;
        int kaijoNo = 0;
        int qaType = 0;
        String imgLeaflet;
        // 99 is the start value, and the code treats it as "no linkable day": {DATE_LINK} becomes
        // 0 and CustomClient ignores sametime links.
        int pkMstNittei = 99;

        StringBuffer sb;
        sb = getHtml(ResourceConverter.convertFile("session_ja.html"));

        helper = new MySQLiteOpenHelper(getApplicationContext());
        mDB = helper.getReadableDatabase();

        // The inner joins mean the session row is found only when its format, day, room and
        // society rows all exist.
        sql = "SELECT mst_keisiki.keisiki_name, trn_session.session_name, mst_kaijo.kaijo_name"
                + ", fk_mst_kaijo, mst_nittei.kaisaibi, trn_session.start_time, trn_session.end_time"
                + ", trn_session.kyosaisha_name, trn_session.description, gakkai_name, imgfile_name, mst_nittei.pk_mst_nittei"
                + ", japanese, english, doji_tuyaku, question,icon4, icon5, pdffile_name"
                + " FROM trn_session"
                + " INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki"
                + " INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo"
                + " INNER JOIN mst_gakkai ON trn_session.fk_mst_gakkai = mst_gakkai.pk_mst_gakkai"
                + " WHERE pk_trn_session=?";

        String htmlNaiyo = "";
        try {
            // The query is expected to return one row; its first row is read without checking that
            // it exists.
            cursor = mDB.rawQuery(sql, new String[] { num });
            cursor.moveToNext();
            keisikiName = cursor.getString(0);
            sessionName = cursor.getString(1);
            kaijoName = cursor.getString(2);
            kaijoNo = cursor.getInt(3);
            startTime = cursor.getString(5);
            endTime = cursor.getString(6);
            // Joins the day and the times, so day D with 09:00 and 10:30 gives "D 09:00 - 10:30".
            date = String.format("%s %s - %s", cursor.getString(4), startTime, endTime);
            kyosai = cursor.getString(7);
            description = cursor.getString(8);
            gakkaiName = cursor.getString(9);
            imgLeaflet = cursor.getString(10);
            pkMstNittei = cursor.getInt(11);
            // Columns 12 to 14 map to flags 0 to 2; only the value 1 counts as on.
            for(int i=0,j=12;i<3;i++,j++){
                isLanguIcons[i] = (cursor.getInt(j)==1)?true:false;
            }
            // Column 15 is the Q&A type; values 1 and 2 turn on the Q&A icon and button, any other
            // value turns them off.
            qaType=cursor.getInt(15);
            isLanguIcons[3] = (cursor.getInt(16)==1)?true:false;
            isLanguIcons[4] = (cursor.getInt(17)==1)?true:false;
            pdfDownloadUrl=cursor.getString(18);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Created before the chair loop so each chair's original name can be registered under its
        // slot number.
        JavaScriptInterface jsInterface = new JavaScriptInterface(this);
        if (sb != null) {
            htmlNaiyo = sb.toString();

            // The room placeholder gets "1" only when Common.isExistKaijo finds the room number.
            if (Common.isExistKaijo(mDB, kaijoNo)) {
                kaijyoLink = "1";
            }
            htmlNaiyo = htmlNaiyo.replace("{KAIJYO_LINK}", kaijyoLink);

            if (isFromBookmark_) {
                htmlNaiyo = htmlNaiyo.replace("{FROM_BOOKMARK}", "true");
            } else {
                htmlNaiyo = htmlNaiyo.replace("{FROM_BOOKMARK}", "false");
            }

            String fontSize = Integer.toString(MyFontSize.getFontSize(getApplicationContext()));
            htmlNaiyo = htmlNaiyo.replace("{FONTSIZE}", fontSize);

            // With more than one society in the database and a non-empty society name, the heading
            // becomes "society / format", for example "A / Symposium"; otherwise it is just the
            // format name.
            String gakkaiKeisiki = keisikiName;
            if (Gakkai.isMultiGakkai(mDB)) {
                if (gakkaiName != null && !"".equals(gakkaiName)) {
                    StringBuilder sbtmp = new StringBuilder(gakkaiName);
                    sbtmp.append(" / ").append(keisikiName);
                    gakkaiKeisiki = sbtmp.toString();
                }
            }
            htmlNaiyo = htmlNaiyo.replace("{KEISHIKI}", gakkaiKeisiki); 
            htmlNaiyo = htmlNaiyo.replace("{SESSION}", sessionName);
            htmlNaiyo = htmlNaiyo.replaceAll("href=\"map\\:\\/\\/\\{KAIJONO\\}\"",
                    "href=\"javascript:Android.showKaijo('" + kaijoNo + "', " + pkMstNittei + ");\"");

            htmlNaiyo = htmlNaiyo.replace("{KAIJO}", kaijoName);
            htmlNaiyo = htmlNaiyo.replace("{DATE}", date);
            htmlNaiyo = htmlNaiyo.replace("{DATE_LINK}", Integer.toString((pkMstNittei != 99 ? 1 : 0)));

            if (kyosai != null && !"".equals(kyosai)) {
                htmlNaiyo = htmlNaiyo.replace("{KYOSAI}", kyosai);
            } else {
                htmlNaiyo = htmlNaiyo.replace("{KYOSAI}", "");
            }

            // Only Q&A types 1 and 2 show the icon in the page, matching the native button check
            // at the end of this method.
            if(qaType==1 || qaType==2){
                htmlNaiyo=htmlNaiyo.replace("{QAICON}","1");
            }else{
                htmlNaiyo=htmlNaiyo.replace("{QAICON}","0");
            }
            // A null file name is turned into an empty string so replace does not receive null.
            if(pdfDownloadUrl==null){
                pdfDownloadUrl="";
            }
            htmlNaiyo=htmlNaiyo.replace("{TEXTFILE_NAME}",pdfDownloadUrl);

            StringBuffer endaiBfr = new StringBuffer();
            try {
                String sessionEndai = getHtml(ResourceConverter.convertFile("session_endai.html")).toString();
                // Left joins keep talks without a bookmark or read row; for those the null columns
                // fail the > 0 tests below and count as not bookmarked and status 0.
                sql = "SELECT pk_trn_endai, endai_number, endai_name, tb.fk_trn_endai, te.shoroku, kyodo_clear,ter.status"
                        + " FROM trn_endai AS te"
                        + " LEFT OUTER JOIN trn_bookmark AS tb ON te.pk_trn_endai = tb.fk_trn_endai AND tb.deleted=0"
                        + " LEFT OUTER JOIN trn_endai_read AS ter ON te.pk_trn_endai=ter.fk_trn_endai"
                        + " WHERE te.fk_trn_session = ? ORDER BY pk_trn_endai";
                
                cursor = mDB.rawQuery(sql, new String[] { num });
                int recordSize = cursor.getCount();
                // Both arrays are sized by the row count and indexed in pk_trn_endai order, the
                // same order getLatestBookmark uses, so position n always refers to the n-th talk
                // on the page.
                bookmarks_ = new boolean[recordSize];
                ReadStatus_ = new int[recordSize];
                items_ = new ArrayList<Integer>();
                int idx = 0;
                while (cursor.moveToNext()) {
                    String pkTrnEndai = cursor.getString(0);
                    String endaiNo = cursor.getString(1);
                    String endaiName = null;
                    if(cursor.getString(2) != null && !"".equals(cursor.getString(2))) {
                        endaiName = cursor.getString(2);
                    } else {
                        // A missing or empty talk title is shown as a fixed fallback character.
                        endaiName = "\uff0d";
                    }
                    if(cursor.getInt(3) > 0){
                        bookmarks_[idx] = true;
                        items_.add(Integer.valueOf(cursor.getInt(3)));
                    } else {
                        bookmarks_[idx] = false;
                    }

                    int status =cursor.getInt(6);

                    // Keeps only positive statuses; anything else, including a missing read row,
                    // is stored as 0.
                    ReadStatus_[idx] = (status>0)?status:0;

                    String shoroku = null;
                    if(cursor.getString(4) != null && !"".equals(cursor.getString(4))) {
                        shoroku = cursor.getString(4);
                    } else {
                        shoroku = "\uff0d";
                    }
                    int kyodoClear = cursor.getInt(5);

                    StringBuffer sqlBfr = new StringBuffer("SELECT chosha_name, post, shozoku_list, display_order FROM trn_chosha WHERE fk_trn_endai = ? ");
                    // When kyodo_clear is below 1 only the first author (display_order 1) is
                    // listed; otherwise all authors are listed in display order.
                    if (kyodoClear < 1) {
                        sqlBfr.append("AND display_order = 1 ");
                    }
                    sqlBfr.append("ORDER BY display_order");

                    StringBuffer choshaBfr = new StringBuffer();
                    String endaiChosha = getHtml(ResourceConverter.convertFile("session_endai_chosha.html")).toString();
                    Cursor subCursor = null;
                    try {
                        subCursor = mDB.rawQuery(sqlBfr.toString(), new String[] { pkTrnEndai } );
                        while (subCursor.moveToNext()) {
                            String chosha = subCursor.getString(0);
                            String post = subCursor.getString(1);
                            String shozokuList = subCursor.getString(2);
                            StringBuffer choshaNode = new StringBuffer();
                            // A non-empty post is placed before the name, followed by a fixed
                            // separator character.
                            if (post != null && !"".equals(post)) {
                            	choshaNode.append(post);
                            	choshaNode.append("\uff09");
                            }
                            choshaNode.append(Common.toDisplayName(chosha));

                            // Affiliations are joined with "/", so ["X", "Y"] gives "X/Y", placed
                            // on a new line after the name.
                            List<String> shozokus = getShozoku(mDB, pkTrnEndai, shozokuList);
                            StringBuffer wBfr = new StringBuffer();
                            for (String shozoku : shozokus) {
                                if (wBfr.length() > 0) {
                                    wBfr.append("/");
                                }
                                wBfr.append(shozoku);
                            }
                            if (wBfr.length() > 0) {
                            	choshaNode.append("<br>");
                            	choshaNode.append(wBfr.toString());
                            }
                            String newNode = endaiChosha.replace("{CHOSHA}", choshaNode.toString());
                            choshaBfr.append(newNode);
                        }
                    } finally { 
                        if (subCursor != null) {
                            subCursor.close();
                        }
                    }

                    // Records the first talk only when the session uses Q&A type 1, because only
                    // that Q&A path needs a talk id.
                    if (qaType == 1) {
                        if (idx == 0) {
                            FirstEndaiId_ = Integer.parseInt(pkTrnEndai);
                        }
                    }

                    // Every row starts with the noBookmark class; the real bookmark state is
                    // applied later by the editBookmark script. The click target becomes a
                    // showEndai bridge call with the talk key.
                    String newEndaiContent = sessionEndai.replace("{ENDAINO}", endaiNo)
                    		.replace("{ENDAI}", endaiName)
                            .replace("{BOOKMARK_CLASS}", "noBookmark")
                            .replace("{CHOSHA_TABLE}", choshaBfr.toString())
                            .replace("{SHOROKU}", shoroku)
	                        .replace("{ENDAI_ONCLICK}", "href=\"javascript:Android.showEndai('" + pkTrnEndai + "');\"");

                    endaiBfr.append(newEndaiContent);
                    idx++;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (endaiBfr.length() > 0) {
                htmlNaiyo = htmlNaiyo.replace("{ENDAI_TABLE}", endaiBfr.toString());
            } else {
                htmlNaiyo = htmlNaiyo.replace("{ENDAI_TABLE}", ""); 
            }

            // 座長リンク化
            // 座長一覧取得
            int idx = 1;
            try {
                sql = "SELECT post, sikai_name, shozoku_list FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order";
                cursor = mDB.rawQuery(sql, new String[] { num });
                while (cursor.moveToNext()) {
                    String zathoNameOrg = cursor.getString(1);
                    String sikaiName = Common.toDisplayName(cursor.getString(1));
                    String shozokuList = cursor.getString(2);

                    // 座長名
                    if (sikaiName != null && !sikaiName.equals("") && cursor.getString(0) != null && !cursor.getString(0).equals("")) {
                        // The post is prefixed only when both the display name and the post are
                        // non-empty.
                        sikaiName = cursor.getString(0) + "\uff09" + sikaiName;
                    }
                    // 所属リスト
                    if (shozokuList != null && !shozokuList.equals("")) {
                    	Cursor subCursor = null;
                        try {
                            // shozoku_list is inserted as text into the IN clause, so it is
                            // expected to be a comma-separated list of display_order values such
                            // as "1,3".
                            sql = String.format("SELECT shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? AND display_order IN (%s) ORDER BY display_order", shozokuList);
                            subCursor = mDB.rawQuery(sql, new String[] { num });
                            String sikaiShozoku = "";
                            String sp = "";
                            while (subCursor.moveToNext()) {
                            	// Affiliations are converted to plain text and joined with "/".
                            	sikaiShozoku += sp + Common.toPlainText(subCursor.getString(0));
                            	sp = "/";
                            }
                            // The line break is added even when no affiliation row matched,
                            // leaving an empty second line.
                            sikaiName += "<br>";
                            sikaiName += sikaiShozoku;
                        } finally {
                            if (subCursor != null) {
                                subCursor.close();
                            }
                        }
                    }

                    if (sikaiName != null) {
                        // Only the first occurrence of each placeholder is replaced, since replace
                        // changes every occurrence but the link text is unique per slot.
                        htmlNaiyo = htmlNaiyo.replace("{ZATYO" + idx + "}", sikaiName);
                        htmlNaiyo = htmlNaiyo.replace("href=\"zatyo://" + idx + "\"", "href=\"javascript:Android.searchSessionByZatyo('" + Integer.toString(idx) + "');\"");
                        jsInterface.setSikaiName(idx, zathoNameOrg);
                    } else {
                        htmlNaiyo = htmlNaiyo.replace("{ZATYO" + idx + "}", "");
                    }
                    idx++;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Clears slots no chair filled. Because .* is greedy and does not cross line breaks,
            // one match runs from the first leftover {ZATYO to the last closing brace on that
            // line.
            htmlNaiyo = htmlNaiyo.replaceAll("\\{ZATYO.*\\}", ""); 

            // セッション抄録画像文字列置換
        	String urlLeaflet = SysSettei.getSysSettei(mDB, SysSettei.TYPE_LEAFLET_URL);
        	String sshorokuHtml = "";
            if (imgLeaflet != null && imgLeaflet.length() != 0) {
                if (FileUtils.isImageFile(imgLeaflet)) {
                    if (urlLeaflet != null && urlLeaflet.length() != 0) {
                        if (Common.isConnected(Context_)) {
                            sshorokuHtml = "<div style=\\\"clear:both;margin:10px 0px 0px 0px;\\\"><img src=\\\"" 
                                + (urlLeaflet+imgLeaflet) + "\\\" style=\\\"max-width:100%;\\\" onclick=\\\"Android.showChart('" + imgLeaflet + "');\\\" /></div>";
                        } else {
                            htmlNaiyo = htmlNaiyo.replace("{NAIYO}", "{NAIYO}<div style=\"clear:both;margin:0px 10px 0px 10px; text-align:center;height:50px;border:solid 1px #999999;padding-top:20px;\">"
                                    + getString(ResourceConverter.convertId(R.string.ja_shorokuNeedInternet))
                                    + "</div>");
                        }
                    } else {
                        sshorokuHtml = "<div style=\\\"clear:both;margin:10px 0px 0px 0px;\\\"><img src=\\\"" + imgLeaflet + "\\\" style=\\\"max-width:100%;\\\" onclick=\\\"Android.showChart('" + imgLeaflet + "');\\\" /></div>";
                    }
                }
            }
            // Becomes empty when there is no leaflet, it is not an image, or the device is
            // offline.
            htmlNaiyo = htmlNaiyo.replace("{IMGFILE_NAME}", sshorokuHtml);

            if (!StringUtils.isEmpty(description)) {
                htmlNaiyo = htmlNaiyo.replace("{NAIYO}", description);
            } else {
                htmlNaiyo = htmlNaiyo.replace("{NAIYO}", "");
            }

            // Marked as connected when online, or when the leaflet URL has no protocol and so
            // needs no network.
            if (Common.isConnected(Context_) || !Common.hasProtocol(urlLeaflet)) {
                htmlNaiyo = htmlNaiyo.replace("{INTERNET_CONNECT}", "1");
            } else {
                htmlNaiyo = htmlNaiyo.replace("{INTERNET_CONNECT}", "0");
            }
        }

        // Up to ten attribute rows fill slots 1 to 10 in key order; slots without a row get empty
        // text and an empty link, and rows after the tenth are not used.
        Cursor cursorOther = null;
        try {
            sql = "SELECT pk_mst_session_attribute_name, attribute_name FROM trn_session_attribute AS tsa INNER JOIN mst_session_attribute_name AS msan ON tsa.fk_mst_session_attribute_name=msan.pk_mst_session_attribute_name WHERE tsa.fk_trn_session=? ORDER BY pk_mst_session_attribute_name";
            cursorOther = mDB.rawQuery(sql, new String[] { num });

            StringBuilder sbHtml = new StringBuilder(htmlNaiyo);

            int myid = 0;
            String myname = "";
            for (int i = 1; i <= 10; i++) {
                if (cursorOther.moveToNext()) {
                    myid = cursorOther.getInt(0);
                    myname = cursorOther.getString(1);
                } else {
                    myid = 0;
                    myname = "";
                }
                
                // 汎用リンク
                String replaceWord = "\"shiborikomi://{SHIBORIKOMI" + Integer.toString(i) + "ID}\"";
                String replaceTo = "";
                if (myid != 0) {
                	// A slot is linked only when its attribute id is non-zero; the bridge then
                	// opens OtherListActivity for that id.
                	replaceTo = "\"javascript:Android.showOtherList('" + Integer.toString(myid) + "');\"";
                }
                Common.replaceSB(replaceWord, replaceTo, sbHtml);

                // 汎用文字
                replaceWord = "{SHIBORIKOMI" + Integer.toString(i) + "}";
                Common.replaceSB(replaceWord, myname, sbHtml);
            }

            // 言語アイコン文字列の置換に使う文字配列は
            // 言語アイコン表示が必要になった時まで遅延生成
            String[] replaceWords = null;
            // Slots 11 to 15 take the five language flags in order; a set flag uses the string at
            // the same index of the translation array, which is loaded only when first needed.
            int j = 11;
            for(int i = 0; i < 5; i++,j++) {
                String replaceWord = "{SHIBORIKOMI" + Integer.toString(j) + "}";
                if (isLanguIcons[i]) {
                    if(replaceWords == null) {
                        int resid = ResourceConverter.convertId(R.array.ja_languageTranslation);
                        replaceWords = this.getResources().getStringArray(resid);
                    }
                    sbHtml = Common.replaceSB(replaceWord, replaceWords[i], sbHtml);
                } else {
                    sbHtml = Common.replaceSB(replaceWord, "", sbHtml);
                }
            }

            htmlNaiyo = sbHtml.toString();
        } finally {
            if (cursorOther != null) {
                cursorOther.close();
            }
        }

        // Closed only after every query, since the nested helpers above all read through this
        // handle.
        mDB.close();
        
        webView_.getSettings().setJavaScriptEnabled(true);
        // The client gets the day key and times so a sametime link can open the list of sessions
        // held in the same period.
        webView_.setWebViewClient(new CustomClient(pkMstNittei, startTime, endTime));
        webView_.addJavascriptInterface(jsInterface, "Android");

        // The base URL is the image folder, so relative image paths such as a bare leaflet file
        // name resolve there.
        webView_.loadDataWithBaseURL("file://" + MyResources.getImgPath(this).getPath() + "/", htmlNaiyo, "text/html", "UTF-8", "about:blank");
        linearLayout.addView(webView_);

        // Shows the native Q&A or tweet button for types 1 and 2 only; the session id is kept in
        // the view tag for the click handler.
        if (qaType == 1 || qaType==2) {
            ImageView qaIV = (ImageView) findViewById(R.id.qaImageVIew);
            qaIV.setImageResource((qaType == 1)? R.drawable.q_and_a_selector:R.drawable.tweet_btn_selector);
            qaIV.setVisibility(View.VISIBLE);
            qaIV.setTag(Integer.parseInt(num));
            qaIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        startQAActivity((Integer) v.getTag());
                    }
                }
            });
        }

    }

    /**
     * Reads a template from the HTML folder one character at a time with the platform default
     * charset. On any exception it logs and returns an empty buffer, dropping partial content, so
     * callers get empty text rather than an error.
     */
    private StringBuffer getHtml(String file) {
        StringBuffer sb = null;
        BufferedReader reader = null;

        try {
        	File obj = new File(MyResources.getHtmlPath(this), file);
            reader = new BufferedReader( new InputStreamReader( new FileInputStream(obj)) );
            sb = new StringBuffer();
            for (int c = reader.read(); c != -1; c = reader.read()) {
                sb.append((char)c);
            }
        } catch (Exception e) { 
            Log.w("MySchedule", String.valueOf(e.getMessage()), e);
            sb = new StringBuffer();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) { 
            }
        }
        return sb;
    }

    /**
     * Returns the affiliation names of one talk for the given comma-separated display_order list,
     * in display order; the talk id and list are formatted straight into the SQL. An empty result
     * gives an empty list.
     */
    private List<String> getShozoku(SQLiteDatabase mDB, String fkTrnEndai, String shozoku) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai = %s AND display_order IN (%s) ORDER BY display_order",
                    fkTrnEndai, shozoku);
            cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }   
        }

        return list;
    }

    /**
     * Joins the flags for the editBookmark call; [true, false, true] gives "true, false, true",
     * and no talks give an empty string, so the call becomes editBookmark().
     */
    private String getBookmarkParam() {
        StringBuffer strBfr = new StringBuffer();
        for (boolean bookmark : bookmarks_) {
            if (strBfr.length() > 0) {
            	strBfr.append(", ");
            }
            strBfr.append(bookmark);
        }

        return strBfr.toString();
    }

    /**
     * Reloads only bookmarks_ and items_ from the database, in the same pk_trn_endai order as the
     * page rows; read status is refreshed separately in onResume.
     */
    private void getLatestBookmark() {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();

        Cursor cursor = null;
        try {
            String sql = "SELECT fk_trn_endai FROM trn_endai LEFT OUTER JOIN trn_bookmark ON pk_trn_endai=fk_trn_endai AND deleted=0 WHERE fk_trn_session=? ORDER BY pk_trn_endai";
            cursor = mDB.rawQuery(sql, new String[] {Integer.toString(sessionId_)});
            bookmarks_ = new boolean[cursor.getCount()];
            int idx = 0;
            items_ = new ArrayList<Integer>();
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    bookmarks_[idx] = true;
                    items_.add(Integer.valueOf(cursor.getInt(0)));
                } else {
                    bookmarks_[idx] = false;
                }
                idx++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (mDB != null) {
                mDB.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumeState = true;

        // The first resume only prepares the scripts, because the page from onCreate may still be
        // loading; later resumes run them at once, picking up changes made in other screens.
        if (IsFirstCreate_) {
            script_ = String.format("javascript:editBookmark(%s);", getBookmarkParam());
            ReadStatusScript_ = String.format(EditReadStatusJS_, Common.getCSVString(ReadStatus_));
            IsFirstCreate_ = false;
        } else {
            getLatestBookmark();
            webView_.loadUrl(String.format("javascript:editBookmark(%s);", getBookmarkParam()));
            ReadStatus_ = ReadStatus.getEndaiReadStatusInSession(getApplicationContext(), sessionId_);
            webView_.loadUrl(String.format(EditReadStatusJS_, Common.getCSVString(ReadStatus_)));
        }


        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();

        final Button myListBtn = (Button) findViewById(R.id.mylistbutton);
        boolean isBookmark = Bookmark.isSessionBookmarked(sessionId_, mDB);
        // The button status is 0 when the session is bookmarked and 1 when not; the click handlers
        // below use the same convention after each change.
        int bmStatus = (isBookmark) ? 0 : 1;
        MyResources.setMyListBtnImageText(this, myListBtn, bmStatus);
        
        // Toggles the bookmark of the whole session: a bookmarked session has all bookmarks
        // removed; otherwise either the calendar dialog is shown, whose positive click runs the
        // same add logic, or all talks are added when the count after adding stays within the
        // maximum.
        myListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
                SQLiteDatabase mDB = helper.getWritableDatabase();

                if (Bookmark.isSessionBookmarked(sessionId_, mDB)) {
                    if (Bookmark.resetAllBookmarks(sessionId_, mDB, SessionInfoActivity.this)) {
                        Common.setRefreshForBookmark(SessionInfoActivity.this);
                        Common.setRefreshForProgram(SessionInfoActivity.this);
                        MyResources.setMyListBtnImageText(SessionInfoActivity.this, myListBtn, 1);
                        MyResources.showRegDelToast(Context_, false);
                    }
                } else {
                    BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(SessionInfoActivity.this);

                    if (dialog.shouldShowDialog()) {
                        dialog.setOnClickListener(getDialogInterfaceOnClickListener());
                        dialog.showDialog();
                    } else {
                        if (Bookmark.getCountAfterSetSession(mDB, sessionId_) <= Bookmark.getMax(mDB)) {
                            if (Bookmark.setAllBookmarks(sessionId_, mDB, SessionInfoActivity.this)) {
                                Common.setRefreshForBookmark(SessionInfoActivity.this);
                                Common.setRefreshForProgram(SessionInfoActivity.this);
                                MyResources.setMyListBtnImageText(SessionInfoActivity.this, myListBtn, 0);
                                MyResources.showRegDelToast(Context_, true);
                            }
                        } else {
                            showMaxAlertDialog();
                        }
                    }
                }
                // When the calendar dialog is shown, this refresh runs before the user answers;
                // the dialog listener refreshes the page again once it has added the bookmarks.
                mDB.close();
                getLatestBookmark();
                webView_.loadUrl(String.format("javascript:editBookmark(%s);", getBookmarkParam()));
            }
        });

        // Closes the helper opened at the start of onResume, not the one in the click handler.
        if (mDB != null) {
            helper.close();
        }

        ImageView popBtn = (ImageView)findViewById(R.id.popuplist);

        final int imageId = ResourceConverter.convertId(R.drawable.icon_plus);

        popBtn.setImageResource(imageId);

        final int tapId = ResourceConverter.convertId(R.drawable.icon_plus_tap);

        popBtn.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    popBtn.setImageResource(tapId);
                    break;
                default:
                    popBtn.setImageResource(imageId);
                    break;
                }
                return false;
            }
        });

        popBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);
                SQLiteDatabase mDB = null;
                try {
                    mDB = helper.getReadableDatabase();
                    // sessionId_ TYPE_USER_NOTE ： 1
                    boolean isMemo = Memo.hasMemo(Context_, Integer.toString(sessionId_), Integer.toString(1));
                    boolean isTag = Tag.isExistSessionTag(Context_, sessionId_);

                    // Keys are the popup item types handled by getPopupListListener: 1 memo and 2
                    // tag carry 1 when data exists and 0 otherwise, 7 and 8 carry 2. Item 8 is
                    // added only on KitKat and later.
                    SparseIntArray iconList = new SparseIntArray();
                    iconList.append(1, isMemo ? 1 : 0 );
                    iconList.append(2, isTag ? 1 : 0 );
                    iconList.append(7, 2 );

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                        iconList.append(8,2);
                    }
                    Popup_ = new PopupList(Context_, popBtn, iconList);
                    Popup_.setClickListener(getPopupListListener());
                    Popup_.show();

                } finally {
                    if (mDB != null) {
                        helper.close();
                    }
                }
            }
        });

        // サイズの適用
        setFontSize(0);
    }

    /**
     * Positive-click handler of the calendar dialog: adds all talks of the session when the limit
     * allows, or shows the limit alert, and then pushes the reloaded bookmark flags into the page.
     */
    DialogInterface.OnClickListener getDialogInterfaceOnClickListener() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
                SQLiteDatabase mDB = null;
                Button myListBtn = (Button)findViewById(R.id.mylistbutton);
                try {
                    mDB = helper.getWritableDatabase();
                    if (Bookmark.getCountAfterSetSession(mDB, sessionId_) <= Bookmark.getMax(mDB)) {
                        if (Bookmark.setAllBookmarks(sessionId_, mDB, SessionInfoActivity.this)) {
                            Common.setRefreshForBookmark(SessionInfoActivity.this);
                            Common.setRefreshForProgram(SessionInfoActivity.this);
                            MyResources.setMyListBtnImageText(SessionInfoActivity.this, myListBtn, 0);
                            MyResources.showRegDelToast(Context_, true);
                        }
                    } else {
                        showMaxAlertDialog();
                    }
                } finally {
                    if (mDB != null) {
                        helper.close();
                    }
                }
                getLatestBookmark();
                webView_.loadUrl(String.format("javascript:editBookmark(%s);", getBookmarkParam()));
            }
        };
        return listener;
    }

    /**
     * Returns true when a trn_evaluation row with the given key and type has status 1.
     */
    private boolean isEvaluate(SQLiteDatabase db, final String id, final String type) {
        final String sql = "SELECT COUNT(*) FROM trn_evaluation WHERE pk_trn_evaluation=? AND type=? AND status=1";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[] { id, type });
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                return true;
            }
        } finally { 
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Dispatches popup choices by type: 1 opens the memo screen titled with the session name, 4
     * the evaluation screen, 7 password-checked PDF creation, 8 password-checked printing and 2
     * the tag list.
     */
    private PopupListOnItemClickListener getPopupListListener() {
        PopupListOnItemClickListener listener = new PopupListOnItemClickListener() {
            @Override
            public void onItemClick(int type, int choice) {
                final Activity activity=SessionInfoActivity.this;
                switch (type) {
                    case 1:{
                        MySQLiteOpenHelper hp = new MySQLiteOpenHelper(Context_);
                        String title="";
                        Cursor cursor=null;
                        try {
                            SQLiteDatabase db = hp.getReadableDatabase();
                            cursor = db.query(
                                    "trn_session",
                                    new String[]{"session_name", "kyosaisha_name"},
                                    "pk_trn_session = ?",
                                    new String[]{String.valueOf(sessionId_)},
                                    null, null, null
                            );
                            cursor.moveToNext();
                            // Builds the memo title from the session name and organizer name via
                            // Common.toSessionNameWithKyosai.
                            title = Common.toSessionNameWithKyosai(getResources(), cursor.getString(0), cursor.getString(1));
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            if (hp != null) {
                                hp.close();
                            }
                        }
                        Intent memoIntent = new Intent(SessionInfoActivity.this, MemoActivity.class);
                        memoIntent.putExtra("memoId", String.valueOf(sessionId_));  // セッションID
                        memoIntent.putExtra("type", String.valueOf(1));
                        memoIntent.putExtra("title", title);
                        startActivity(memoIntent);
                    }
                    break;
                case 4:
                    Intent intent = new Intent(SessionInfoActivity.this, EvaluateActivity.class);
                    intent.putExtra("id", Integer.toString(sessionId_));
                    intent.putExtra("type", Integer.toString(1));
                    startActivity(intent);
                    break;

                    case 7: {
                        int gakkaiId = TrnSession.getGakkaiId(activity, sessionId_);
                        GakkaiPasswordChecker gpChecker = new GakkaiPasswordChecker(activity, gakkaiId,
                                R.string.ja_passwordErrorTitle);
                        gpChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
                            @Override
                            public void onDialogNegativeClick() {

                            }

                            @Override
                            public void onDialogPasswordInvalid() {

                            }

                            @Override
                            public void onDialogPasswordPassed() {
                                // Cleared so the created PDF is saved but not opened in a viewer
                                // afterwards.
                                mShowPdfByApp=false;
                                startCreatePdfUrl();
                            }
                        });
                        gpChecker.showPasswordCheckDialog();
                    }
                    break;

                case 8: {
                    // When PrintContents asks for a warning, the confirmation dialog comes first;
                    // both paths end in the same password check that starts printing.
                    if (PrintContents.shouldShowWarningFromSession(activity, sessionId_)) {
                        showConfirmDialog();
                    } else {
                        int gakkaiId = TrnSession.getGakkaiId(activity, sessionId_);
                        GakkaiPasswordChecker pChecker = new GakkaiPasswordChecker(activity, gakkaiId, R.string.ja_passwordErrorTitle);
                        pChecker.setDialogInterfaceOnClickListener(getPasswordDialogListener());
                        pChecker.showPasswordCheckDialog();
                    }
                }
                    break;

                case 2:
                    intent = TagCheckListActivity.createIntent(Context_, sessionId_, 1, "");
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                }
            }
        };
        return listener;
    }

    /**
     * Asks for confirmation before printing; Yes closes it and runs the society password check
     * that leads to startPrint.
     */
    private void showConfirmDialog() {
        final Activity activity=this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
                .setMessage(ResourceConverter.convertId(R.string.ja_confirmPrintNetwork))
                .setPositiveButton(ResourceConverter.convertId(R.string.ja_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                        int gakkaiId = TrnSession.getGakkaiId(activity, sessionId_);
                        GakkaiPasswordChecker pChecker = new GakkaiPasswordChecker(activity, gakkaiId, R.string.ja_passwordErrorTitle);
                        pChecker.setDialogInterfaceOnClickListener(getPasswordDialogListener());
                        pChecker.showPasswordCheckDialog();
                    }
                }).setNegativeButton(ResourceConverter.convertId(R.string.ja_noOrCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
        ConfirmDialog_ = builder.create();
        ConfirmDialog_.show();
    }

    private void dismissDialog() {
        if (ConfirmDialog_ != null) {
            if (ConfirmDialog_.isShowing()) {
                ConfirmDialog_.dismiss();
            }
        }
    }

    /**
     * Listener for the society password check; only a passed check does anything, by starting the
     * print.
     */
    private AlertDialogOnPasswordListener getPasswordDialogListener() {
        return new AlertDialogOnPasswordListener() {

            @Override
            public void onDialogNegativeClick() {

            }

            @Override
            public void onDialogPasswordPassed() {
                startPrint();
            }

            @Override
            public void onDialogPasswordInvalid() {
            }
        };
    }

    /**
     * Prints through an off-screen WebView: the task gets the view and the arguments 1 and
     * sessionId_, and once a page finishes loading in that view it is printed under the session id
     * plus the language-converted suffix, so session 42 gives "42" followed by that suffix.
     */
    private void startPrint() {
        final Activity activity = this;
        PrintWebView_ = new WebView(this);
        WebSettings settings = PrintWebView_.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        PrintWebView_.clearCache(true);
        PrintWebView_.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                String fileName = Integer.toString(sessionId_) + ResourceConverter.convertFile("_unit_sess_ext_ja.pdf");
                PrintContents.printWebView(activity, PrintWebView_, fileName);
                // Cleared after printing so a later page-finished event can no longer reach the
                // released view.
                PrintWebView_ = null;
            }
        });

        PrintTask_ = new PrintContentsAsyncTask(this, PrintWebView_);
        PrintTask_.execute(Integer.valueOf(1), Integer.valueOf(sessionId_));
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResumeState = false;
        if (Popup_ != null && Popup_.isShowing()) {
            Popup_.dismiss();
        }
        dismissDialog();
        ConfirmDialog_ = null;
        if (PrintTask_ != null) {
            PrintTask_.cancelAll();
        }
    }

    /**
     * Handles the custom link schemes of the page and runs the pending scripts once the page has
     * loaded.
     */
    private class CustomClient extends WebViewClient {

        private int mNitteiId;
        private CharSequence mStartTime;
        private CharSequence mEndTime;

        public CustomClient(int nitteiId, CharSequence startTime, CharSequence endTime) {
            super();
            mNitteiId = nitteiId;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme.equals("sametime")) {
                if (mNitteiId != 99 &&
                        !StringUtils.isEmpty(mStartTime) &&
                        !StringUtils.isEmpty(mEndTime)) {
                    Intent intent = TimePeriodSessionActivity.createIntent(getApplicationContext(),
                            mNitteiId, mStartTime, mEndTime);
                    if (intent != null) {
                        startActivity(intent);
                    }
                    ret = true;
                }
            }else if(scheme.equals("textdownload")) {
                String fileName = uri.getHost();
                if(FileUtils.isPdf(fileName)){
                    String httpUrl = getString(ResourceConverter.convertId(R.string.ja_textPdfUrl)) + fileName;
                    checkAndDownloadICText(httpUrl);
                }
                // Consumed even when the name is not a PDF, so the WebView never tries to load the
                // textdownload scheme.
                ret = true;
            }
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (script_ != null && !"".equals(script_)) {
                view.loadUrl(script_);
                script_ = "";
                if (ReadStatusScript_ != null && !"".equals(ReadStatusScript_)) {
                    view.loadUrl(ReadStatusScript_);
                    ReadStatusScript_ = "";
                }
            }
        }
    }

    /**
     * Methods called from page scripts through the "Android" bridge name; chair names are filled
     * in by showSession before the page loads.
     */
    class JavaScriptInterface {
        Context context_;

        private SparseArray<String> SikaiNames_ = null;

        JavaScriptInterface(Context context) {
            context_ = context;
            SikaiNames_ = new SparseArray<String>();
        }

        public void setSikaiName(int id, String sikaiName) {
            SikaiNames_.put(id, sikaiName);
        }

        /**
         * The room number arrives as a string from the page link and is parsed back to int for
         * PinDropMapActivity.
         */
        public void showKaijo(String kaijoNo, int pkMstNittei) {
            Intent intent = new Intent(SessionInfoActivity.this, PinDropMapActivity.class);
            intent.putExtra("no", Integer.parseInt(kaijoNo));
            intent.putExtra("pkMstNittei", pkMstNittei);
            startActivity(intent);
        }

        /**
         * When opened from the bookmark list, the bookmarked talk ids are passed as List.toString
         * text, for example "[12, 15]"; otherwise null is passed.
         */
        public void showEndai(String endaiId) {
            String items = null;
            if (isFromBookmark_) {
                items = items_.toString();
            }
            PasswordChecker pChecker = new PasswordChecker(SessionInfoActivity.this, endaiId, items);
            pChecker.showPasswordCheckDialog();
        }

        /**
         * Looks up the stored chair name for the slot number from the link; an unregistered slot
         * yields null as the name extra.
         */
        public void searchSessionByZatyo(String idx) {
            Intent intent = new Intent(SessionInfoActivity.this, ZachoEnjaActivity.class);
            String sikai = SikaiNames_.get(Integer.parseInt(idx));
            intent.putExtra("name", sikai);
            startActivity(intent);
        }

        public void showChart(String fileName) {
            Intent intent = ZuhyoActivity.createSessionIntent(Context_, fileName);
            if (intent != null) {
                startActivity(intent);
            }            
        }

        public void showOtherList(String pkMstSesAttrNum) {
            int number = Integer.parseInt(pkMstSesAttrNum);
            Intent intent = OtherListActivity.createIntent(context_, number);
            context_.startActivity(intent);
        }

        public void back(){
            SessionInfoActivity.this.finish();
        }
    }


    /**
     * Adds point to the stored size, writes it back to sys_settei row 3, re-evaluates both buttons
     * with the same bounds as onCreate and applies the size to the page body. There is no clamping
     * here; the limits hold only because the buttons are disabled at 12 and 20, so 18 plus 2 gives
     * 20 and greys out enlarging.
     */
    private void setFontSize(int point) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        String sql = "SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3";
        Cursor cursor = mDB.rawQuery(sql, new String[] {});
        cursor.moveToFirst();
        Integer fontSize = cursor.getInt(0);

        cursor.close();

        Integer newFontSize = (fontSize + point);
        ContentValues values = new ContentValues();
        values.put("font_size", newFontSize);
        mDB.update("sys_settei", values, "pk_sys_settei=3", null);

        if (newFontSize > 12) {
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            smallBtn_.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                        break;
                    default:
                        smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                        break;
                    }
                    return false;
                }
            });
            smallBtn_.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Shows the tapped image before the size change, which may then swap it again.
                    smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                    setFontSize(-2);
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }
        if (newFontSize < 20) {
            largeBtn_.setEnabled(true);
        	largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                        break;
                    default:
                        largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                        break;
                    }
                    return false;
                }
            });
            largeBtn_.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                    setFontSize(2);
                }
            });
        } else {
            largeBtn_.setEnabled(false);
        	largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }
        mDB.close();

        // The page size is read back from MyFontSize after saving, so the body uses whatever that
        // class returns, not newFontSize directly.
        MyFontSize.saveFontSize(getApplicationContext(), newFontSize);
        String jscript = String.format("javascript:document.body.style.fontSize=%s + 'px'", Integer.toString(MyFontSize.getFontSize(getApplicationContext())));

        webView_.loadUrl(jscript);
    }

    /**
     * Shows the bookmark limit alert, with the maximum from Bookmark.getMax formatted into the
     * message.
     */
    private void showMaxAlertDialog() {
    	String title = getString(ResourceConverter.convertId(R.string.ja_bookmarkOffTitle));
        int resId = ResourceConverter.convertId(R.string.ja_maxBookmarks);
        final String message = getString(resId, Bookmark.getMax(this));
        Common.showDialog(this, title, message);
    }

    /**
     * With a web user id set, type 1 opens Q&A for the first talk and type 2 opens the tweet
     * screen only when its second value is non-empty; a SQLiteException during this is ignored.
     * Without a user id the matching account prompt is shown instead.
     */
    private void startQAActivity(int sessionId) {
        Context context = getApplicationContext();
        Tuple2<Integer, String> qaInfo = TrnSession.getQAInfo(context, sessionId);
        String userId = SysSettei.getWebUserId(context);
        if (!StringUtils.isEmpty(userId)) {
            try {
                switch (qaInfo.first) {
                case 1:
                    Intent intent = QandAActivity.createIntent(context, 1, FirstEndaiId_);
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                case 2:
                    if (!StringUtils.isEmpty(qaInfo.second)) {
                        intent = QandAActivity.createTweetIntent(context, sessionId);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
                }
            } catch (SQLiteException e) {
            }
        } else {
            switch (qaInfo.first) {
            case 1:
                showAccountConfirmDialog(1);
                break;
            case 2:
                showAccountConfirmDialog(2);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Asks the user to set up an account, with the message chosen by Q&A type; OK opens the
     * account settings screen. It uses ConfirmDialog_ so onPause can close it.
     */
    private void showAccountConfirmDialog(int qaType) {
        int msgResId = (qaType == 1 ? 
                R.string.ja_setAccountForQA :
                R.string.ja_setAccountForTweet
        );

        final Activity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
                .setMessage(ResourceConverter.convertId(msgResId))
                .setPositiveButton(ResourceConverter.convertId(R.string.ja_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                        Intent intent = new Intent(activity, SettingAccountActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(ResourceConverter.convertId(R.string.ja_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
        ConfirmDialog_ = builder.create();
        ConfirmDialog_.show();
    }

    @Override
    public void onDialogPositiveClick(int requestCode) {

    }

    @Override
    public void onDismiss(int requestCode) {
        if(requestCode==REQUEST_PDF_SAVE_DOWNLOAD && mDestinationUri!=null && mInnerPdfUri!=null){
            showFile(mInnerPdfUri);
        }
    }

    @Override
    public void onCancelledHttpPost2(Tuple3<Integer, String, String> result) {
        dismissProgressDialog();
    }

    @Override
    public void onPreExecuteHttpPost2() {
        showProgressDialog();
    }

    @Override
    public void onPostExecuteHttpPost2(Tuple3<Integer, String, String> result) {
        dismissProgressDialog();
        if(result==null){
            showAlertDialog(11);
        }else{
            switch (result.first) {
                case -3:
                    showAlertDialog(11);
                    break;
                case 0:
                    PdfCreateJSONDto dto=JSONUtils.getPdfCreateResponse(result.third);
                    if (dto==null){
                        showAlertDialog(11);
                    }else if(dto.getId()!=0){
                        String title=getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                        showAlertDialog(title,dto.getName());
                    }else if(!StringUtils.isEmpty(dto.getUrl())){
                        downloadPdfFile(dto.getUrl());
                    }
                    break;
                case 1:
                    String title=getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                    String message=getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
                    showAlertDialog(title,!StringUtils.isEmpty(result.second)?result.second:message);
                    break;
                case -2:
                    title=getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                    message=getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
                    showAlertDialog(title,!StringUtils.isEmpty(result.second)?result.second:message);
                    break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelCreatePdfUrl();
        cancelPdfDownload();
    }

    @Override
    public void onCancelledDownload(Tuple3<Integer, String, Uri> result) {
        dismissProgressDialog();
    }

    @Override
    public void onPreExecuteDownload() {
        showProgressDialog();
    }

    @Override
    public void onPostExecuteDownload(Tuple3<Integer, String, Uri> result) {
        dismissProgressDialog();
        if(result==null){
            FileUtils.deleteUri(this,mDestinationUri);
            showAlertDialog(11);
        }else{
            switch (result.first) {
                case -3:
                    FileUtils.deleteUri(this,mDestinationUri);
                    showAlertDialog(11);
                    break;
                case 0:
                    Uri uri=result.third;
                    if (uri==null){
                        FileUtils.deleteUri(this,mDestinationUri);
                        showAlertDialog(11);
                    }else{
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                            if(mShowPdfByApp) {
                                Uri openUri = uri;
                                String destName = FileUtils.getFileName(getApplicationContext(), mDestinationUri);
                                if (!StringUtils.isEmpty(destName)) {
                                    // The URI to open is rebuilt from the destination's display
                                    // name when one is available; otherwise the returned URI is
                                    // used as it is.
                                    openUri = FileDownloadToPublicAsyncTask.getFileUriForOpen(uri, destName);
                                }
                                final Uri fUri = openUri;
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFile(fUri);
                                    }
                                }, 500);
                            }
                        }else{
                            if(mDestinationUri!=null){
                                int count=ContentRUtils.registerToDownloadApp(getApplicationContext(),mDestinationUri);
                                if(count==0){
                                    mInnerPdfUri=uri;
                                    showAlertDialog(12,REQUEST_PDF_SAVE_DOWNLOAD);
                                }else{
                                    FileUtils.deleteFile(new File(mDestinationUri.getPath()));
                                    showAlertDialog(11);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    FileUtils.deleteUri(this,mDestinationUri);
                    String toTitle=getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                    String toMessage=getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
                    showAlertDialog(toTitle,!StringUtils.isEmpty(result.second)?result.second:toMessage);
                    break;
                case -2:
                    FileUtils.deleteUri(this,mDestinationUri);
                    String eeTitle=getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                    String eeMessage=getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
                    showAlertDialog(eeTitle,!StringUtils.isEmpty(result.second)?result.second:eeMessage);
                    break;
            }
        }
    }

    @Override
    public void onNegativeClick(DialogFragment fragment, int requestCode) {

    }

    @Override
    public void onPasswordPassed(DialogFragment fragment, int requestCode) {
        if(requestCode==REQUEST_IC_TEXT_DOWNLOAD) {
            if(!StringUtils.isEmpty(mPendingICTextUrl)){
                downloadPdfFile(mPendingICTextUrl);
            }
        }
    }

    @Override
    public void onPasswordInvalid(DialogFragment fragment, int requestCode) {
        UiUtils.showAlertDialog(this,13);
    }

    /**
     * Sends the session's talk ids as "unit_sess" JSON to the PDF creation URL. Nothing happens
     * when the session has no talks, building fails, the URL is empty, or either fragment is
     * missing or busy.
     */
    private void startCreatePdfUrl(){
        Context context=getApplicationContext();
        List<Integer> endaiIdList= TrnEndai.getEndaiListFromSession(context, sessionId_);
        if(endaiIdList!=null){
            int LIST_SIZE=endaiIdList.size();
            if(LIST_SIZE!=0){
                int[] endaiIds=new int[LIST_SIZE];
                for(int i=0;i<LIST_SIZE;i++){
                    endaiIds[i]=endaiIdList.get(i);
                }
                String pdfJson= JSONUtils.buildJSONSendCreatePDF("unit_sess",endaiIds);
                if(pdfJson!=null){
                    String url= Common.getPdfCreateUrl(context);
                    if(!StringUtils.isEmpty(url)) {
                        HttpPost2RFragment fragment = UiUtils.findHttpPost2RFragment(this);
                        if(fragment!=null && !fragment.isRunning()){
                            FileDownloadShowRFragment downFragment=UiUtils.findFileDownloadShowRFragment(this);
                            if(downFragment!=null && !downFragment.isRunning()){
                                fragment.startHttpPost2Task(url, pdfJson);

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts only when both URIs are known and the download fragment is idle; otherwise the call
     * does nothing.
     */
    private void startPdfDownload(){
        if(mDownloadUri!=null && mDestinationUri!=null){
            FileDownloadShowRFragment fragment=UiUtils.findFileDownloadShowRFragment(this);
            if(fragment!=null && !fragment.isRunning()){
                fragment.startDownloadTask(getApplicationContext(),mDownloadUri,mDestinationUri);
            }
        }
    }

    /**
     * On KitKat and later the user picks a destination in a document-create picker, suggested from
     * the last path segment, and the download starts from onActivityResult; older versions build a
     * file in the public downloads folder and start at once, showing alert 11 if that fails.
     */
    private void downloadPdfFile(String url){
        mDownloadUri= Uri.parse(url);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Intent intent=UiUtils.createIntentFileCreateInSAF(mDownloadUri.getLastPathSegment());
            if(intent!=null){
                startActivityForResult(intent,REQUEST_FILE_CHOOSER);
            }
        }else{
            try {
                File destFile=FileUtils.getFileFromUriInPublicDownloads(mDownloadUri);
                if(destFile!=null){
                    mDestinationUri=Uri.fromFile(destFile);
                    startPdfDownload();
                }else{
                    showAlertDialog(11);
                }
            } catch (IOException e) {
                showAlertDialog(11);
            }
        }
    }

    /**
     * Cancelable, with this activity as the cancel listener, so cancelling stops the running post
     * and download.
     */
    private void showProgressDialog(){
        mProgressDialog=new MyScheProgressDialog(this);
        mProgressDialog.setCancellable(true);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PDF_DOWNLOADING);
    }

    private void dismissProgressDialog(){
        if(mProgressDialog!=null){
            mProgressDialog.dismissProgressDialog();
        }
    }

    private void cancelCreatePdfUrl(){
        HttpPost2RFragment fragment=UiUtils.findHttpPost2RFragment(this);
        if(fragment!=null){
            fragment.cancel();
        }
    }

    private void cancelPdfDownload(){
        FileDownloadShowRFragment fragment=UiUtils.findFileDownloadShowRFragment(this);
        if(fragment!=null){
            fragment.cancel();
        }
    }

    /**
     * Opens the file only on the text download path and only when the last path segment is
     * accepted as a PDF name; alert 10 is shown when no app can handle the view intent.
     */
    private void showFile(Uri uri){
        if(mShowPdfByApp){
            Context context=getApplicationContext();
            String fileName=uri.getLastPathSegment();
            if(!StringUtils.isEmpty(fileName) && FileUtils.isPdf(fileName)){
                Intent intent=UiUtils.createIntentPdfView(context,uri);
                if(intent!=null && intent.resolveActivity(getPackageManager())!=null){
                    startActivity(intent);
                }else{
                    showAlertDialog(10);
                }
            }
        }
    }

    private void showAlertDialog(int alertId){
        if(mIsResumeState) {
            UiUtils.showAlertDialog(this, alertId);
        }
    }

    private void showAlertDialog(String title,String message){
        if(mIsResumeState) {
            UiUtils.showAlertDialog(this, title, message);
        }
    }

    private void showAlertDialog(int alertId,int requestCode){
        if(mIsResumeState) {
            UiUtils.showAlertDialog(this, alertId, requestCode);
        }
    }

    /**
     * Runs the society password check for the session, then marks the download to be opened and
     * starts it for the given URL.
     */
    private void checkAndDownloadICText(String url){
        int gakkaiId = TrnSession.getGakkaiId(this, sessionId_);
        GakkaiPasswordChecker gpChecker = new GakkaiPasswordChecker(this, gakkaiId,
                R.string.ja_passwordErrorTitle);
        final String fUrl=url;
        gpChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
            @Override
            public void onDialogNegativeClick() {

            }

            @Override
            public void onDialogPasswordInvalid() {

            }

            @Override
            public void onDialogPasswordPassed() {
                mShowPdfByApp=true;
                downloadIcText(fUrl);
            }
        });
        gpChecker.showPasswordCheckDialog();
    }

    /**
     * The URL is kept first so the result and password callbacks, and the saved state, can retry
     * it. Status 1 or 2 from NameCardStatus opens the password activity, 3 downloads at once, and
     * any other status does nothing.
     */
    private void downloadIcText(String url){
        mPendingICTextUrl=url;
        Context context=getApplicationContext();
        int status=NameCardStatus.getStatus(context,3);
        switch (status){
            case 1:
            case 2:
                Intent intent=new Intent(context,LuncheonICPWCheckActivity.class);
                startActivityForResult(intent,REQUEST_IC_TEXT_DOWNLOAD);
                break;
            case 3:
                downloadPdfFile(url);
                break;
        }
    }

    /**
     * Defines and calls editReadStatus: each element named "readstatus" gets the image at the
     * index given by the matching argument. With the CSV 0,2 the first gets the {UNREAD} image and
     * the second the {READLATER} image, after the map has replaced those placeholders.
     */
    private static final String EDIT_READ_STATUS_JS =
            "javascript:function editReadStatus(){"
                    +"var imgArray=new Array();"
                    +"imgArray.push(\"{UNREAD}\");"
                    +"imgArray.push(\"{READ}\");"
                    +"imgArray.push(\"{READLATER}\");"
                    +"imgArray.push(\"{NOTREAD}\");"
                    +"var ReadStatus=document.getElementsByName(\"readstatus\");"
                    +"var i=0;"
                    +"for(i=0;i<ReadStatus.length;i++){"
                    +"ReadStatus[i].setAttribute(\"src\",imgArray[arguments[i]]);"
                    +"}}"
                    +"editReadStatus(%s);";
}
