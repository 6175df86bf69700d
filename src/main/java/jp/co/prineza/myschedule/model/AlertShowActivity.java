/*
 * Lists the bookmarked talks of a single session, the one whose id arrives in the launching
 * Intent, by filling in the hooks of EndaiListActivity: layout, query, header and empty text. The
 * bookmark icons and their ID updates are left as no-ops.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * アラートでリストを表示させるActivity
 */
public class AlertShowActivity extends  EndaiListActivity{

	/** 講演連番を渡すキー */
	public static final String KEY_SESSION_ID = "sessionId";
	/** 言語モードを渡すキー */
	public static final String KEY_SESSION_LANGUAGE = "sessionLanguage";

	/**
	 * レイアウトをセットします。
	 */
	@Override
	protected void setLayout(){
		setContentView(R.layout.bookmark_list_view);
	}
	
	/**
	 * 文字列sqlを返します。
	 */
	@Override
	protected String getSql() {
		Intent i = getIntent();
		Bundle bunlde = i.getExtras();
		// Without extras the id stays 0, and getInt also returns 0 when the key is missing.
		int sessionId = 0;
		if ( bunlde != null ) {
			sessionId = bunlde.getInt(KEY_SESSION_ID);
		}

		// The id is inserted as an int with %d; rows are sorted by session and then by talk id.
		String sql = String.format("SELECT trn_endai.fk_trn_session, trn_bookmark.fk_trn_endai"
				+ " FROM trn_bookmark INNER JOIN trn_endai ON trn_bookmark.fk_trn_endai = trn_endai.pk_trn_endai"
				+ " AND deleted=0 WHERE fk_trn_session = %d"
				+ " ORDER BY trn_endai.fk_trn_session, trn_bookmark.fk_trn_endai",sessionId);
		return sql;
	}
	/**
	 * ListView上にあるお気に入りアイコンのIDを補正しません。
	 */
	@Override
	protected void updateListView(){}

	/**
	 * ListView上にあるお気に入りアイコンをセットしません。
	 */
	@Override
	protected void addBookmarkIcon(SQLiteDatabase db, LinearLayout layout, int endai_id){
	}

	/**
	 * Headerの設定をします。
	 */
	private void setHeader(){
		ImageView ivLeft = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, ivLeft);

		TextView tv = (TextView)findViewById(R.id.headertitle);
		tv.setText(ResourceConverter.convertId(R.string.ja_endaiList));

		View ivRight = findViewById(R.id.headerrighticon);
		// INVISIBLE hides the right icon but keeps its space in the layout.
		ivRight.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * TextViewにお気に入り済みが無いことを知らせるタグをセットします。
	 */
	@Override
	protected void setInitialTexts(){
		TextView empty = (TextView)findViewById(android.R.id.empty);
		empty.setText(getString(ResourceConverter.convertId(R.string.ja_noBookmarks)));
		// The header is set here because setHeader is private and only reached through this hook.
		setHeader();
	}

}
