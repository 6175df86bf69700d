/*
 * Shows one endai's abstract in a WebView and handles the actions that page offers: PDF creation
 * and download, e-poster and Q&A screens, and read-status marks. setAbstractWebView fills an HTML
 * template's {TOKEN} placeholders from trn_endai, trn_session, trn_sikai and trn_chosha rows. It
 * also rewrites custom link schemes into calls on the JavaScript interface registered as
 * "Android". PDF work goes from HttpPost2RFragment (which returns a PDF URL) through
 * downloadPdfFile (which picks a destination) to FileDownloadShowRFragment (the download) and then
 * showFile, with each step reporting back through this fragment's listener callbacks. Download
 * URIs, pending URLs and the in-progress flag live in fields saved by onSaveInstanceState, so a
 * recreated fragment can retarget a task that is still running and show its progress dialog again.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.co.prineza.myschedule.asynctask.FileDownloadToPublicAsyncTask;
import jp.co.prineza.myschedule.asynctask.OnFileDownloadListener;
import jp.co.prineza.myschedule.asynctask.OnHttpPost2Listener;
import jp.co.prineza.myschedule.common.NameCardStatus;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.PdfCreateJSONDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.AbstractsActivity;
import jp.co.prineza.myschedule.model.BunyaListActivity;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.LuncheonICPWCheckActivity;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.PinDropMapActivity;
import jp.co.prineza.myschedule.model.PosterVideoBrowserActivity;
import jp.co.prineza.myschedule.model.QandAActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.SettingAccountActivity;
import jp.co.prineza.myschedule.model.TimePeriodSessionActivity;
import jp.co.prineza.myschedule.model.ZachoEnjaActivity;
import jp.co.prineza.myschedule.model.ZuhyoActivity;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * Implements the listener interfaces so the helper fragments, password dialogs and the progress
 * dialog can call back here once this fragment is set as their target.
 */
