/*
 * Shows the user's saved memos from the local SQLite database as one list grouped by memo type,
 * with a header row and count before each non-empty group, and lets the user open, create and
 * export them. showList reads each type through getMemoList and rebuilds the CustomAdapter on
 * every resume and after MemoActivity returns; a row's detail icon routes by type to a related
 * screen. Export either writes a Shift_JIS CSV file and hands it to a mail intent, or goes to
 * Evernote: login, notebook fetch through a tagged fragment, a notebook chooser dialog, then note
 * creation, with each callback dismissing the progress dialog. The notebook GUID list is filled in
 * the same order as the chooser's names, so a chosen index maps to a GUID, and it is kept across
 * rotation through saved instance state.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.android.login.EvernoteLoginFragment;
import com.evernote.edam.type.Notebook;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.EvernoteMLRFragment;
import jp.co.prineza.myschedule.fragment.ListDialogOnClickListener;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * Serves as the click target of both list dialogs (told apart by requestId), the receiver of the
 * fragment's notebook-list and note-creation results and of the Evernote login result, and the
 * cancel listener of the progress dialog.
 */
public class MemoListActivity extends FragmentActivity implements ListDialogOnClickListener, EvernoteMLRFragment.EvernoteNotebookCallback, EvernoteLoginFragment.ResultCallback, EvernoteMLRFragment.EvernoteCreateNoteCallback, DialogInterface.OnCancelListener {

	/** 全メモ情報格納先 */
	private class Memo {

		/**
		 * For real memos this is pk_trn_memo, which the queries below also use as the key of the
		 * related session, endai or exhibitor record; header rows built in showList carry -1.
		 */
		private Long id;
		/**
		 * 0 is never stored in trn_memo; showList creates type 0 entries only as group header
		 * rows.
		 */
		private int type; // 0:見出し 1:セッション 2:演題 3:個人メモ 4:出展者 5:人単位
		private String content;
		private String lastModified;
		private String name;

		/**
		 * Takes lastModified before content, unlike the field order, so callers must pass them in
		 * this order.
		 */
		public Memo(Long id, int type, String lastModified, String content, String name){
			this.id = id;
			this.type = type;
			this.content = content;
			this.lastModified = lastModified;
			this.name = name;
		}

		public Long getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		/**
		 * Trims, then cuts at the first newline, e.g. "  Lunch\nat noon " gives "Lunch". After
		 * trim the text cannot start with a newline, so breakpoint is either positive or -1, and
		 * -1 keeps the whole single-line text.
		 */
		public String getTitle(){
			String title = content.trim();
			int breakpoint= title.indexOf("\n");
			if (breakpoint >0) {
				title = title.substring(0, breakpoint);
			}

			return title;
		}

		public String getLastModified() {
			return lastModified;
		}

		public String getName() {
			return name;
		}

	}

	/** カスタムアダプタ */
	class CustomAdapter extends ArrayAdapter<Memo> {

		private Context context;
		private int textViewResourceId;
		private List<Memo> memos;
		private LayoutInflater inflater;

