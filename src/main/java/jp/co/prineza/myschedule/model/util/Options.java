package jp.co.prineza.myschedule.model.util;

/**
 * Build-time switches. static final booleans are compile-time constants copied into the classes
 * that use them, so changing one means rebuilding every user. The "正常" notes mark the expected
 * value.
 */
public class Options {
	// 日程表のフィルタ
	public static final boolean IS_NITTEIHYO_FILTER = true; //true 正常
	
	// フィルタメニューボタン押下時にブックマークﾎﾞﾀﾝを表示しない
	public static final boolean IS_FILTER_MENU_BOOKMARK = true; //true 正常
	
	// フィルタメニューボタン押下時にブックマークﾎﾞﾀﾝを表示しない
	public static final boolean IS_FILTER_MENU_BOOKMARK_EN = true; //true 正常
	
	// フィルタメニューボタン押下時に形式ボタンを表示しない
	public static final boolean IS_FILTER_MENU_KEISIKI = true; //true 正常
	
	// フィルタメニューボタン押下時に形式ボタンを表示しない
	public static final boolean IS_FILTER_MENU_KEISIKI_EN = true; //true 正常
	
	// 一般ﾛｸﾞｲﾝ用のﾊﾟｽﾜｰﾄﾞを非表示
	public static final boolean IS_COMMON_PASSWD_IC_TEXT_DL = false; //false 正常
	
	// バナー機能
	public static final boolean IS_BANNER = true;
	
	// バナー機能クリック時に集合ログを送信する
	public static final boolean IS_BANNER_CLICK_SEND = true; //true 正常 集合ログ対応

	// 広告をWebViewで開く
	public static final boolean IS_ADVERTISEMENT_OPEND_BY_WEBVIEW = false;

	public static final boolean IS_CHANGE_LANGUAGE = false;
	
	// 複数学会切り替えを実装
	public static final boolean IS_MULTI_GAKKAI = false; //false 正常
	
	// 出展者画面初期表示
	public static final boolean IS_APP_EXHIBITOR = false;
	
	// エリアガイド画面初期表示
	public static final boolean IS_APP_AREAGUIDE = false;

	// ポスターが会場毎にリスト表示 false：ワンリスト表示
	public static final boolean IS_POSTER_GROUPED_BY_KAIJO = false;

	// 分野系のポスター・ビデオ
	public static final boolean IS_COMMON_PASSWD_POSTER_VIDEO = true; //true 正常
	
	// マイ抄録機能
	public static final boolean IS_APP_MYABSTRACT = true;
	
	// 分野毎のビデオポスター
	public static final boolean IS_POSTER_VIDEO_V = false;
	
	// 分野グループのポスター・ビデオ
	public static final boolean IS_BUNYA_GROUP_POSTER_VIDEO = true;
	
	// セッション抄録評価対応
	public static final boolean IS_SESSION_SHOROKU_EVALUATE = false;

	/**
	 * 昼食枠の設定
	 */
	public static final int LUNCHEON_NUMBER = 2;
}