public class AbstractFragment extends Fragment 
						implements OnHttpPost2Listener,
									DialogInterface.OnCancelListener, 
									OnFileDownloadListener, OnCheckPasswordListener {
	
	/**
	 * Arguments key holding the pk_trn_endai value that the page shows and that read status and
	 * PDF creation act on.
	 */
	private static final String ARG_ENDAI_NO = "endaiNo";
	
	/**
	 * Source URL of the current download, kept between picking a destination and starting the
	 * task.
	 */
	private Uri mDownloadUri;
	/**
	 * Where the download is written: the document the user picks in SAF on KitKat and later, a
	 * public Downloads file on older versions, or null for a view-only download started by
	 * showPdf.
	 */
	private Uri mDestinationUri;
	/**
	 * URI returned by a finished pre-KitKat download; onDismiss opens it after the "saved" alert
	 * closes.
	 */
	private Uri mInnerPdfUri;
	private int mEndaiNo;
	/**
	 * JavaScript template whose %s is filled with a read-status index in
	 * ReadStatusWorkerAsyncTsk.onPostExecute.
	 */
	private String mEditReadStatusJS;
	/**
	 * E-poster URL kept across the password check, so startEPosterActivity can open it once the
	 * check passes; saved under BUNDLE_POSTER_URL.
	 */
	private String mPendignEPosterUrl;
	/**
	 * Text-PDF URL kept across the password activity or dialog, so it can be downloaded once the
	 * check passes.
	 */
	private String mPendingICTextUrl;
	/**
	 * pk_mst_nittei of the endai's session; the value 99 turns off the date link and the
	 * "sametime" action, and is the only case in which showKaijo passes it on.
	 */
	private int mPkMstNittei;
	
	/**
	 * Replaced with a new dialog on each showProgressDialog call; dismissProgressDialog acts only
	 * on the latest one.
	 */
	private MyScheProgressDialog mProgressDialog;
	
	/**
	 * Saved-state keys written in onSaveInstanceState and read back in onActivityCreated.
	 */
	private final String CC_KEY_PDF_DOWNLOAD_URI = "pdf_download_uri";
	private final String CC_KEY_PDF_DESTINATION_URI = "pdf_destination_uri";
	private final String CC_KEY_PDF_DOWNLOADING = "pdf_downloading";
	private final String CC_KEY_PDF_INNER_URI = "pdf_inner_uri";
	private final String CC_KEY_IC_TEXT_URL = "ic_text_url";
	
	/**
	 * Decides whether a finished download is opened in a viewer. showPdf and the textdownload link
	 * set it to true, startPdfCreateDownload takes it from the caller, and showFile does nothing
	 * while it is false.
	 */
	private final String CC_KEY_PDF_SHOW_BY_APP = "pdf_show_by_app";
	private boolean mShowPdfByApp = false;
	
	/**
	 * True from a task's pre-execute callback until its post-execute or cancel callback.
	 * onActivityCreated uses it to decide whether to reattach a running task.
	 */
	private boolean mIsDownloadingPdf;
	private String mImgFile2PDFUrl;
	/**
	 * Request codes shared by onActivityResult and onPasswordPassed. REQUEST_PDF_SAVE_DOWNLOAD is
	 * used only as an alert-dialog request code, which onDismiss handles.
	 */
	private final int REQUEST_FILE_CHOOSER = 2;
	private final int REQUEST_PDF_SAVE_DOWNLOAD = 6;
	private final int REQUEST_IC_TEXT_DOWNLOAD = 7;
	
	private final String BUNDLE_POSTER_URL = "poster_url";
	private final int REQUEST_EPOSTER_AUTH = 1;
	
	/**
	 * E-poster URL, thumbnail URL and e-poster flag, read from trn_endai in setAbstractWebView and
	 * used by showThumbnail and loadThumbnail.
	 */
	private String mEPosterUrl = null;
	private String mEPosterThumb = null;
	
	private boolean mIsEPoster = false;
	
	public AbstractFragment(){
		mIsDownloadingPdf = false;
	}
	
	/**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param endaiId 演題ID
     * @return A new instance of fragment AbstractFragment.
     */
    public static AbstractFragment newInstance(int endaiId) {
        // The endai number travels in the arguments Bundle, so it is restored by onCreate when the
        // system recreates the fragment.
        AbstractFragment fragment = new AbstractFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ENDAI_NO, endaiId);
        fragment.setArguments(args);
        return fragment;
    }
	
	/**
	 * Falls back to the current field value (null on a new instance) when no pending e-poster URL
	 * was saved.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
            mEndaiNo = getArguments().getInt(ARG_ENDAI_NO);
        }
		if (savedInstanceState != null) {
			mPendignEPosterUrl = savedInstanceState.getString(BUNDLE_POSTER_URL, mPendignEPosterUrl);
		}
	}
	
	/**
	 * Only inflates the layout; the content is filled in onActivityCreated, because
	 * setAbstractWebView needs getView() and a live activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.abstract_fragment_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		HashMap<String, String> replaceMap = MyResources.getReplaceMap();
		// Builds a JS function that picks one of four image sources by index and sets it on the
		// element named "readstatus". Common.replaceWords runs the tokens through MyResources'
		// replace map. For example, status 2 sets the src to the third entry, the replacement for
		// {READLATER}.
		mEditReadStatusJS = Common.replaceWords(
								"javascript:function editReadStatus(status)"
								+ "{"
								+ "var imgArray=new Array();"
								+ "imgArray.push(\"{UNREAD}\");"
								+ "imgArray.push(\"{READ}\");"
								+ "imgArray.push(\"{READLATER}\");"
								+ "imgArray.push(\"{NOTREAD}\");"
								+ "var ReadStatus=document.getElementsByName(\"readstatus\");"
								+ "ReadStatus[0].setAttribute(\"src\",imgArray[status]);"
								+ "}"
								+ "editReadStatus(%s)"
								+ ";",
								replaceMap
								
							);
		// Empty saved strings are not parsed, so missing keys leave the URIs null just as on a
		// first start.
		if(savedInstanceState != null){
			String downloadUrl = savedInstanceState.getString(CC_KEY_PDF_DOWNLOAD_URI);
			if(!StringUtils.isEmpty(downloadUrl)){
				mDownloadUri = Uri.parse(downloadUrl);
			}
			String dest = savedInstanceState.getString(CC_KEY_PDF_DESTINATION_URI);
			if(dest != null){
				mDestinationUri = Uri.parse(dest);
			}
			mIsDownloadingPdf = savedInstanceState.getBoolean(CC_KEY_PDF_DOWNLOADING);
			String innerUrl = savedInstanceState.getString(CC_KEY_PDF_INNER_URI);
			if(!StringUtils.isEmpty(innerUrl)){
				mInnerPdfUri = Uri.parse(innerUrl);
			}
			mPendingICTextUrl = savedInstanceState.getString(CC_KEY_IC_TEXT_URL, null);
			mShowPdfByApp = savedInstanceState.getBoolean(CC_KEY_PDF_SHOW_BY_APP, false);
		}
		// A task is reattached only if it is still running and this fragment recorded a download
		// in progress. setTargetFragment points its callbacks at this new instance rather than the
		// destroyed one.
		FragmentManager fm = getFragmentManager();
		HttpPost2RFragment fragment = UiUtils.startHttpPost2RFragment(fm);
		if(fragment != null && fragment.isRunning() && mIsDownloadingPdf){
			//taskはまだ継続中
			fragment.setTargetFragment(this, 0);
			//ダイアログ再表示
			showProgressDialog();
		}
		FileDownloadShowRFragment downFragment = UiUtils.startFileDownloadShowRFragment(fm);
		if(downFragment != null && downFragment.isRunning() && mIsDownloadingPdf){
			//taskはまだ継続中
			downFragment.setTargetFragment(this, 0);
			//ダイアログ再表示
			showProgressDialog();
			
		}
		// Rendering comes after state restore, because the page's links need mEndaiNo and its
		// callbacks may read restored fields.
		setAbstractWebView(Integer.toString(mEndaiNo));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed so it does not outlive the fragment, and the URIs are dropped
		// because a new instance restores them from saved state.
		dismissProgressDialog();
		mDownloadUri = null;
		mDestinationUri = null;
		mInnerPdfUri = null;
		// ページが破棄されたら保持フラグメントのターゲットから外す（残すと状態保存時に例外）
		FragmentManager fm = getFragmentManager();
		if(fm != null){
			for(Fragment f : fm.getFragments()){
				if(f != null && f.getTargetFragment() == this){
					f.setTargetFragment(null, 0);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled chooser or password activity leaves the pending
		// URL and URIs as they were.
		if(resultCode == android.app.Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_EPOSTER_AUTH:
				startEPosterActivity();
				break;
			// The SAF create-document result becomes the destination. startPdfDownload also needs
			// mDownloadUri, which downloadPdfFile set before launching the chooser.
			case REQUEST_FILE_CHOOSER:
				if(data != null){
					//選択された出力先をmDestinationUriに設定する
					//ダウンロードスレッドを起動する
					Uri destinationUri = data.getData();
					mDestinationUri = destinationUri;
					startPdfDownload();
				}
				break;
			// The password activity passed, so the stored text-PDF URL now goes on to destination
			// selection and download.
			case REQUEST_IC_TEXT_DOWNLOAD:
				if(!StringUtils.isEmpty(mPendingICTextUrl)){
					downloadPdfFile(mPendingICTextUrl);
				}
				break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null URIs and an empty IC URL are simply left out; onActivityCreated reads missing keys
		// as null or false, so nothing is lost.
		if(mDownloadUri != null){
			outState.putString(CC_KEY_PDF_DOWNLOAD_URI, mDownloadUri.toString());
		}
		if(mDestinationUri != null){
			outState.putString(CC_KEY_PDF_DESTINATION_URI, mDestinationUri.toString());
		}
		outState.putBoolean(CC_KEY_PDF_DOWNLOADING, mIsDownloadingPdf);
		if(mPendignEPosterUrl != null){
			outState.putString(BUNDLE_POSTER_URL, mPendignEPosterUrl);
		}
		if(mInnerPdfUri != null){
			outState.putString(CC_KEY_PDF_INNER_URI, mInnerPdfUri.toString());
		}
		if(!StringUtils.isEmpty(mPendingICTextUrl)){
			outState.putString(CC_KEY_IC_TEXT_URL, mPendingICTextUrl);
		}
		outState.putBoolean(CC_KEY_PDF_SHOW_BY_APP, mShowPdfByApp);
	}

	@Override
	public void onPasswordPassed(DialogFragment fragment, int requestCode) {
		// Same continuations as in onActivityResult, so authorizing through a dialog and through
		// an activity end in the same place.
		switch (requestCode) {
		case REQUEST_EPOSTER_AUTH:
			startEPosterActivity();
			break;
		case REQUEST_IC_TEXT_DOWNLOAD:
			if(!StringUtils.isEmpty(mPendingICTextUrl)){
				downloadPdfFile(mPendingICTextUrl);
			}
			break;
		}
	}

	@Override
	public void onPasswordInvalid(DialogFragment fragment, int requestCode) {
		// Shows alert dialog 13; the pending URL stays set, so a later successful check can still
		// use it.
		UiUtils.showAlertDialog(getActivity(), 13);
	}

	@Override
	public void onNegativeClick(DialogFragment fragment, int requestCode) { }

	/**
	 * 抄録を表示する
	 * @param text プライマリーキー
	 */
	private void setAbstractWebView(String text) {
		// The parameter text is pk_trn_endai as a string. It binds the first and third queries and
		// is formatted directly into the chosha affiliation query.
		Activity activity = getActivity();

		// Collects raw sikai and chosha names by row index during the loops below, for the
		// searchSessionByZatyo and searchEndaiByChosha links.
		JavaScriptInterface jsInterface = this.new JavaScriptInterface(activity);

		// If the template cannot be read, sb is null and html stays empty, so the WebView loads an
		// empty page.
		StringBuffer sb = FileUtils.readFromHtmlDirSBuf(activity, ResourceConverter.convertFile("shoroku_ja.html"));

		SQLiteDatabase mDB = new MySQLiteOpenHelper(activity).getReadableDatabase();
		// The LEFT OUTER JOIN keeps the endai row even without a bunya, in which case pk_mst_bunya
		// and bunya_name are null. Columns are read by position, so changing this SELECT means
		// changing the indexes below.
		String sql = "SELECT endai_number, endai_name, shoroku, fk_trn_session, imgfile_name1, imgfile_name2, kyodo_clear, pk_mst_bunya, bunya_name, e_poster, e_poster_url, e_poster_thumb, pdffile_name FROM trn_endai LEFT OUTER JOIN mst_bunya ON trn_endai.fk_mst_bunya = mst_bunya.pk_mst_bunya WHERE pk_trn_endai = ?";
		Cursor cursor = mDB.rawQuery(sql, new String[]{text});
		cursor.moveToFirst();
		String endaiNumber = cursor.getString(0);
		String endaiName = cursor.getString(1);
		String shoroku = cursor.getString(2);
		String sessionId = cursor.getString(3);
		String imgFileName1 = cursor.getString(4);
		String imgFileName2 = cursor.getString(5);
		String kyodoClear = cursor.getString(6);
		String pkMstBunya = cursor.getString(7);
		String bunyaName = cursor.getString(8);
		mEPosterUrl = cursor.getString(10);
		mEPosterThumb = cursor.getString(11);
		// e_poster is read as an integer, and only 1 counts as an e-poster.
		mIsEPoster = cursor.getInt(9) == 1;
		String pdfFileName = cursor.getString(12);
		cursor.close();
		
		// Fills the abstract's own placeholders: the image-class token is removed and the
		// image-path token becomes an absolute image base URL.
		if(shoroku != null){
			shoroku = shoroku.replaceAll("\\{elimgclass\\}", "");

			shoroku = shoroku.replaceAll("\\{elimgpass\\}", "http://www.conference-host.example/jsh2012/i/elimg/");
		}

		// Every join is INNER, so the session row is found only if its keisiki, nittei, kaijo and
		// gakkai rows exist. "question" becomes qaType, which controls the Q&A icon and button.
		sql = "SELECT trn_session.session_name, trn_session.start_time, trn_session.end_time, mst_keisiki.keisiki_name, mst_nittei.kaisaibi, mst_kaijo.pk_mst_kaijo, mst_kaijo.kaijo_name, trn_session.kyosaisha_name, mg.gakkai_name, question, pk_mst_nittei FROM trn_session INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo INNER JOIN mst_gakkai AS mg ON trn_session.fk_mst_gakkai = mg.pk_mst_gakkai WHERE pk_trn_session=?";
		cursor = mDB.rawQuery(sql, new String[]{sessionId});
		cursor.moveToFirst();
		String sessionName = cursor.getString(0);
		String startTime = cursor.getString(1);
		String endTime = cursor.getString(2);
		String keisikiName = cursor.getString(3);
		String kaisaibi = cursor.getString(4);
		String kaijoNo = cursor.getString(5);
		String kaijoName = cursor.getString(6);
		String kyosaishaName = cursor.getString(7);
		String gakkaiName = cursor.getString(8);
		int qaType = cursor.getInt(9);
		mPkMstNittei = cursor.getInt(10);
		cursor.close();

		String html = "";
		if(sb != null){
			html = sb.toString();

			// The venue link flag is "1" only when a venue number is present and
			// Common.isExistKaijo confirms it in the database.
			String link = "0";
			if(kaijoNo != null){
				if(Common.isExistKaijo(mDB, Integer.parseInt(kaijoNo))){
					link = "1";
				}
			}
			html = html.replace("{KAIJYO_LINK}", link);

			String fontSizeString = Integer.toString(MyFontSize.getFontSize(activity));
			html = html.replace("{FONTSIZE}", fontSizeString);
			if(keisikiName != null){
				html = html.replace("{KEISHIKI}", keisikiName);
			}else{
				html = html.replace("{KEISHIKI}", "");
			}
			html = html.replace("href=\"session://1\"", "href=\"javascript:Android.showSession('" + sessionId + "');\"");
			if(sessionName != null){
				html = html.replace("{SESSION}", sessionName);
			}else{
				html = html.replace("{SESSION}", "");
			}
			if(kaijoNo != null){
				html = html.replaceAll("href=\"map\\:\\/\\/\\{KAIJONO\\}\"", "href=\"javascript:Android.showKaijo('" + kaijoNo + "');\"");
			}else{
				html = html.replaceAll("\\{KAIJONO\\}", "");
			}
			if(kaijoName != null){
				html = html.replace("{KAIJO}", kaijoName);
			}else{
				html = html.replace("{KAIJO}", "");
			}
			if(kaisaibi != null){
				html = html.replace("{STARTDATE}", kaisaibi);
			}else{
				html = html.replace("{STARTDATE}", "");
			}
			// For example, start "09:00" and end "10:30" give "09:00 - 10:30", while start "09:00"
			// with no end gives "09:00 - ".
			if(startTime != null && endTime != null){
				html = html.replace("{STARTTIME}", startTime + " - " + endTime);
			}else if(startTime != null){
				html = html.replace("{STARTTIME}", startTime + " - ");
			}else{
				html = html.replace("{STARTTIME}", "");
			}
			
			html = html.replace("{DATE_LINK}", mPkMstNittei == 99 ? "0": "1");
			
			// When the database holds only one gakkai, the name is blanked so the page does not
			// show it.
			if(!Gakkai.isMultiGakkai(mDB)){
				//単一学会なので学会名は表示しない
				gakkaiName = "";
			}
			html = html.replace("{GAKKAINAME}", gakkaiName != null ? gakkaiName : "");
			if(kyosaishaName != null){
				html = html.replace("{KYOSAI}", kyosaishaName);
			}else{
				html = html.replace("{KYOSAI}", "");
			}
			html = html.replace("{KYOTYOCLR}", kyodoClear != null ? kyodoClear : "");
			html = html.replace("{TEXTFILE_NAME}", pdfFileName != null ? pdfFileName : "");

			sql = "SELECT post, sikai_name, shozoku_list FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order";
			cursor = mDB.rawQuery(sql, new String[]{sessionId});
			int i = 1;
			while(cursor.moveToNext()){
				String zathoNameOrg = cursor.getString(1);
				String sikaiName = Common.toDisplayName(cursor.getString(1));
				String shozokuList = cursor.getString(2);
				if(sikaiName == null || sikaiName.equals("") || cursor.getString(0) == null || cursor.getString(0).equals("")){
				}else{
					sikaiName = cursor.getString(0) + "）" + sikaiName;
				}
				if(sikaiName != null){
					html = html.replace("{ZATYO" + i + "}", sikaiName);
					html = html.replace("href=\"zatyo://" + i + "\"", "href=\"javascript:Android.searchSessionByZatyo('" + Integer.toString(i) + "');\"");
					// The raw name from the database, not the display form, is what
					// searchSessionByZatyo later sends as the search name.
					jsInterface.setSikaiName(i, zathoNameOrg);
				}else{
					html = html.replace("{ZATYO" + i + "}", "");
				}
				if(shozokuList != null && !shozokuList.equals("")){
					// shozoku_list is placed inside IN (...) as a comma list of display_order
					// values. The matching names are made plain text and joined with "/", for
					// example "X/Y".
					sql = String.format("SELECT shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? AND display_order IN (%s) ORDER BY display_order", shozokuList);
					Cursor cursor2 = mDB.rawQuery(sql, new String[]{sessionId});
					String sikaiShozoku = "";
					String sp2 = "";
					while(cursor2.moveToNext()){
						sikaiShozoku = sikaiShozoku + sp2 + Common.toPlainText(cursor2.getString(0));
						sp2 = "/";
					}
					cursor2.close();
					html = html.replace("{ZATYOSHOZOKU" + i + "}", sikaiShozoku);
				}else{
					html = html.replace("{ZATYOSHOZOKU" + i + "}", "");
				}
				i++;
			}
			
			cursor.close();
			// Removes whatever ZATYO tokens are left, for example {ZATYO3} and {ZATYOSHOZOKU3}
			// when the session has only two sikai rows.
			html = html.replaceAll("\\{ZATYO.*\\}", "");

			if(endaiNumber != null){
				html = html.replace("{ENDAINO}", endaiNumber);
			}else{
				html = html.replace("{ENDAINO}", "");
			}

			if(endaiName != null){
				html = html.replace("{ENDAI}", endaiName);
			}else{
				html = html.replace("{ENDAI}", "");
			}

			if(pkMstBunya != null) {
				html = html.replace("href=\"bunya://1\"", String.format("href=\"javascript:Android.showBunyaList('%s');\"", pkMstBunya));
			}
			if(bunyaName != null){
				html = html.replace("{BUNYA}", bunyaName);
			}else{
				html = html.replace("{BUNYA}", "");
			}

			// The QA icon is 1 for qaType 1 or 2, otherwise 2 for an e-poster, else 0. For
			// example, qaType 0 with e_poster 1 gives 2.
			int qaicon = 0;
			if(qaType == 1 || qaType == 2){
				qaicon = 1;
			}else if(mIsEPoster){
				qaicon = 2;
			}
			html = html.replace("{QAICON}", Integer.toString(qaicon));

			String sql1 = "SELECT post, chosha_name, shozoku_list FROM trn_chosha WHERE fk_trn_endai=? ORDER BY display_order";
			cursor = mDB.rawQuery(sql1, new String[]{text});
			i = 1;
			while(cursor.moveToNext()){
				String choshaNameOrg = cursor.getString(1);
				String choshaName = Common.toDisplayName(cursor.getString(1));
				String shozokuNames;
				if(choshaName == null || choshaName.equals("") || cursor.getString(0) == null || cursor.getString(0).equals("")){
				}else{
					choshaName = cursor.getString(0) + "）" + choshaName;
				}
				String shozokuList = cursor.getString(2);
				if(choshaName != null){
					html = html.replace("{CHOSHA" + i + "}", choshaName);
					html = html.replace("href=\"chosha://" + i + "\"", "href=\"javascript:Android.searchEndaiByChosha('" + Integer.toString(i) + "');\"");
					jsInterface.setChoshaName(i, choshaNameOrg);
				}else{
					html = html.replace("{CHOSHA"+ i+"}", "");
				}
				if(shozokuList != null){
					// The endai id and shozoku_list are formatted into the SQL text, so no bind
					// arguments are passed. Names are joined with "/" without plain-text
					// conversion.
					sql1 = "SELECT shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai = %s AND display_order IN (%s) ORDER BY display_order";
					sql1 = String.format(sql1, text, shozokuList);
					Cursor cursor2 = mDB.rawQuery(sql1, null);
					shozokuNames = "";
					while(cursor2.moveToNext()){
						String shozoku = cursor2.getString(0);
						if("".equals(shozokuNames)){
							shozokuNames = shozoku;
						}else{
							shozokuNames = shozokuNames + "/" + shozoku;
						}
					}
					cursor2.close();
					html = html.replace("{CHOSHASHOZOKU" + i + "}", shozokuNames);
					i++;
				}else{
					html = html.replace("{CHOSHASHOZOKU" + i + "}", "");
					i++;
				}
			}
			cursor.close();
			// Removes any CHOSHA and CHOSHASHOZOKU tokens left for slots beyond the number of
			// chosha rows.
			html = html.replaceAll("\\{CHOSHA.*\\}", "");

			if(!StringUtils.isEmpty(imgFileName1)){
				// Image 1 is put in front of the {SHOROKU} token, which is kept so the abstract
				// text can still fill it later. The timestamp query makes the image URL differ on
				// each load, so a cached copy is not reused.
				html = html.replace("{SHOROKU}", String.format("<img src=\"%s?t=%s\" style=\"float:left; width:100px; margin:3px 10px 5px 0;\"/>{SHOROKU}", imgFileName1, new SimpleDateFormat("yyyyMMddHHmmsss").format(new Date())).toString());
			}

			// Image 2 is handled by type. An image uses sys_settei row 3's chart_url as a prefix
			// when online, shows an offline notice when not, and uses the bare name, resolved
			// against the base URL, when chart_url is empty or missing. A PDF becomes a poster
			// button link, and any other type is dropped.
			if(imgFileName2 == null || imgFileName2.equals("")){
				html = html.replace("{IMGFILE_NAME2}", "");
			}else{
				if(FileUtils.isImageFile(imgFileName2)){
					Cursor cursor2 = mDB.query("sys_settei", new String[]{"chart_url"}, "pk_sys_settei=?", new String[]{"3"}, null, null, null);
					if(cursor2.moveToFirst()){
						String chartUrl = cursor2.getString(0);
						if(!chartUrl.equals("")){
							if(Common.isConnected(activity)){
								html = html.replace("{IMGFILE_NAME2}", "<div style=\\\"clear:both;margin:10px 0px 0px 0px;\\\"><img src=\\\"" + chartUrl + imgFileName2 + "\\\" style=\\\"max-width:100%;\\\" onclick=\\\"Android.showChart('" + imgFileName2 + "');\\\" /></div>");
							}else{
								// Offline, a "needs internet" box is added after the {SHOROKU}
								// token instead of the chart image.
								html = html.replace("{SHOROKU}", "{SHOROKU}<div style=\"clear:both;margin:0px 10px 0px 10px; text-align:center;height:50px;border:solid 1px #999999;padding-top:20px;\">" + activity.getString(ResourceConverter.convertId(R.string.ja_shorokuNeedInternet)) + "</div>");
								html = html.replace("{IMGFILE_NAME2}", "");
							}
						}else{
							html = html.replace("{IMGFILE_NAME2}", "<div style=\\\"clear:both;margin:10px 0px 0px 0px;\\\"><img src=\\\"" + imgFileName2 + "\\\" style=\\\"max-width:100%;\\\" onclick=\\\"Android.showChart('" + imgFileName2 + "');\\\" /></div>");
						}
					}else{
						html = html.replace("{IMGFILE_NAME2}", "<div style=\\\"clear:both;margin:10px 0px 0px 0px;\\\"><img src=\\\"" + imgFileName2 + "\\\" style=\\\"max-width:100%;\\\" onclick=\\\"Android.showChart('" + imgFileName2 + "');\\\" /></div>");
					}
					cursor2.close();
				}else if(FileUtils.isPdf(imgFileName2)){
					String chartUrl = SysSettei.getChartUrl(activity);
					// The link points at the PDF, prefixed with the chart URL when one is set.
					// Tapping it reaches shouldOverrideUrlLoading, which sends http(s) PDF links
					// to showPdf.
					String imgFile2PdfHtml = new StringBuilder().append("<br style=\\\"clear:left;\\\">")
						.append("<div style=\\\"text-align:center;\\\"><a href=\\\"")
						.append(StringUtils.isEmpty(chartUrl) ? 
								imgFileName2 : chartUrl.concat(imgFileName2))
						.append("\\\">")
						.append("<img src=\\\"bt_poster_app_ja.png\\\" style=\\\"margin:auto;width:220px;\\\">")
						.append("</a></div>")
						.toString();
					html = html.replace("{IMGFILE_NAME2}", imgFile2PdfHtml);
				}else{
					html = html.replace("{IMGFILE_NAME2}", "");
				}
			}
			// The abstract text fills {SHOROKU} last, after image 1 and any offline notice have
			// been placed around the token.
			html = html.replace("{SHOROKU}", shoroku != null ? shoroku : "");
			// {SHOROKU_EMPTY} is replaced only when the abstract and both image names are empty;
			// otherwise the token stays in the HTML.
			if(StringUtils.isEmpty(shoroku) && StringUtils.isEmpty(imgFileName1) && StringUtils.isEmpty(imgFileName2)){
				html = html.replace("{SHOROKU_EMPTY}", "1");
			}
			mDB.close();

			// The connection flag is "0" only when offline and image 2 has a protocol, meaning it
			// needs the network.
			if(!Common.isConnected(activity) && Common.hasProtocol(imgFileName2)){
				html = html.replace("{INTERNET_CONNECT}", "0");
			}else{
				html = html.replace("{INTERNET_CONNECT}", "1");
			}
		}

		View v = getView();
		if(v != null){
			WebView webView = (WebView)v.findViewById(R.id.abstractView);
			webView.setVerticalScrollbarOverlay(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// The name "Android" matches the javascript:Android.* hrefs built above.
			webView.addJavascriptInterface(jsInterface, "Android");
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					// Each finished load starts a read-status lookup, which then runs the
					// editReadStatus script on this page.
					showReadStatus();
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();
					if(scheme.equals("http") || scheme.equals("https")){
						String fileName = uri.getLastPathSegment();
						if(fileName != null){
							if(FileUtils.isPdf(fileName)){
								showPdf(url);
								return true;
							}
						}
					}else if(scheme.equals("textdownload")){
						String httpUrl = getString(ResourceConverter.convertId(R.string.ja_textPdfUrl)) + uri.getHost();
						mShowPdfByApp = true;
						downloadIcText(httpUrl);
						return true;
					}else if(scheme.equals("sametime")){
						// sametime is handled only for a real date (not 99) with both times set;
						// otherwise it falls through to false.
						if(mPkMstNittei != 99
								&& !StringUtils.isEmpty(startTime)
								&& !StringUtils.isEmpty(endTime)){
							Intent intent = TimePeriodSessionActivity.createIntent(
												getActivity(), 
												mPkMstNittei, 
												startTime, 
												endTime);
							if(intent != null){
								startActivity(intent);
							}
							return true;
						}
					}
					return false;
				}
			});
			// The base URL lets relative image names in the HTML, such as image 1 and the poster
			// button, resolve against the app's image location.
			String baseUrl = FileUtils.getBaseUrlImg(getActivity());
			webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "about:blank");

			// The floating button appears only for qaType 1 (Q&A image) or 2 (tweet image), with
			// the session id stored as its tag. A non-numeric id returns early, which also skips
			// showThumbnail.
			if(qaType == 1 || qaType == 2){
				int sId;
				try {
					sId = Integer.parseInt(sessionId);
				} catch (NumberFormatException e) {
					return;//IDが数値じゃない
				}
				ImageView floatIV = (ImageView)v.findViewById(R.id.floatImageView);
				floatIV.setVisibility(View.VISIBLE);
				floatIV.setImageResource(qaType == 1 ? 
											R.drawable.q_and_a_selector : 
											R.drawable.tweet_btn_selector);
				floatIV.setTag(Integer.valueOf(sId));
				floatIV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v.getTag() instanceof Integer){
							startQAActivity((Integer) v.getTag());
						}
					}
				});
			}
			showThumbnail();
		}
	}
	
	/**
	 * For e-posters only, this shows the poster view and wires its click to showEPoster when a URL
	 * exists. The cast to AbstractsActivity is needed for its image loader; any other host
	 * activity is ignored.
	 */
	private void showThumbnail() {
		if(mIsEPoster){
			View v = getView();
			if(v != null) {
				try {
					AbstractsActivity activity = (AbstractsActivity) getActivity();
					ImageView posterIV = (ImageView)v.findViewById(R.id.floatPosterView);
					posterIV.setVisibility(View.VISIBLE);			
					posterIV.setBackgroundResource(R.drawable.poster_bg);
					if(mEPosterUrl != null && !mEPosterUrl.isEmpty()){
						posterIV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showEPoster(mEPosterUrl);
							}
						});
					}else{
						posterIV.setOnClickListener(null);
					}
					loadThumbnail(activity, posterIV);
				} catch (ClassCastException e) {
					//何かの事情で抄録activityではない場合は、何もしない
				}
			}
		}
	}
	
	/**
	 * Reloads only the thumbnail image into the existing poster view; visibility and the click
	 * listener stay as showThumbnail set them.
	 */
	public void updateThumbnail() {
		if(mIsEPoster){
			View v = getView();
			if(v != null){
				try {
					AbstractsActivity activity = (AbstractsActivity) getActivity();
					ImageView posterIV = (ImageView)v.findViewById(R.id.floatPosterView);
					loadThumbnail(activity, posterIV);
				} catch (ClassCastException e) {
					//何かの事情で抄録activityではない場合は、何もしない
				}
			}
		}
	}
	
	private void loadThumbnail(AbstractsActivity abstractsActivity, ImageView posterIV) {
		// Loads the remote thumbnail only when online and a thumbnail URL exists, adding the
		// login-id query first; otherwise it shows the bundled placeholder.
		if(mEPosterThumb != null 
				&& !mEPosterThumb.isEmpty()
				&& Common.isConnected(abstractsActivity)){
			String url = PosterVideoBrowserActivity.addEPosterLoginidQuery(abstractsActivity, mEPosterThumb);
			ImageLoader imageLoader = abstractsActivity.getImageLoader();
			imageLoader.DisplayImage(url, posterIV);
		}else{
			posterIV.setImageResource(R.drawable.nothumbnail_poster_video);
		}
	}

	private void showEPoster(String url) {
		// The URL is stored before the password check, because the check completes later in
		// onPasswordPassed or onActivityResult.
		mPendignEPosterUrl = url;
		FragmentActivity activity = getActivity();
		if(SysSettei.isEPosterPasswordPassed(activity)){
			startEPosterActivity();
		}else{
			UiUtils.showPosterVPWCheckDialog(this, REQUEST_EPOSTER_AUTH);
		}
	}

	/**
	 * EPosterActivityを起動する
	 */
	private void startEPosterActivity() {
		// Does nothing if no pending URL is set, for example after a restore without one.
		if(mPendignEPosterUrl != null && !mPendignEPosterUrl.isEmpty()){
			Intent intent = PosterVideoBrowserActivity.createIntent(getActivity(), mPendignEPosterUrl);
			startActivity(intent);
		}
	}

	/**
	 * ファイルをダウンロードしてviewerで表示する
	 * @param url ダウンロードするファイルのURL
	 */
	private void showPdf(String url) {
		// Starts a view-only download. The destination is cleared so that onPostExecuteDownload
		// takes the shared-storage branch and opens the returned URI directly. Nothing happens if
		// the helper fragment cannot be found.
		if(!StringUtils.isEmpty(url)){
			mShowPdfByApp = true;
			//PDF
			FragmentActivity activity = getActivity();
			if(Common.isConnected(activity)){
				FileDownloadShowRFragment fragment = UiUtils.findFileDownloadShowRFragment(activity);
				if(fragment != null){
					mDownloadUri = Uri.parse(url);
					mDestinationUri = null;
					fragment.setTargetFragment(this, 1);
					fragment.startShowTask(activity.getApplicationContext(), mDownloadUri);
				}
			}else{
				UiUtils.showAlertDialog(activity, 3);
			}
		}
	}
	
	/**
	 * フォントサイズ変更の時に抄録のフォントサイズを変更する
	 */
	public void updateFontSize() {
		// Changes the font of the loaded page through JavaScript without reloading it; for
		// example, size 16 sets body font-size to "16px".
		View v = getView();
		if(v != null){
			WebView webView = (WebView)v.findViewById(R.id.abstractView);
			if(webView != null){
				webView.loadUrl(String.format("javascript:document.body.style.fontSize=%s + 'px'", Integer.toString(MyFontSize.getFontSize(getActivity()))));
			}
		}
	}

	/**
	 * 読了マークを付け外しする
	 * @param readStatus 読了状態
	 */
	public void setAndShowReadStatus(int readStatus) {
		// Statuses 0 to 3 are stored (only if they differ from the saved value) and then shown;
		// the lookup and write run off the UI thread.
		View v = getView();
		if(v != null){
			WebView webView = (WebView)v.findViewById(R.id.abstractView);
			if(webView != null){
				ReadStatusWorkerAsyncTsk task = 
						new ReadStatusWorkerAsyncTsk(getActivity(), webView, mEditReadStatusJS);
				task.execute(Integer.valueOf(mEndaiNo), Integer.valueOf(readStatus));
			}
		}
	}
	
	/**
	 * 現在の読了状態を取得して表示する
	 */
	public void showReadStatus() {
		// Status 4 falls into the task's default branch, so the stored status is read and shown
		// without any write.
		View v = getView();
		if(v != null){
			WebView webView = (WebView)v.findViewById(R.id.abstractView);
			if(webView != null){
				ReadStatusWorkerAsyncTsk task = 
						new ReadStatusWorkerAsyncTsk(getActivity(), webView, mEditReadStatusJS);
				task.execute(Integer.valueOf(mEndaiNo), Integer.valueOf(4));
			}
		}
	}
	
	/**
	 * WebViewの表示をトップにする
	 */
	public void scrollToTop() {
		View v = getView();
		if(v != null){
			WebView webView = (WebView)v.findViewById(R.id.abstractView);
			if(webView != null){
				webView.scrollTo(0, 0);
			}
		}
	}
	
	public void startPdfCreateDownload(boolean isShowPdfByApp) {
		// Must be set before the create request starts, because showFile reads it when the
		// download finishes.
		mShowPdfByApp = isShowPdfByApp;
		startCreatePdfUrl();
	}

	public void onDialogPositiveClick(int requestCode) { }

	public void onDismiss(int requestCode) {
		// When the "saved to Downloads" alert from the pre-KitKat path closes, the file is opened
		// from the URI the task returned.
		switch(requestCode) {
		case REQUEST_PDF_SAVE_DOWNLOAD :
			if(mDestinationUri != null && mInnerPdfUri != null){
				showFile(mInnerPdfUri);
			}
			break;
		}
	}
	
	private void startQAActivity(int sessionId){
		FragmentActivity activity = getActivity();
		// qaInfo.first selects the screen: 1 opens Q&A for this endai, and 2 opens the tweet
		// screen only when qaInfo.second is non-empty. Without a web user id, a confirm dialog (2
		// for type 1, otherwise 5) is shown instead, and its positive button leads to
		// onConfirmDialogPositiveClick.
		Tuple2<Integer, String> qaInfo = TrnSession.getQAInfo(activity, sessionId);
		if(qaInfo != null){
			String userId = SysSettei.getWebUserId(activity);
			if(!StringUtils.isEmpty(userId)){
				try {
					switch(qaInfo.first){
					case 1:
						Intent intent = QandAActivity.createIntent(activity, 2, mEndaiNo);
						if(intent != null){
							startActivity(intent);
						}
						break;
					case 2:
						if(!StringUtils.isEmpty(qaInfo.second)){
							Intent tweetIntent = QandAActivity.createTweetIntent(getActivity(), sessionId);
							if(tweetIntent != null){
								startActivity(tweetIntent);
							}
						}
						break;
					}
				} catch (SQLiteException e) { /*ないとは思うけれど*/ }
			}else{
				UiUtils.showConfirmDialog(
						activity, 
						qaInfo.first == 1 ? 2 : 5
						);
			}
		}
	}

	public void onConfirmDialogPositiveClick() {
		Intent intent = new Intent(getActivity(), SettingAccountActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog cancels both tasks, because the dialog may belong to
		// either one.
		cancelCreatePdfUrl();
		cancelPdfDownload();
	}

	@Override
	public void onPreExecuteDownload() {
		showProgressDialog();
		mIsDownloadingPdf = true;
	}

	@Override
	public void onPostExecuteDownload(Tuple3<Integer, String, Uri> result) {
		dismissProgressDialog();
		mIsDownloadingPdf = false;
		// A detached fragment has no activity, so in that case the result is dropped after the
		// dialog is closed.
		Context applicationContext = getActivity();
		if(applicationContext != null){
			applicationContext = applicationContext.getApplicationContext();
			if(result == null){
				FileUtils.deleteUri(applicationContext, mDestinationUri);
				showAlertDialog(11);
			}else{
				switch(result.first){
				case 0:
					Uri inUri = result.third;
					if(inUri != null){
						// With a destination on KitKat or later, the file is opened 500 ms later,
						// and only when mShowPdfByApp is set. The URI comes from getFileUriForOpen
						// when the destination has a file name, otherwise the task's URI is used.
						if(mDestinationUri != null){
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
								if(mShowPdfByApp){
									Uri openUri = inUri;
									String destName = FileUtils.getFileName(getActivity(), mDestinationUri);
									if(!StringUtils.isEmpty(destName)){
										openUri = FileDownloadToPublicAsyncTask.getFileUriForOpen(
																	inUri, destName);
									}
									final Uri fUri = openUri;
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											showFile(fUri);
										}
									}, 500L);
								}
							}else{
								//出力ファイルがアプリ管理領域なので、DownloadManagerに通知して、共有ストレージから参照できるようにする
								if(ContentRUtils.registerToDownloadApp(applicationContext, mDestinationUri) == 0){
									mInnerPdfUri = inUri;
									showAlertDialog(12, REQUEST_PDF_SAVE_DOWNLOAD);
								}else{
									FileUtils.deleteFile(new File(mDestinationUri.getPath()));
									showAlertDialog(11);
								}
							}
						}else{
							//共有ストレージを使ったケース
							showFile(inUri);
						}
					}else{
						//本当はInUriはnullにならないので、想定されないエラー
						FileUtils.deleteUri(applicationContext, mDestinationUri);
						showAlertDialog(11);
					}
					break;
				case 1:
					FileUtils.deleteUri(applicationContext, mDestinationUri);
					String toTitle = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
					String toMessage = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
					showAlertDialog(toTitle, !StringUtils.isEmpty(result.second) ? result.second : toMessage);
					break;
				case -2:
					FileUtils.deleteUri(applicationContext, mDestinationUri);
					String eeTitle = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
					String eeMessage = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
					showAlertDialog(eeTitle, !StringUtils.isEmpty(result.second) ? result.second : eeMessage);
					break;
				case -3:
					FileUtils.deleteUri(applicationContext, mDestinationUri);
					showAlertDialog(11);
					break;
				}
			}
		}
	}

	@Override
	public void onCancelledDownload(Tuple3<Integer, String, Uri> result) {
		dismissProgressDialog();
		mIsDownloadingPdf = false;
	}

	@Override
	public void onCancelledHttpPost2(Tuple3<Integer, String, String> result) {
		dismissProgressDialog();
		mIsDownloadingPdf = false;
	}

	@Override
	public void onPreExecuteHttpPost2() {
		showProgressDialog();
		mIsDownloadingPdf = true;
	}

	@Override
	public void onPostExecuteHttpPost2(Tuple3<Integer, String, String> result) {
		dismissProgressDialog();
		mIsDownloadingPdf = false;
		if(result == null){
			showAlertDialog(11);
		}else{
			switch(result.first){
			case 1:
				String toTitle = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
				String toMessage = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
				showAlertDialog(toTitle, !StringUtils.isEmpty(result.second) ? result.second : toMessage);
				break;
			case -2:
				String ecTitle = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
				String ecMessage = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
				showAlertDialog(ecTitle, !StringUtils.isEmpty(result.second) ? result.second : ecMessage);
				break;
			case -3:
				showAlertDialog(11);
				break;
			case 0:
				PdfCreateJSONDto dto = JSONUtils.getPdfCreateResponse(result.third);
				if(dto == null){
					showAlertDialog(11);
				}else if(dto.getId() != 0){
					String title = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
					showAlertDialog(title, dto.getName());
				}else if(!StringUtils.isEmpty(dto.getUrl())){
					downloadPdfFile(dto.getUrl());
				}
				break;
			}
		}
	}
	
	private void startCreatePdfUrl(){
		// Asks the server to build a PDF for this single endai under "unit_prog". The request
		// starts only when neither helper is running, so a tap while busy is ignored.
		String pdfJson = 
				JSONUtils.buildJSONSendCreatePDF(
						"unit_prog",
						new int[]{mEndaiNo});
		if(pdfJson != null){
			String url = Common.getPdfCreateUrl(getActivity());
			if(!StringUtils.isEmpty(url)){
				FragmentActivity activity = getActivity();
				HttpPost2RFragment fragment = UiUtils.findHttpPost2RFragment(activity);
				if(fragment != null && !fragment.isRunning()) {
					FileDownloadShowRFragment downFragment = UiUtils.findFileDownloadShowRFragment(activity);
					if(downFragment != null && !downFragment.isRunning()) {
						fragment.setTargetFragment(this, 0);
						fragment.startHttpPost2Task(url, pdfJson);
					}
				}
			}
		}
	}
	
	private void showProgressDialog() {
		Activity activity = getActivity();
		// The dialog can be cancelled, and a cancel reaches onCancel, which stops the tasks.
		mProgressDialog = new MyScheProgressDialog(activity);
		mProgressDialog.setCancellable(true);
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PDF_DOWNLOADING);
	}
	
	private void dismissProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismissProgressDialog();
		}
	}
	
	private void startPdfDownload(){
		//ダウンロード開始URLとアウトプットURIがそろったらダウンロードスレッドを起動する
		if(mDownloadUri != null && mDestinationUri != null){
			FragmentActivity activity = getActivity();
			FileDownloadShowRFragment fragment = UiUtils.findFileDownloadShowRFragment(activity);
			if(fragment != null){
				fragment.setTargetFragment(this, 1);
				fragment.startDownloadTask(activity.getApplicationContext(), mDownloadUri, mDestinationUri);
			}
		}
	}
	
	private void cancelCreatePdfUrl() {
		FragmentActivity activity = getActivity();
		HttpPost2RFragment fragment = UiUtils.findHttpPost2RFragment(activity);
		if(fragment != null){
			fragment.cancel();
		}//fragmentがなければキャンセルできるタスクもないので、そのまま処理終了
		// The flag is cleared even when no helper exists, so a later recreation does not try to
		// reattach.
		mIsDownloadingPdf = false;
	}
	
	private void cancelPdfDownload() {
		FragmentActivity activity = getActivity();
		FileDownloadShowRFragment fragment = UiUtils.findFileDownloadShowRFragment(activity);
		if(fragment != null){
			fragment.cancel();
		}//fragmentがなければキャンセルできるタスクもないので、そのまま処理終了
		mIsDownloadingPdf = false;
	}
	
	private void downloadPdfFile(String url){
		// On KitKat and later, the SAF create-document screen is opened with the URL's last path
		// segment as the suggested name, and the download continues in onActivityResult. Earlier
		// versions write straight to a public Downloads file.
		mDownloadUri = Uri.parse(url);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			//KitKat以上の場合はSAFから出力先を受け取る
			Intent intent = UiUtils.createIntentFileCreateInSAF(mDownloadUri.getLastPathSegment());
			if(intent != null){
				startActivityForResult(intent, REQUEST_FILE_CHOOSER);
			}
		}else{
			try {
				//ダウンロード先URIを生成
				File destFile = FileUtils.getFileFromUriInPublicDownloads(mDownloadUri);
				if(destFile != null) {
					mDestinationUri = Uri.fromFile(destFile);
					//ダウンロードスレッド起動直前に出力URIを追加する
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
	 * 外部アプリでファイルを表示
	 * @param uri 引数で渡されたUri
	 */
	private void showFile(Uri uri) {
		// Opens the URI only when mShowPdfByApp is set and its last segment looks like a PDF. If
		// no app can handle the view intent, alert 10 is shown.
		if(mShowPdfByApp){
			FragmentActivity activity = getActivity();
			Context context = activity.getApplicationContext();
			//pdfのパス取得
			String fileName = uri.getLastPathSegment();
			if(!StringUtils.isEmpty(fileName) && FileUtils.isPdf(fileName)){
				Intent intent = UiUtils.createIntentPdfView(context, uri);
				if(intent != null && intent.resolveActivity(activity.getPackageManager()) != null){
					startActivity(intent);
				}else{
					showAlertDialog(10);
				}
			}
		}
	}
	
	/**
	 * アラートダイアログを表示
	 * @param id 表示するダイアログIDを渡す
	 */
	private void showAlertDialog(int id) {
		// Alerts are shown only while resumed; task callbacks arriving at other times drop the
		// alert instead of queuing it.
		if(isResumed()){
			FragmentActivity activity = getActivity();
			if(activity != null){
				UiUtils.showAlertDialog(activity, id);
			}
		}
	}
	
	/**
	 * アラートダイアログを表示2
	 * @param title ダイアログタイトル
	 * @param message ダイアログメッセージ
	 */
	private void showAlertDialog(String title, String message) {
		// Same resumed check, with a title and message given directly instead of a dialog id.
		if(isResumed()){
			FragmentActivity activity = getActivity();
			if(activity != null){
				UiUtils.showAlertDialog(activity, title, message);
			}
		}
	}
	
	/**
	 * 
	 * @param id ダイアログID
	 * @param requestCode リクエストコード
	 */
	private void showAlertDialog(int id, int requestCode) {
		// Passes the request code to the dialog so its dismissal reaches onDismiss with that code.
		if(isResumed()){
			FragmentActivity activity = getActivity();
			if(activity != null){
				UiUtils.showAlertDialog(activity, id, requestCode);
			}
		}
	}
	
	/**
	 * Registered on the WebView as "Android". Its methods receive string arguments from the
	 * rewritten hrefs and parse numeric ones with Integer.parseInt, and each opens an activity
	 * from the stored Context.
	 */
	class JavaScriptInterface{

		Context context_;
		private SparseArray<String> SikaiNames_ = null;
		private SparseArray<String> ChoshaNames_ = null;

		JavaScriptInterface(Context context){
			context_ = context;
			SikaiNames_ = new SparseArray<String>();
			ChoshaNames_ = new SparseArray<String>();
		}

		public void setSikaiName(int id, String sikaiName)
		{
			SikaiNames_.put(id, sikaiName);
		}

		public void setChoshaName(int id, String choshaName)
		{
			ChoshaNames_.put(id, choshaName);
		}

		public void showKaijo(String kaijoNo){
			Intent intent = new Intent(context_, PinDropMapActivity.class);
			intent.putExtra("no", Integer.parseInt(kaijoNo));
			// The date key is sent only when it is 99; for any other date the map opens with just
			// the venue number.
			if(mPkMstNittei == 99){
				intent.putExtra("pkMstNittei", mPkMstNittei);
			}
			context_.startActivity(intent);
		}

		public void showSession(String sessionId){
			Intent intent = new Intent(context_, SessionInfoActivity.class);
			intent.putExtra("text", sessionId);
			context_.startActivity(intent);
		}

		public void searchSessionByZatyo(String id){
			Intent intent = new Intent(context_, ZachoEnjaActivity.class);
			// For example, the href argument '2' returns the second sikai row's raw name; an index
			// never stored gives a null name.
			String sikai = SikaiNames_.get(Integer.parseInt(id));
			intent.putExtra("name", sikai);
			context_.startActivity(intent);
		}

		public void searchEndaiByChosha(String id){
			Intent intent = new Intent(context_, ZachoEnjaActivity.class);
			String chosha = ChoshaNames_.get(Integer.parseInt(id));
			intent.putExtra("name", chosha);
			context_.startActivity(intent);
		}

		public void showChart(String fileName){
			Intent intent = new Intent(context_, ZuhyoActivity.class);
			intent.putExtra("imgFileName", fileName);
			context_.startActivity(intent);
		}

		public void showBunyaList(String pkMstBunya){
			Intent intent = new Intent(context_, BunyaListActivity.class);
			intent.putExtra("pkMstBunya", Integer.parseInt(pkMstBunya));
			context_.startActivity(intent);
		}

		/**
		 * Assumes the Context given at construction is an AbstractsActivity.
		 */
		public void back(){
			((AbstractsActivity)context_).finish();
		}
	}
	
	private void downloadIcText(String url) {
		// The URL is stored first so a later password success can resume it. NameCardStatus 1 or 2
		// opens the password activity, 3 downloads at once, and any other status does nothing.
		mPendingICTextUrl = url;
		FragmentActivity activity = getActivity();
		int status = NameCardStatus.getStatus(activity, 3);
		switch (status) {
		case 1:
		case 2:
			Intent intent = new Intent(activity, LuncheonICPWCheckActivity.class);
			startActivityForResult(intent, REQUEST_IC_TEXT_DOWNLOAD);
			break;
		case 3:
			downloadPdfFile(url);
			break;
		default:
			;
		}
	}

	/**
	 * 既読・未読・あとで読むボタン押下時の処理
	 */
	private static class ReadStatusWorkerAsyncTsk extends AsyncTask<Integer, Void, Integer> {

		/**
		 * A static class with only a weak reference to the WebView, so a pending task does not
		 * keep the view alive; the Context is held strongly.
		 */
		Context mContext;
		WeakReference<WebView> mWVReference;
		String mJscript;
		public ReadStatusWorkerAsyncTsk(Context context, WebView webView, String jScript) {
			mContext = context;
			mWVReference = new WeakReference<WebView>(webView);
			mJscript = jScript;
		}

		/**
		 * params[0] is the endai number and params[1] is the status to write, or 4 to only read.
		 * Fewer than two params returns null, which onPostExecute ignores.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			if(params.length < 2){
				return null;
			}else{
				int endaiNo = params[0];
				int readStatus = ReadStatus.getEndaiReadStatus(mContext, endaiNo);
				int writeStatus = params[1]; 
				switch(writeStatus){
				case 0:
				case 1:
				case 2:
				case 3:
					if(readStatus != writeStatus){
						//変化があった時のみに書き込む
						ReadStatus.setEndaiReadStatus(mContext, endaiNo, writeStatus, true);
					}
					return Integer.valueOf(writeStatus);
				default:
					//DB検索
					return Integer.valueOf(readStatus);
				}
				
			}
		}

		/**
		 * Runs editReadStatus with the resulting index, for example 1 runs editReadStatus(1) and
		 * selects the second image. It is skipped when the WebView has been collected.
		 */
		@Override
		protected void onPostExecute(Integer readStatus) {
			if(mWVReference != null && readStatus != null){
				WebView webView = mWVReference.get();
				if(webView != null){
					webView.loadUrl(String.format(mJscript, Integer.toString(readStatus)));
				}
			}
		}
	}

}