		/**
		 * The inflater is fetched once here and reused for every row in getView.
		 */
		public CustomAdapter(Context context, int textViewResourceId, List<Memo> memos) {

			super(context, textViewResourceId, memos);
			this.context = context;

			this.textViewResourceId = textViewResourceId;
			this.memos = memos;

			inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Inflates a fresh view on every call instead of reusing convertView; type 0 entries get
		 * the separator layout, all others the row layout with click, title, date and detail-icon
		 * handling.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			//			レイアウト作成
			final Memo memo = memos.get(position);
			View view =null;
			
			if (memo.getType() == 0) {
				view	= inflater.inflate(R.layout.memo_list_sep, null);
				TextView groupName = (TextView) view.findViewById(R.id.groupName);
				groupName.setText(memo.getTitle());
				// Text size comes from MyFontSize, which setFontSize updates before calling
				// notifyDataSetChanged, so rows redraw at the new size.
				groupName.setTextSize(MyFontSize.getFontSize(getApplicationContext()) );
			} else {

			view	= inflater.inflate(textViewResourceId, null);
			LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout);
			linearLayout.setClickable(true);
			// setTag with a key needs a resource ID, so the memo id and type are stored under two
			// string resource IDs and read back in the click listener below.
			linearLayout.setTag(ResourceConverter.convertId(R.string.ja_tag1),memo.getId());
			linearLayout.setTag(ResourceConverter.convertId(R.string.ja_tag2),memo.getType());

			linearLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(MemoListActivity.this, MemoActivity.class);
					intent.putExtra("memoId", v.getTag(ResourceConverter.convertId(R.string.ja_tag1)).toString());
					intent.putExtra("type", v.getTag(ResourceConverter.convertId(R.string.ja_tag2)).toString());
					// Request code 0 makes onActivityResult reload the list when MemoActivity
					// returns.
					startActivityForResult(intent, 0);
				}
			});

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(memo.getTitle());
			title.setTextSize(MyFontSize.getFontSize(getApplicationContext()) );
			

			TextView lastUpDate = (TextView) view.findViewById(R.id.lastupdate);
			lastUpDate.setText(memo.getLastModified());
			lastUpDate.setTextSize(MyFontSize.getFontSize(getApplicationContext() ));
			

			ImageView detailButton = (ImageView) view.findViewById(R.id.detailButton);
			// Swaps the icon image while pressed and restores it on any other action; returning
			// false lets the click listener still receive the tap.
			detailButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ImageView button = (ImageView)v;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						button.setImageResource(ResourceConverter.convertId(R.drawable.wn_list_info_tap));
						break;

					default:
						button.setImageResource(ResourceConverter.convertId(R.drawable.wn_list_info));

						break;
					}
					return false;
				}
			});


			// Type 1 opens the session, 2 asks for a password first, 4 opens the exhibitor, 5
			// opens by person name; any other type (personal memos) hides the icon.
			switch (memo.getType()) {
			//詳細アイコン設定
			case 1:
				detailButton.setTag(memo.getId());
				detailButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The memo id doubles as the session id here.
						String memoId= v.getTag().toString();

						Intent intent = new Intent(MemoListActivity.this, SessionInfoActivity.class);
						intent.putExtra("text", memoId);
						startActivity(intent);

					}

				});
				break;

			case 2:
				detailButton.setTag(memo.getId());
				//演題
				detailButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String memoId = v.getTag().toString();

						// DB接続を開く
						MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
						SQLiteDatabase mDB = helper.getReadableDatabase();
						String sql;
						Cursor cursor;
						//メモIDから対応するセッションIDを取得
						sql = "SELECT fk_trn_session FROM trn_endai WHERE pk_trn_endai = ?";
						cursor = mDB.rawQuery(sql, new String[]{memoId});
						cursor.moveToFirst();
						String sessionId = cursor.getString(0);
						cursor.close();

						//同じセッション内でメモのある演題を取得
						sql = "SELECT pk_trn_endai FROM trn_endai"
								+ " INNER JOIN trn_memo ON trn_endai.pk_trn_endai = trn_memo.pk_trn_memo AND trn_memo.type=2 AND trn_memo.deleted=0 WHERE fk_trn_session = ?";
						cursor = mDB.rawQuery(sql, new String[]{sessionId});
						List<Integer> items = new ArrayList<Integer>();

						while(cursor.moveToNext()) {
							items.add(cursor.getInt(0));
						}
						cursor.close();
						mDB.close();

						// パスワード確認画面起動
						PasswordChecker pChecker = new PasswordChecker(MemoListActivity.this, memoId, items.toString());
						pChecker.showPasswordCheckDialog();

					}

				});

				break;


			case 4:
				detailButton.setTag(memo.getId());
				detailButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The id is parsed to int and sent as an int extra, unlike the string
						// extras used for MemoActivity.
						int memoId = Integer.valueOf(v.getTag().toString());

						Intent intent = new Intent(MemoListActivity.this, TenjiActivity.class);
						intent.putExtra("id", memoId);
						intent.putExtra("showLink", 1);
						startActivity(intent);
					}
				});

				break;
				
			case 5:
				// Person memos are tagged with their name rather than their id, and the detail
				// screen is opened by name.
				detailButton.setTag(memo.getName());
				detailButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = v.getTag().toString();

						Intent intent = new Intent(MemoListActivity.this, ZachoEnjaActivity.class);
						intent.putExtra("name", name);
						startActivity(intent);
					}

				});
				break;
				
			default:

				// INVISIBLE rather than GONE keeps the icon's space, so rows without it stay
				// aligned with the others.
				detailButton.setVisibility(View.INVISIBLE);
				break;
			}


			}

			return view;
		}


	}

	/** 一覧表示アダプタ */
	private CustomAdapter memoAdapter_ = null;


	/** サイズアップボタン */
	private ImageView largeBtn_;
	/** サイズダウンボタン */
	private ImageView smallBtn_;

	/** Evernote通信用プログレスバー */
	private MyScheProgressDialog mProgressDialog;

	/** ノートブックのGUID(Value:GUID) */
	private ArrayList<String> mNotebookGUIDList;

	/**
	 * Bundle key under which the notebook GUID list is saved and restored.
	 */
	private final String CC_KEY_NOTEBOOK_GUID_LIST = "notebook_guid_list";
	/**
	 * Request IDs passed to the UiUtils dialogs; they come back as requestId in onClick to tell
	 * the export menu from the notebook chooser.
	 */
	private final int REQUEST_EXPORT = 1;
	/** リクエストID:ノートブック一覧取得 */
	private final int REQUEST_NOTEBOOK = 2;

	/** 画面遷移用*/
	private boolean mIsResumeState;

	/**
	 * Language is set from preferences after the layout is inflated; the fragment lookup uses the
	 * same tag as getEvernoteMLRFFragment.
	 */
	@Override
	public void onCreate(Bundle saveInstancceState) {

		super.onCreate(saveInstancceState);

		setContentView(R.layout.memo_list_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		if (saveInstancceState != null) {
			// 画面回転時は値保持したい
			mNotebookGUIDList = saveInstancceState.getStringArrayList(CC_KEY_NOTEBOOK_GUID_LIST);
		}
		//ヘッダー設定
		setHeader(this);

		smallBtn_ = (ImageView) findViewById(R.id.small);
		largeBtn_ = (ImageView) findViewById(R.id.large);

		EvernoteMLRFragment fragment = (EvernoteMLRFragment) getSupportFragmentManager().findFragmentByTag("evernote_ml_r_fragment");

		// The progress dialog belongs to the old activity instance, so a new one is shown if the
		// fragment is still working.
		if ((fragment != null) && (fragment.isRunning())) {
			// 画面回転のときにログイン中なら通信中にする
			showProgressBar();
		} else if (fragment == null) {
			// 存在しないなら作っておく
			getEvernoteMLRFFragment();
		}
	}

	/**
	 * Sets the resumed flag first so dialog callbacks may show alerts, reloads the list, then
	 * calls setFontSize(0), which rereads the stored size, refreshes the size buttons and calls
	 * notifyDataSetChanged on memoAdapter_, so it must run after showList has created the adapter.
	 */
	@Override
	public void onResume(){

		mIsResumeState = true;

		showList();

		super.onResume();

		ImageView mailBtn = (ImageView)findViewById(R.id.mail);


		// DB接続を開く
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();
		Cursor cursor = null;

		try {
			final String query = "SELECT COUNT(*) AS cnt FROM trn_memo WHERE deleted=0";
			cursor = mDB.rawQuery(query,null);
			cursor.moveToFirst();

			cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mDB != null) {
				mDB.close();
			}
		}

		//メールアイコンタッチ処理設定
		mailBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				showExportDialog();
			}

		});


		// フォント変更ボタン設定
		setFontSize(0);
	}

	/**
	 * Clearing the flag keeps asynchronous Evernote callbacks from opening dialogs while the
	 * screen is not in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mIsResumeState = false;
	}

	/**
	 * Dismisses any progress dialog left open by this instance; the GUID list has by then been
	 * stored by onSaveInstanceState when the activity is being recreated.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();;
			mProgressDialog = null;
		}

		mNotebookGUIDList = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mNotebookGUIDList != null) {
			// 画面回転時に値を保持
			outState.putStringArrayList(CC_KEY_NOTEBOOK_GUID_LIST, mNotebookGUIDList);
		}
	}

	/**
	 * A successful login goes straight on to fetching notebooks; a failed one does nothing.
	 */
	@Override
	public void onLoginFinished(boolean successful) {
		if (successful) {
			getEvernoteNotebooks();
		}
	}

	/**
	 * requestId selects which dialog was answered; item is the chosen row index within it.
	 */
	@Override
	public void onClick(int requestId, DialogInterface dialog, int item) {

		Context context = getApplicationContext();
		switch (requestId) {
		case REQUEST_NOTEBOOK:
			showProgressBar();

			// ノートブックに変更
			List<String> contents = jp.co.prineza.myschedule.dbaccess.Memo.getMemoContentList(context);
			// List.remove returns true while it removes one empty string, so the loop runs until
			// none are left, e.g. ["a","","b",""] becomes ["a","b"] after two removals and a third
			// call returning false.
			while (contents.remove("")) {
				;// リスト内のすべての空文字を削除
			}

			EvernoteMLRFragment fragment = getEvernoteMLRFFragment();

			// item indexes into mNotebookGUIDList, which onSuccessNB filled in the same order as
			// the names shown in the chooser.
			fragment.createNotesAsync(context, contents, mNotebookGUIDList.get(item));

			break;

		case REQUEST_EXPORT:
			// 選択された処理を実行
			switch (item) {
			// Export menu rows: 0 sends the CSV to another app, 1 exports to Evernote, 2 logs out
			// of Evernote.
			case 0:
				exportToAnotherApp();
				break;
			case 1:
				exportEvernote();
				break;
			case 2:
				EvernoteHelper.logOut(context);
				break;
			default:
				// do nothing
				break;
			}
			break;

		default:
			// do nothing
			break;
		}
	}

	/**
	 * Cancelling the progress dialog, which showProgressBar makes cancellable, cancels the
	 * fragment's running work.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		EvernoteMLRFragment fragment = getEvernoteMLRFFragment();
		fragment.cancel();
	}

	/**
	 * Failure of note creation; the alert is shown only while resumed, and its message is empty
	 * when the exception or its message is null.
	 */
	@Override
	public void onExceptionCN(Exception e) {

		dismissProgressBar();
		// 同期に失敗を通知
		if (mIsResumeState) {

			UiUtils.showAlertDialog(this,
					getString(ResourceConverter.convertId(R.string.ja_errorTitle)),
					(e != null && e.getMessage() != null) ? e.getMessage() : "");
		}
	}

	@Override
	public void onSuccessCN() {
		dismissProgressBar();

	}

	/**
	 * Failure of the notebook fetch, handled the same way as a failed note creation.
	 */
	@Override
	public void onExceptionNB(Exception e) {
		dismissProgressBar();

		if (mIsResumeState) {
			// ノートブック一覧を取得に失敗を通知
			UiUtils.showAlertDialog(this,
					getString(ResourceConverter.convertId(R.string.ja_errorTitle)),
					(e != null && e.getMessage() != null) ? e.getMessage() : "");
		}
	}

	/**
	 * Runs only when mNotebookGUIDList exists, which getEvernoteNotebooks ensures before fetching.
	 * Notebooks are sorted first so names, GUIDs and the default index all follow the sorted
	 * order; e.g. with three notebooks where the second is default, defaultNotebookNo becomes 1,
	 * and it stays Integer.MAX_VALUE when none is default.
	 */
	@Override
	public void onSuccessNB(List<Notebook> notebooks) {
		dismissProgressBar();

		if (mNotebookGUIDList != null) {
			// ノートブックを選択するダイアログ
			EvernoteHelper.sortNotebooks(notebooks);

			int defaultNotebookNo = Integer.MAX_VALUE; /* 存在しえない数値 */
			ArrayList<String> nameList = new ArrayList<String>();

			int SIZE = notebooks.size();
			for (int i = 0; i < SIZE; i++) {
				Notebook bk = notebooks.get(i);

				if (bk != null) {
					// A missing name or GUID becomes "" so the name and GUID lists keep matching
					// positions.
					nameList.add(bk.isSetName() ? bk.getName() : "");
					mNotebookGUIDList.add(bk.isSetGuid() ? bk.getGuid() : "");

					if (bk.isDefaultNotebook()) {
						defaultNotebookNo = i;
					}
				}
			}

			if (mIsResumeState) {

				UiUtils.showListButtonDialog(
						this,
						getString(ResourceConverter.convertId(R.string.ja_selectNotebook)),
						nameList,
						defaultNotebookNo,
						REQUEST_NOTEBOOK,
						4);
			}
		}

	}

	/** エクスポートダイアログを起動 */
	private void showExportDialog(){

		// UiUtils builds the menu as a pair whose two parts go to the dialog with REQUEST_EXPORT,
		// so the choice returns through onClick.
		Tuple2<String, CharSequence[]> menu = UiUtils.constructExportMemo(getApplicationContext());
		UiUtils.showExportMemoListDialog(this, menu.first, menu.second, REQUEST_EXPORT);
	}

	/** エクスポートの実処理 */
	private void exportToAnotherApp() {

		// getCsvFile returns null when encoding fails, and then nothing is sent; the
		// message/rfc822 intent starts only if some installed app can handle it.
		final File sendFile = getCsvFile();
		if (sendFile!=null) {
			final String subject = getString(ResourceConverter.convertId(R.string.ja_memoListSubject));
			final String mimeType = "message/rfc822";
			Intent intent = UiUtils.createIntentTextMessage(getApplicationContext(), null, subject, null, mimeType, sendFile);
			if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	/** Evernoteへエクスポート */
	private void exportEvernote() {
		// Logged-in users go straight to the notebook fetch; otherwise login runs first and
		// onLoginFinished continues from there.
		Context context = getApplicationContext();
		if (EvernoteHelper.isLoggedIn(context)) {
			getEvernoteNotebooks();
		} else {
			EvernoteHelper.authenticate(this);
		}
	}

	/** Evernoteのノートブック一覧を取得する */
	private void getEvernoteNotebooks() {

		// The list is created or cleared before the fetch so GUIDs from an earlier fetch cannot
		// shift the indices the chooser relies on.
		showProgressBar();

		if (mNotebookGUIDList == null) {
			mNotebookGUIDList = new ArrayList<String>();

		} else {
			// ログイン前のを引き継がない
			mNotebookGUIDList.clear();
		}

		EvernoteMLRFragment fragment = getEvernoteMLRFFragment();
		fragment.getNotebookListAsync(getApplicationContext());
	}


	/** 同期プログレスバー表示 */
	private void showProgressBar() {
		// Creates a new dialog on every call; cancelling it reaches onCancel through the listener
		// set here.
		mProgressDialog = new MyScheProgressDialog(this);
		mProgressDialog.setCancellable(true);
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
	}

	/** 同期プログレスバー終了 */
	private void dismissProgressBar() {
		// The null check covers callbacks arriving when no dialog was shown in this instance.
		if(mProgressDialog!=null) {
			mProgressDialog.dismissProgressDialog();
		}
	}


	/** アクティビティの状態取得 */
	private boolean isActivityActive() {

		return (findViewById(R.id.memoList) != null);
	}


	private FragmentActivity getThisActivity() {
		return this;
	}

	/** ログイン用フラグメント取得 */
	private EvernoteMLRFragment getEvernoteMLRFFragment() {

		// Looks the fragment up by tag and adds one if absent, so onCreate and every export step
		// share a single instance under this tag.
		FragmentManager fm = getSupportFragmentManager();
		EvernoteMLRFragment fragment = (EvernoteMLRFragment) fm.findFragmentByTag(
				"evernote_ml_r_fragment");

		if (fragment == null) {
			fragment = EvernoteMLRFragment.newInstance();
			fm.beginTransaction().add(fragment, "evernote_ml_r_fragment").commit();
		}

		return fragment;
	}

	/** 画面上リストのcsvファイルの生成 */
	private File getCsvFile() {
		// Builds the CSV: a header row from a string array, then one row per memo in the same type
		// order as the list, with columns group label, name, content and last modified. Every
		// value is quoted and inner quotes doubled, e.g. He said "hi" becomes "He said ""hi""",
		// and rows end with CRLF.
		File exportFile = null;

		// DB接続を開く
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();
		List<Memo> mList = null;
		final String DELIMITER = ",";

		StringBuffer stringBuffer = new StringBuffer();
		// header
		for (String str:getResources().getStringArray(ResourceConverter.convertId(R.array.ja_memoCsvHeader))) {
			if (stringBuffer.length() > 0) {
				stringBuffer.append(DELIMITER);
			}
			stringBuffer.append("\"");
			stringBuffer.append(str);
			stringBuffer.append("\"");
		}
		stringBuffer.append("\r\n");

		// セッション、演題、人単位、出展者、個人メモの順
		int[] type = new int[] {1, 2, 5, 4, 3};

		// Group order here matches showList: sessions, endai, persons, exhibitors, personal memos.
		for (int index = 0; index < type.length; index ++ ) {
			mList = getMemoList(mDB, type[index]);

			for (int loop = 0;loop <mList.size(); loop ++) {

				String name = "";
				if (mList.get(loop).getName() != null) {
					name = mList.get(loop).getName().replaceAll("\"","\"\"");
				}
				stringBuffer.append("\"");
				switch (mList.get(loop).getType()) {
				case 1:
					stringBuffer.append(getString(ResourceConverter.convertId(R.string.ja_sessionGroup)));
					// Session and endai memos replace the stored name with the title looked up by
					// the memo id.
					name = String.valueOf(getSessionName(mDB, mList.get(loop).getId())).replaceAll("\"","\"\"");
					break;
				case 2:
					stringBuffer.append(getString(ResourceConverter.convertId(R.string.ja_endaiGroup)));
					name = String.valueOf(getEndaiName(mDB, mList.get(loop).getId())).replaceAll("\"","\"\"");
					break;
				case 3:
					stringBuffer.append(getString(ResourceConverter.convertId(R.string.ja_kojinGroup)));
					// Personal memos have no related record, so the name column gets a dash.
					name = "－";
					break;
				case 5:
					stringBuffer.append(getString(ResourceConverter.convertId(R.string.ja_personGroup)));
					break;
				case 4:
					stringBuffer.append(getString(ResourceConverter.convertId(R.string.ja_exhibitorGroup)));
					break;
				}
				stringBuffer.append("\"" + DELIMITER + "\"");
				stringBuffer.append(name);
				stringBuffer.append("\"" + DELIMITER + "\"");
				stringBuffer.append(mList.get(loop).getContent().replaceAll("\"","\"\""));
				stringBuffer.append("\"" + DELIMITER + "\"");
				stringBuffer.append(mList.get(loop).getLastModified());
				stringBuffer.append("\"\r\n");
			}

		}
		mDB.close();

		File file;
		// The name has minute precision, so two exports in the same minute produce the same file
		// name.
		String fileName = "MySchedule_" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + ".csv";
		try {
			// getBytes throws UnsupportedEncodingException if the charset is unavailable, and then
			// the method returns null.
			file = FileUtils.outputSharedfilesDir(this, fileName, stringBuffer.toString().getBytes("Shift_JIS"));

			exportFile = file;
		}  catch (UnsupportedEncodingException e) {
			exportFile = null;
		}

		return exportFile;
	}

	/** 対象となるセッションネーム取得 */
	private String getSessionName(SQLiteDatabase mDB, long pkTrnSession){
		// Returns "" when no session row matches the id.
		Cursor cursor = null;
		String sessionName = "";

		try {
			String query = "SELECT session_name FROM trn_session WHERE pk_trn_session = ?";
			cursor = mDB.rawQuery(query, new String[]{Long.toString(pkTrnSession)});
			if (cursor.moveToNext()) {
				sessionName = cursor.getString(0);
			}
		} finally  {
			if (cursor != null){
				cursor.close();
			}
		}

		return sessionName;
	}

	/** 対象となる演題名取得 */
	private String getEndaiName(SQLiteDatabase mDB, long pkTrnEndai){
		// Returns "" when no endai row matches the id.
		Cursor cursor = null;
		String endaiName = "";

		try {
			String query = "SELECT endai_name FROM trn_endai WHERE pk_trn_endai = ?";
			cursor = mDB.rawQuery(query, new String[]{Long.toString(pkTrnEndai)});
			if (cursor.moveToNext()) {
				endaiName = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return endaiName;
	}


	/** リストの表示  */
	private void showList () {

		// DB接続を開く
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		SQLiteDatabase mDB = helper.getReadableDatabase();
		List<Memo> mList = null;

		// セッション、演題、人単位、出展者、個人メモの順
		int[] type = new int[] {1, 2, 5, 4, 3};
		// Each label here sits at the same index as its type in the type array, so resource[index]
		// names the group of type[index].
		int[] resource = new int[] {
				ResourceConverter.convertId(R.string.ja_sessionGroup)
				,ResourceConverter.convertId(R.string.ja_endaiGroup)
				,ResourceConverter.convertId(R.string.ja_personGroup)
				,ResourceConverter.convertId(R.string.ja_exhibitorGroup)
				,ResourceConverter.convertId(R.string.ja_kojinGroup)
		};

		int mSize = 0;
		List<Memo> addList = new ArrayList<Memo>();
		int count;
		for (int index =0 ; index < type.length; index ++)  {

			mList = getMemoList(mDB, type[index]);

			count = 0;

			count = mList.size();
			if (count >0) {
				// Empty groups get no header; a non-empty one gets a type 0 entry with id -1 whose
				// text is the label plus the count in full-width parentheses, e.g. label（3）.
				Memo memoSep = new Memo((long)-1,0,"",getResources().getString(resource[index]) + "（" + count + "）","");
				addList.add(memoSep);
			}

			mSize = mSize + count;
			addList.addAll(mList);



		}


		// A new adapter is built on every reload, so memoAdapter_ always points at the current
		// list.
		memoAdapter_ = new CustomAdapter(getApplicationContext(), R.layout.memo_list_row, addList);

		ListView listView = (ListView)findViewById(R.id.memoList);
		listView.setAdapter(memoAdapter_);

		listView.setVisibility(View.VISIBLE);
		findViewById(R.id.emptywebview).setVisibility(View.GONE);
		findViewById(R.id.bottomArea).setVisibility(View.VISIBLE);

		// With no memos in any group, the list and bottom area are hidden and the empty-message
		// web view is shown instead.
		if(mSize == 0){
			findViewById(R.id.bottomArea).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			WebView webView = (WebView) findViewById(R.id.emptywebview);
			webView.setVisibility(View.VISIBLE);
			webView.setVerticalScrollbarOverlay(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming ACTION_MOVE stops the web view from scrolling while taps still
					// pass through.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					} else {
						return false;
					}
				}
			});
			MyResources.loadEmptyMessageToWebView(getApplicationContext(), 6, webView);
		}
		mDB.close();
	}

	/** 該当タイプのリスト生成 */
	private List<Memo> getMemoList(SQLiteDatabase mDB, int type) {
		// Rows come newest first; lastModified keeps only its first 16 characters, which requires
		// the stored text to be at least that long or substring throws.
		List<Memo> memolist = new ArrayList<Memo>();
		Cursor cursor = null;
		try {
			String query = "SELECT pk_trn_memo, last_modified, memo, name FROM trn_memo WHERE type = ? AND deleted=0 ORDER BY last_modified DESC";
			cursor = mDB.rawQuery(query,
					new String[]{Integer.toString(type)});
			while(cursor.moveToNext()) {
				//メモID
				Long pkTrnMemo = cursor.getLong(0);
				String lastModified = cursor.getString(1).substring(0, 16);
				String memo = cursor.getString(2);
				String name = cursor.getString(3);
				Memo data = new Memo(pkTrnMemo, type, lastModified, memo, name);
				memolist.add(data);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return memolist;
	}

	/**
	 *  大スモールボタン押下処理
	 */
	private void setFontSize(int num){

		// フォントサイズ変更
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		// Reads the size from sys_settei row 3, adds num and writes it back; num is 0 on resume,
		// so only the buttons and rows are refreshed.
		SQLiteDatabase mDB = helper.getReadableDatabase();
		String query;
		Cursor cursor;
		Integer fontSize;

		query = "SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3";
		cursor = mDB.rawQuery(query,new String[]{});
		cursor.moveToFirst();
		fontSize = cursor.getInt(0);
		cursor.close();

		fontSize = fontSize + num;

		// フォントサイズ変更をDBに保存
		ContentValues values = new ContentValues();
		values.put("font_size", fontSize);
		mDB.update("sys_settei", values, "pk_sys_settei=" + 3, null);

		// サイズアップ・ダウンボタンの状態変更

		if(fontSize>12){
			smallBtn_.setEnabled(true);
			smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
			smallBtn_.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
						break;
					default:
						smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
						break;
					}
					return false;
				}
			});
			smallBtn_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
					// The click calls setFontSize again, which re-registers these listeners for
					// the new size.
					setFontSize(-2);
				}
			});
		}else{
			// A disabled view receives no clicks, so the listener registered earlier no longer
			// fires at the minimum.
			smallBtn_.setEnabled(false);
			smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
		}
		if (fontSize < 20){

			largeBtn_.setEnabled(true);
			largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
			largeBtn_.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
						break;
					default:
						largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
						break;
					}
					return false;
				}
			});
			largeBtn_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					setFontSize(2);
				}
			});
		}else{
			largeBtn_.setEnabled(false);
			largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
		}
		mDB.close();

		// Saving to MyFontSize is what getView reads, so it must happen before
		// notifyDataSetChanged redraws the rows.
		MyFontSize.saveFontSize(getApplicationContext(), fontSize);

		memoAdapter_.notifyDataSetChanged();
	}


	/**
	 * Title設定処理
	 * @param activity 設定対象のActivity
	 */
	private void setHeader(Activity activity){

		//左アイコン設定処理
		ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
		// The left icon's click behaviour is set by MyResources; the title text comes from a
		// converted resource ID.
		MyResources.setHomeIconClick(activity, leftBtn);
		//タイトル設定
		int resId = ResourceConverter.convertId(R.string.ja_memo);
		((TextView)findViewById(R.id.headertitle)).setText(resId);

		//右アイコン設定処理
		setHeaderRightIcon();
	}

	/**
	 * 右アイコン設定処理
	 */
	private void setHeaderRightIcon(){
		// The null check allows layouts without a right header icon; new memos are created as
		// personal memos (type 3) with request code 0.
		ImageView addButton = (ImageView) findViewById(R.id.headerrighticon);
		if(addButton != null){
			//画像リソースを設定
			addButton.setImageResource(R.drawable.add_memo_selector);
			//クリックリスナーを設定
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MemoListActivity.this, MemoActivity.class);
					// 個人メモとして新規作成
					intent.putExtra("type", String.valueOf(3));
					startActivityForResult(intent, 0);
				}
			});
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any return with request code 0, for a new or an edited memo, reloads the list whatever
		// the result code.
		if(requestCode == 0){

			showList();

		}
	}
}
