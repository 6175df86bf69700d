/*
 * Lists the items attached to one tag, with that tag's name as the title. onStart runs
 * searchTaggedItems, which counts the tagged items of each of four kinds using a readable
 * database. If any exist, it starts TaggedItemsListAsyncTask with those counts and the tag id, and
 * the task's onReadResult callback fills the list; otherwise an empty message is shown. The list
 * scroll position is saved in onSaveInstanceState and restored only when the list is first built.
 * A button click reported by the adapter reruns the count and the reload.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.adapter.OnTaggedItemsButtonClickCallbackInterface;
import jp.co.prineza.myschedule.adapter.TaggedItemsListAdapter;
import jp.co.prineza.myschedule.asynctask.TaggedItemsListAsyncTask;
import jp.co.prineza.myschedule.asynctask.TaggedItemsListCallbackInterface;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.TaggedItemsDto;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class TaggedItemsListActivity extends Activity implements FontCallbackInterface, TaggedItemsListCallbackInterface, OnTaggedItemsButtonClickCallbackInterface {

	private Context Context_;

	//インテントのキー
	private static final String INTENT_KEY_TAG_ID = "tagNameId";

	//遷移時の引数（検索用パラメータ）
	private int TagNameId_ = 0;

	//リスト表示用
	private TaggedItemsListAdapter Adapter_ = null;
	private ListView ListView_ = null;
	private TaggedItemsListAsyncTask TaggedItemsListTask_ = null;

	//文字サイズ調整用
	private FontUtil FontUtil_ = null;

	// 状態復帰キー
    private final String CC_KEY_VISIBLE_POS = "visiblePos";
    private final String CC_KEY_CHILDTOP_POS = "childTopPos";

	//リストスクロール位置
	private int VisiblePosition_ = 0;
	private int ChildTopPosition_ = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tagged_items_view);

		Context_ = getApplicationContext();
		ResourceConverter.setLanguageFromPreferences(Context_);

		// ***** 状態を復帰 ***** //
        if(savedInstanceState != null) {
            // getInt gives 0 for a missing key, which happens when the list did not exist at save
            // time; a position of 0 and an offset of 0 mean no restore.
            VisiblePosition_ = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
            ChildTopPosition_ = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
        }

		//前画面から引き渡しの引数(TagNameId)を受け取る
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Without extras, TagNameId_ stays 0.
			TagNameId_ = extras.getInt(INTENT_KEY_TAG_ID);
		}

		//タイトル（タグ名）
		String title = TagName.readTagName(Context_, TagNameId_);
		if(title == null || title.length() == 0) {
			title = "";
		}

		setHeader(this, title);

		//フォント
		FontUtil_ = new FontUtil(this,
				 (ImageView)findViewById(R.id.small),
				 (ImageView)findViewById(R.id.large));

		FontUtil_.setFontSize(0);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the screen becomes visible, so counts and items are reread after
		// returning from another screen. On first launch, setFontSize(0) therefore runs twice,
		// once in onCreate and once here.
		FontUtil_.setFontSize(0);
		searchTaggedItems();
	}

	@Override
	protected void onDestroy() {
		if(TaggedItemsListTask_ != null) {
			TaggedItemsListTask_.cancel(false);
			TaggedItemsListTask_.dismissProgressDialog();
			TaggedItemsListTask_ = null;
		}

		//リストのクリア
		if(ListView_ != null) {
			ListView_.setAdapter(null);
			Adapter_ = null;
			ListView_ = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(ListView_ != null) {
			outState.putInt(CC_KEY_VISIBLE_POS, ListView_.getFirstVisiblePosition());
        	// The child top offset is 0 or negative for a partly scrolled first row: row 5
        	// scrolled 30 pixels off the top saves 5 and -30. An empty list saves an offset of 0.
        	outState.putInt(CC_KEY_CHILDTOP_POS, ListView_.getChildCount() == 0 ? 0 : ListView_.getChildAt(0).getTop());
		}
	}

	// ***** intent ***** //
	public static Intent createIntent(Context context, int tagNameId) {
		Intent intent = null;
		if(context != null) {
			intent = new Intent(context, TaggedItemsListActivity.class);
			intent.putExtra(INTENT_KEY_TAG_ID, tagNameId);
		}
		return intent;
	}

	// *******************************************************************************************
	// 文字サイズ変更
	// *******************************************************************************************
	@Override
	public void doToModifyFont() {

		if(Adapter_ != null) {
			//リスト表示のフォントを更新
			Adapter_.notifyDataSetChanged();

			// ListView_ is non-null here because it is assigned and cleared together with
			// Adapter_.
			ListView_.invalidate();
		}
	}

	// ***** イベントリスナー ***** //
	@Override
	public void onReadResult(List<TaggedItemsDto> result) {
		//リードした結果を表示
		showTaggedItemsList(result);
	}

	// ***** ヘッダ生成 ***** //
	private void setHeader(Activity activity, String title) {
		ImageView lefticon = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(activity, lefticon);
		TextView view = (TextView)findViewById(R.id.headertitle);
		view.setText(title);

		//右アイコンを非表示に
		((ImageView)findViewById(R.id.headerrighticon)).setVisibility(View.INVISIBLE);
	}

	// ***** タグ付けデータの件数取得と読み込み ***** //
	private void searchTaggedItems() {

		// 種類ごとの件数
		SparseIntArray tagContentsCount = new SparseIntArray();

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(Context_);

		//各カウントを取得
		SQLiteDatabase db = null;
		int count = 0;
		int total = 0;
		try {
			db = helper.getReadableDatabase();

			//セッション件数取得
			count = Tag.getTaggedSessionCount(db, TagNameId_);
			// Negative counts are clamped to 0 so they cannot lower the total: session -1, endai
			// 3, person 0 and exhibitor 2 give a total of 5.
			if(count <= 0) {
				count = 0;
			}
			// Keys 1 to 4 stand for session, endai, person and exhibitor in that order; appending
			// with rising keys keeps the array sorted.
			tagContentsCount.append(1, count);

			total += count;

			//演題件数取得
			count = Tag.getTaggedEndaiCount(db, TagNameId_);
			if(count <= 0) {
				count = 0;
			}
			tagContentsCount.append(2, count);

			total += count;

			//人物件数取得
			count = Tag.getTaggedPersonCount(db, TagNameId_);
			if(count <= 0) {
				count = 0;
			}
			tagContentsCount.append(3, count);

			total += count;

			//出展企業件数取得
			count = Tag.getTaggedExhibitorCount(db, TagNameId_);
			if(count <= 0) {
				count = 0;
			}
			tagContentsCount.append(4, count);

			total += count;
		} catch(Exception e) {
			// Any exception while counting sets the total to 0, so the empty view is shown and the
			// partly filled counts are dropped.
			total = 0;
		} finally {
			// The helper is closed only when getReadableDatabase returned a database.
			if(db != null) {
				helper.close();
			}
		}

		//件数があれば
		if(total > 0) {
			//リストアップ
			TaggedItemsListTask_ = new TaggedItemsListAsyncTask(this, tagContentsCount);
			TaggedItemsListTask_.execute(TagNameId_);
		} else {
			showEmpty();
		}
	}

	// ***** データセット（リスト表示） ***** //
	private void showTaggedItemsList(List<TaggedItemsDto> result) {

		ListView listView = (ListView)findViewById(R.id.taggedlist);
		listView.setVisibility(View.VISIBLE);

		LinearLayout layout = (LinearLayout)findViewById(R.id.bottomArea);
		layout.setVisibility(View.VISIBLE);

		TextView textView = (TextView)findViewById(R.id.emptyView);
		textView.setVisibility(View.GONE);

		// Any reload after the first refills the existing adapter without touching the scroll
		// position.
		if(ListView_ != null && Adapter_ != null) {
			Adapter_.clear();

			for(TaggedItemsDto dto : result) {
				Adapter_.add(dto);
			}

			Adapter_.notifyDataSetChanged();

			ListView_.invalidate();
		} else {
			Adapter_ = new TaggedItemsListAdapter(this, result, TagNameId_);
			ListView_ = (ListView)findViewById(R.id.taggedlist);
			ListView_.setAdapter(Adapter_);

			//リストのスクロール位置を復帰
			if(VisiblePosition_ != 0 || ChildTopPosition_ != 0) {
				ListView_.setItemChecked(VisiblePosition_, true);
				ListView_.setSelectionFromTop(VisiblePosition_, ChildTopPosition_);
            }
		}
	}

	//空データの場合
	private void showEmpty() {

		((ListView)findViewById(R.id.taggedlist)).setVisibility(View.GONE);

		LinearLayout layout = (LinearLayout)findViewById(R.id.bottomArea);
		layout.setVisibility(View.GONE);

		TextView view = (TextView)findViewById(R.id.emptyView);
		view.setVisibility(View.VISIBLE);

		String message = getString(ResourceConverter.convertId(R.string.ja_noTaggedList));
		view.setText(message);
	}

	/**
	 * Called after an item button in the adapter is clicked; the counts are taken again, so a tag
	 * left with no items switches to the empty view.
	 */
	@Override
	public void OnTaggedItemsButtonClick(TaggedItemsDto dto) {
		//件数を取り直して再表示
		searchTaggedItems();
	}

}
