/*
 * Static helpers shared by the app's screens: date and text conversion, kana grouping, Unicode
 * escaping, SQL escaping, input checks, dp and pixel sizing, bitmap loading, dialogs and small
 * SQLite lookups on mst_nittei, trn_sikai, mst_kaijo and sys_settei. There are no instance fields.
 * The shared state is the two read-only day-image maps built once in the static initializer and
 * read by getDayImageResource, plus the public static searchActivity_ slot. Several helpers chain:
 * getSikaishaList passes names through toDisplayName and toPlainText, doTel uses getTelNo, the CSV
 * and separator methods funnel into getSeparotedString, replaceWords loops over replaceSB, and the
 * width and height getters go through getDisplaySize. Database helpers take an already open
 * SQLiteDatabase and close only their own cursors, except getOneDataDB, which opens and closes its
 * own helper.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * Extending Activity lets the static methods use the inherited constants RESULT_OK,
 * CONNECTIVITY_SERVICE and MODE_PRIVATE without qualification. Every member is static, so callers
 * never need an instance of this class.
 */
public class Common extends Activity{

    /**
     * Process-wide static reference that starts as null. Any reader has to check for null before
     * using it, because this class never assigns it.
     */
    public static SearchActivity searchActivity_ = null;

    // 日時フォーマット
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    // 全角括弧
    private static final char LEFT_PARENTHESIS = '（';
    /**
     * Read only by addBothParenthesis, which wraps a name between LEFT_PARENTHESIS and this
     * character.
     */
    private static final char RIGHT_PARENTHESIS = '）';
    // 日付画像Map
    private static final Map CONVERT_ON_DAY_MAP;
    /**
     * Both maps are keyed by zero-padded two-digit day strings "01" to "31". These match the last
     * two characters of kaisaibi_sort that getDayImageResource extracts, so a key such as "1"
     * would find nothing. The maps are raw-typed, but each value is an Integer resource id.
     */
    private static final Map CONVERT_DAY_MAP;
    static {
        Map<String, Integer> map = new HashMap<>();
        // Each drawable id passes through ResourceConverter.convertId before it is stored.
        // toSessionNameWithKyosai applies the same conversion to a string id.
        map.put("01", ResourceConverter.convertId(R.drawable.day_1_on));
        map.put("02", ResourceConverter.convertId(R.drawable.day_2_on));
        map.put("03", ResourceConverter.convertId(R.drawable.day_3_on));
        map.put("04", ResourceConverter.convertId(R.drawable.day_4_on));
        map.put("05", ResourceConverter.convertId(R.drawable.day_5_on));
        map.put("06", ResourceConverter.convertId(R.drawable.day_6_on));
        map.put("07", ResourceConverter.convertId(R.drawable.day_7_on));
        map.put("08", ResourceConverter.convertId(R.drawable.day_8_on));
        map.put("09", ResourceConverter.convertId(R.drawable.day_9_on));
        map.put("10", ResourceConverter.convertId(R.drawable.day_10_on));
        map.put("11", ResourceConverter.convertId(R.drawable.day_11_on));
        map.put("12", ResourceConverter.convertId(R.drawable.day_12_on));
        map.put("13", ResourceConverter.convertId(R.drawable.day_13_on));
        map.put("14", ResourceConverter.convertId(R.drawable.day_14_on));
        map.put("15", ResourceConverter.convertId(R.drawable.day_15_on));
        map.put("16", ResourceConverter.convertId(R.drawable.day_16_on));
        map.put("17", ResourceConverter.convertId(R.drawable.day_17_on));
        map.put("18", ResourceConverter.convertId(R.drawable.day_18_on));
        map.put("19", ResourceConverter.convertId(R.drawable.day_19_on));
        map.put("20", ResourceConverter.convertId(R.drawable.day_20_on));
        map.put("21", ResourceConverter.convertId(R.drawable.day_21_on));
        map.put("22", ResourceConverter.convertId(R.drawable.day_22_on));
        map.put("23", ResourceConverter.convertId(R.drawable.day_23_on));
        map.put("24", ResourceConverter.convertId(R.drawable.day_24_on));
        map.put("25", ResourceConverter.convertId(R.drawable.day_25_on));
        map.put("26", ResourceConverter.convertId(R.drawable.day_26_on));
        map.put("27", ResourceConverter.convertId(R.drawable.day_27_on));
        map.put("28", ResourceConverter.convertId(R.drawable.day_28_on));
        map.put("29", ResourceConverter.convertId(R.drawable.day_29_on));
        map.put("30", ResourceConverter.convertId(R.drawable.day_30_on));
        map.put("31", ResourceConverter.convertId(R.drawable.day_31_on));
        // The unmodifiable wrapper makes the shared table read-only through this field.
        CONVERT_ON_DAY_MAP = Collections.unmodifiableMap(map);

        // A fresh HashMap is required here. unmodifiableMap wraps the map instead of copying it,
        // so more puts into the old map would also change CONVERT_ON_DAY_MAP.
        map = new HashMap<>();
        map.put("01", ResourceConverter.convertId(R.drawable.day_1));
        map.put("02", ResourceConverter.convertId(R.drawable.day_2));
        map.put("03", ResourceConverter.convertId(R.drawable.day_3));
        map.put("04", ResourceConverter.convertId(R.drawable.day_4));
        map.put("05", ResourceConverter.convertId(R.drawable.day_5));
        map.put("06", ResourceConverter.convertId(R.drawable.day_6));
        map.put("07", ResourceConverter.convertId(R.drawable.day_7));
        map.put("08", ResourceConverter.convertId(R.drawable.day_8));
        map.put("09", ResourceConverter.convertId(R.drawable.day_9));
        map.put("10", ResourceConverter.convertId(R.drawable.day_10));
        map.put("11", ResourceConverter.convertId(R.drawable.day_11));
        map.put("12", ResourceConverter.convertId(R.drawable.day_12));
        map.put("13", ResourceConverter.convertId(R.drawable.day_13));
        map.put("14", ResourceConverter.convertId(R.drawable.day_14));
        map.put("15", ResourceConverter.convertId(R.drawable.day_15));
        map.put("16", ResourceConverter.convertId(R.drawable.day_16));
        map.put("17", ResourceConverter.convertId(R.drawable.day_17));
        map.put("18", ResourceConverter.convertId(R.drawable.day_18));
        map.put("19", ResourceConverter.convertId(R.drawable.day_19));
        map.put("20", ResourceConverter.convertId(R.drawable.day_20));
        map.put("21", ResourceConverter.convertId(R.drawable.day_21));
        map.put("22", ResourceConverter.convertId(R.drawable.day_22));
        map.put("23", ResourceConverter.convertId(R.drawable.day_23));
        map.put("24", ResourceConverter.convertId(R.drawable.day_24));
        map.put("25", ResourceConverter.convertId(R.drawable.day_25));
        map.put("26", ResourceConverter.convertId(R.drawable.day_26));
        map.put("27", ResourceConverter.convertId(R.drawable.day_27));
        map.put("28", ResourceConverter.convertId(R.drawable.day_28));
        map.put("29", ResourceConverter.convertId(R.drawable.day_29));
        map.put("30", ResourceConverter.convertId(R.drawable.day_30));
        map.put("31", ResourceConverter.convertId(R.drawable.day_31));
        CONVERT_DAY_MAP = Collections.unmodifiableMap(map);
    }

    public static Uri makeUri(int sessionId){
        StringBuffer buffer = new StringBuffer();
        buffer.append("scheme://").append("hostname/").append(Integer.toString(sessionId));
        Uri uri = Uri.parse(buffer.toString());
        return uri;
    }

