/*
 * Builds one printable HTML document for a conference session or a single presentation, using
 * local SQLite data and HTML templates, and hands a WebView to the Android print framework.
 * getHtmlFromSession and getHtmlFromEndai each open and close their own database helper, then call
 * getHtml. getHtml fills print.html through getSessionSB, which uses getAttributes and
 * getAllZatyo. It can then insert a table of contents from getEndaiIndex, which uses
 * getAllEnjaShozoku, and appends the per-presentation blocks from getEndaiSB, which uses
 * getAllChoshaShozoku. The private builders use the database they are given and never close it.
 * shouldShowWarning checks whether printing offline would drop second images that are loaded over
 * the network.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChosha;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;

/**
 * 印刷するコンテンツを作成する。
 */
public class PrintContents {

    public static final int PRINT_TYPE_SESSION = 1;//セッション
    public static final  int PRINT_TYPE_ENDAI = 2;//演題

    /**
     * セッションの印刷の場合に、警告画面を出すかを判断する。
     * @param context　コンテキスト
     * @param sessionId　セッションID
     * @return true：出す、false:出さない
     */
    public static boolean shouldShowWarningFromSession(Context context, int sessionId){
        // A non-positive ID is treated as no session, so false is returned without touching the
        // database.
        if(sessionId <= 0)
           return false;
        // This uses the context-based overload of getEndaiListFromSession, before
        // shouldShowWarning opens its own helper.
        List<Integer> twEndaiIdList = TrnEndai.getEndaiListFromSession(context, sessionId);
        return shouldShowWarning(context, twEndaiIdList);
    }

    /**
     * 演題の印刷の場合に、オンラインで読み込みを行う必要があって、その場合に警告画面を出すかを判断する。
     * @param context　コンテキスト
     * @param endaiId　演題ID
     * @return true：出す、false:出さない
     */
    public static boolean shouldShowWarningFromEndai(Context context, int endaiId){
        if(endaiId <= 0)
            return false;
        // The single ID is wrapped in a list so the presentation path goes through the same check
        // as the session path.
        List<Integer> twEndaiIdList = new ArrayList<>();
        twEndaiIdList.add(endaiId);
        return shouldShowWarning(context, twEndaiIdList);
    }

