/*
 * Shows every tag name with a check mark that tells whether the target item carries that tag.
 * onCreate reads the target's id, type and name from the intent, builds the header and calls
 * readTags. readTags either starts ReadTagListCheckAsyncTask or shows the empty message, and the
 * task reports back through onReadResult. Each check change arrives in onTagListCheckedChange and
 * is stored at once for the target chosen by Type_. The header's add button opens TagEditActivity,
 * and a successful return reloads the list.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.adapter.OnTagListCheckedChangeCallbackInterface;
import jp.co.prineza.myschedule.adapter.TagCheckListAdapter;
import jp.co.prineza.myschedule.asynctask.ReadTagListCheckAsyncTask;
import jp.co.prineza.myschedule.asynctask.ReadTagListCheckCallbackInterface;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameCheckDto;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * タグ付け画面。
 * 全タグ名を一覧表示し、対象(セッション・演題・人物・出展社)に付いているタグにチェックを付ける。
 * チェックを付ける／外すと、その場でタグを追加／削除する。
 */
public class TagCheckListActivity extends Activity implements ReadTagListCheckCallbackInterface, OnTagListCheckedChangeCallbackInterface {

	private static final String INTENT_KEY_ID = "id";
	private static final String INTENT_KEY_TYPE = "type";
	private static final String INTENT_KEY_NAME = "name";

	/**
	 * The request code for the tag editor; onActivityResult only reacts to this code.
	 */
	private final int REQUEST_ADD = 0;

	private Context Context_ = null;
	private ReadTagListCheckAsyncTask TagListTask_ = null;
	private TagCheckListAdapter Adapter_ = null;
	private ListView ListView_ = null;

