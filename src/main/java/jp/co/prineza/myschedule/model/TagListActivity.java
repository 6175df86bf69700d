/*
 * Shows the tag names as a list, or an empty-state message in a web view when there are none.
 * onResume calls readTags, which counts the tags and either starts ReadTagListAsyncTask or shows
 * the empty view. The task answers through onReadResult, which builds the adapter on the first
 * result and refills it afterwards. The header add icon opens TagEditActivity in add mode for a
 * result, and tapping a row opens TaggedItemsListActivity for that tag. onDestroy cancels any
 * running task and detaches the adapter.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.myschedule.adapter.TagListAdapter;
import jp.co.prineza.myschedule.asynctask.ReadTagListAsyncTask;
import jp.co.prineza.myschedule.asynctask.ReadTagListCallbackInterface;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameNumberDto;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class TagListActivity extends Activity implements ReadTagListCallbackInterface, FontCallbackInterface {

	private Context Context_ = null;
	private ReadTagListAsyncTask TagListTask_ = null;
	private TagListAdapter Adapter_ = null;
	private ListView ListView_ = null;
	private FontUtil FontUtil_ = null;

	/**
	 * Request codes for the edit screen; onActivityResult treats both the same way.
	 */
	private final int REQUEST_ADD = 0;
	private final int REQUEST_EDIT = 1;

	private final String LOG_TAG = "TestMyList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tag_list_view);

		Context_ = getApplicationContext();
		ResourceConverter.setLanguageFromPreferences(Context_);

		String title = getString(ResourceConverter.convertId(R.string.ja_tagTitle));
		setHeader(this, title);

		FontUtil_ = new FontUtil(this,
				 (ImageView)findViewById(R.id.small),
				 (ImageView)findViewById(R.id.large));
	}

	@Override
	protected void onResume() {
		super.onResume();

		FontUtil_.setFontSize(0);
		// Runs each time the user returns to this screen, so the tags are reread after the edit
		// screen closes, whatever its result.
		readTags();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		if(TagListTask_ != null) {
			// cancel(false) does not interrupt a background step that is already running;
			// AsyncTask then calls onCancelled instead of onPostExecute.
			TagListTask_.cancel(false);
			TagListTask_.dismissProgressDialog();
			TagListTask_ = null;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {
		case REQUEST_ADD:
		case REQUEST_EDIT:
			// Only RESULT_OK rereads here. Because onResume also calls readTags when this screen
			// comes back, a successful save is read twice, and other results are picked up by
			// onResume alone.
			if(resultCode == Activity.RESULT_OK) {
				readTags();
			}
			break;
		default:
			break;
		}
	}

	// ***** intent ***** //
	public static Intent createIntent(Context context) {
		Intent intent = null;
		if(context != null) {
			intent = new Intent(context, TagListActivity.class);
		}
		return intent;
	}

	/**
	 * Builds the same intent as createIntent; TagEditActivity uses it only as the payload of
	 * setResult.
	 */
	public static Intent createIntentForResult(Context context) {
		Intent intent = null;
		if(context != null) {
			intent = new Intent(context, TagListActivity.class);
		}
		return intent;
	}

	// *******************************************************************************************
	// 文字サイズ変更
	// *******************************************************************************************
	@Override
	public void doToModifyFont() {
		//リスト表示のフォントを更新
		if(Adapter_ != null) {
			// A font change alters no data; notifyDataSetChanged only makes the list rebuild its
			// row views.
			Adapter_.notifyDataSetChanged();
		}

	}

	// ***** ヘッダ生成 ***** //
	private void setHeader(Activity activity, String title) {
		ImageView lefticon = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(activity, lefticon);
		TextView view = (TextView)findViewById(R.id.headertitle);
		view.setText(title);
		setHeaderRightIcon();
	}

	// ***** タグ追加ボタン ***** //
	private void setHeaderRightIcon() {
		ImageView imageView = (ImageView)findViewById(R.id.headerrighticon);
		if(imageView != null) {
			imageView.setImageResource(R.drawable.add_tag_selector);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In add mode, createIntent does not store the id, so ID_NONE is never
					// actually sent.
					Intent intent = TagEditActivity.createIntent(Context_, TagEditActivity.TAG_ADD, TagEditActivity.ID_NONE);
					if(intent != null) {
						TagListActivity.this.startActivityForResult(intent, REQUEST_ADD);
					}
				}
			});
		}
	}

	// ***** イベントリスナー ***** //
	@Override
	public void onReadResult(List<IdNameNumberDto> result) {
		//リードした結果を表示
		showTagList(result);
	}

	// ***** データセット（リスト表示） ***** //
	private void showTagList(List<IdNameNumberDto> result) {

		ListView listView = (ListView)findViewById(R.id.tagList);
		listView.setVisibility(View.VISIBLE);

		LinearLayout layout = (LinearLayout)findViewById(R.id.bottomArea);
		layout.setVisibility(View.VISIBLE);

		WebView webView = (WebView)findViewById(R.id.emptywebview);
		webView.setVisibility(View.GONE);

		// The first result creates the adapter and the click listener; later results clear and
		// refill the same adapter, so the listener stays attached.
		if(Adapter_ == null || ListView_ == null) {
			Adapter_ = new TagListAdapter(this, result, 1);
			ListView_ = (ListView)findViewById(R.id.tagList);
			ListView_.setAdapter(Adapter_);
			ListView_.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//タグタップ時の遷移先
					final int tagId = (int)id;

					// The row id reported by TagListAdapter is passed on as the tag name id.
					Intent intent = TaggedItemsListActivity.createIntent(Context_, tagId);
					if(intent != null) {
						startActivity(intent);
					}
				}
			});
		} else {
			// showEmpty leaves Adapter_ set, so a list that becomes empty and later fills again
			// goes through this branch.
			Adapter_.clear();

			for(IdNameNumberDto dto : result) {
				Adapter_.add(dto);
			}

			Adapter_.notifyDataSetChanged();
		}
	}

	//空データの場合
	private void showEmpty() {

		((ListView)findViewById(R.id.tagList)).setVisibility(View.GONE);

		LinearLayout layout = (LinearLayout)findViewById(R.id.bottomArea);
		layout.setVisibility(View.GONE);

		WebView webView = (WebView)findViewById(R.id.emptywebview);
		webView.setVisibility(View.VISIBLE);
		webView.setVerticalScrollbarOverlay(true);
		webView.setVerticalScrollBarEnabled(false);

		webView.getSettings().setJavaScriptEnabled(true);
		//スクロール操作を無効にする
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events are consumed, so taps still reach the page but dragging cannot
				// scroll it.
				if(event.getAction() != MotionEvent.ACTION_MOVE) {
					return false;
				}
				return true;
			}

		});
		MyResources.loadEmptyMessageToWebView(Context_, 7, webView);
	}

	// ***** タグデータの読み込み ***** //
	private void readTags() {

		int maxItems = 0;
		maxItems = TagName.getTagNamesCount(Context_);

		// The count is read on the UI thread first; zero or a negative count skips the task and
		// shows the empty view.
		if(maxItems > 0) {
			TagListTask_ = new ReadTagListAsyncTask(this, maxItems);
			TagListTask_.execute();
		} else {
			showEmpty();
		}
	}

}