    /**
     * 警告画面を出すかを判断する
     * @param context　コンテキスト
     * @param twEndaiIdList 演題IDリスト
     * @return true：出す、false:出さない
     */
    private static boolean shouldShowWarning(Context context, List<Integer> twEndaiIdList){
        // The default is false, so a missing URL, an online device or an early SQLite failure all
        // mean no warning.
        boolean shouldToShow = false;
        //ネットに繋ぐURLが設定されているかを判断する
        String chartUrl = SysSettei.getChartUrl(context);
        // A warning is only possible when a chart URL is configured and the device is offline. In
        // that state getEndaiSB replaces every valid second image with noimg.png, so hasImgFile2
        // tells whether the printout would lose images. Example: URL set, offline, one
        // presentation with a second image file → true.
        if (chartUrl != null && !chartUrl.isEmpty() && !Common.isConnected(context)) {
            MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // ネットに繋げない場合は、ネットから読み込む必要がある２枚目画像が存在かを判断する
                shouldToShow = TrnEndai.hasImgFile2(db, twEndaiIdList);
            } catch (SQLiteException se) {
                // エラー発生の場合は、その時点の判定結果を返す
                return shouldToShow;
            } finally {
                // The helper is closed only when getReadableDatabase returned, because db is still
                // null if opening threw.
                if (db != null) {
                    dbHelper.close();
                }
            }
        }
        return shouldToShow;
    }

    /**
     * セッションのコンテンツを取得
     * @param context　コンテキスト
     * @param pkSessionTw セッションID
     * @return Html文字列
     */
    public static String getHtmlFromSession(Context context, int pkSessionTw) {
        // null means there is nothing to print: the ID is not positive, no presentation list was
        // returned, or SQLite failed. getHtml itself returns "" rather than null when the session
        // row is missing.
        String html = null;
        if (pkSessionTw > 0) {
            List<Integer> twEndaiIdList = null;
            MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // A null list skips generation entirely. An empty list still reaches getHtml,
                // where getEndaiIndex returns "" and getEndaiSB returns null.
                twEndaiIdList = TrnEndai.getEndaiListFromSession(db, pkSessionTw);
                if (twEndaiIdList != null) {
                    //演題ID目次リストがある場合は、セッションに対しての印刷である場合
                    html = getHtml(context, db, pkSessionTw, twEndaiIdList, true);
                }
            } catch (SQLiteException se) {
                // On a SQLite failure the value built so far, normally still null, is returned,
                // and the finally block still closes the helper.
                return html;
            } finally {
                if (db != null) {
                    dbHelper.close();
                }
            }
        }
        return html;
    }

    /**
     * 演題のコンテンツを取得
     * @param context　コンテキスト
     * @param pkTwEndai 演題ID
     * @return Html文字列
     */
    public static String getHtmlFromEndai(Context context, int pkTwEndai) {
        // Same contract as getHtmlFromSession: null for a non-positive ID or a SQLite error.
        String html = null;
        if (pkTwEndai > 0) {
            List<Integer> twEndaiIdList = null;
            MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getReadableDatabase();
                // The owning session is looked up so the print header still shows that session's
                // details. If no session row matches, getSessionSB yields null and getHtml returns
                // "".
                int pkSessionTw = TrnEndai.getSessionIdFromEndai(db, pkTwEndai); // セッションID取得
                twEndaiIdList = new ArrayList<>();
                twEndaiIdList.add(pkTwEndai);
                // needIndex false means no table of contents is built, so getHtml sets the
                // FROM_ENDAIGAMEN marker.
                html = getHtml(context, db, pkSessionTw, twEndaiIdList, false);
            } catch (SQLiteException se) {
                return html;
            } finally {
                if (db != null) {
                    dbHelper.close();
                }
            }
        }
        return html;
    }

    /**
     * セッションと演題コンテンツを既存のHtmlテンプレート(print.html print_part_endai.html)と組み合わせて、一つの印刷用のHtmlテキストを作成する。
     * @param context　コンテキスト
     * @param db　 SQLiteDatabase
     * @param pkSessionTw セッションID
     * @param twEndaiIdList 演題IDリスト
     * @param needIndex 演題リストが必要なの場合があって、演題リストが必要かを示すフラグ
     * @return Htmlテキスト
     */
    private static String getHtml(Context context, SQLiteDatabase db,
                                  int pkSessionTw, List<Integer> twEndaiIdList, boolean needIndex) {
        // An empty string, not null, is returned when the session header could not be built, for
        // example when no row matched or getSessionSB caught an error.
        String html = "";
        //セッションHtmlテキストに目次と演題リストを付け
        StringBuilder htmlSB = getSessionSB(context, db, pkSessionTw);
        // getSessionSB returns null both on an exception and when the joined session query finds
        // no row.
        if (htmlSB != null && htmlSB.length() != 0) {
            //セッションHtmlテキストが存在する場合
            String partIndexAll = null;
            if (needIndex) {
                //演題IDが存在する場合は、演題リスト目次Htmlも追加する
                partIndexAll = getEndaiIndex(context, db, twEndaiIdList);
                // When the index is null or empty, the {PART_INDEX} token is not replaced by this
                // method.
                if (partIndexAll != null && !partIndexAll.isEmpty())
                    htmlSB = Common.replaceSB("{PART_INDEX}", partIndexAll, htmlSB);
            }
            // This covers both needIndex false and an index that came back empty or null, such as
            // when every row was skipped. {FROM_ENDAIGAMEN} then becomes "1". When an index was
            // inserted, that token is not replaced here.
            if (partIndexAll == null || partIndexAll.isEmpty())
                htmlSB = Common.replaceSB("{FROM_ENDAIGAMEN}", "1", htmlSB); // 目次がない場合は演題画面からの印刷とする
            // 演題詳細HtmlTextを追加する
            String partEndaiAll = getEndaiSB(context, db, twEndaiIdList);
            // getEndaiSB returns null for an empty list, zero rows or an error. Substituting ""
            // keeps the session header printable without presentation blocks.
            if (partEndaiAll == null)
                partEndaiAll = "";
            // The {PART_ENDAI} substitution is always applied last, after the index decisions, and
            // the builder is converted to the returned string.
            html = Common.replaceSB("{PART_ENDAI}", partEndaiAll, htmlSB).toString();
        }
        return html;
    }

    /**
     * WebViewを印刷する
     * @param context Context
     * @param webview 以前表示したWebViewコンポーネント
     * @param fileName　印刷するドキュメント名
     */
    public static void printWebView(Context context, WebView webview, String fileName) {
        // Nothing happens when the WebView is missing or the job name is null or empty.
        if (webview == null || fileName == null || fileName.isEmpty())
            return;
        // The print framework exists only from KitKat, so older devices return silently.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        PrintManager printManager =
                (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        PrintAttributes.Builder builderPr =
                new PrintAttributes.Builder();
        PrintDocumentAdapter printAdapter = null;
        // 印刷アダプターを取得
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter =
                    webview.createPrintDocumentAdapter(fileName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printAdapter =
                    webview.createPrintDocumentAdapter();
        }
        // The job name is the localized application name with " Documents" appended. An empty
        // attribute builder leaves paper size and the other attributes to the print dialog.
        String applicationName = context.getString(R.string.ja_icon_name) + " Documents";  // アプリケーション名でジョブを作る
        printManager.print(applicationName, printAdapter,
                builderPr.build());   // Create a print job with name and adapter instance
    }

    /**
     * セッションHtmlを既存のテンプレートから取得する<br /><br/>
     * ①ＤＢからセッションを取得<br /><br/>
     * ②テンプレート（print.html)を取得<br/><br/>
     * ③テンプレート（print.html)のHTMLテキストを取得したデータに再構成
     * @param context　コンテキスト
     * @param db SQLiteDatabase
     * @param pkSessionTw セッションID
     * @return セッションHtmlテキスト
     */
    private static StringBuilder getSessionSB(Context context, SQLiteDatabase db,
                                              int pkSessionTw) {
        Cursor cursor = null;
        // htmlSB stays null when no row matches. Any exception, including one from reading the
        // template or replacing text, discards the partial result and returns null.
        StringBuilder htmlSB = null;
        try {
            // The inner joins mean a session missing its format, date, venue or society master row
            // produces no row. The columns are read by position below, so their order in this
            // SELECT must not change.
            String sql = "SELECT mke.keisiki_name, ts.session_name, mka.kaijo_name, mn.kaisaibi," +
                    " ts.start_time, ts.end_time, ts.kyosaisha_name, ts.description, mg.gakkai_name," +
                    " ts.japanese, ts.english, ts.doji_tuyaku, icon4, icon5" +
                    " FROM trn_session AS ts" +
                    " INNER JOIN mst_keisiki AS mke ON ts.fk_mst_keisiki = mke.pk_mst_keisiki" +
                    " INNER JOIN mst_nittei AS mn ON ts.fk_mst_nittei = mn.pk_mst_nittei" +
                    " INNER JOIN mst_kaijo AS mka ON ts.fk_mst_kaijo = mka.pk_mst_kaijo" +
                    " INNER JOIN mst_gakkai AS mg ON ts.fk_mst_gakkai = mg.pk_mst_gakkai" +
                    " WHERE pk_trn_session=?";
            // The session ID is passed as a bound argument rather than formatted into the SQL.
            cursor = db.rawQuery(sql, new String[]{Integer.toString(pkSessionTw)});
            //①ＤＢからセッションを取得
            if (cursor.moveToFirst()) {
                String gakkaiName = cursor.getString(8);//学会の設定
                if (gakkaiName == null)
                    gakkaiName = "";
                String keisikiName = cursor.getString(0);//形式の設定
                if (keisikiName == null)
                    keisikiName = "";
                String sessionName = cursor.getString(1);//セッションの設定
                if (sessionName == null)
                    sessionName = "";
                String startDate = cursor.getString(3);//開始日付け
                if (startDate == null)
                    startDate = "";
                String endTime = cursor.getString(5);//終了時間
                if (endTime == null)
                    endTime = "";
                // Example: start "09:00" and end "10:30" give "09:00-10:30". Start "09:00" with a
                // null end gives "09:00-". An empty start gives "" and the end time is dropped.
                String startTime = cursor.getString(4);//開始時間
                if (startTime != null && ! startTime.equals("")) {
                    startTime = String.format("%s-%s", startTime, endTime); // 開始－終了
                } else {
                    startTime = "";
                }
                String kaijoName = cursor.getString(2);//会場
                if (kaijoName == null)
                    kaijoName = "";
                String kyosaishaName = cursor.getString(6);//共催社
                if (kyosaishaName == null)
                    kyosaishaName = "";
                String description = cursor.getString(7);//内容
                if (description == null)
                    description = "";
                String[] languageTranslationStrings = null; // 用語定義
                int pos;
                StringBuilder tempBuilder = new StringBuilder();
                // 言語フラグ（9列目から5列）
                for(int i = 0; i < 5;i++) {
                    pos = i + 9;
                    if (cursor.getInt(pos) == 1){
                        if (languageTranslationStrings == null) {
                            // The resource ID is mapped through ResourceConverter first. If the
                            // array has fewer than five entries, the index error is caught below
                            // and the whole method returns null.
                            int idResource = ResourceConverter.convertId(R.array.ja_languageTranslation);
                            languageTranslationStrings = context.getResources().getStringArray(idResource);
                        }else
                            tempBuilder.append(" / ");
                        tempBuilder.append(languageTranslationStrings[i]);
                    }
                }
                String languageTranslationString = "";
                // When no flag is set, the language placeholder is replaced with an empty string
                // rather than left in the template.
                if(tempBuilder.length() != 0)
                    languageTranslationString = tempBuilder.toString();
                // セッション属性を取得
                String part_shiborikomi = getAttributes(db, pkSessionTw);
                // 座長
                String part_zatyo_all = getAllZatyo(db, pkSessionTw);
                // ②テンプレート（print.html)を取得
                tempBuilder = new StringBuilder(FileUtils.readFromHtmlDirSBuf(context, "print.html"));
                // ③テンプレート（print.html)のHTMLテキストを取得したデータに再構成
                // 学会
                htmlSB = Common.replaceSB("{GAKKAINAME}", gakkaiName, tempBuilder);
                // 形式
                htmlSB = Common.replaceSB("{KEISHIKI}", keisikiName, htmlSB);
                // セッション
                htmlSB = Common.replaceSB("{SESSION}", sessionName, htmlSB);
                // 開始日付
                htmlSB = Common.replaceSB("{STARTDATE}", startDate, htmlSB);
                // 開始時間
                htmlSB = Common.replaceSB("{STARTTIME}", startTime, htmlSB);
                // 会場
                htmlSB = Common.replaceSB("{KAIJO}", kaijoName, htmlSB);
                // 共催社
                htmlSB = Common.replaceSB("{KYOSAI}", kyosaishaName, htmlSB);
                // 座長
                htmlSB = Common.replaceSB("{ZATYO_ALL}", part_zatyo_all, htmlSB);
                // 内容
                htmlSB = Common.replaceSB("{DESCRIPTION}", description, htmlSB);
                // 絞り込み 属性
                htmlSB = Common.replaceSB("{SHIBORIKOMI_PART1_ALL}", part_shiborikomi, htmlSB);
                // 絞り込み 言語
                htmlSB = Common.replaceSB("{SHIBORIKOMI_PART2_ALL}", languageTranslationString, htmlSB);
            }
        } catch (Exception ex) {
            //エラー発生の場合は、Null
            return null;
        } finally {
            // The cursor is closed on every path, including the early return from the catch block.
            if (cursor != null){
                cursor.close();
            }
        }
        return htmlSB;
    }

    /**
     * セッション座長リストHtmlTextを取得する<br /><br/>
     * @param db sqlitedatabase
     * @param pkSessionTw セッションID
     * @return 座長リストHtmlText
     */
    private static String getAllZatyo(SQLiteDatabase db, int pkSessionTw) {
        Cursor cursor = null;
        Cursor shozokuCursor = null;
        String tempStr;
        String separatedStr;
        // This "" is what is returned on an exception, so a failed chair lookup prints an empty
        // chair section instead of aborting the page.
        String allZatyo = "";
        try {
            // Chairs whose name is a single hyphen, ASCII or full-width, are excluded by the
            // query. Rows are ordered by display_order.
            String sql = "SELECT post, sikai_name, shozoku_list FROM trn_sikai" +
                    " WHERE fk_trn_session=%s" +
                    " AND sikai_name!=\"-\" AND sikai_name!=\"－\"" +
                    " ORDER BY display_order";
            sql = String.format(sql, Integer.toString(pkSessionTw));
            cursor = db.rawQuery(sql, null);
            StringBuilder allZatyoSB = new StringBuilder();
            separatedStr = "";
            String shozokuSql;
            // The same session ID is bound to the placeholder of the affiliation query below.
            String[] argument =
                    new String[]{Integer.toString(pkSessionTw)};
            // Each chair with a non-empty name becomes "[post] name（aff1 / aff2）", with <br>
            // between chairs. Example: post "Chair", name "A", list "1,2" matching affiliations X
            // and Y → "[Chair] A（X / Y）".
            while (cursor.moveToNext() == true) {
                tempStr = cursor.getString(1);//座長名
                if (tempStr == null)
                    tempStr = "";
                if (tempStr.equals("") == false) {
                    allZatyoSB.append(separatedStr);
                    tempStr = cursor.getString(0);//役職
                    if (tempStr == null)
                        tempStr = "";
                    if (tempStr.equals("") == false) {
                        allZatyoSB.append("[").append(tempStr).append("] ");//【役職】name形式
                    }
                    tempStr = cursor.getString(1);//名前
                    allZatyoSB.append(tempStr);
                    tempStr = cursor.getString(2);//所属リストを取得
                    if (tempStr == null)
                        tempStr = "";
                    if (tempStr.equals("") == false) {
                        // trn_sikai_shozokuテーブルから、所属名を取得
                        int coumnt = 0;
                        shozokuSql = "SELECT shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? AND display_order" +
                                " IN (%s) ORDER BY display_order";
                        // The chair's shozoku_list text is placed directly inside IN(...), so it
                        // is expected to be comma-separated display_order numbers such as "1,3".
                        shozokuSql = String.format(shozokuSql, tempStr);
                        // The previous chair's affiliation cursor is closed before the next query,
                        // so at most one is open at a time. The last one is closed in finally.
                        if (shozokuCursor != null)
                            shozokuCursor.close();
                        shozokuCursor = db.rawQuery(shozokuSql, argument);
                        if (shozokuCursor != null)
                            coumnt = shozokuCursor.getCount(); // 所属数を取得
                        // If no affiliation rows match, no parentheses are printed at all.
                        if (coumnt > 0) { // 所属が存在する場合
                            String separatedStr1 = "（";
                            while (shozokuCursor.moveToNext() == true) {
                                allZatyoSB.append(separatedStr1);
                                allZatyoSB.append(shozokuCursor.getString(0)); // 所属名
                                separatedStr1 = " / ";
                            }
                            allZatyoSB.append("）"); // 閉じカッコを付け
                        }
                    }
                    // The separator is set only after the first printed chair, so the text never
                    // starts with <br>.
                    separatedStr = "<br>";
                }
            }
            allZatyo = allZatyoSB.toString();
        } catch (Exception e) {
            //エラー発生の場合は、空文字
            return allZatyo;
        } finally {
            if (cursor != null)
                cursor.close();
            if (shozokuCursor != null)
                shozokuCursor.close();
        }
        return allZatyo;
    }

    /**
     * セッションカテゴリ属性リストHtmlTextを取得する。<br /><br/>
     * @param db SQLiteDatabase
     * @param pkSession セッションID
     * @return カテゴリ属性Html（最大５個まで出力する）
     */
    private static String getAttributes(SQLiteDatabase db, int pkSession) {
        Cursor attributeCursor = null;
        // attributes is assigned only after the loop completes, so a SQLiteException returns "".
        String attributes = "";
        String[] argument = {Integer.toString(pkSession)};
        // The limit counts rows read, including rows with empty names. Example: rows A, "", B, C,
        // D, E → "A / B / C / D", because the empty row used one of the five slots.
        final int attributeCount = 5;
        try {
            String sqlAttribute = "SELECT attribute_name FROM trn_session_attribute"
                + " INNER JOIN mst_session_attribute_name ON fk_mst_session_attribute_name=pk_mst_session_attribute_name"
                + " WHERE fk_trn_session=?"
                + " ORDER BY pk_mst_session_attribute_name";
            attributeCursor = db.rawQuery(sqlAttribute, argument);

            StringBuilder builderPart_shiborikomi = new StringBuilder();
            String name;
            int i = 0;
            while (attributeCursor.moveToNext() == true && i < attributeCount) {
                //セッション属性の取得
                name = attributeCursor.getString(0);//属性名
                if (name != null && !name.isEmpty()) { //名前が存在する
                    // The separator depends on the builder already holding text, so empty names
                    // never produce a doubled " / ".
                    if (builderPart_shiborikomi.length() != 0) {
                        builderPart_shiborikomi.append(" / ");
                    }
                    builderPart_shiborikomi.append(name);
                }
                i++;
            }
            attributes = builderPart_shiborikomi.toString();
        } catch (SQLiteException e) {
        } finally {
            if(attributeCursor != null)
                attributeCursor.close();
        }
        return attributes;
    }

    /**
     * 演者と所属のリストを取得する。
     * @param db SQLiteDatabase
     * @param pkEndai 演題ID
     * @return HTML表示用の所属リスト
     */
    private static String getAllEnjaShozoku(SQLiteDatabase db, int pkEndai) {
        // Each entry is read as [0] post, [1] name, [2] affiliation list.
        List<String[]> postList = TrnChosha.getPostEnjaShozoku(db, pkEndai);
        StringBuilder allChoshaSB = new StringBuilder();
        String separatedStr = "";
        // Example output: "[Post] Name（X / Y）<br>Name2". A presenter without affiliations gets no
        // parentheses.
        for (String[] enjaOne : postList) {
            String choshaName = enjaOne[1];//演者名
            if(choshaName == null || choshaName.isEmpty())
                continue;
            allChoshaSB.append(separatedStr);
            String post = enjaOne[0];//役職
            if (post != null && !post.isEmpty()) {
                allChoshaSB.append("[").append(post).append("] ");//【役職】name形式
            }
            allChoshaSB.append(choshaName); //名前
            // The separator is set right after the name, before the affiliation checks that may
            // continue, so each printed presenter after the first is still preceded by <br>.
            separatedStr = "<br>";
            String shozokuList = enjaOne[2];//所属リストを取得
            if (shozokuList == null || shozokuList.isEmpty()) {
                continue;
            }
            //演題IDと所属リストIDから、著者所属テーブルから、表示順に所属名を取得して、所属リストが作成する
            List<String> shozokuNameList = TrnChoshaShozoku.getShozokuNames(db, pkEndai, shozokuList);
            if(shozokuNameList == null || shozokuNameList.isEmpty())
                continue;
            String shozokuNameStr = Common.getSlashSpaceString(shozokuNameList);
            if (shozokuNameStr == null || shozokuNameStr.isEmpty())
                continue;
            allChoshaSB.append("（").append(shozokuNameStr).append("）");
        }
        return allChoshaSB.toString();
    }

    /**
     * 演題詳細HtmlTextを取得する<br /><br/>
     *
     * @param context コンテキスト
     * @param db SQLiteDatabase
     * @param pkEndaiList 演題ＩＤ一覧
     * @return 演題詳細HtmlText
     */
    private static String getEndaiSB(Context context, SQLiteDatabase db, List<Integer> pkEndaiList) {
        // A null or empty list returns null, which getHtml turns into an empty presentation
        // section.
        if (pkEndaiList == null || pkEndaiList.size() == 0)
            return null;
        Cursor cursor = null;
        Cursor shozokuCursor = null;
        String allEndaiHtml = null;
        final int twEndaiIdListCount = pkEndaiList.size();
        // The IDs are copied into an int array because Common.getCSVString takes one. Its result
        // is placed inside IN(...) below.
        int[] endaiDataArray = new int[twEndaiIdListCount];//演題ID一覧
        for (int j = 0; j < twEndaiIdListCount; j++) {
            endaiDataArray[j] = pkEndaiList.get(j);
        }
        String pkTwEndaiListStr = Common.getCSVString(endaiDataArray);
        try {
            // 演題ID、演題番号、演題名、抄録、画像ファイル１、画像ファイル２、分野名、筆頭著者名を取得する
            String sql = String.format("SELECT pk_trn_endai, endai_number," +
                    " endai_name, shoroku, imgfile_name1, imgfile_name2," +
                    " bunya_name,chosha_name" +
                    " FROM trn_endai AS te" +
                    " LEFT OUTER JOIN mst_bunya AS mb ON te.fk_mst_bunya = mb.pk_mst_bunya" +
                    " LEFT OUTER JOIN trn_chosha AS tc ON te.pk_trn_endai=tc.fk_trn_endai" +
                    " AND tc.display_order=1" +
                    " WHERE pk_trn_endai IN(%s)" +
                    " ORDER BY pk_trn_endai", pkTwEndaiListStr);
            // Rows come back sorted by pk_trn_endai, so presentations are printed in ID order, not
            // in the order of the input list. The first author is joined by display_order 1.
            cursor = db.rawQuery(sql, null);
            // Zero rows leave allEndaiHtml null.
            if (cursor != null && cursor.getCount() > 0) {
                // The chart URL and the connectivity state are read once per call and used for
                // every row.
                String serverAddress = SysSettei.getChartUrl(context);
                String tempStr;
                int pkTwEndai;
                String imageFileStr1;
                String imageFileStr2;
                String part_shoroku;
                String part_bunya;
                boolean isOnline = Common.isConnected(context);
                StringBuilder partEndaiAllSB = new StringBuilder();
                StringBuilder endaiSB = new StringBuilder();
                while (cursor.moveToNext()) {
                    //演題タイトルなどの取得
                    tempStr = cursor.getString(1);//演題番号取得
                    // A single hyphen, ASCII or full-width, is treated as an empty value in these
                    // fields.
                    if (tempStr == null || tempStr.equals("-") || tempStr.equals("－"))
                        tempStr = "";
                    String part_no = tempStr;
                    tempStr = cursor.getString(2);//演題名取得
                    if (tempStr == null || tempStr.equals("-") || tempStr.equals("－"))
                        tempStr = "";
                    String part_endai = tempStr;
                    tempStr = cursor.getString(3);//抄録取得
                    if (tempStr == null)
                        tempStr = "";
                    String part_shoroku_tmp = tempStr;//抄録のチェックに使う
                    tempStr = cursor.getString(7);//筆頭著者を取得
                    if (tempStr == null || tempStr.equals("-") || tempStr.equals("－"))
                        tempStr = "";
                    String postStr = tempStr;//筆頭著者名
                    // A row whose number, title, abstract and first author are all empty is
                    // skipped and produces no block.
                    if (part_no.equals("") && part_endai.equals("")
                            && part_shoroku_tmp.equals("") && postStr.equals(""))
                        continue;
                    pkTwEndai = cursor.getInt(0);//演題ID取得
                    //画像ファイルの取得
                    tempStr = cursor.getString(4);//画像ファイル1取得
                    // A missing or non-image first file name falls back to noimg.png. A valid name
                    // is used as is, without any server prefix.
                    if (tempStr == null || ! FileUtils.isImageFile(tempStr))
                        tempStr = "noimg.png";
                    imageFileStr1 = tempStr;
                    tempStr = cursor.getString(5);//画像ファイル2取得
                    // Second image cases: invalid → noimg.png. Valid, URL set and online → URL +
                    // name, joined with no separator added. Valid, URL set and offline →
                    // noimg.png. Valid with no URL → the bare name.
                    if (tempStr == null || ! FileUtils.isImageFile(tempStr)) {
                        tempStr = "noimg.png";
                    } else {
                        if (serverAddress != null && !serverAddress.equals("")) {
                            if (isOnline) {
                                tempStr = serverAddress + tempStr; //ネットから読み込み
                            } else {
                                tempStr = "noimg.png";
                            }
                        }
                    }
                    imageFileStr2 = tempStr;
                    String imgFileClass2;
                    // imageFileStr2 is never null at this point. The "none" style hides the
                    // diagram block whenever the placeholder image was chosen.
                    if (imageFileStr2 == null || imageFileStr2.equals("noimg.png"))
                        imgFileClass2 = "none";
                    else
                        imgFileClass2 = "block";
                    //分野、抄録の取得
                    tempStr = cursor.getString(6);//分野名
                    if (tempStr == null || tempStr.equals("-") || tempStr.equals("－"))
                        tempStr = "";
                    part_bunya = tempStr;
                    part_shoroku = part_shoroku_tmp;
                    // 著者を所属ごとに出力する
                    String[] allPostAndChosyo = getAllChoshaShozoku(db, pkTwEndai);
                    // A failed author lookup leaves both author fields empty while the
                    // presentation itself is still printed.
                    if (allPostAndChosyo == null)
                        allPostAndChosyo = new String[]{"", ""};

                    // The builder is reused per row. replaceSB's return value is reassigned each
                    // time, and the template file is read again for every presentation.
                    endaiSB.delete(0, endaiSB.length()); //演題HtmlTextのBuilderをクリアする
                    // テンプレート（print_part_endai.html)を取得
                    endaiSB.append(FileUtils.readFromHtmlDirSBuf(context, "print_part_endai.html"));
                    // テンプレート（print_part_endai.html)のHTMLテキストを取得したデータに再構成
                    // 演題No.
                    endaiSB = Common.replaceSB("{ENDAINO}", part_no, endaiSB);
                    // 分野
                    endaiSB = Common.replaceSB("{BUNYA}", part_bunya, endaiSB);
                    // 演題名
                    endaiSB = Common.replaceSB("{ENDAI}", part_endai, endaiSB);
                    // 著者名と所属番号
                    endaiSB = Common.replaceSB("{CHOSHA_ALL}", allPostAndChosyo[0], endaiSB);
                    // 所属番号と所属名一覧
                    endaiSB = Common.replaceSB("{CHOSHASHOZOKU_ALL}", allPostAndChosyo[1], endaiSB);
                    // 抄録
                    endaiSB = Common.replaceSB("{SHOROKU}", part_shoroku, endaiSB);
                    // 画像ファイル１
                    endaiSB = Common.replaceSB("{IMG_FACE}", imageFileStr1, endaiSB);
                    // 画像ファイル２
                    endaiSB = Common.replaceSB("{IMG_ZUHYO}", imageFileStr2, endaiSB);
                    // 画像ファイル２の表示スタイル
                    endaiSB = Common.replaceSB("{IMG_ZUHYO_STYLE}", imgFileClass2, endaiSB);
                    //演題追加
                    partEndaiAllSB.append(endaiSB);
                }
                // The result is "" when every row was skipped, and "" is a different outcome from
                // null.
                allEndaiHtml = partEndaiAllSB.toString();
            }
        } catch (Exception e) {
            //エラー発生の場合は、Null
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            if (shozokuCursor != null)
                shozokuCursor.close();
        }
        return allEndaiHtml;
    }

    /**
     * 演題の著者リストHtmlTextを取得する<br /><br/>
     * @param db　SQLiteDatabase
     * @param pkTwEndai　演題ID
     * @return　[0]：著者リスト、[1]：所属リスト
     */
    private static String[] getAllChoshaShozoku(SQLiteDatabase db, int pkTwEndai){
        Cursor cursor = null;
        Cursor shozokuCursor = null;
        try {
            // Authors whose name is a single hyphen are excluded by the query. Rows are ordered by
            // display_order.
            String sql = "SELECT post, chosha_name, shozoku_list FROM trn_chosha" +
                    " WHERE fk_trn_endai=%s AND chosha_name!=\"-\" AND chosha_name!=\"－\" " +
                    " ORDER BY display_order";
            sql = String.format(sql, Integer.toString(pkTwEndai));
            cursor = db.rawQuery(sql, null);
            StringBuilder allChoshaSb = new StringBuilder(); //著者Html Text
            StringBuilder allSyozokuListSb = null;//所属番号一覧
            String seperatedStr = "";
            // The author text is built as "[post] name:1,2、name2:3", using the ideographic comma
            // between authors.
            while (cursor.moveToNext() == true) {
                String name = cursor.getString(1);//著者名
                if (name == null)
                    name = "";
                if (name.equals(""))
                    continue;
                allChoshaSb.append(seperatedStr);
                String post = cursor.getString(0);//役職
                if (post == null)
                    post = "";
                if (!post.equals("")) {
                    allChoshaSb.append("[").append(post).append("] ");//【役職】name形式
                }
                allChoshaSb.append(name); //名前
                String shozokuList = cursor.getString(2);//所属リストを取得
                if (shozokuList == null)
                    shozokuList = "";
                if (!shozokuList.equals("")) {
                    allChoshaSb.append(":").append(shozokuList);//表示順として追加
                    // The affiliation lists of all authors are joined with commas. Example: "1,2"
                    // and "2,3" → "1,2,2,3", which is passed through Common.getDistinctStrings
                    // before it goes into IN(...).
                    if (allSyozokuListSb == null){
                        allSyozokuListSb = new StringBuilder();
                    }else
                        allSyozokuListSb.append(","); //追加文字
                    allSyozokuListSb.append(shozokuList);
                }
                seperatedStr = "、";
            }
            // 著者を所属ごとに出力する
            String[] outputValues = {"",""};
            // No authors gives ["", ""]. Authors without any affiliation lists give [text, ""].
            if (allChoshaSb.length() != 0) {
                outputValues[0] = allChoshaSb.toString();
                if (allSyozokuListSb != null && allSyozokuListSb.length() != 0) {
                    String shozokuNumbers = Common.getDistinctStrings(allSyozokuListSb.toString());
                    String shozokuTemp = "SELECT shozoku_name, display_order FROM trn_chosha_shozoku WHERE fk_trn_endai=%s" +
                            " AND display_order IN(%s)" +
                            " ORDER BY display_order";
                    shozokuTemp = String.format(shozokuTemp, Integer.toString(pkTwEndai), shozokuNumbers);
                    shozokuCursor = db.rawQuery(shozokuTemp, null);
                    // The collecting builder is emptied and reused for the affiliation output.
                    allSyozokuListSb.delete(0, allSyozokuListSb.length()); //所属リストの作成に再利用する
                    int allShozokuCount = 0;//所属の表示順
                    seperatedStr = "";
                    while (shozokuCursor.moveToNext()) {
                        allShozokuCount = shozokuCursor.getInt(1);
                        String orderNumber = "";
                        // A display_order of 0 is printed without its number. Example: (X, 2) →
                        // "2:X" and (Y, 0) → ":Y", joined by 、.
                        if (allShozokuCount != 0)
                            orderNumber = Integer.toString(allShozokuCount);
                        String name2 = shozokuCursor.getString(0);
                        if (name2 == null)
                            name2 = "";
                        allSyozokuListSb.append(seperatedStr).append(orderNumber).append(":").append(name2);
                        seperatedStr = "、"; //次回から、区切り記号を付け
                    }
                    outputValues[1] = allSyozokuListSb.toString();
                }
            }
            // An exception anywhere returns null, which getEndaiSB replaces with empty strings.
            return outputValues;
        } catch (Exception e) {
            //エラー発生の場合は、Null
            return null;
        } finally {
            if (cursor != null){
                cursor.close();
            }
            if (shozokuCursor != null){
                shozokuCursor.close();
            }
        }
    }
    /**
     * 印刷した演題目次Htmlを取得する<br /><br/>
     * 1.演題情報をＤＢから取得する　　<br /><br/>
     * 2.取得した情報を既存のHtmlテンプレートから取得する<br /><br/>
     * @param context コンテキスト
     * @param db SQLiteDatabase
     * @param twEndaiIdList 演題ＩＤリスト
     * @return 演題目次Html文字列
     */
    private static String getEndaiIndex(Context context, SQLiteDatabase db, List<Integer> twEndaiIdList) {
        // An empty list returns "", which getHtml treats as no index and answers by setting
        // FROM_ENDAIGAMEN.
        final int twEndaiIdListCount = twEndaiIdList.size();
        if (twEndaiIdListCount == 0)
            return "";
        String partIndexAllHtml = null;
        //１．演題情報をＤＢから取得する　　
        int[] endaiDataArray = new int[twEndaiIdListCount];
        for (int j = 0; j < twEndaiIdListCount; j++) {
            endaiDataArray[j] = twEndaiIdList.get(j);
        }
        String pkTwEndaiListStr = Common.getCSVString(endaiDataArray);
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT pk_trn_endai, endai_number," +
                    " endai_name, bunya_name, shoroku, chosha_name" +
                    " FROM trn_endai AS te" +
                    " LEFT OUTER JOIN mst_bunya AS mb ON te.fk_mst_bunya = mb.pk_mst_bunya" +
                    " LEFT OUTER JOIN trn_chosha AS tc ON te.pk_trn_endai=tc.fk_trn_endai" +
                    " AND tc.display_order=1" +
                    " WHERE pk_trn_endai IN(%s)" +
                    " ORDER BY pk_trn_endai", pkTwEndaiListStr);
            // This uses the same joins and ID ordering as getEndaiSB, but reads the columns by
            // name.
            cursor = db.rawQuery(sql, null);
            int pkTwEndaiIndex = 0;
            int part_noIndex = 0;
            int part_endaiIndex = 0;
            int part_bunyaIndex = 0;
            int part_shorokuIndex = 0;
            int part_chosaIndex = 0;

            String tempStr;
            String part_no;//演題番号
            String part_endai;//演題名
            String part_bunya;//分野名
            String part_shoroku;//抄録
            String allChoshaStr; //所属ごとの演者情報
            StringBuffer tempPartIndexSB;
            StringBuilder partIndexHtmlBuilder = new StringBuilder();
            StringBuilder partIndexAllSB = new StringBuilder();

            while (cursor.moveToNext()) {
                // 演題のデータ格納位置（初回のみ取得）
                if (pkTwEndaiIndex == part_noIndex) {
                    pkTwEndaiIndex = cursor.getColumnIndex("pk_trn_endai");//演題ID位置
                    part_noIndex = cursor.getColumnIndex("endai_number");//演題番号位置
                    part_endaiIndex = cursor.getColumnIndex("endai_name");//演題名位置
                    part_bunyaIndex = cursor.getColumnIndex("bunya_name");//分野位置
                    part_shorokuIndex = cursor.getColumnIndex("shoroku");//抄録位置
                    part_chosaIndex = cursor.getColumnIndex("chosha_name");//筆頭著者位置
                }
                tempStr = cursor.getString(part_noIndex);
                if (tempStr == null || tempStr.equals("-") || tempStr.equals("－"))
                    tempStr = "";
                part_no = tempStr;//演題番号取得
                tempStr = cursor.getString(part_endaiIndex);
                if (tempStr == null || tempStr.equals("-") || tempStr.equals("－"))
                    tempStr = "";
                part_endai = tempStr;//演題名取得
                tempStr = cursor.getString(part_shorokuIndex);
                if (tempStr == null)
                    tempStr = "";
                part_shoroku = tempStr;//抄録取得
                tempStr = cursor.getString(part_chosaIndex);
                if (tempStr == null || tempStr.equals("-") || tempStr.equals("－"))
                    tempStr = "";
                String chosha_str = tempStr;//筆頭著者取得
                // The same rule as getEndaiSB: a row with all four fields empty gets no index
                // entry.
                if (part_no.equals("") && part_endai.equals("")
                        && part_shoroku.equals("") && chosha_str.equals(""))
                    continue;
                tempStr = cursor.getString(part_bunyaIndex);
                if (tempStr == null || tempStr.equals("-") || tempStr.equals("－"))
                    tempStr = "";
                part_bunya = tempStr; //分野名
                // 演者を所属ごとに取得
                allChoshaStr = getAllEnjaShozoku(db, cursor.getInt(pkTwEndaiIndex));

                // ２．取得した情報を既存のHtmlテンプレートから作る
                tempPartIndexSB = FileUtils.readFromHtmlDirSBuf(context, "print_part_index.html");
                // The template is read again for each row. A missing or empty template silently
                // drops that entry.
                if (tempPartIndexSB != null && tempPartIndexSB.length() != 0) {
                    // Builderをクリアする
                    partIndexHtmlBuilder.delete(0, partIndexHtmlBuilder.length());
                    // テンプレートを設定する
                    partIndexHtmlBuilder.append(tempPartIndexSB);
                    // 演題Noを置き換える
                    partIndexHtmlBuilder = Common.replaceSB("{ENDAINO}", part_no, partIndexHtmlBuilder);
                    // 分野を置き換える
                    partIndexHtmlBuilder = Common.replaceSB("{BUNYA}", part_bunya, partIndexHtmlBuilder);
                    // 演題名を置き換える
                    partIndexHtmlBuilder = Common.replaceSB("{ENDAI}", part_endai, partIndexHtmlBuilder);
                    // 演者と所属を置き換える
                    partIndexHtmlBuilder = Common.replaceSB("{CHOSHA_ALL_ENDAI_INDEX}", allChoshaStr, partIndexHtmlBuilder);
                    // 演題目次に追加する
                    partIndexAllSB.append(partIndexHtmlBuilder);
                }
            }
            // The result is "" when every row was skipped or the template was never available, and
            // getHtml treats that like having no index.
            partIndexAllHtml = partIndexAllSB.toString();
        } catch (Exception e) {
            //エラー発生の場合は、Null
            return null;
        } finally {
            // Cursorを閉じる
            if (cursor != null)
                cursor.close();
        }
        return partIndexAllHtml;
    }
}
