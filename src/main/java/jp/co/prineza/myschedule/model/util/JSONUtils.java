/*
 * Builds the "name=JSON" strings sent to the server and parses the server's JSON replies into
 * DTOs. getJSONWebSyncHeader writes the shared header: the escaped first URL path segment, the
 * escaped login id and the language code. The create-id, confirm-id and sync builders all start
 * from it. buildJSONSendSync opens the database through MySQLiteOpenHelper, reads the stored sync
 * flags and data version, and adds table arrays only for enabled categories. Failures come back as
 * the empty string or null, not as exceptions.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.PdfCreateJSONDto;
import jp.co.prineza.myschedule.model.Alert;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.BookmarkOther;
import jp.co.prineza.myschedule.model.BookmarkPerson;
import jp.co.prineza.myschedule.model.BookmarkShozoku;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	/**
	 * Failure value returned by the string builders.
	 */
	private static final String NONE = "";
	
	/**
	 * Header keys used only in outgoing requests.
	 */
	private static final String NAME_SMART_GAKKAI = "smart_gakkai";
	private static final String NAME_SMART_UID = "smart_uid";
	private static final String NAME_SMART_LANGUAGE = "smart_language";
	private static final String NAME_SMART_SYNC = "smart_sync";
	private static final String NAME_SMART_DATA_VERSION = "smart_data_version";
	
	public static final String NAME_WEB_RESULT = "web_result";
	public static final String NAME_WEB_MESSAGE = "web_message";
	public static final String NAME_SESSION_NO = "session_no";
	public static final String NAME_FIELD_NO = "field_no";
	public static final String NAME_EXHIBITOR_NO = "exhibitor_no";
	public static final String NAME_FACILITY_NO = "facility_no";
	public static final String NAME_ALERT = "alert";
	public static final String NAME_BOOKMARK = "bookmark";
	public static final String NAME_PERSON_BOOKMARK = "person_bookmark";
	public static final String NAME_AFFILIATION_BOOKMARK = "affiliation_bookmark";
	public static final String NAME_FIELD_BOOKMARK = "field_bookmark";
	public static final String NAME_EXHIBITOR_BOOKMARK = "exhibitor_bookmark";
	public static final String NAME_FACILITY_BOOKMARK = "facility_bookmark";
	public static final String NAME_MEMO = "memo";
	public static final String NAME_PK_TRN_MEMO = "pk_trn_memo";
	public static final String NAME_DELETED = "deleted";
	public static final String NAME_ON_OFF = "on_off";
	public static final String NAME_READ_STATUS = "read_status";
	public static final String NAME_TAG = "tag";
	public static final String NAME_TAG_NAME = "tag_name";
	public static final String NAME_ID = "id";
	public static final String NAME_STATUS = "status";
	public static final String NAME_LAST_MODIFIED = "last_modified";
	
	public static final String TYPE_SESSSION = "unit_sess";
	public static final String TYPE_ENDAI = "unit_prog";

	public static final String NAME_PDF_TYPE = "pdf_type";
	public static final String NAME_TARGET_IDS = "target_ids";
	public static final String NAME_URL = "url";
	
	public static final String NAME_TYPE = "type";
	public static final String NAME_PERSON_NAME = "person_name";
	public static final String NAME_AFFILIATION_NAME = "affiliation_name";
	public static final String NAME_ENDAI_NO = "endai_no";
	
	
	/**
	 * JSON文字列（新規作成）に変換する
	 * @param context
	 * @param loginId
	 * @return JSON string
	 */
	public static String buildJSONSendCreateLoginId(Context context, String loginId) {
		try {
			JSONObject jObj = getJSONWebSyncHeader(context, loginId);
		    // Yields a string like
		    // JSON_smart_create_id={"smart_gakkai":...,"smart_uid":...,"smart_language":...}. The
		    // JSON is not URL-encoded here.
		    return "JSON_smart_create_id=" + jObj.toString();
		}catch (JSONException je) {
			// 空文字を返す
		}
		
		return NONE;
	}
	
	/**
	 * JSON文字列（ログインID確認）に変換する
	 * @param context
	 * @param loginId
	 * @return JSON string
	 */
	public static String buildJSONSendConfirmLoginId(Context context, String loginId) {
		try {
			JSONObject jObj = getJSONWebSyncHeader(context, loginId);
		    return "JSON_smart_confirm_id=" + jObj.toString();
		}catch (JSONException je) {
			// 空文字を返す
		}
		return NONE;
	}
	
	/**
	 * JSON Object作成のHeader部分
	 * @param context
	 * @param loginId
	 * @return JSON Object
	 * @throws JSONException 
	 */
	private static JSONObject getJSONWebSyncHeader(Context context, String loginId) throws JSONException {
		JSONObject jObj = new JSONObject();
		String gakkai;
		
	    gakkai = SysSettei.getPostUrlFirstPathSegment(context);
	    // A null or empty path segment becomes the empty string; otherwise it is passed through
	    // Common.unicodeEscape, as the login id is below.
	    if(gakkai != null && gakkai.length() != 0){
	    	gakkai = Common.unicodeEscape(gakkai);
	    }else{
	    	gakkai = NONE;
	    }
	    
	    jObj.put(NAME_SMART_GAKKAI, gakkai);
	    jObj.put(NAME_SMART_UID, Common.unicodeEscape(loginId));
	    jObj.put(NAME_SMART_LANGUAGE, ResourceConverter.getLanguageCode());
	    
	    return jObj;
	}
	
    /**
     * JSON文字列からIdNameDtoに変換する
     * @param jsonString
     * @return IdNameDto
     */
	public static IdNameDto getResult(String jsonString) {
		try {
			JSONObject jObj = new JSONObject(jsonString);
			// Both keys are required. A missing or non-numeric result, or a missing message,
			// throws JSONException and the method returns null.
			int result = jObj.getInt(JSONUtils.NAME_WEB_RESULT);
			String message = jObj.getString(JSONUtils.NAME_WEB_MESSAGE);
			return new IdNameDto(result, message);
		}catch (JSONException je) {
			// nullを返す
		}
		return null;
	}
	
	  /**
     * 各テーブルの同期用にJSONデータを作成する
     * @param context
     * @param loginId
     * @return JSON string（失敗時は空文字）
     */
	public static String buildJSONSendSync(Context context, String loginId) {
		
		// A new helper is made on every call and is closed in finally once a database was obtained
		// from it.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		
		String result = NONE;
        
        try {
			db = dbHelper.getReadableDatabase();
			
			// A null or empty loginId is replaced by the stored web user id. A null stored id
			// aborts with the empty string, but an empty stored id goes on.
			if(loginId == null || loginId.length() == 0){
				loginId = SysSettei.getWebUserId(db);
				if(loginId == null){
					return result;
				}
			}
			JSONObject sendObj = getJSONWebSyncHeader(context, loginId);
			
			// 同期設定を取得（0:ブックマーク、1:メモ、2:タグ、3:既読）
			boolean[] syncs = SysSettei.getAutoSyncs(db);
			
			// The array is read by index 0 to 3, so it must hold at least four flags.
			if(syncs == null){
				return result;
			}
			
			// Indexes are 0 bookmark, 1 memo, 2 tag and 3 read status. For example,
			// {true,false,false,true} gives {"bookmark":1,"memo":0,"read_status":1,"tag":0}. These
			// keys live in the nested smart_sync object, so they do not clash with the top-level
			// arrays of the same names.
			JSONObject sync = new JSONObject();
			sync.put(NAME_BOOKMARK, syncs[0] ? 1 : 0);
			sync.put(NAME_MEMO, syncs[1] ? 1 : 0);
			sync.put(NAME_READ_STATUS, syncs[3] ? 1 : 0);
			sync.put(NAME_TAG, syncs[2] ? 1 : 0);
			sendObj.put(NAME_SMART_SYNC, sync);
			
			// 同期バージョンを取得
			int localVersion = SysSettei.getDataVersion(db);
			// A negative version aborts with the empty string; zero is accepted.
			if(localVersion < 0){
				return result;
			}
			sendObj.put(NAME_SMART_DATA_VERSION, localVersion);
			
			JSONArray array;
			// The bookmark flag controls six bookmark arrays plus the alert array.
			if(syncs[0]){
				// ONのときのみ各ブックマークを作成
				
				// ブックマーク作成
				array = Bookmark.getJSONAllBookmark(db);
				sendObj.put(NAME_BOOKMARK, array);
				
				// 人名ブックマーク作成
				array = BookmarkPerson.getJSONAllBookmark(db);
				sendObj.put(NAME_PERSON_BOOKMARK, array);
				
				// 所属ブックマーク作成
				array = BookmarkShozoku.getJSONAllBookmark(db);
				sendObj.put(NAME_AFFILIATION_BOOKMARK, array);
				
				// 分野ブックマーク作成
				array = BookmarkOther.getJSONFieldBookmark(db);
				sendObj.put(NAME_FIELD_BOOKMARK, array);
				
				// 展示社ブックマーク作成
				array = BookmarkOther.getJSONExhibitorBookmark(db);
				sendObj.put(NAME_EXHIBITOR_BOOKMARK, array);
				
				// 施設タグブックマーク作成
				array = BookmarkOther.getJSONFacilityBookmark(db);
				sendObj.put(NAME_FACILITY_BOOKMARK, array);
				
				// アラーム作成
				array = Alert.getJSONAllAlert(db);
				sendObj.put(NAME_ALERT, array);
				
			}
			if(syncs[1]){
				// ONのときのみメモを作成
				
				// メモ作成
				array = Memo.getJSONAllMemo(db);
				sendObj.put(NAME_MEMO, array);
			}
			
			if(syncs[3]){
				// ONのときのみ既読を作成
				
				// 既読作成
				array = ReadStatus.getJSONAll(db);
				sendObj.put(NAME_READ_STATUS, array);
			}
			
			if(syncs[2]){
				// ONのときのみタグを作成
				
				// タグ名作成
				array = TagName.getJSONAllTagName(db);
				sendObj.put(NAME_TAG_NAME, array);
				
				// タグ作成
				array = Tag.getJSONAllTag(db);
				sendObj.put(NAME_TAG, array);
				
			}
			
			// Any SQLiteException or JSONException before this line leaves result as the empty
			// string.
			result = "JSON_smart_sync=" + sendObj.toString();

        }catch (SQLiteException sqle) {
        	// 空文字を返す
        }catch (JSONException je) {
        	// 空文字を返す
        }finally{
		    // Closing the helper closes the database it opened.
		    if (db != null) {
	            dbHelper.close();
		    }
		}
			
		return result;
	}
	
	 /**
     * PDF作成JSONを作成する
     * @param pdfType
     * @param targetIds
     * @return JSON string（選択ＩＤリストが空のときnull）
     */
    public static String buildJSONSendCreatePDF(String pdfType, int[] targetIds) {
	    
		// Returns null here, unlike the other builders, which return the empty string.
		if(targetIds == null || targetIds.length == 0){
	    	// 選択ＩＤリストが空のときNULLを返す
			return null;
	    }
		
	    String result = null;
	    try{
	    	JSONObject jObj = new JSONObject();
	    	jObj.put(NAME_PDF_TYPE, pdfType);
	    	// The ids are joined into one string by StringUtils.appendUnderSepString, with null as
	    	// its second argument.
	    	jObj.put(NAME_TARGET_IDS, StringUtils.appendUnderSepString(targetIds, null));
	    	jObj.put(NAME_SMART_LANGUAGE, ResourceConverter.getLanguageCode());
	    	result = "JSON_smart_unit_pdf=" + jObj.toString();
	    }catch (JSONException je) {
			// nullを返す
		}
	    
	    return result;
	}
    
    /**
     * JSON文字列（PDF作成結果）からPdfCreateJSONDtoに変換する
     * @param jsonString
     * @return PdfCreateJSONDto
     */
	public static PdfCreateJSONDto getPdfCreateResponse(String jsonString) {
		try {
			JSONObject jObj = new JSONObject(jsonString);
			int result = jObj.getInt(JSONUtils.NAME_WEB_RESULT);
			String message = jObj.getString(JSONUtils.NAME_WEB_MESSAGE);
			String url = NONE;
			// Only url is optional and defaults to the empty string. A missing result or message
			// still returns null through the outer catch.
			try {	
				url = jObj.getString(JSONUtils.NAME_URL);
			}catch (JSONException je) {
				// URLが無いときは空文字
			}	
			
			return new PdfCreateJSONDto(result, message, url);
		}catch (JSONException je) {
			// nullを返す
		}
		return null;
	}
}
