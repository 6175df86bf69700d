/*
 * Lets the user add a new tag name, or rename or delete an existing one. onCreate reads the mode
 * and tag id from the extras written by createIntent. Then setHeader and setBodyContents build the
 * header buttons, the name field and the delete button, and all of them read EditMode_ and TagId_,
 * so those two fields must be set before either builder runs. Saving checks the typed name and
 * writes it through TagName. Save and cancel finish with an intent from TagListActivity as the
 * result, and deleting asks for confirmation first.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class TagEditActivity extends Activity {

	Context Context_ = null;

	private static final String INTENT_KEY_EDIT_MODE = "editMode";
	private static final String INTENT_KEY_TAG_ID = "tagId";

	public static final int TAG_EDIT = 1;
	public static final int TAG_ADD = 2;
	public static final int ID_NONE = Integer.MAX_VALUE;

	/**
	 * These defaults apply when the intent carries no extras: edit mode with tag id 0.
	 */
	private int EditMode_ = TAG_EDIT;
	private int TagId_ = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tag_edit_view);

		Context_ = getApplicationContext();
		ResourceConverter.setLanguageFromPreferences(Context_);

		//前画面から引き渡しの引数(編集モードID、タグID)を受け取る
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			int editMode = extras.getInt(INTENT_KEY_EDIT_MODE);
			// Any mode other than TAG_EDIT becomes TAG_ADD, including the 0 that getInt returns
			// when the key is missing, so only an explicit TAG_EDIT opens the edit screen.
			if(editMode != TAG_EDIT) {
				editMode = TAG_ADD;
			}
			EditMode_ = editMode;

			if(EditMode_ == TAG_EDIT) {
				int tagId = extras.getInt(INTENT_KEY_TAG_ID);
				// Both 0 and ID_NONE become 0, so ID_NONE never reaches the TagName reads; in add
				// mode this branch is skipped and TagId_ keeps 0.
				if(tagId == 0 || tagId == ID_NONE) {
					tagId = 0;
				}
				TagId_ = tagId;
			}
		}

		//ヘッダの表示
		setHeader();

		//ボディの表示
		setBodyContents();
	}

	public static Intent createIntent(Context context, int editMode, int tagId) {
		Intent intent = null;
		if(context != null) {
			intent = new Intent(context, TagEditActivity.class);
			intent.putExtra(INTENT_KEY_EDIT_MODE, editMode);
			// The tag id is written only in edit mode, which matches onCreate, where it is read
			// only in edit mode.
			if(editMode == TAG_EDIT) {
				intent.putExtra(INTENT_KEY_TAG_ID, tagId);
			}
		}
		return intent;
	}

	//ヘッダの構築
	private void setHeader() {

		//ヘッダ：キャンセルボタン
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setText(ResourceConverter.convertId(R.string.ja_cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = TagListActivity.createIntentForResult(Context_);
				if(intent != null) {
					// createIntentForResult returns null only for a null context; finish still
					// runs in that case, leaving the activity's default cancelled result.
					setResult(Activity.RESULT_CANCELED, intent);
				}

				finish();
			}
		});

		//ヘッダ：タイトル
		String title = getString(ResourceConverter.convertId(R.string.ja_editTag));
		if(EditMode_ == TAG_ADD) {
			title = getString(ResourceConverter.convertId(R.string.ja_addTag));
		}
		((TextView)findViewById(R.id.headertitle)).setText(title);

		//ヘッダ：保存ボタン
		Button save = (Button)findViewById(R.id.save);
		save.setText(ResourceConverter.convertId(R.string.ja_save));

		// The initial enabled state follows the stored name for TagId_; after any edit, the
		// watcher in setBodyContents recomputes it from the field text.
		String tag = TagName.readTagName(Context_, TagId_);
		boolean enabled = (tag != null && tag.length() != 0);
		save.setEnabled(enabled);
		int color = (enabled == true) ? Color.WHITE : Color.GRAY;
		save.setTextColor(color);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText input = (EditText)findViewById(R.id.tagName);
				String tag = input.getText().toString();
				if(tag != null && tag.length() != 0) {
					switch(EditMode_) {
					case TAG_EDIT:
						//変更を確認
						String old = TagName.readTagName(Context_, TagId_);
						// An unchanged name closes the screen without setResult, so the list
						// receives a cancelled result; a null stored name skips this test.
						if(old != null) {
							//変更なし
							if(old.equals(tag)) {
								finish();
								return;
							}
						}

						// The character check runs on the raw text before trimming, and the 200
						// limit is applied to the trimmed text, so leading and trailing spaces
						// never count toward it.
						if(Common.hasIrregularUnicodeChar(tag)) {
							showIrregularCharErrorDialog();
							return;
						}

						if(Common.isMatchTopEndSpaceJ(tag)) {
							tag = Common.trimJ(tag);
						}

						//文字数をチェック 200文字 上限
						int length = tag.codePointCount(0, tag.length());
						if(length > 200) {
							showMaxCharCountErrorDialog();
							return;
						}

						int result = TagName.updateTagNameWithOnConflict(Context_, TagId_, tag);
						// -2 means another tag already has this name; the dialog is shown and the
						// screen stays open so the user can change the name. Any other result
						// falls through to RESULT_OK.
						if(result == -2) {
							//同名のデータがある
							showConflictDialog();
							return;
						}
						break;
					case TAG_ADD:
						// The add path repeats the edit checks except the unchanged-name test,
						// because there is no stored name to compare with.
						if(Common.hasIrregularUnicodeChar(tag)) {
							showIrregularCharErrorDialog();
							return;
						}

						if(Common.isMatchTopEndSpaceJ(tag)) {
							tag = Common.trimJ(tag);
						}

						//文字数をチェック 200文字 上限
						length = tag.codePointCount(0, tag.length());
						if(length > 200) {
							showMaxCharCountErrorDialog();
							return;
						}

						result = TagName.insertTagNameWithOnConflict(Context_, tag);
						if(result == -2) {
							//同名のデータがある
							showConflictDialog();
							return;
						}
						break;
					default:
						break;
					}

					// Reached after a successful edit or add; RESULT_OK makes
					// TagListActivity.onActivityResult reread the tags.
					Intent intent = TagListActivity.createIntentForResult(Context_);
					if(intent != null) {
						setResult(Activity.RESULT_OK, intent);
					}

					finish();
				}
			}
		});

	}

	//ボディの構築
	private void setBodyContents() {

		//テキスト入力
		final EditText editText = (EditText)findViewById(R.id.tagName);
		int hintId = ResourceConverter.convertId(R.string.ja_tagName);
		editText.setHint(hintId);

		String tag = TagName.readTagName(Context_, TagId_);
		editText.setText(tag);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				;
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				;
			}
			@Override
			public void afterTextChanged(Editable s) {
				Button save = (Button)findViewById(R.id.save);
				boolean enabled = false;
				CharSequence seq = editText.getText();
				// Save is enabled only for text that is neither empty nor only spaces as judged by
				// isMatchOnlySpaceJ: "  " disables it, " a" enables it.
				if(seq.length() > 0) {
					if(Common.isMatchOnlySpaceJ(seq.toString())) {
						enabled = false;
					} else {
						enabled = true;
					}
				}
				save.setEnabled(enabled);
				int color = (enabled == true) ? Color.WHITE : Color.GRAY;
				save.setTextColor(color);
			}
		});

		//削除ボタン
		Button delete = (Button)findViewById(R.id.deleteButton);
		// The delete button is hidden in add mode, where there is no stored tag to delete.
		int visibility = View.GONE;
		if(EditMode_ == TAG_EDIT) {
			visibility = View.VISIBLE;
			delete.setText(ResourceConverter.convertId(R.string.ja_deleteTag));
		}
		delete.setVisibility(visibility);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeleteDialog();
			}
		});

	}

	//確認ダイアログ
	private void showDeleteDialog() {
		new AlertDialog.Builder(TagEditActivity.this)
			.setTitle(getString(ResourceConverter.convertId(R.string.ja_bookmarkOffTitle)))
			.setMessage(getString(ResourceConverter.convertId(R.string.ja_tagRemoveMessage)))
			.setPositiveButton(getString(ResourceConverter.convertId(R.string.ja_yes)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// Finishes without setResult, so the list gets a cancelled result and relies
					// on the reread in its onResume to drop the deleted tag.
					TagName.deleteTagName(Context_, TagId_);

					//タグリストに戻る
					finish();
				}
			})
			.setNegativeButton(getString(ResourceConverter.convertId(R.string.ja_noOrCancel)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}

	//エラーダイアログ
	private void showConflictDialog() {
		String title = getString(ResourceConverter.convertId(R.string.ja_tagConflictTitle));
		String msg = getString(ResourceConverter.convertId(R.string.ja_tagConflictMessage));
		Common.showDialog(TagEditActivity.this, title, msg);
	}

	private void showIrregularCharErrorDialog() {
		// The error dialogs share the conflict title and differ only in their message.
		String title = getString(ResourceConverter.convertId(R.string.ja_tagConflictTitle));
		String msg = getString(ResourceConverter.convertId(R.string.ja_taghasIrregularChar));
		Common.showDialog(TagEditActivity.this, title, msg);
	}

	private void showMaxCharCountErrorDialog() {
		String title = getString(ResourceConverter.convertId(R.string.ja_tagConflictTitle));
		String msg = getString(ResourceConverter.convertId(R.string.ja_tagOverMaxCountChars));
		Common.showDialog(TagEditActivity.this, title, msg);
	}

}