    /**
     * アラートダイアログ表示
     * @param contextActivity
     * @param title
     * @param text
     */
    public static void showDialog(final Activity contextActivity, String title, final String text) {
        // Shows an info-icon dialog and returns at once, without waiting for the user. The result
        // is recorded only when the user taps OK.
        AlertDialog.Builder ad = new AlertDialog.Builder(contextActivity);
        ad.setIcon(android.R.drawable.ic_dialog_info);
        ad.setTitle(title);
        ad.setMessage(text);
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only records RESULT_OK. The activity stays open, unlike in showDialogAndFinish,
                // so a caller that wants it closed must finish it separately.
                contextActivity.setResult(RESULT_OK);
            }
        });
        // The dialog returned by create() is discarded. show() builds and displays its own dialog
        // from the same builder settings.
        ad.create();
        ad.show();
    }

    /**
     * アラートダイアログ表示
     * @param contextActivity
     * @param title
     * @param text
     */
    public static void showDialogAndFinish(final Activity contextActivity, String title, final String text) {
    	// Same dialog as showDialog, but tapping OK finishes the activity. Dismissing the dialog
    	// with the back key does not reach the positive listener, so the activity then stays open.
    	AlertDialog.Builder ad = new AlertDialog.Builder(contextActivity);
    	ad.setIcon(android.R.drawable.ic_dialog_info);
    	ad.setTitle(title);
    	ad.setMessage(text);
    	ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
    			contextActivity.finish();
    		}
    	});
    	ad.create();
    	ad.show();
    }

    /**
     * アイコンの設定
     * @param context
     * @param imageView
     */
    public static void adjustIcon(Context context, ImageView imageView) {
    	//テキストのフォントサイズに合わせる。
    	Resources resource = context.getResources();
    	//dipをpixelに変換するための倍率
    	float scale = resource.getDisplayMetrics().density;
    	//widthとheightを設定
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    			(int)(MyFontSize.getFontSize(context) * scale + 0.5f),
    			(int)(MyFontSize.getFontSize(context) * scale + 0.5f));

    	// Sizes come from the int font size. With font 18 and density 2.0, the width and height
    	// are (int)(36+0.5)=36. The top margin is ((18-12)/2+1)*2+0.5, giving 8. Integer division
    	// truncates toward zero, so font 11 gives (0+1)*2+0.5, which is 2, and font 10 gives
    	// (-1+1), which is 0.
    	lp.topMargin = (int)( (((MyFontSize.getFontSize(context) - 12))/2 + 1 ) * scale + 0.5f);
    	// After scaling, the right margin adds a flat 5 pixels instead of the 0.5 rounding used
    	// for the other sizes. Font 18 at density 2.0 gives (18-12+1)*2+5, which is 19.
    	lp.rightMargin = (int)( ((MyFontSize.getFontSize(context)) - 12 + 1) * scale + 5.0f);
    	imageView.setLayoutParams(lp);
    }

    /**
     * ブックマークアイコンの設定
     * @param context
     * @param activity
     * @param imageView
     */
    public static void adjustBookMarkIcon(Context context, Activity activity,  ImageView imageView) {
    	//テキストのフォントサイズに合わせる。
    	int fontSize = MyFontSize.getFontSize(context);
    	// Only the (fontSize/2 - 4) term is scaled by density; fontSize - 13 is added as raw
    	// pixels. Font 18 at density 2.0 gives scale(5)=10, plus 5, so 15.
    	int topMargin = Common.scale(activity, ((fontSize/2) -4)) + fontSize - 13 ;
    	// Negating turns the value into a negative top margin that lifts the icon. Small fonts
    	// flip the direction: font 8 gives 0 + (8-13) = -5, which becomes +5 and pushes the icon
    	// down.
    	topMargin *= -1;
    	// The width is a fixed 25dp whatever the font size. The height follows the parent because
    	// the params use MATCH_PARENT.
    	int width = Common.scale(activity, 25);
    	int rightMargin = Common.scale(activity, (int)(10));
    	LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(width , LinearLayout.LayoutParams.MATCH_PARENT);
    	lllp.rightMargin = rightMargin;
    	lllp.topMargin = topMargin;
    	// These are LinearLayout params, so the gravity and margins take effect only when the
    	// ImageView sits directly inside a LinearLayout.
    	lllp.gravity = Gravity.TOP;
    	imageView.setLayoutParams(lllp);
    }

    /**
     * HTMLタグ文字列からテキストのみを抽出する
     *
     * @param htmlString
     *            HTMLタグを含む文字列
     * @return テキスト文字列
     */
    public static String toPlainText(String htmlString) {
        // Order matters. Entities become "□" first, then "<br>" becomes a newline before the
        // general tag strip would delete it. Example: "A&amp;B<br><b>C</b>" becomes "A□B\nC". Only
        // the exact form "<br>" in any case becomes a newline; "<br/>" is removed as an ordinary
        // tag.
        return (htmlString.replaceAll("&.*?;", "□")
                .replaceAll("<(b|B)(r|R)>", "\n")
                .replaceAll("<[a-zA-Z/].*?>", ""));
    }

    /**
     * Patternクラスを利用して正規表現に一致する文字列を取得
     * @param regex 正規表現
     * @param target 処理対象文字列
     * @return 抽出文字列(最初のグループ)
     */
    public static String extractMatchString(final String regex, String target) {
        // The pattern is compiled on every call. The method returns capture group 1 of the first
        // match, or null if nothing matches. For example, regex "id=(\\d+)" on "x id=42 y" gives
        // "42". A regex with no capture group makes group(1) throw IndexOutOfBoundsException.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(target);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * 文字列をCalendarに変換する。
     * @param string
     * @return calendar or 現在時刻
     */
    public static Calendar stringToCalendar(String string){
    	// The calendar starts at the current time. If parsing fails, the exception is only printed
    	// and that current time is returned, so callers cannot tell a parsed value from a failure.
    	Calendar calendar = Calendar.getInstance();
    	// The single-letter M, d and H fields accept both one- and two-digit values. Parsing uses
    	// the device's default time zone and locale.
    	DateFormat parser = new SimpleDateFormat("yyyy/M/d H:mm");
		try {
			calendar.setTime(parser.parse(string));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return calendar;
    }

	/**
	 * 日本のタイムゾーンを取得する。
	 *
	 * @return
	 */
	public static String getJapanTimeZoneID() {
		// Nine hours in milliseconds, 32,400,000, selects every zone ID the platform lists with a
		// +09:00 raw offset.
		final int RawOffsetJapan = 9 * 3600 * 1000;
		String[] ids = TimeZone.getAvailableIDs(RawOffsetJapan);
		for (String id : ids) {
			if (id.contains("Tokyo")) {
				return id;
			}
		}

		// This second pass runs only when no listed ID contains "Tokyo". It accepts the first ID
		// containing "Japan".
		for (String id : ids) {
			if (id.contains("Japan")) {
				return id;
			}
		}
		// Fixed fallback, used when neither search finds a match among the listed IDs.
		return "Asia/Tokyo";
	}

	/**
	 * ステータスバーの高さを pixel 単位でとる。
	 * @return ステータスバーの高さ
	 */
	public static int getStatusBarHeight(){
		// Returns a fixed 25 without querying the device, so the value does not change with
		// density or screen type.
		return 25;
	}

	/**
	 * 開催日＝本日の日程を取得する。
	 * @param db
	 * @return pk_mst_nittei
	 */
	public static int getNitteiId(SQLiteDatabase db){
		// Returned unchanged when no mst_nittei row has today's date, so the default is 1.
		int pk_mst_nittei = 1;
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		// Today is formatted as yyyyMMdd in the device's default time zone. The lookup only hits
		// if kaisaibi_sort is stored in exactly this eight-digit form.
		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		final String nowDate = format.format(date);

		Cursor cursor = db.query("mst_nittei", new String[]{"pk_mst_nittei"}, "kaisaibi_sort=?", new String[]{nowDate}, null, null, null);
		// Only the first matching row is used, even if several rows share today's date.
		if(cursor.moveToNext()){
			pk_mst_nittei = cursor.getInt(0);
		}
		cursor.close();
		return pk_mst_nittei;
	}


	/**
	 * 座長・司会者一覧を取得する。
	 * @param db
	 * @param session_id
	 * @return 座長・司会者一覧(String)
	 */
	public static String getSikaishaList(SQLiteDatabase db, int session_id){
		// Column order matters for the index reads below: 0 is post, 1 is sikai_name and 2 is
		// shozoku_list. Rows come out in display_order.
		String sql = "SELECT post, sikai_name, shozoku_list FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order";

		Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(session_id)});

		String sikai = "";
		String sp = "";
		while(cursor.moveToNext()){
			String sikaiName = Common.toDisplayName(cursor.getString(1));
			// The post is prefixed with a full-width "）" only when both the name and the post are
			// non-empty. Post P and name N give "P）N".
			if(sikaiName != null && !sikaiName.equals("") && cursor.getString(0) != null && !cursor.getString(0).equals("")){
				// 役職がある場合は司会者名の前に付ける。
				sikaiName = cursor.getString(0) + "）" + sikaiName;
			}
			final String shozoku = cursor.getString(2);
			// 所属指定があるときは、所属の前にコロンが入る。
			if(shozoku != null && !shozoku.equals("")){
				// Each entry ends with "、" and is passed through toPlainText, so entities become □
				// and tags vanish. An entry with affiliation S gives "P）N:S、"; without one it
				// gives "P）N、".
				sikai = sikai + String.format("%s%s:%s、", sp, Common.toPlainText(Common.toDisplayName(sikaiName)), Common.toPlainText(shozoku));
			}else{
				sikai = sikai + String.format("%s%s、", sp, Common.toPlainText(Common.toDisplayName(sikaiName)));
			}
			sp = "";
		}
		// 末尾の区切り文字を除去
		if (sikai.length() > 0) {
			// Drops the single trailing "、". For example, "N1、N2:S2、" becomes "N1、N2:S2". With no
			// rows the result stays "".
			sikai = sikai.substring(0, sikai.length() - 1);
		}
		cursor.close();

		return sikai;
	}


	/**
	 * 所属指定があるか調べる。
	 * @param db
	 * @param session_id
	 * @return true:所属が1つでもある
	 */
	public static boolean hasShozoku(SQLiteDatabase db, int session_id){
		// Uses the same non-empty test on shozoku_list that getSikaishaList uses to decide whether
		// to append ":affiliation".
		String sql = "SELECT shozoku_list FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order";

		Cursor cursor = db.rawQuery(sql, new String[]{Integer.toString(session_id)});

		while(cursor.moveToNext()){

			final String shozoku = cursor.getString(0);
			// 所属リスト在りの場合trueを返す。
			if(shozoku != null && !shozoku.equals("")){
				// The cursor is closed before the early return, because returning from inside the
				// loop skips the close after it.
				cursor.close();
				return true;
			}
		}
		cursor.close();

		return false;
	}


	/**
	 * dpをpixelに変換する。
	 * @param activity
	 * @param pixel
	 * @return pixel
	 */
	public static int scale(Activity activity, int pixel) {
	    // Converts dp to pixels and rounds to the nearest pixel. For example, 25dp at density 1.5
	    // gives 37.5+0.5, truncated to 38.
	    float scale = activity.getResources().getDisplayMetrics().density;
	    return (int) ((pixel * scale) + 0.5f);
	}

    /**
     * 表示用の名前に変換する。現在は入力をそのまま返す。
     *
     * @param hyoridName 名前
     * @return String 表示用の名前
     */
    public static String toDisplayName(String hyoridName) {
        return hyoridName;
    }

    /**
     * セッション名を表示するためのヘルパーメソッド
     * @param res
     * @param sessionName
     * @param kyosai
     * @return セッション名
     */
    public static String toSessionNameWithKyosai(Resources res, String sessionName, String kyosai) {
    	// Null or empty kyosai returns the name unchanged. Otherwise name S and kyosai K become
    	// "S【label：K】", where the label is the ja_kyosai string resource.
    	if(!(kyosai == null || kyosai.equals(""))){
    		String kyosaiText = res.getString(ResourceConverter.convertId(R.string.ja_kyosai));
    		sessionName = sessionName + "【"+kyosaiText+"：" + kyosai + "】";
    	}
    	return sessionName;
    }

    /**
     * 姓名がデコードされた文字列から読み仮名を抜き出す。
     * @param name
     * @return 読み仮名
     */
    public static String getKanaFromName(String name){
    	String kana;
		// Adding 1 makes a missing "{" produce 0, which the next line tests. "Name{かな}" gives
		// beginIndex 5 and returns "かな".
		int beginIndex = name.indexOf("{") + 1;
		if (beginIndex == 0) {
			kana = "";
		} else {
			int endIndex = name.indexOf("}");
			// Input that contains "{" must also contain "}". Otherwise endIndex is -1 and
			// substring throws StringIndexOutOfBoundsException.
			kana = name.substring(beginIndex, endIndex);
		}
    	return kana;
    }

    /**
     * 姓名がデコードされた文字列から読み仮名の頭文字を抜き出す。
     * @param name
     * @return 読み仮名の頭文字
     */
    public static String getKanaHeadFromName(String name){
    	String kanaHead;
		int beginIndex = name.indexOf("{") + 1;
		if (beginIndex == 0) {
			kanaHead = "";
		} else {
			// Takes exactly one UTF-16 unit after "{". For example, "Name{かな}" gives "か".
			int endIndex = beginIndex + 1;
			kanaHead = name.substring(beginIndex, endIndex);
		}
    	return kanaHead;
    }

    /**
     * ひらがな、カタカナから1文字の「あ」行、「か」行、・・「わ」を抽出する。濁点、半濁点、小文字は省略。漢字、英語などは「￥」として返す。
     * @param s
     * @return str 入力値の頭文字
     */
    public static String convertKana(String s) {
        String str;
        try {
            char header;

            // Null or empty input skips the kana mapping and yields "￥".
            if (s != null && s.length() != 0) {

                // 頭文字の文字コード
                header = s.charAt(0);

                if ('\u3040' <= header && header <= 'ゟ') {
                    // ひらがな小文字と「ゔ」を「あ」に
                    s = s.replaceFirst("ぁ|あ|ぃ|い|ぅ|う|ぇ|え|ぉ|お|ゔ", "あ");
                    // 濁点を除去
                    s = s.replaceFirst("か|が|き|ぎ|く|ぐ|け|げ|こ|ご", "か");
                    s = s.replaceFirst("さ|ざ|し|じ|す|ず|せ|ぜ|そ|ぞ", "さ");
                    s = s.replaceFirst("た|だ|ち|ぢ|っ|つ|づ|て|で|と|ど", "た");
                    s = s.replaceFirst("な|に|ぬ|ね|の", "な");
                    // 半濁点を除去
                    s = s.replaceFirst("は|ば|ぱ|ひ|び|ぴ|ふ|ぶ|ぷ|へ|べ|ぺ|ほ|ぼ|ぽ", "は");
                    s = s.replaceFirst("ま|み|む|め|も", "ま");
                    // 小文字を除去
                    s = s.replaceFirst("ゃ|や|ゅ|ゆ|ょ|よ", "や");
                    s = s.replaceFirst("ら|り|る|れ|ろ", "ら");
                    s = s.replaceFirst("ゎ|わ|ゐ|ゑ|を|ん", "わ");
                } else if ('゠' <= header && header <= 'ヿ') {
                    // カタカナ小文字と「ヴ」を「ア」に
                    s = s.replaceFirst("ァ|ア|ィ|イ|ゥ|ウ|ェ|エ|ォ|オ|ヴ", "ア");
                    // 濁点を除去
                    s = s.replaceFirst("カ|ガ|キ|ギ|ク|グ|ケ|ゲ|コ|ゴ|ヵ|ヶ", "カ");
                    // The katakana branch mirrors the hiragana one. One step earlier it also folds
                    // small ヵ and ヶ into カ.
                    s = s.replaceFirst("サ|ザ|シ|ジ|ス|ズ|セ|ゼ|ソ|ゾ", "サ");
                    s = s.replaceFirst("タ|ダ|チ|ヂ|ッ|ツ|ヅ|テ|デ|ト|ド", "タ");
                    s = s.replaceFirst("ナ|ニ|ヌ|ネ|ノ", "ナ");
                    // 半濁点を除去
                    s = s.replaceFirst("ハ|バ|パ|ヒ|ビ|ピ|フ|ブ|プ|ヘ|ベ|ペ|ホ|ボ|ポ", "ハ");
                    s = s.replaceFirst("マ|ミ|ム|メ|モ", "マ");
                    // 小文字を除去
                    s = s.replaceFirst("ャ|ヤ|ュ|ユ|ョ|ヨ", "ヤ");
                    s = s.replaceFirst("ラ|リ|ル|レ|ロ", "ラ");
                    s = s.replaceFirst("ヮ|ワ|ヰ|ヱ|ヲ|ン", "ワ");
                } else if (header >= '\u3100'){
                    // ひらがな・カタカナ以外は「￥」に
                    s = "￥";
                }
            } else {
                // 頭文字がない場合も「￥」に
                s = "￥";
            }
        } catch (Exception e) {
            // Any exception from the mapping also falls back to "￥".
            s = "￥";
        }

        // Keeps only the first UTF-16 unit of whatever the branches produced.
        s = s.substring(0, 1);
        return s;
    }

    /**
     * Java文字列を、Unicodeエスケープ表記にする。
     * @param value
     * @return Unicodeエスケープ表記(String)
     */
    public static String unicodeEscape(String value) {

		// Null becomes "" instead of being passed through.
		if (value == null) {
			return "";
		}

		char[] charValue = value.toCharArray();
		StringBuilder result = new StringBuilder();

		for (char ch : charValue) {
			if (ch == ' ' || ('0' <= ch && ch <= '9')
					|| ('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z')) {
				result.append(ch);
			} else {
				String unicodeCh = Integer.toHexString(ch);
				result.append("\\u");

				// Pads to four digits. A char never exceeds 0xFFFF, so no escape needs more than
				// four.
				for (int i = 0; i < 4 - unicodeCh.length(); i++) {
					result.append("0");
				}
				result.append(unicodeCh);
			}
		}

		return result.toString();
	}

    /**
     * Unicodeエスケープした文字列をデコード
     * @param text
     * @return デコードした文字列
     */
    public static String decodeUnicodeEscape(final String text) {
        // Unicodeエスケープを含まない場合は終了
        if (text == null || text.length() == 0 || text.indexOf("\\u") == -1) {
            return text;
        }

		StringBuilder sb = new StringBuilder();
        // Text before the first escape is copied verbatim, because split puts it in piece 0, which
        // the loop skips.
        int first = text.indexOf("\\u");

        if (first != 0) {
            sb.append(text.substring(0, first));
        }

        String[] stunits = text.split("\\\\u");
        for (int i = 1; i < stunits.length; i++) {
            final String unit = stunits[i];
            final int length = unit.length();

            // An empty piece, which comes from two escapes written back to back with nothing
            // between them, is skipped.
            if (length == 0) {
                continue;
            }

            char unicode = (char) Integer.parseInt(unit.substring(0, 4), 16);
            sb.append(unicode);

            if (length > 4) {
                sb.append(unit.substring(4, length));
            }
        }
        return sb.toString();
    }

    /**
     * 接続状態のチェック
     * @param context
     * @return true:接続済 false:未接続
     */
    public static boolean isConnected(Context context) {
        // CONNECTIVITY_SERVICE is the constant inherited through Activity.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            // Returns true only when an active network exists and reports itself connected. With
            // no active network the result is false.
            return cm.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }

    /**
     * 現在の時刻が時間の範囲であるかを判定。現在は常にfalseを返す。
     *
     * @param naibuDate
     *            日付
     * @param startTime
     *            開始時間
     * @param endTime
     *            終了時間
     * @return 現在の時刻が時間内
     */
    public static boolean isNowOn(String naibuDate, String startTime, String endTime) {
        return false;
    }

    /**
     * 文字数のエリア制限チェック
     * @param value 検証文字列
     * @param len 制限
     * @return true:制限をオーバー false:制限内
     */
    public static boolean isOverArea(String value, int len) {
        // Counts bytes in Shift_JIS, where ASCII takes one byte and full-width characters take
        // two. For example, "あい" is 4 bytes, so len 3 gives true. Null or empty input is never
        // over the limit.
        boolean result = false;

        try {
            if (value != null && !"".equals(value)) {
                if (value.getBytes("Shift_JIS").length > len) {
                    result = true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If Shift_JIS is unsupported, the exception is only printed and the result stays
            // false.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * プログラム画面のリフレッシュ判断フラグを設定する
     * @param context
     */
    public static void setRefreshForProgram(Context context) {
        // commit() writes synchronously, so the isSEBMUpdate flag is stored before this method
        // returns.
        SharedPreferences pref = context.getSharedPreferences("isSEBMRefresh", MODE_PRIVATE);
        pref.edit().putBoolean("isSEBMUpdate", true).commit();
    }

    /**
     * ブックマーク画面のリフレッシュ判断フラグを設定する
     * @param context
     */
    public static void setRefreshForBookmark(Context context) {
        // Uses its own preference file and key, so the bookmark flag is independent of the
        // program-screen flag.
        SharedPreferences pref = context.getSharedPreferences("isRefresh", MODE_PRIVATE);
        pref.edit().putBoolean("isUpdate", true).commit();
    }

    /**
     * SQL実行用に文字列をエスケープする
     * @param str 文字列
     * @return エスケープ後の文字列
     */
    public static String getEscapeSqlValue(String str) {
        if (str != null && !"".equals(str)) {
            // Doubles single quotes for use inside a quoted SQL literal. For example, it's becomes
            // it''s. Null and "" are returned unchanged.
            str = str.replaceAll("'", "''");
        }
        return str;
    }

    /**
     * SQL(LIKE句)実行用に文字列をエスケープする
     * @param str 文字列
     * @return エスケープ後の文字列
     */
    public static String getEscapeSqlValueForLike(String str) {
        if (str != null && !"".equals(str)) {
            str = str.replaceAll("'", "''");
            // Quotes are doubled first, so the backslashes added here are not touched afterwards.
            // "50%_" becomes 50\%\_. These escapes only act as escapes when the LIKE clause names
            // '\' with ESCAPE.
            str = str.replaceAll("%", "\\\\%");
            str = str.replaceAll("_", "\\\\_");
        }
        return str;
    }

    /**
     * 外部カレンダー連携フラグ取得
     * @param db DB
     * @return true:有、false:無
     */
    public static boolean isRenkei(SQLiteDatabase db) {
    	// Requires the sys_settei row with primary key 3 to exist, because the moveToNext result
    	// below is not checked before getInt.
    	Cursor cursor = db.query("sys_settei", new String[] { "cal_renkei" }, "pk_sys_settei=3", null, null, null,
    	null);
    	cursor.moveToNext();
    	int calRenkei = cursor.getInt(0);
    	cursor.close();
    	// Only the stored value 1 counts as enabled. Any other integer reads as false.
    	return (calRenkei == 1) ? true : false;
    }


    /**
     * 値に画面密度を掛けて返す
     * @param value
     * @param context
     * @return 変換後の値
     */
	public static float pixelToDip(int value, Context context) {
		// Returns value times density without rounding. For example, 10 at density 2.0 gives
		// 20.0f; scale() computes the same product but rounds to an int.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dipValue = (float) (value * metrics.density);
		return dipValue;
	}

    /**
     * 地球の2点間のゆがみのない距離を求める(距離算出)
     * @param latitudeA 緯度A
     * @param longitudeA 経度A
     * @param latitudeB 緯度B
     * @param longitudeB 経度B
     * @return ゆがみなし距離
     */
	public static double getDistance(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
		// 緯度経度をラジアンに変換
		double a_lat = latitudeA * Math.PI / 180; // 緯度１
		// Inputs are in degrees, and each one is converted to radians. Only the differences and
		// the mean latitude are used after this.
		double a_lon = longitudeA * Math.PI / 180; // 経度１
		double b_lat = latitudeB * Math.PI / 180; // 緯度２
		double b_lon = longitudeB * Math.PI / 180; // 経度２

		// 基準点の緯度(ラジアン)
		double latave = (a_lat + b_lat) / 2;
		// 緯度差
		double latidiff = a_lat - b_lat;
		// 経度差
		double longdiff = a_lon - b_lon;

		// 子午線曲率半径
		// 第一離心率の２乗
		double e1 = 0.006694;
		// The meridian radius uses the mean latitude. At the equator sin is 0, so the divisor is 1
		// and the radius equals the constant.
		double meridian = 6335439.0 /
				Math.sqrt(Math.pow(1 - e1 * Math.sin(latave) * Math.sin(latave), 3));
		// 卯酉線曲率半径
		// 赤道半径
		double majorAxis = 6378137.0;
		// The prime-vertical radius likewise equals majorAxis at the equator. The result is
		// sqrt((M·Δlat)² + (N·cos(meanLat)·Δlon)²) in the length unit of these radii. Δlon is used
		// as it stands, so longitudes 179 and -179 differ by 358 degrees.
		double primevertical = majorAxis /
				Math.sqrt(1 - e1 * Math.sin(latave) * Math.sin(latave));

		// 距離の計算結果を返す
		return Math.sqrt(Math.pow(meridian * latidiff, 2) + Math.pow(primevertical * Math.cos(latave)
				* longdiff, 2));
	}

    /**
     * 会場マップが存在するか調べる。
     * @param db
     * @param pkMstKaijo 会場ID
     * @return true : 存在する。
     */
    public static boolean isExistKaijo(SQLiteDatabase db, int pkMstKaijo) {
        // Starts at true. It becomes false only when map_file is null or blank after trimming.
        boolean result = true;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT map_file FROM mst_kaijo WHERE pk_mst_kaijo = ?", new String[] { Integer.toString(pkMstKaijo) });
            // Requires a mst_kaijo row for the id. The moveToNext result is not checked before
            // getString.
            cursor.moveToNext();
            String map = cursor.getString(0);
            cursor.close();

            if (map == null || "".equals(map.trim())) {
                result = false;
            }
        } finally {
            if(cursor!=null) cursor.close();
        }
        return result;
    }

    /**
     * 端末の画面サイズを取得
     * @param context
     * @param point
     */
	public static void getDisplaySize(Context context, Point point) {
    	// With a null context or point, the method returns without touching the point.
    	if (context == null || point == null) {
    		return;
    	}

    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display disp = wm.getDefaultDisplay();
    	disp.getSize(point);
    }

    /**
     * 端末の画面の幅を取得
     * @param context
     * @return 画面の幅
     */
    public static int getDisplayWidth(Context context) {
    	// ステータスバーを含む
    	Point point = new Point();
    	// With a null context the fresh Point stays at 0,0, so the width is 0.
    	getDisplaySize(context, point);
    	return point.x;
	}

    /**
     * 端末の画面の高さを取得
     * @param context
     * @return 画面の高さ
     */
    public static int getDisplayHeight(Context context) {
    	// ステータスバーを含む
    	Point point = new Point();
    	// With a null context the height is likewise 0.
    	getDisplaySize(context, point);
    	return point.y;
	}

	/**
     * 画像ファイルを縦サイズが指定の大きさに調整して取得する。OutOfMemoryError対応もする。
     * @param imagePath 画像ファイルのパス
     * @param heightDip 高さ
     * @return 調整された画像
     */
    public static Bitmap getAdjustBitmap(String imagePath, float heightDip) {
        // 画像読み込み
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        Bitmap orgBitmap;
        try{
            // On OutOfMemoryError, the method runs a garbage collection and decodes once more. A
            // second OutOfMemoryError propagates to the caller.
            orgBitmap = BitmapFactory.decodeFile(imagePath, options);
        }catch(OutOfMemoryError e){
            System.gc();
            orgBitmap = BitmapFactory.decodeFile(imagePath, options);
        }
        // 画像リサイズ
        Bitmap bitmap = Bitmap.createScaledBitmap(orgBitmap,
                getAdjustImageWidth(imagePath, heightDip), (int)heightDip, true);
        orgBitmap.recycle();
        return bitmap;
    }

	/**
	 * 画像ファイルを縦サイズが指定の大きさに調整するための幅の大きさを求める。
	 * @param bannerFilePath
	 * @param imageHeight
	 * @return 横の大きさ
	 */
	public static int getAdjustImageWidth(String bannerFilePath, float imageHeight) {
		//バナーの横幅の調整済みの値を求める。
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the outWidth and outHeight header values and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bannerFilePath, options);
		//バナーファイル縦横比
		float rate = (float)options.outWidth / options.outHeight;
		//バナー横幅
		int imageWidth = (int)(imageHeight * rate);
		// Keeps the aspect ratio and truncates. For example, a 400×100 file at height 50 gives
		// rate 4.0 and width 200.
		return imageWidth;
	}

	/**
	 * 画像ファイルを縦サイズが指定の大きさに調整するための幅の大きさを求める。
	 * @param bitmap
	 * @param imageHeight
	 * @return 横の大きさ
	 */
	public static int getAdjustImageWidth(Bitmap bitmap, float imageHeight) {
		//バナーの横幅の調整済みの値を求める。
		//バナーファイル縦横比
		float rate = (float)bitmap.getWidth() / bitmap.getHeight();
		//バナー横幅
		int imageWidth = (int)(imageHeight * rate);
		// Same ratio from an already decoded bitmap. For example, 333×100 at height 50 gives
		// 166.5, truncated to 166.
		return imageWidth;
	}

	/**
	 * パスがURLかどうか調べる。
	 * @param path
	 * @return URLならtrue
	 */
	public static boolean hasProtocol(String path) {
    	// A case-insensitive prefix test, so any string starting with "HTTP", including "https"
    	// forms, counts. Null gives false.
    	return (path != null && path.toLowerCase().startsWith("http"));
    }

	/**
	 * RGB_565の縮小オプションでBitmapを読み込みBitmapDrawableを取得する
	 * @param context
	 * @param id Bitmapのリソース
	 * @return BitmapDrawable
	 */
	public static BitmapDrawable getToReduceDrawable(Context context, int id) {
		return new BitmapDrawable(context.getResources(), getToReduceBitmap(context, id));
	}
	/**
	 * Decodes a drawable resource with the options from ResourceUtils.getToReduce565Options.
	 * getToReduceDrawable(Context, int) wraps this result.
	 */
	public static Bitmap getToReduceBitmap(Context context, int id) {
		BitmapFactory.Options options = ResourceUtils.getToReduce565Options();
		return BitmapFactory.decodeResource(context.getResources(), id, options);
	}

	/**
	 * ARGB_8888のオプションでBitmapをBitmapDrawableにして取得する
	 * @param context
	 * @param id Bitmapのリソース
	 * @return BitmapDrawable
	 */
	public static BitmapDrawable getARGB8888Drawable(Context context, int id) {
		Resources res = context.getResources();
		return new BitmapDrawable(res, getARGB8888Bitmap(res, id));
	}
	public static Bitmap getARGB8888Bitmap(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// ARGB_8888 keeps the alpha channel, unlike the RGB_565 loaders in this class, which have
		// no alpha.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
		return BitmapFactory.decodeResource(res, id, options);
	}

	/**
	 * 日付に応じた画像リソースを取得
	 * @param db
	 * @param pk_mst_nittei
	 * @param isOn
	 * @return
	 */
	public static int getDayImageResource(SQLiteDatabase db, final int pk_mst_nittei, final boolean isOn) {
		Cursor cursor = null;
		try {
			// SUBSTR with -2, 2 takes the last two characters of kaisaibi_sort, which gives the
			// two-digit day keys used by both maps.
			cursor = db.rawQuery("SELECT SUBSTR(kaisaibi_sort, -2, 2) FROM mst_nittei WHERE pk_mst_nittei = ?",
					new String[] { Integer.toString(pk_mst_nittei) });
			cursor.moveToFirst();
			final String day = cursor.getString(0);
	    	// The row must exist and its day must be between 01 and 31. Otherwise the map lookup
	    	// gives null and the (int) unboxing throws. Returning inside try still runs the
	    	// finally block, so the cursor is always closed.
	    	return isOn ? (int) CONVERT_ON_DAY_MAP.get(day) : (int) CONVERT_DAY_MAP.get(day);
		} finally {
			if (cursor != null)	cursor.close();
		}
	}

	/**
	 *  SDKバージョンが14未満の場合System.gcを実行するメソッド。
	 */
	public static void gcForLowSpec() {
    	// 低スペック端末向け処理
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		System.gc();
    	}
	}

    /**
     * RGB_565 でファイルを読み込みBitmapDrawableを取得する。
     * @param context
     * @param path ファイルパス
     * @return BitmapDrawable
     */
    public static BitmapDrawable getToReduceDrawable(Context context, String path) {
    	// The same RGB_565 style decode as the resource version, but from a file path, with no
    	// OutOfMemoryError retry.
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
    	Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    	return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 電話の発信(指定の番号を発信した形で表示)
     * @param activity
     * @param tel 発信番号
     */
    public static void doTel(Activity activity, String tel) {
    	// 電話番号からその他の情報を抜き出す。
    	String phone = getTelNo(tel);
    	// 発信プログラムを起動する。
    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    	// ACTION_DIAL opens the dialer with the number filled in and does not place the call. Only
    	// the leading digits, "+" and "-" from getTelNo are passed.
    	activity.startActivity(intent);
    }

    /**
     * 位置情報の取得が許可されているか調べる。
     * @param context
     * @return true:GPSまたはネットワークが許可されている
     */
    public static boolean isAllowedGPS(Context context) {
    	// The setting is a comma-separated list of enabled providers. The result is true if it
    	// mentions either "gps" or "network".
    	String gpsStatus = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    	return gpsStatus.indexOf("gps", 0) >= 0 || gpsStatus.indexOf("network", 0) >= 0;
    }

    /**
     * 電話の発信用に下線付きのスパンを作る
     * @param tel 発信番号
     * @return スパン
     */
    public static Spannable getTelWithUnderLine(String tel) {
    	Spannable spannable = Spannable.Factory.getInstance().newSpannable(tel);
    	UnderlineSpan us = new UnderlineSpan();
    	// The underline covers the whole text. The flags come from getSpanFlags on a span that is
    	// not yet attached, which returns 0.
    	spannable.setSpan(
    			us,
    			0,
    			tel.length(),
    			spannable.getSpanFlags(us));
    	return spannable;
    }

    /**
     * 電話番号部分を抜き出す。
     * @param tel 発信番号
     * @return
     */
    public static String getTelNo(String tel) {
    	if(!StringUtils.isEmpty(tel)) {
    		// Anchored with ^, so only a leading run of digits, "+" and "-" is taken. For example,
    		// "12-34 room" gives "12-34" and "room 12" gives "". Input that StringUtils.isEmpty
    		// treats as empty is returned unchanged.
    		String regex = "^[0-9+\\-]+";
    		Pattern p = Pattern.compile(regex);
    		Matcher m = p.matcher(tel);
    		if(m.find()){
    			tel = m.group();
    		}
    		else {
    			tel = "";
    		}
    	}
    	return tel;
    }

    /**
     * 電話番号からその他の情報を抜き出す。
     * @param tel 発信番号
     * @return
     */
    public static String getTelInfo(String tel){
    	if(!StringUtils.isEmpty(tel)) {
    		String regex = "^[0-9+\\-]+";
    		Pattern p = Pattern.compile(regex);
    		Matcher m = p.matcher(tel);
    		if(m.find()){
    			// Complement of getTelNo. It returns the text after the leading number run, so
    			// "12-34 room" gives " room" with its space kept. Input with no leading number is
    			// returned whole.
    			tel = tel.substring(m.end(), tel.length());
    		}
    	}
    	return tel;
    }

     /**
      * 画面サイズ区分からタブレットかどうかを調べる。
      * @param context
      * @return true:タブレット false:スマートフォン
      */
     public static boolean isTablet(Context context) {
		// Masking keeps only the size bits. Both the LARGE and XLARGE buckets count as tablet.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
     }


    /**
     * DBから設定値を取得する
     * @param context
     * @param table
     * @param column
     * @param where
     * @param whereargs
     * @return String 設定値
     */
    public static String getOneDataDB(Context context, String table, String column, String where, String[] whereargs) {
        // Opens its own helper on every call. The result is null when there is no row, when the
        // value is NULL, or when any exception occurs, for example an unknown table or column.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String result = null;

        try {
        	db = helper.getReadableDatabase();

    		String[] columns = {column};
    		cursor = db.query(table, columns, where, whereargs, null, null, null);

    		if (cursor.moveToFirst()) {
    			// Only the first row is read, and the column index is looked up by the same name
    			// that was requested.
    			result = cursor.getString(cursor.getColumnIndex(column));
    		}
        } catch (Exception e) {
            // 取得失敗時はnullを返す
            result = null;
        } finally {
    		if (cursor != null) cursor.close();
    		// The helper is closed only if a database was actually obtained.
    		if (db != null) helper.close();
        }
        return result;
    }

    /**
     * 全角括弧をつける
     * @param name
     * @return 括弧付き文字列
     */
    public static String addBothParenthesis(String name) {
        if (name == null) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            // For example, "X" becomes "（X）" and "" becomes "（）". Null stays null.
            sb.append(LEFT_PARENTHESIS).append(name).append(RIGHT_PARENTHESIS);
            return sb.toString();
        }
    }

    /**
     * 現在日時取得
     * @return yyyy/MM/dd HH:mm:ss形式の現在日時
     */
    public static String getCurrentDateTime() {
    	final String DATE_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";
        // A new formatter is created on each call. It uses the device's default time zone and a
        // 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        String nowDate = sdf.format(new Date());
        return nowDate;
    }

    /**
     * int配列をカンマ区切り文字列(CSV)にして取得する
     * @param numbers
     * @return CSV String
     */
    public static String getCSVString(int[] numbers) {
    	// For example, {1,2,3} gives "1,2,3". An empty array gives "", and a null array gives
    	// null.
    	return getSeparotedString(numbers, ",");
    }

    /**
     * int配列をアンダースコア区切り文字列にして取得する
     * @param numbers
     * @return US String
     */
    public static String getUnderSepString(int[] numbers) {
    	// Same joining as getCSVString, with "_" as the separator. {1,2,3} gives "1_2_3".
    	return getSeparotedString(numbers, "_");
    }

    /**
     * 文字列リストを「 / 」区切り文字列にして取得する
     * @param stringList
     * @return 区切り文字列
     */
    public static String getSlashSpaceString(List<String> stringList) {
    	// ["a","b"] gives "a / b". A null element is appended as the text "null".
    	return getSeparotedString(stringList, " / ");
    }

	/**
	 * List&lt;String&gt;を区切り文字列にして取得する
	 * @param stringList
	 * @param SEPARATOR 区切り文字
	 * @return
	 */
	private static String getSeparotedString(List<String> stringList, String SEPARATOR) {
		if (stringList == null || SEPARATOR == null) {
			return null;
		}
		StringBuilder sb = null;
		for (String st : stringList) {
			// The builder is created lazily at the first element. That is how an empty list gives
			// "" while a null list gives null.
			if (sb == null) {
				sb = new StringBuilder();
			} else {
				sb.append(SEPARATOR);
			}
			sb.append(st);
		}
		return sb == null ? "" : sb.toString();
	}


	/**
	 * int配列を区切り文字列にして取得する
	 * @param numbers
	 * @param SEPARATOR 区切り文字
	 * @return
	 */
	private static String getSeparotedString(int[] numbers, String SEPARATOR) {
		if (numbers == null || SEPARATOR == null) {
			return null;
		}
		StringBuilder sb = null;
		for (int num : numbers) {
			if (sb == null) {
				sb = new StringBuilder();
			} else {
				sb.append(SEPARATOR);
			}
			sb.append(num);
		}
		return sb == null ? "" : sb.toString();
	}

	/**
	 * boolean配列をカンマ区切り文字列(CSV)にして取得する
	 * @param flags
	 * @return CSV String
	 */
	public static String getCSVStringBoolean(boolean[] flags) {
		if (flags == null) {
			return null;
		}
		StringBuilder sb = null;
		for (boolean flg : flags) {
			if (sb == null) {
				sb = new StringBuilder();
			} else {
				sb.append(",");
			}
			// Each flag is written as "true" or "false", so {true,false} gives "true,false".
			sb.append(Boolean.toString(flg));
		}
		return sb == null ? "" : sb.toString();
	}

	/**
	 * 安全に文字列を置換する
	 * @param string
	 * @param replaceMap
	 * @return
	 */
	public static String replaceWords(String string,
			HashMap<String, String> replaceMap) {
		// HashMap keys come in no fixed order. If one replacement contains another key, the final
		// text can depend on that order.
		StringBuilder sb = new StringBuilder(string);
		Set<String> keys = replaceMap.keySet();
		for (String key : keys) {
			sb = replaceSB(key, replaceMap.get(key), sb);
		}
		return sb.toString();
	}

    /**
     * StringBuilder上で文字列を置換する
     * @param target 置換される文字列
     * @param replacement	置換後の文字列
     * @param sb 処理対象
     * @return StringBuilder
     */
	public static StringBuilder replaceSB(final String target,
			final String replacement, StringBuilder sb) {
		// 指定されたものがnullかどうか調べる。
		if (target == null || sb == null) {
			// A null target or builder returns null instead of the builder.
			return null;
		}

		// targetの文字数が0でないか調べる。
		final int tLen = target.length();
		if (tLen == 0) {
			// An empty target returns at once. An empty string would match at every position.
			return sb;
		}

		// replacementがnullかどうか調べる。
		if (replacement == null) {
			// A null replacement leaves the text unchanged.
			return sb;
		}

		final int rLen = replacement.length();
		int p = 0;

		while (true) {
			// indexOfの実行
			final int position = sb.indexOf(target, p);
			// -1は見つからない時を表す。見つからなければ処理終了。
			if (position == -1)
				return sb;
			// replaceの実行
			final int end = position + tLen;
			sb = sb.replace(position, end, replacement);
			// The search resumes after the inserted text, so a replacement that contains the
			// target is not rescanned. For example, "abab" with target "ab" and replacement "x"
			// becomes "xab" with p=1, then "xx" with p=2, and 2 > 0 ends the loop.
			p = position + rLen;
			// 文字列の最後かどうか調べる。最後なら処理終了。
			if (p > sb.length() - tLen)
				return sb;
		}
	}

	/**
	 * 改行タグを削除する。
	 * @param text 変換対象文字列
	 * @return 変換結果文字列
	 */
	public static String delBRtoPlainText(String text) {
		if(text != null && text.length() != 0) {
			// Removes <br> in any letter case outright, unlike toPlainText, which turns it into a
			// newline. "<br/>" does not match and stays.
			text = text.replaceAll("<(b|B)(r|R)>", "");
		}
		return text;
	}

	/**
	 * pixelをdpに変換する。
	 * @param context
	 * @param pixel
	 * @return dp 不正な引数の場合は-1
	 */
	public static int getDipFromPixel(Context context, int pixel) {
		// -1 flags a null context or a negative pixel count.
		int dip = -1;
		if (context != null && pixel >= 0) {
			float scale = context.getResources().getDisplayMetrics().density;
		    // The inverse of scale(), rounded. For example, 75 px at density 1.5 gives 50+0.5,
		    // which truncates to 50.
		    dip = (int)(pixel / scale + 0.5f);
		}
		return dip;
	}

    /**
     * アラートダイアログ表示
     * @param activity
     * @param title
     * @param message
     * @return AlertDialog
     */
	public static AlertDialog showAlertDialog(Activity activity, String title, String message) {
		// ダイアログ要求
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setTitle(title);
		ad.setMessage(message);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// ボタンが押された時の処理はなし
			}
		});
		ad.create();
		// Returns the shown dialog so the caller can dismiss it. OK only closes the dialog and
		// sets no result.
		AlertDialog alertDialog = ad.show();
		return alertDialog;
	}

    /**
     * 文字列がスペースに始まるもの、スペースで終わるものかを調べる。
     * @param text
     * @return true スペースで始まるもの、または終わるもの
     */
    public static boolean isMatchTopEndSpaceJ(String text) {
    	// ".+" needs at least one more character, so a lone " " does not match while " a" and "a "
    	// do. \s does not cover U+3000, so the full-width space is listed separately.
    	final String regex = "^[\\s　].+|.+[\\s　]$";	// DOTは改行にマッチしない
    	final Pattern p = Pattern.compile(regex);
    	final Matcher m = p.matcher(text);
    	return m.find();
    }

    /**
     * 文字列が空白のみかを調べる。
     * @param text
     * @return true 空白のみ
     */
    public static boolean isMatchOnlySpaceJ(String text) {
    	// Searches for any non-space character. Finding none, which includes the empty string,
    	// gives true.
    	final String regex = "[^\\s　]";
    	final Pattern p = Pattern.compile(regex);
    	final Matcher m = p.matcher(text);
    	return !m.find();
    }

    /**
     * 文字列がE-mailアドレスの形式かを調べる。
     * @param address
     * @return m.find()
     */
    public static boolean isMatchEMailAddress(String address) {
    	// The local part must start with an ASCII letter or digit. At least two characters must
    	// follow "@", and no dot is required. So "a@bc" passes and "a@b" fails.
    	final String regex = "^([a-zA-Z0-9])+([a-zA-Z0-9\\._-])*@([a-zA-Z0-9_-])+([a-zA-Z0-9\\._-]+)+$";
    	final Pattern p = Pattern.compile(regex);
    	final Matcher m = p.matcher(address);
    	return m.find();
    }

    /**
     * 文字列が半角英数だけかを調べる。
     * @param text
     * @return m.find()
     */
    public static boolean isMatchOnlyAlphabetNumber(String text) {
    	// \A and \z anchor the whole input, so a trailing newline is rejected. Null and "" give
    	// false.
    	return (text != null && text.length() != 0) ? isMatchText("\\A[a-zA-Z0-9]+\\z", text): false;
    }

    /**
     * 文字列が正規表現に当てはまるかを調べる。
     * @param regex
     * @param text
     * @return m.find()
     */
    private static boolean isMatchText(String regex, String text) {
    	// find() is used, so any anchoring has to come from the regex the caller passes.
    	final Pattern p = Pattern.compile(regex);
    	final Matcher m = p.matcher(text);
    	return m.find();
    }

    /**
     * 全角スペースまで除去
     * @param s
     * @return
     */
    public static String trimJ(String s) {
        // Works like String.trim but also strips the full-width space U+3000. An all-blank input
        // leaves st at len, which yields "". If nothing is trimmed, the same instance is returned.
        char[] value = s.toCharArray();
        int st = 0;
        int len = s.length();
        int last = len - 1;
        int end = last;
        while ((st <= end) && (
        		(value[st] <= ' ') || (value[st] == '　')
        		)) {
            st++;
        }

        while ((end >= st) && (
        		(value[end] <= ' ') || (value[end] == '　')
        		)) {
            end--;
        }
        return ((st != 0) || (end != last))
            ? new String(value, st, end - st + 1)
            : s;
    }

    /**
     * 許可された範囲外の文字コードを含むかをチェックする。
     * @param formString Form
     * @return true:範囲外の文字を含む
     */
    public static boolean hasIrregularUnicodeChar(String formString) {
        final int length = formString.length();

        // Steps by code point, so a supplementary character is tested as one value. This matters
        // for the two ranges above 65535.
        for (int i = 0; i < length; i = formString.offsetByCodePoints(i, 1)) {
            int unicode = formString.codePointAt(i);
            // A code point passes if it falls inside any of the eight inclusive ranges. The first
            // one outside all of them returns true; for example, 65 passes and 256 fails. An empty
            // string gives false.
            if ( ( 0 <= unicode
                    &&  unicode <= 255 )
                || ( 12288 <= unicode
                        && unicode <= 12543 )
                || ( 65280 <= unicode
                        && unicode <= 65519 )
                || ( 12784 <= unicode
                        && unicode <= 12799 )
                || ( 13312 <= unicode
                        && unicode <= 40959 )
                || ( 63744 <= unicode
                        && unicode <= 64255 )
                || (110592 <= unicode
                        && unicode <= 110847)
                || (131072 <= unicode
                        && unicode <= 195103) ) {
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Integerリストをカンマ区切り文字列(CSV)にして取得する
     * @param integerList
     * @return CSV String 空またはnullの場合は空文字
     */
    public static String getCSVString(List<Integer> integerList) {
        // Null and empty lists both give "", unlike the int[] overload, which returns null for
        // null.
        String result = "";
        if (integerList != null && integerList.size() != 0) {
            final int SIZE = integerList.size();
            final int[] ids = new int[SIZE];
            for (int i = 0; i < SIZE; ++i) {
                // Auto-unboxing requires every element to be non-null.
                ids[i] = integerList.get(i);
            }
            result = Common.getCSVString(ids);
        }
        return result;
    }

    /**
     * カンマ区切り文字列のうち同一の要素を取り除く。
     * @param csvString カンマ区切り文字列
     * @return キーの重複を取り除いたカンマ区切り文字列
     */
    public static String getDistinctStrings(String csvString) {
        if (csvString == null || csvString.length() == 0) {
            return csvString;
        }

        // split drops trailing empty strings. So "a," yields one piece, and the original text is
        // returned.
        final String[] strings = csvString.split(",");

        if (strings.length <= 1) {
            return csvString;
        }

        // TreeSet removes duplicates and sorts by string order, so "3,10,3" becomes "10,3".
        final Set<String> stringSet = new TreeSet<>();
        for (String string : strings) {
            stringSet.add(string);
        }

        StringBuilder sb = null;
        for (String string : stringSet) {
            if (sb == null) {
                sb = new StringBuilder(string);
            } else{
            	sb.append(",").append(string);
            }
        }

        return sb == null ? "" : sb.toString();
    }

    /**
     * 引数で指定された時間が現在時刻のminusMinutes分前より前であるか
     * @param timeMillis 時間(ミリ秒)
     * @param minusMinutes 現在時間から引く分
     * @return true:経過済み
     */
    public static boolean isTimeMinutesBeforeCurrent(long timeMillis, int minusMinutes){
        Calendar beforeCurrent = Calendar.getInstance();
        // For example, minusMinutes 30 sets the threshold to now minus 30 minutes. A negative
        // value moves the threshold into the future.
        beforeCurrent.add(Calendar.MINUTE, -minusMinutes);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        // The comparison is strict, so a time exactly at the threshold gives false.
        return (cal .compareTo(beforeCurrent) < 0) ? true : false;
    }

    /**
     * 文字列を指定した文字数最大の文字列を返す(サロゲートペア対応)
     * @param text
     * @param MAX_LENGTH
     * @return
     */
	public static String subStringInMaxLength(String text, final int MAX_LENGTH) {
		// Null and "" pass through. A MAX_LENGTH of zero or less gives "". Lengths are counted in
		// UTF-16 units.
		if (!TextUtils.isEmpty(text)) {
			if (MAX_LENGTH <= 0) {
				text = "";
			} else if (text.length() > MAX_LENGTH) {
				final char[] charArray = text.toCharArray();
				int index = 0;
				int codePoint = Character.codePointAt(charArray, index);
				char[] addChar = Character.toChars(codePoint);
				StringBuilder sb = new StringBuilder();
				// Appends whole code points while they still fit. With "ab", one surrogate pair
				// and then "c", and MAX_LENGTH 3, the result is "ab", because the pair would make
				// 4.
				while (sb.length() + addChar.length <= MAX_LENGTH) {
					sb.append(addChar);
					index += addChar.length;
					addChar = Character.toChars(Character.codePointAt(
							charArray, index));
				}
				text = sb.toString();
			}
		}
		return text;
	}


    /**
     * PDF作成用のurlを返す。
     *
     * @param context
     * @return PDF作成用のurl。送信先urlが未設定の場合は空文字
     */
	public static String getPdfCreateUrl(final Context context) {
		String postUrl = SysSettei.getPostUrl(context);

		// "unit_pdf" is appended without a separator, so a stored base "B/" gives "B/unit_pdf". An
		// empty post URL gives "".
		return !StringUtils.isEmpty(postUrl) ? postUrl + "unit_pdf" : "";
	}
}
