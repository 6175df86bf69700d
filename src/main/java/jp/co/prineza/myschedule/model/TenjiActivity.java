/*
 * Shows the details of one exhibitor. onCreate reads id, showLink and showArrows from the intent,
 * builds the header, fills every field from the database in showExhibitor, then wires the my-list
 * and memo buttons. onResume re-reads the bookmark state so the my-list button reflects changes
 * made on other screens. Each database access opens and closes its own connection. Bookmarks go
 * through BookmarkOther with type 1 and the exhibitor id, and memos receive the id and the company
 * name.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.TenjiUtil;

/**
 * 出展企業詳細画面
 * Intentの「id」（pk_trn_exhibitor）の出展企業を表示し、マイリスト（ブックマーク type 1）とメモを扱う。
 * 「showLink」が1の時はヘッダ右のボタンで展示会場図にブースを表示する（展示会場図から来た時は0）。
 * 「showArrows」が1の時はタップできる行（電話・ホームページ）に矢印を表示する。
 */
public class TenjiActivity extends Activity {

	/**
	 * pk_trn_exhibitor of the exhibitor being shown.
	 */
	private int id_ = 0;
	/**
	 * Only the value 1 turns the map button on.
	 */
	private int showLink_ = 0;
	/**
	 * Only the value 1 shows the arrows on the phone and website rows.
	 */
	private int showArrows_ = 0;

	/** 企業名（メモのタイトル） */
	private String company_ = "";

	/**
	 * Used only for the remote logo.
	 */
	private ImageLoader imageLoader_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tenji_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		Bundle extras = getIntent().getExtras();
		// The intent must carry extras, since getExtras is used without a null check. A missing
		// key reads as 0.
		id_ = extras.getInt("id");
		showLink_ = extras.getInt("showLink");
		showArrows_ = extras.getInt("showArrows");

		imageLoader_ = new ImageLoader(this);

		setHeader();
		showExhibitor();