	/** 対象のID(人物はタグ付けに使わない) */
	private int Id_ = 0;
	/** 対象の種別(Tag.TYPE_*) */
	private int Type_ = 0;
	/** 対象の名前(人物のみタグ付けに使う) */
	private String Name_ = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tag_check_list_view);

		Context_ = getApplicationContext();
		ResourceConverter.setLanguageFromPreferences(Context_);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Without extras, Id_ and Type_ stay 0. If extras exist but lack "name", getString
			// returns null and Name_ becomes null.
			Id_ = extras.getInt(INTENT_KEY_ID);
			Type_ = extras.getInt(INTENT_KEY_TYPE);
			Name_ = extras.getString(INTENT_KEY_NAME);
		}

		// ポップアップの「タグ」から開かれる画面なので、同じ文言を見出しにする
		String title = getString(ResourceConverter.convertId(R.string.ja_popupListTag));
		// setHeader looks up views, so it has to run after setContentView.
		setHeader(this, title);

		readTags();
	}

	@Override
	protected void onDestroy() {
		if(TagListTask_ != null) {
			// cancel(false) does not interrupt work already running, but the result callback is
			// then skipped. The progress dialog is closed so it does not outlive this screen.
			TagListTask_.cancel(false);
			TagListTask_.dismissProgressDialog();
			TagListTask_ = null;
		}

		//リストのクリア
		if(ListView_ != null) {
			// The adapter was built with this activity, so detaching it drops the list's hold on
			// the activity.
			ListView_.setAdapter(null);
			Adapter_ = null;
			ListView_ = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//タグ追加画面から戻ったら読み直す
		if(requestCode == REQUEST_ADD && resultCode == Activity.RESULT_OK) {
			readTags();
		}
	}

	// ***** intent ***** //
	/**
	 * @param context コンテキスト
	 * @param id 対象のID(セッション・演題・出展社)
	 * @param type 対象の種別(Tag.TYPE_*)
	 * @param name 対象の名前(人物)
	 * @return contextがnullの場合はnull
	 */
	public static Intent createIntent(Context context, int id, int type, String name) {
		Intent intent = null;
		// A null context gives a null intent, so callers must check the result before starting it.
		if(context != null) {
			intent = new Intent(context, TagCheckListActivity.class);
			intent.putExtra(INTENT_KEY_ID, id);
			intent.putExtra(INTENT_KEY_TYPE, type);
			intent.putExtra(INTENT_KEY_NAME, name);
		}
		return intent;
	}

	// ***** ヘッダ生成 ***** //
	private void setHeader(Activity activity, String title) {
		ImageView lefticon = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(activity, lefticon);
		TextView view = (TextView)findViewById(R.id.headertitle);
		view.setText(title);

		// タグ追加ボタン
		ImageView imageView = (ImageView)findViewById(R.id.headerrighticon);
		imageView.setImageResource(R.drawable.add_tag_selector);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Context_ is the application context; only the activity itself can start the
				// editor for a result.
				Intent intent = TagEditActivity.createIntent(Context_, TagEditActivity.TAG_ADD, TagEditActivity.ID_NONE);
				if(intent != null) {
					// Starting it for a result brings the outcome back to onActivityResult under
					// REQUEST_ADD.
					TagCheckListActivity.this.startActivityForResult(intent, REQUEST_ADD);
				}
			}
		});
	}

	// ***** イベントリスナー ***** //
	@Override
	public void onReadResult(List<IdNameCheckDto> result) {
		// A null result and an empty result are both shown as the empty message.
		if(result == null || result.isEmpty()) {
			showEmpty();
		} else {
			showTagList(result);
		}
	}

	/**
	 * チェックに合わせて対象のタグを追加／削除する
	 */
	@Override
	public void onTagListCheckedChange(IdNameCheckDto item) {
		int tagNameId = item.getId();
		boolean isTagged = item.isTagged();
		// Person tags are keyed by Name_, the other types by Id_. An unknown Type_ stores nothing,
		// even though the check mark still changes on screen.
		switch(Type_) {
		case Tag.TYPE_SESSION:
			if(isTagged) {
				Tag.insertSessionTag(Context_, Id_, tagNameId);
			} else {
				Tag.deleteSessionTag(Context_, Id_, tagNameId);
			}
			break;
		case Tag.TYPE_ENDAI:
			if(isTagged) {
				Tag.insertEndaiTag(Context_, Id_, tagNameId);
			} else {
				Tag.deleteEndaiTag(Context_, Id_, tagNameId);
			}
			break;
		case Tag.TYPE_PERSON:
			if(isTagged) {
				Tag.insertPersonTag(Context_, Name_, tagNameId);
			} else {
				Tag.deletePersonTag(Context_, Name_, tagNameId);
			}
			break;
		case Tag.TYPE_EXHIBITOR:
			if(isTagged) {
				Tag.insertExhibitorTag(Context_, Id_, tagNameId);
			} else {
				Tag.deleteExhibitorTag(Context_, Id_, tagNameId);
			}
			break;
		default:
			break;
		}
	}

	// ***** データセット（リスト表示） ***** //
	private void showTagList(List<IdNameCheckDto> result) {
		ListView listView = (ListView)findViewById(R.id.tagCheckList);
		listView.setVisibility(View.VISIBLE);

		WebView webView = (WebView)findViewById(R.id.emptywebview);
		webView.setVisibility(View.GONE);

		// The first load creates the adapter. Later loads, after a tag is added, clear and refill
		// the same adapter so the list view keeps it.
		if(Adapter_ == null || ListView_ == null) {
			Adapter_ = new TagCheckListAdapter(this, result);
			ListView_ = listView;
			ListView_.setAdapter(Adapter_);
		} else {
			Adapter_.clear();
			for(IdNameCheckDto dto : result) {
				Adapter_.add(dto);
			}
			Adapter_.notifyDataSetChanged();
		}
	}

	//空データの場合
	private void showEmpty() {
		((ListView)findViewById(R.id.tagCheckList)).setVisibility(View.GONE);

		WebView webView = (WebView)findViewById(R.id.emptywebview);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		MyResources.loadEmptyMessageToWebView(Context_, 7, webView);
	}

	// ***** タグ名の読み込み ***** //
	private void readTags() {
		// The tag names are counted first, so no task starts when there are none. The count is
		// also passed to the task.
		int maxItems = TagName.getTagNamesCount(Context_);

		if(maxItems > 0) {
			// Each reload replaces this field, so it always holds the most recent task.
			TagListTask_ = new ReadTagListCheckAsyncTask(this, maxItems, Id_, Type_, Name_);
			TagListTask_.execute();
		} else {
			showEmpty();
		}
	}

}