		// マイリストボタン
		Button myListBtn = (Button) findViewById(R.id.mylistbutton);
		myListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
				SQLiteDatabase db = helper.getWritableDatabase();
				// The state is read back after the update instead of being assumed, so the toast
				// and the button show what was actually stored.
				BookmarkOther.updateBookmark(1, id_, db);
				// Mainのリフレッシュを有効にする
				Common.setRefreshForBookmark(TenjiActivity.this);
				boolean bookmarked = BookmarkOther.isBookmarked(1, id_, db);
				db.close();
				MyResources.showRegDelToast(TenjiActivity.this, bookmarked);
				setMyListButton(bookmarked);
			}
		});

		// メモボタン
		Button memoBtn = (Button) findViewById(R.id.memoButton);
		memoBtn.setText(ResourceConverter.convertId(R.string.ja_memo));
		memoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TenjiActivity.this, MemoActivity.class);
				// MemoActivity receives the id and type as strings, not ints.
				intent.putExtra("memoId", String.valueOf(id_));
				intent.putExtra("type", String.valueOf(MemoActivity.EXHIBITOR));
				intent.putExtra("title", company_);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 他の画面で変わったブックマーク状態を反映する
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		// onResume also runs right after onCreate, so this sets the button's first state too.
		boolean bookmarked = BookmarkOther.isBookmarked(1, id_, db);
		db.close();
		setMyListButton(bookmarked);
	}

	private void setMyListButton(boolean bookmarked) {
		Button myListBtn = (Button) findViewById(R.id.mylistbutton);
		MyResources.setMyListBtnImageText(this, myListBtn,
				bookmarked ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF);
	}

	/**
	 * 出展企業情報の表示
	 */
	private void showExhibitor() {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();

		String logoUrl = "";
		String webSite = "";
		String area = "";
		String booth = "";
		String contents = "";
		String address = "";
		String tel = "";
		String fax = "";
		String contactName = "";
		String email = "";
		String sessionNo = "";
		// getString returns null for NULL columns, and isEmpty and the other checks below handle
		// that.
		Cursor c = db.rawQuery("SELECT company, logo_url, web_site, area, booth, contents, contact_address,"
				+ " contact_tel, contact_fax, contact_name, contact_email, session_no"
				+ " FROM trn_exhibitor WHERE pk_trn_exhibitor=?", new String[]{Integer.toString(id_)});
		// With no matching row, company_ stays "" and every field stays empty, so all optional
		// rows are hidden.
		if (c.moveToFirst()) {
			company_ = c.getString(0);
			logoUrl = c.getString(1);
			webSite = c.getString(2);
			area = c.getString(3);
			booth = c.getString(4);
			contents = c.getString(5);
			address = c.getString(6);
			tel = c.getString(7);
			fax = c.getString(8);
			contactName = c.getString(9);
			email = c.getString(10);
			sessionNo = c.getString(11);
		}
		c.close();

		// カテゴリ（表示順）
		StringBuilder categories = new StringBuilder();
		c = db.rawQuery("SELECT category_name FROM trn_exhibitor_category"
				+ " INNER JOIN mst_exhibitor_category ON fk_mst_exhibitor_category = pk_mst_exhibitor_category"
				+ " WHERE fk_trn_exhibitor=? ORDER BY trn_exhibitor_category.display_order",
				new String[]{Integer.toString(id_)});
		// Names are joined in display_order, e.g. "A" then "B" gives "A / B".
		while (c.moveToNext()) {
			if (categories.length() > 0) {
				categories.append(" / ");
			}
			categories.append(c.getString(0));
		}
		c.close();
		db.close();

		((TextView) findViewById(R.id.name)).setText(company_);
		((TextView) findViewById(R.id.booth)).setText(TenjiUtil.getAreaBooth(area, booth));
		// The category label is prefixed only when at least one category exists; otherwise the row
		// is hidden.
		setText(R.id.category, categories.length() > 0 ? getString(ResourceConverter.convertId(R.string.ja_tenjiCategory)) + categories : "");

		// ロゴ（ない時、またはネットワークにつながっていない時は同梱の画像）
		ImageView logo = (ImageView) findViewById(R.id.logo);
		// The remote logo loads only when the URL is non-empty and the device is connected.
		// Otherwise the bundled image from the app's image directory is shown.
		if (logoUrl != null && !"".equals(logoUrl) && Common.isConnected(this)) {
			imageLoader_.DisplayImage(logoUrl, logo);
		} else {
			logo.setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(this), "noimage_exhibitors.png").getPath()));
		}

		// 出展内容
		((TextView) findViewById(R.id.contentsLabel)).setText(ResourceConverter.convertId(R.string.ja_tenjiContents));
		setText(R.id.contents, contents);
		// setText already hides the body, so here only the label is hidden when contents are
		// empty.
		findViewById(R.id.contentsLabel).setVisibility(isEmpty(contents) ? View.GONE : View.VISIBLE);

		// お問い合わせ先
		StringBuilder contact = new StringBuilder();
		// The name and address get no label, while fax and email get localized labels. Empty
		// values are skipped, and lines are joined with "\n".
		appendLine(contact, "", contactName);
		appendLine(contact, "", address);
		appendLine(contact, getString(ResourceConverter.convertId(R.string.ja_tenjiFax)), fax);
		appendLine(contact, getString(ResourceConverter.convertId(R.string.ja_tenjiEmail)), email);
		((TextView) findViewById(R.id.contactLabel)).setText(ResourceConverter.convertId(R.string.ja_tenjiContact));
		setText(R.id.contact, contact.toString());
		// The contact label stays visible when only the phone is present, because the phone has
		// its own row below.
		findViewById(R.id.contactLabel).setVisibility(contact.length() == 0 && isEmpty(tel) ? View.GONE : View.VISIBLE);

		// 電話（タップで発信画面）
		final String telNo = tel;
		setText(R.id.tel, isEmpty(tel) ? "" : getString(ResourceConverter.convertId(R.string.ja_tenjiTel)) + tel);
		findViewById(R.id.telRow).setVisibility(isEmpty(tel) ? View.GONE : View.VISIBLE);
		// The listener is attached even when the row is hidden; a hidden row cannot be tapped.
		findViewById(R.id.telRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.doTel(TenjiActivity.this, telNo);
			}
		});

		// ホームページ（タップでブラウザ）
		final String url = webSite;
		// The row shows only the label, not the URL itself.
		setText(R.id.webSite, isEmpty(webSite) ? "" : getString(ResourceConverter.convertId(R.string.ja_tenjiWebSite)));
		findViewById(R.id.webSiteRow).setVisibility(isEmpty(webSite) ? View.GONE : View.VISIBLE);
		findViewById(R.id.webSiteRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored URL is parsed as it is, with no scheme added.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		// 矢印
		Bitmap arrow = BitmapFactory.decodeFile(new File(MyResources.getImgPath(this), "arrow03.png").getPath());
		// Both arrows share one decoded bitmap and one visibility value.
		int arrowVisibility = (showArrows_ == 1) ? View.VISIBLE : View.GONE;
		((ImageView) findViewById(R.id.telArrow)).setImageBitmap(arrow);
		findViewById(R.id.telArrow).setVisibility(arrowVisibility);
		((ImageView) findViewById(R.id.webSiteArrow)).setImageBitmap(arrow);
		findViewById(R.id.webSiteArrow).setVisibility(arrowVisibility);

		// 関連セッション
		setText(R.id.sessionNo, isEmpty(sessionNo) ? "" : getString(ResourceConverter.convertId(R.string.ja_tenjiSession)) + sessionNo);
	}

	/**
	 * テキストを設定し、空の時は非表示にする
	 */
	private void setText(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
		tv.setVisibility(isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	private static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty, e.g. "  " hides its row.
		return s == null || "".equals(s.trim());
	}

	/**
	 * For example, contactName "A" followed by a fax "B" builds "A", a newline, then the fax label
	 * and "B".
	 */
	private static void appendLine(StringBuilder sb, String label, String value) {
		if (!isEmpty(value)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(label).append(value);
		}
	}

	private void setHeader() {
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, leftBtn);
		((TextView) findViewById(R.id.headertitle)).setText(ResourceConverter.convertId(R.string.ja_shuttenKigyo));

		// 展示会場図でブースを表示するボタン
		ImageView rightBtn = (ImageView) findViewById(R.id.headerrighticon);
		// Any value other than 1 makes the button INVISIBLE rather than GONE, so it keeps its
		// space in the header.
		if (showLink_ == 1) {
			rightBtn.setImageResource(R.drawable.wn_button_map_selector);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TenjiActivity.this, TenjiHallActivity.class);
					// The hall map receives the exhibitor id under "id".
					intent.putExtra("id", id_);
					startActivity(intent);
				}
			});
		} else {
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}
}
