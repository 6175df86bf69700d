/*
 * Shows and edits one memo stored in the SQLite table trn_memo, keyed by an id and a type code,
 * and pages through all live memos. The page list is memos_, built by getMemos as "id-type"
 * strings; hasPrePage and hasNextPage read it, and showPrePage and showNextPage move through it.
 * Edited text is saved through saveMemo whenever the user saves, closes or turns the page. Memos
 * can be exported by mail or to Evernote. The Evernote path runs from the export dialog through
 * onClick(REQUEST_EXPORT), then to login or the notebook list, then onClick(REQUEST_NOTEBOOK) and
 * createNoteAsync. The flags mIsRunning, mIsCancelled and mIsResumeState coordinate these
 * asynchronous calls with the progress dialog and the activity lifecycle.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.ListDialogOnClickListener;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * Choices from the list dialogs arrive in onClick(int, DialogInterface, int), the Evernote login
 * result arrives in onLoginFinished, and cancelling the progress dialog arrives in onCancel.
 */
public class MemoActivity extends FragmentActivity implements ListDialogOnClickListener, EvernoteLoginFragment.ResultCallback, DialogInterface.OnCancelListener{
	/**
	 * Memo type codes, stored as strings in the type column of trn_memo and compared as strings in
	 * every query. getMemos walks them in the order SESSION, ENDAI, PERSON, EXHIBITOR, KOJIN,
	 * which is not numeric order.
	 */
	public final static int SESSION = 1;
	public final static int ENDAI = 2;
	public final static int KOJIN = 3;
	public final static int EXHIBITOR = 4;
	public final static int PERSON = 5;

	private MyScheProgressDialog mProgressDialog;
	/**
	 * An empty or null value means the memo has never been saved. After the first save that has
	 * text, it holds the stored id, which must be numeric because saveMemo parses it with
	 * Long.valueOf.
	 */
	private String memoId_ = "";
	/**
	 * Must hold one of the numeric type codes, because onCreate and the page methods pass it to
	 * Integer.valueOf. An empty string there throws NumberFormatException.
	 */
	private String type_ = "";
	private String title_ = "";
	/**
	 * Passed as the name argument to Memo.setMemo when a row is inserted.
	 */
	private String noteName_ = "";
	private ImageView mailBtn_;
	private ImageView trushBtn_;
	private ImageView preBtn_;
	private ImageView nextBtn_;
	/**
	 * Holds one "id-type" entry per live memo. Entries are grouped by type in getMemos order, and
	 * each group is sorted newest first. The position of memoId_ + "-" + type_ in this list
	 * decides which arrows are enabled.
	 */
	private ArrayList<String> memos_ = new ArrayList<String>();
	/**
	 * Holds the text as it was when the memo was loaded. saveEditedMemo compares the field against
	 * it, so an unchanged memo is not written on close or page change.
	 */
	private String defaultText_;
	/**
	 * The memo text field. Its text is what saveMemo stores and what the export paths send.
	 */
	private EditText feeld_;
	private final Semaphore available = new Semaphore(1, true);
	private int cursorPosition_ = -1; 
    /**
     * Records whether the memo existed in the database when the screen opened or when the last
     * toast was shown. showRegDelToast compares it with the current database state.
     */
    private boolean StartRegStatus_ = false;

    /**
     * Notebook GUIDs in the order used to build the notebook dialog. onClick(REQUEST_NOTEBOOK)
     * indexes it with the chosen position. It survives activity recreation through
     * onSaveInstanceState and onCreate.
     */
    private ArrayList<String> mNotebookGUIDList;
    private final String CC_KEY_NOTEBOOK_GUID_LIST  = "notebook_guid_list";
	/**
	 * Set by onCancel when the user cancels the progress dialog. The pending async callback sees
	 * it, drops its result or error, and resets it. The request itself keeps running.
	 */
	private boolean mIsCancelled = false;
	/**
	 * True only between onResume and onPause. Result and error dialogs are shown only while it is
	 * true.
	 */
	private boolean mIsResumeState;
	/**
	 * True while an Evernote request is in flight. It stops the notebook list or a note upload
	 * from being started a second time.
	 */
	private boolean mIsRunning = false;
	/**
	 * Dialog ids handed to the list dialogs. They come back as dialogId in onClick and select the
	 * branch there.
	 */
	private final int REQUEST_EXPORT = 1;
	private final int REQUEST_NOTEBOOK = 2;


	/**
	 * Restores the notebook GUIDs, reads the memo id, type and title from the intent, and loads
	 * the memo or prepares a new one. It then wires every button and sets the prev/next arrows
	 * from memos_.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onSaveInstanceState()で保存しておいたデータの取得
        if (savedInstanceState != null){
        	// This list is saved only when it is non-empty, so after recreation it may still be
        	// null. onClick(REQUEST_NOTEBOOK) handles that by passing a null GUID.
        	mNotebookGUIDList = savedInstanceState.getStringArrayList(CC_KEY_NOTEBOOK_GUID_LIST);
        }

		// Runs before the layout is inflated and before the label lookups below, so those read
		// resources in the language taken from preferences.
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	// 縦画面固定
		setContentView(R.layout.memo_view);
		//ボタンのラベルを言語リソースに更新
		((Button)findViewById(R.id.close)).setText(ResourceConverter.convertId(R.string.ja_close));
		((Button)findViewById(R.id.save)).setText(ResourceConverter.convertId(R.string.ja_save));
		((Button)findViewById(R.id.memolist)).setText(ResourceConverter.convertId(R.string.ja_memoList));
        
		//レイアウトのキーボードを表示検知するリスナー定義
        layout = (DetectableSoftKeyLayout)findViewById(R.id.detectable_layout);
		//レイアウトのキーボードを表示・非表示検知するリスナーをセットする
        layout.setListener(listner);
        //インテント情報取得
        Bundle extras = getIntent().getExtras();
        // Without extras, every field keeps its "" default. Any extra that is missing from the
        // intent comes back as null, which is why the id checks below test for null as well as "".
        if (extras != null) {
        	//メモIDの取得
        	memoId_ = extras.getString("memoId");
            //メモタイプの取得
        	type_ = extras.getString("type");
        	//メモタイトルの取得
        	title_ = extras.getString("title");
            //Evernoteノート名の取得
            noteName_ = extras.getString("noteName");
            // When no note name is given, the memo title is used as the Evernote note name.
            if(noteName_==null || "".equals(noteName_)) {
            	noteName_ = title_;
            }
        }
        //メモのIDリスト取得（頁送りで使う）
        getMemos(); 

        TextView memoType = (TextView)findViewById(R.id.memoType);
        final LinearLayout footer = (LinearLayout)findViewById(R.id.footer); 
        TextView saveDate = (TextView)findViewById(R.id.savedate);
        feeld_ = (EditText)findViewById(R.id.memo);
        Button closeBtn = (Button)findViewById(R.id.close);
        Button saveBtn = (Button)findViewById(R.id.save);
        Button listBtn = (Button)findViewById(R.id.memolist);
        mailBtn_ = (ImageView)findViewById(R.id.mail);
        trushBtn_ = (ImageView)findViewById(R.id.trush);
        preBtn_ = (ImageView)findViewById(R.id.pre);
        nextBtn_ = (ImageView)findViewById(R.id.next);
        saveDate.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        feeld_.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
        //メモのタイプ表示設定(文字サイズの設定
        switch(Integer.valueOf(type_)) {
        // The type label is chosen from type_. The text size is then fixed at 14 regardless of the
        // user font size applied to the other fields.
        case SESSION:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_sessionMemo));
        	break;
        case ENDAI:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_endaiMemo));
        	break;
        case KOJIN:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_kojinMemo));
        	break;
        case EXHIBITOR:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_exhibitorMemo));
        	break;
        case PERSON:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_personMemo));
        	break;
        default:
        	memoType.setTag(ResourceConverter.convertId(R.string.ja_memo));
        }
        memoType.setTextSize(14.0f);
        //DBReadOnly
        final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();

        // There are three start states: an id with a live row shows the stored memo; an id with no
        // live row, or no id at all, starts a new memo.
        if(memoId_ != null && !memoId_.equals("")){
        	// Counts only rows that are not marked deleted, so a memo deleted earlier is treated
        	// as new.
        	String sql = "SELECT COUNT(*) FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0";
        	Cursor cursor = mDB.rawQuery(sql, new String[]{memoId_, type_});
        	cursor.moveToFirst();
        	int count = cursor.getInt(0);
        	cursor.close();
        	
        	// For a new memo under a known id, the current time is shown as the update time. If a
        	// title was passed, the text is prefilled with the title and a dashed separator line.
        	// The keyboard is opened and the export footer is hidden.
        	if(count == 0){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String nowStr = sdf.format(new Date());
                saveDate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), nowStr));
                if(title_ != null && !"".equals(title_)){
                	feeld_.setText(Common.toPlainText(title_) + "\n" + "------------------" + "\n");	
                	CharSequence str = feeld_.getText();
                	// Puts the caret after the separator so typing continues below the title.
                	feeld_.setSelection(str.length());
                }
                //フッターを非表示
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
                footer.setVisibility(View.GONE);
                StartRegStatus_ = false;        		//非登録状態
        	}else{
        		// Loads the stored memo. The count above guarantees that moveToFirst lands on a
        		// row.
        		String sql2 = "SELECT last_modified, memo FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0";
        		Cursor cursor2 = mDB.rawQuery(sql2, new String[]{memoId_, type_});
        		cursor2.moveToFirst();
        		// Keeps the first 16 characters, the length of the "yyyy/MM/dd HH:mm" pattern used
        		// for new memos (4+1+2+1+2+1+2+1+2 = 16). The stored value must be at least that
        		// long.
        		String saveDate2 = cursor2.getString(0).substring(0, 16);
        		String memo = cursor2.getString(1);
        		cursor2.close();
        		
                saveDate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), saveDate2));        		
        		feeld_.setText(memo);
        		// Opens with the keyboard hidden because the memo is being viewed rather than
        		// typed. The footer with mail and delete is shown.
        		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        		//外部ファイル出力ボタンを表示
        		footer.setVisibility(View.VISIBLE);
                StartRegStatus_ = true;        		//登録状態
        	}
        }else{
            // No id at all: a blank new memo with the current time, the keyboard open and the
            // footer hidden.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String nowStr = sdf.format(new Date());
            saveDate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), nowStr));
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
            //外部ファイル出力ボタン非表示
            footer.setVisibility(View.GONE);
            StartRegStatus_ = false;        		//非登録状態
        }
        // All reads are finished here, so the connection is closed before any listener can reopen
        // the database.
        mDB.close();
        // Taken after any prefill, so a new memo that holds only the title and separator counts as
        // unchanged and is not saved on close.
        defaultText_ = feeld_.getText().toString();

        //保存ボタンリスナー
        saveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
	        	EditText feeld = (EditText)findViewById(R.id.memo);
	        	// Saves the field text. saveMemo may assign a new memoId_ or rebuild memos_, so
	        	// the arrow states below are recomputed only after this call returns.
	        	saveMemo(memoId_, type_, feeld.getText().toString(), noteName_);
	            
	        	//キーボード隠す
	            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	            // Hides the keyboard after saving; the layout listener then shows the footer
	            // again.
	            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            //外部ファイル出力ボタン表示
	            footer.setVisibility(View.VISIBLE);
	            
	        	// The same arrow setup as at the end of onCreate. It is repeated here because a
	        	// first save adds the memo to memos_ and may make neighbours reachable.
	        	if(hasPrePage()){
	        		preBtn_.setEnabled(true);
	        		preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
	        		// Swaps to the pressed image on ACTION_DOWN and back on any other action. It
	        		// returns false so the click listener still fires.
	        		preBtn_.setOnTouchListener(new View.OnTouchListener() {
	                	@Override
	                	public boolean onTouch(View v, MotionEvent e) {
	                		switch (e.getAction()) {
	                		case MotionEvent.ACTION_DOWN:
	                			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
	                			break;
	                		default:
	                			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
	                			break;
	                		}
	                		return false;
	                	}
	        		});
	        		preBtn_.setOnClickListener(new View.OnClickListener(){
	        			@Override
	        			public void onClick(View v) {
	        				showPrePage();
	        			}
	        		});
	        	}else{
	        		preBtn_.setEnabled(false);
	        		preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
	        	}
	        	
	        	// The next arrow is recomputed after the save, using the same rules as the
	        	// previous arrow.
	        	if(hasNextPage()){
	        		nextBtn_.setEnabled(true);
	        		nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
	        		// The same pressed-image swap as for the previous arrow.
	        		nextBtn_.setOnTouchListener(new View.OnTouchListener() {
	                	@Override
	                	public boolean onTouch(View v, MotionEvent e) {
	                		switch (e.getAction()) {
	                		case MotionEvent.ACTION_DOWN:
	                			nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
	                			break;
	                		default:
	                			nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
	                			break;
	                		}
	                		return false;
	                	}
	        		});
	        		nextBtn_.setOnClickListener(new View.OnClickListener(){
	        			@Override
	        			public void onClick(View v) {
	        				showNextPage();
	        			}
	        		});
	        	}else{
	        		nextBtn_.setEnabled(false);
	        		nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
	        	}
			}
        });

        //戻るボタンリスナー
		closeBtn.setOnClickListener(new View.OnClickListener() {
			// Writes the text only if it differs from defaultText_. The registered/deleted toast
			// then comes from onDestroy.
			@Override
			public void onClick(View v) {
				saveEditedMemo();
				finish();
			}
		});

        //テキストエリアクリックでフッター非表示
        feeld_.setOnClickListener(new View.OnClickListener(){
			// Hides the footer when the text field is tapped, since the keyboard is about to open.
			public void onClick(View v) {
        		LinearLayout footer = (LinearLayout)findViewById(R.id.footer); 
        		footer.setVisibility(View.GONE);
			}
        });

		// メモリスト表示ボタン
		listBtn.setOnClickListener(new View.OnClickListener() {
			// Opens the memo list without finishing this screen, then toasts at once if saving or
			// deleting has changed the memo's stored state.
			public void onClick(View v) {
				// メモリスト表示
				Intent intent = new Intent(MemoActivity.this, MemoListActivity.class);
				startActivity(intent);
				showRegDelToast();
			}
		});
		
        //外部ファイル出力ボタンリスナー
		mailBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the export menu; the user's choice arrives in onClick with REQUEST_EXPORT.
				showExportDialog();
			}
		});
		
        //削除ボタンクリック時の処理
        trushBtn_.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                // Asks for confirmation first; deletion happens only on the positive button.
                showDeleteDialog();
			}
        });

        //戻るボタン選択状況設定
        if(hasPrePage()){
        	preBtn_.setEnabled(true);
        	preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
    		preBtn_.setOnTouchListener(new View.OnTouchListener() {
            	@Override
            	public boolean onTouch(View v, MotionEvent e) {
            		switch (e.getAction()) {
            		case MotionEvent.ACTION_DOWN:
            			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
            			break;
            		default:
            			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
            			break;
            		}
            		return false;
            	}
    		});
    		preBtn_.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				showPrePage();
    			}
    		});
        }else{        	
        	preBtn_.setEnabled(false);
        	preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
        }
        
        //進むボタン選択状況設定
        if(hasNextPage()){
        	nextBtn_.setEnabled(true);
        	nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
    		nextBtn_.setOnTouchListener(new View.OnTouchListener() {
            	@Override
            	public boolean onTouch(View v, MotionEvent e) {
            		switch (e.getAction()) {
            		case MotionEvent.ACTION_DOWN:
            			nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
            			break;
            		default:
            			nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
            			break;
            		}
            		return false;
            	}
    		});
    		nextBtn_.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				showNextPage();
    			}
    		});
        }else{
        	nextBtn_.setEnabled(false);
        	nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
        }
	}


	/**
	 * 外部ファイル出力ダイアログ処理
	 * @param dialogId
	 * @param which
	 */
	public void onClick(int dialogId, DialogInterface dialog, int which) {
		// Handles both list dialogs. dialogId says which dialog it was, and which is the tapped
		// position in that dialog's items.
		Context context = getApplicationContext();

		switch (dialogId) {
		// Positions 0, 1 and 2 map to mail, Evernote upload and Evernote logout. This must follow
		// the item order of the menu built for showExportDialog.
		case REQUEST_EXPORT:
				switch (which) {
				case 0:
					exportToMail();
					break;
				case 1:
					exportEvernote();
					break;
				case 2:
					EvernoteHelper.logOut(context);
					break;
				}
		       break;

		// A notebook was picked. which is its position in the notebook list, and that position is
		// used against mNotebookGUIDList.
		case REQUEST_NOTEBOOK:
			// Ignores the pick while another Evernote request is still running.
			if (!mIsRunning) {
	            // プログレスダイアログ表示
				showProgressDialog();
				mIsRunning = true;
				mIsCancelled = false;

				String content = feeld_.getText().toString();
		        // Only an exactly empty text skips the upload; whitespace-only text is still sent.
		        if (!content.isEmpty()) {
					Note evNote =
							EvernoteHelper.createNote(content, 
										(mNotebookGUIDList != null) ? mNotebookGUIDList.get(which) : null, null); 
					EvernoteNoteStoreClient esClient = EvernoteHelper.getNoteClient(context);
					
			        //createNoteを非同期で呼び出す
			        esClient.createNoteAsync(evNote, new EvernoteCallback<Note>() { //createNoteAsync

						@Override
						public void onSuccess(Note result) {
							// プログレスダイアログ非表示
							dismissProgressBar();
							mIsRunning = false;
						}

						@Override
						public void onException(Exception exception) {
							// プログレスダイアログ非表示
							dismissProgressBar();
							mIsRunning = false;
							// A cancelled request swallows its error and resets the flag.
							// Otherwise the error is shown only while the activity is resumed and
							// the field still exists.
							if (mIsCancelled){
								mIsCancelled = false;
							} else
							if ((feeld_ != null) && mIsResumeState) {
								UiUtils.showAlertDialog(
										getThisActivity(),
										getString(ResourceConverter.convertId(R.string.ja_errorTitle)),
										(exception != null) && (exception.getMessage() != null) ? exception.getMessage() : ""
								);
							}
						}
			        }); //createNoteAsync
		        } else {
		        	// 送信内容が無い場合は処理中状態を解除する
		        	dismissProgressBar();
		        	mIsRunning = false;
		        }
			}
	        
			break;
	    }
	}


	//OAuth認証後に呼び出される
	/**
	* {@inheritDoc}
	* 認証終了
	*/
	@Override
	public void onLoginFinished(boolean successful) {
		// After a successful login, goes straight on to the notebook list unless a request is
		// already running. The keyboard is dismissed whether or not login succeeded.
		if (successful) {
			if (!mIsRunning) getEvernoteNotebooks();
		}
		dismissKeyboard();	 //キーボードのボタンを表示させないための処理						
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only marks the cancel. The pending callback checks this flag and discards its outcome.
		mIsCancelled = true;		
	}


	/**
	 * 外部ファイル出力ダイアログ表示
	 */
	private void showExportDialog(){
		// first is the dialog title and second is the item array. Their order decides the which
		// values handled in onClick.
		Tuple2<String, CharSequence[]> menu = UiUtils.constructExportMemo(getApplicationContext());

		UiUtils.showExportMemoListDialog(
				this, 
				menu.first, 
				menu.second,
				REQUEST_EXPORT);
	}


	private void exportToMail(){
		// Sends the whole field text as the body. The subject is the first line, cut to 20
		// characters: a 30-character first line is cut to its first 20, and "Lunch\nat noon" gives
		// "Lunch".
		String memo = feeld_.getText().toString();		
    	//メール作成画面へ
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_SENDTO);
		// A mailto: URI with ACTION_SENDTO restricts the chooser to mail apps.
		intent.setData(Uri.parse("mailto:"));

		String title = makeTitle(memo);
		if(title.length() > 20){
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title.substring(0, 20));			
		}else{
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		}

		intent.putExtra(android.content.Intent.EXTRA_TEXT, memo);

		startActivityForResult(intent, 0);
	}


	/**
	 * Shows the progress dialog, marks the request as running, empties the GUID list and lists
	 * notebooks asynchronously. The user's pick later arrives in onClick with REQUEST_NOTEBOOK.
	 */
	private void getEvernoteNotebooks() {
		showProgressDialog();
		mIsCancelled = false;
		mIsRunning = true;
		// The list object is reused when it exists, so its contents are rebuilt from scratch on
		// every fetch.
		if ( mNotebookGUIDList == null){
			mNotebookGUIDList =  new ArrayList<String>();
		} else {
			mNotebookGUIDList.clear();
		}

    	 EvernoteNoteStoreClient eClient =
      		   EvernoteHelper.getInstance(getApplicationContext()).getEvernoteClientFactory().getNoteStoreClient(); 
      	//非同期で呼び出す
         eClient.listNotebooksAsync(new EvernoteCallback<List<Notebook>>() { //listNotebooksAsync

      	   //result:  ノートブックのリスト
      	   @Override
      	   public void onSuccess(List<Notebook> result) {
				// Clears the running state first, so a cancelled or completed fetch never blocks
				// the next one.
				dismissProgressBar();
				mIsRunning = false;
				if (mIsCancelled){
					mIsCancelled = false;
				} else
				if (feeld_ != null) {

					// Sorted before names and GUIDs are collected, so both lists follow the sorted
					// order shown in the dialog.
					EvernoteHelper.sortNotebooks(result);

				    // MAX_VALUE stays when no notebook is flagged as default. It is passed to the
				    // dialog as the preselected position.
				    int defaultNotebookNo = Integer.MAX_VALUE;
					ArrayList<String> nameList = new ArrayList<String>(); 
					final int SIZE = result.size();
					for (int i = 0; i < SIZE; ++i) {
						Notebook bk = result.get(i);
						
						// Null entries are skipped, so positions in nameList can differ from
						// positions in result.
						if ( bk != null) {
							nameList.add(bk.getName());
							if (bk.isDefaultNotebook()) defaultNotebookNo = i;
							if (bk.isSetGuid()) mNotebookGUIDList.add(bk.getGuid());
						}
					}
					
					// When the activity is paused, the names are dropped without a dialog, while
					// the GUIDs stay in mNotebookGUIDList.
					if (mIsResumeState ) {
						UiUtils.showListButtonDialog(
								getThisActivity(),
								getString(ResourceConverter.convertId(R.string.ja_selectNotebook)),
								nameList,
								defaultNotebookNo,
								REQUEST_NOTEBOOK,
								4);
					}
				}

	    	}

			@Override
			public void onException(Exception exception) {
				dismissProgressBar();
				mIsRunning = false;
				// Same handling as the upload error: a cancel is swallowed, otherwise an alert is
				// shown only while resumed.
				if (mIsCancelled){
					mIsCancelled = false;
				} else
				if ((feeld_ != null) && mIsResumeState) {
					UiUtils.showAlertDialog(
									getThisActivity(),
									getString(ResourceConverter.convertId(R.string.ja_errorTitle)),
									(exception != null) && (exception.getMessage() != null) ? exception.getMessage() : ""
					);
				}
			}

      	});  //listNotebooksAsync
		
	}



	private void exportEvernote(){
		Context context = getApplicationContext();

		// A logged-in user goes straight to the notebook list. Otherwise authentication starts and
		// the flow resumes in onLoginFinished.
		if(EvernoteHelper.isLoggedIn(context)){
			if (!mIsRunning) getEvernoteNotebooks(); // ノートブック一覧の取得開始

		}else{
			EvernoteHelper.authenticate(this);
			//コールバック：onLoginFinished
		}
	}




	/**
	 * Creates a new dialog on each call, replacing the reference. It is cancellable, and a cancel
	 * is routed to onCancel.
	 */
	private void showProgressDialog() {
		mProgressDialog =  new MyScheProgressDialog(this);
		mProgressDialog.setCancellable(true);
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
	}

	/**
	 * Only the most recently created dialog is dismissed.
	 */
	private void dismissProgressBar() {
		if (mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * Used inside anonymous callbacks, where this refers to the callback object rather than the
	 * activity.
	 */
	private FragmentActivity getThisActivity() {
		return this;
	}



	/**
	 * {@inheritDoc}
	 */
	protected void onResume() {
		super.onResume();
		// Re-enables the result and error dialogs from async callbacks.
		mIsResumeState = true;
	}


	/**
	 * {@inheritDoc}
	 */ 
	protected void onPause() {
		super.onPause();
		// From here on, async callbacks finish silently instead of showing dialogs.
		mIsResumeState = false;
	}

	//終了時の処理
	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog so it is not left attached to a destroyed window. The
		// registered/deleted toast is then shown once, based on the final database state.
		if (mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();
		    mProgressDialog = null;
		}
		mNotebookGUIDList = null;
		showRegDelToast();
		
		super.onDestroy();
	}


	//画面回転などのOS絡みで Activityが一時的に消える時に呼び出される
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	    // ノートブックGUIDリストを保存
		if ((mNotebookGUIDList != null) && !mNotebookGUIDList.isEmpty()) {
			// An empty or null list is not saved, so onCreate then leaves mNotebookGUIDList null.
			outState.putStringArrayList(CC_KEY_NOTEBOOK_GUID_LIST, mNotebookGUIDList);
		}
	}


	/**
	 * Rebuilds memos_ from the database, one query per type code, with the types in the order of
	 * the array below.
	 */
	private void getMemos(){
		memos_.clear();
        //DBReadOnly
        final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        Cursor cursor = null;
        
        // This array order, not numeric order, sets where one type's block ends and the next
        // begins in memos_.
        String[] types = new String[]{String.valueOf(SESSION), String.valueOf(ENDAI), String.valueOf(PERSON), String.valueOf(EXHIBITOR), String.valueOf(KOJIN)};
        for(String currentType : types){
    		try{
            	//メモ更新日時降順で検索
            	cursor = mDB.rawQuery("SELECT pk_trn_memo FROM trn_memo WHERE type = ? AND deleted=0 ORDER BY last_modified DESC", new String[]{currentType});
            	//arraylistに追加(pk_trn_memo + "-" + typeの形)
            	while(cursor.moveToNext()) {
            		// For example, id "123" of type "2" becomes "123-2". showPrePage and
            		// showNextPage split on "-", so ids and types must not contain a hyphen.
            		memos_.add(cursor.getString(0) + "-" + currentType);
    			}
    		}finally{
    			// Closes each per-type cursor even if reading it throws, before the variable is
    			// reused for the next type.
    			if (cursor != null) {
    				cursor.close();
    			}
    		}
        }
    	mDB.close();
	}

	/**
	 * Builds a yes/no confirmation. Only the positive button reaches deleteMemo.
	 */
	private void showDeleteDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    //ダイアログの設定
	    alertDialog.setTitle(getString(ResourceConverter.convertId(R.string.ja_confirmOperationTitle)));      //タイトル設定
	    alertDialog.setMessage(getString(ResourceConverter.convertId(R.string.ja_confirmOperationDetail)));  //内容(メッセージ)設定
	    
	    //OK(肯定的な)ボタンの設定
	    alertDialog.setPositiveButton(getString(ResourceConverter.convertId(R.string.ja_yes)),
			new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Deletes, which finishes the activity, and then dismisses the dialog.
                	deleteMemo();
                    dialog.dismiss();
                }
        });
	    //キャンセル(否定的な)ボタンの設定
	    alertDialog.setNegativeButton(getString(ResourceConverter.convertId(R.string.ja_noOrCancel)),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) { 
	                    dialog.dismiss();         //ダイアログをとじる
	                }
		});
	    alertDialog.show();             //ダイアログを表示
	}

	/**
	 * A memo with no id has no row, so it just closes. In both cases the screen finishes, and
	 * onDestroy shows the toast for the deletion.
	 */
	private void deleteMemo(){
		//新規作成中は削除できないように
		if(memoId_ != null && !memoId_.equals("")){
			Memo.deleteMemo(getApplicationContext(), memoId_, type_);
		}
		finish();
	}
	
	
	//キーボードのボタンを表示させないための処理
    private void dismissKeyboard() {
        // Lets the memo list button take focus, so focus can leave the text field when it is
        // cleared below.
        View v = findViewById(R.id.memolist);
        if (v != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
        }
        EditText et = (EditText) findViewById(R.id.memo);
        if (et != null) {
            et.clearFocus();
            InputMethodManager imm = (InputMethodManager) (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the field's window token.
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

	//メモ保存
	private void saveMemo(String memoId, String type, String memo, String name){
		//保存処理
		//DBReadOnly
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		// A non-blank text is inserted or updated; a blank text deletes the row. The id is the
		// given one, or a new timestamp id for a memo with no id yet. memoId_ is updated only when
		// text was stored.
		SQLiteDatabase mDB = helper.getReadableDatabase();
		// When the trimmed text is blank, the memo is deleted and memoId_ keeps its id, so a later
		// save on this screen stores the memo under the same id again.
		Long id = (long)0;
		//未入力のときは保存しない
		if(!memo.trim().equals("")){
			//既読・変更の場合
			if(memoId != null && !memoId.equals("")){
				// Counts live rows to choose between insert and update.
				String sql = "SELECT COUNT(*) FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0";
				Cursor cursor = mDB.rawQuery(sql, new String[]{memoId, type});
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				cursor.close();
				
				// An id with no live row, such as one left after a blank save deleted it, is
				// inserted again under the same id.
				if(count == 0){
					Memo.setMemo(mDB, memoId, type, memo, name);
				}else{
					Memo.updateMemo(mDB, memoId, type, memo);
				}
				// The id must be all digits, otherwise Long.valueOf throws NumberFormatException.
				id = Long.valueOf(memoId);      
           }else{
    		   //新規の場合
	            SimpleDateFormat idSdf = new SimpleDateFormat("yyyyMMddHHmmss");
	            // A new id is the current time as 14 digits in yyyyMMddHHmmss form, which fits in
	            // a long.
	            String memoIdStr = idSdf.format(new Date());
				Memo.setMemo(mDB, memoIdStr, type, memo, name);
				id = Long.valueOf(memoIdStr);
				//メモのIDリスト取得（頁送りで使う）
				getMemos();
	        }
		}else{
			//DB削除
			Memo.deleteMemo(mDB, memoId, type);
			//メモのIDリスト取得（頁送りで使う）
			getMemos();
		}
		// Closed only after every write and the getMemos refresh have finished.
		mDB.close();
		// A blank save keeps the old memoId_, which is what lets the next save reinsert the memo
		// under it.
		if(!memo.trim().equals("")) memoId_ = String.valueOf(id);
	}

	//前ページがあるかどうか
	private boolean hasPrePage(){
		// Requires a saved id and a position above 0. An entry that is not found gives -1, so the
		// arrow is disabled. In ["5-1","3-1","9-2"], "3-1" is at position 1 and has a previous
		// page.
		return ((memoId_ != null && !memoId_.equals("")) 
				&& memos_.indexOf(memoId_ + "-" + type_) > 0);
	}

	//次ページがあるかどうか
	private boolean hasNextPage(){
		// Requires the entry to be found and not last. In ["5-1","3-1","9-2"], "9-2" is at
		// position 2 and 2 is not less than size - 1 = 2, so it has no next page.
		return (memoId_ != null && !memoId_.equals("")) 
				&& memos_.indexOf(memoId_ + "-" + type_) >= 0
				&& (memos_.size() - 1) > memos_.indexOf(memoId_ + "-" + type_);
	}

	//前ページへ移動
	/**
	 * 画面上の内容と保存されている内容が異なる場合は保存する
	 */
	private void saveEditedMemo(){
		// Compares against defaultText_, so only a changed field triggers saveMemo. An edit that
		// empties the field therefore deletes the memo.
		if(!feeld_.getText().toString().equals(defaultText_)){
			saveMemo(memoId_, type_, feeld_.getText().toString(), noteName_);
		}
	}

	private void showPrePage(){
		// The target is taken before saving, because a blank save deletes the current memo and
		// rebuilds memos_, after which its position could no longer be found.
		String memoIdAndType = memos_.get(memos_.indexOf(memoId_ + "-" + type_) - 1);
		saveEditedMemo();
		// The first part of the split is the id and the second is the type. The target may be of a
		// different type from the current memo.
		memoId_ = memoIdAndType.split("-")[0];
		type_ = memoIdAndType.split("-")[1];

		//DBReadOnly
        final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        // The target came from memos_, which lists only live rows, so moveToFirst is expected to
        // land on a row.
        String sql = "SELECT memo, last_modified FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0";
        Cursor cursor = mDB.rawQuery(sql, new String[]{memoId_, type_});
        cursor.moveToFirst();
        String memo = cursor.getString(0);
        String lastDatetime = cursor.getString(1);
        cursor.close();
		
        TextView memoType = (TextView)findViewById(R.id.memoType);
        TextView saveDate = (TextView)findViewById(R.id.savedate);
        EditText feeld = (EditText)findViewById(R.id.memo);

        //メモのタイプ表示設定(文字サイズの設定)
        switch(Integer.valueOf(type_)) {
        case SESSION:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_sessionMemo));
        	break;
        case ENDAI:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_endaiMemo));
        	break;
        case KOJIN:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_kojinMemo));
        	break;
        case EXHIBITOR:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_exhibitorMemo));
        	break;
        case PERSON:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_personMemo));
        	break;
        default:
        	memoType.setTag(ResourceConverter.convertId(R.string.ja_memo));
        }
        memoType.setTextSize(14.0f);
        // Keeps the same 16-character date prefix as onCreate.
        saveDate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), lastDatetime.substring(0, 16)));
		feeld.setText(memo);
		// Resets the baseline so the page just loaded is not saved again unless it is edited.
		defaultText_ = memo;
        // The page now shows a stored memo, so the toast logic compares against the registered
        // state.
        StartRegStatus_ = true;      						//登録状態
        // The arrows are recomputed for the new position, since memoId_ and type_ have changed.
        if(hasPrePage()){
        	preBtn_.setEnabled(true);
        	preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
    		preBtn_.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent e) {
            		switch (e.getAction()) {
            		case MotionEvent.ACTION_DOWN:
            			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
            			break;
            		default:
            			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
            			break;
            		}
            		return false;
            	}
    		});
    		preBtn_.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				showPrePage();
    			}
    		});
        }else{
        	preBtn_.setEnabled(false);
        	preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
        }

        if(hasNextPage()){
        	nextBtn_.setEnabled(true);
        	nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
    		nextBtn_.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent e) {
            		switch (e.getAction()) {
            		case MotionEvent.ACTION_DOWN:
            			nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
            			break;
            		default:
            			nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
            			break;
            		}
            		return false;
            	}
    		});
    		nextBtn_.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				showNextPage();
    			}
    		});
        }else{
        	nextBtn_.setEnabled(false);
        	nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
        }

        //DBを閉じる
        mDB.close();

        //外部ファイル出力ボタンリスナー
		mailBtn_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showExportDialog();
			}
		});
	}

	//次ページへ移動
	private void showNextPage(){
		// Mirrors showPrePage, one position later. The target is read before saving for the same
		// reason.
		String memoIdAndType = memos_.get(memos_.indexOf(memoId_ + "-" + type_) + 1);
		saveEditedMemo();
		memoId_ = memoIdAndType.split("-")[0];
		type_ = memoIdAndType.split("-")[1];

		//DBReadOnly
        final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        String sql = "SELECT memo, last_modified FROM trn_memo WHERE pk_trn_memo = ? AND type = ? AND deleted=0";
        Cursor cursor = mDB.rawQuery(sql, new String[]{memoId_, type_});
        cursor.moveToFirst();
        // Reads the memo text and its update time for the target memo.
        String memo = cursor.getString(0);
        String nextDatetime = cursor.getString(1);
        cursor.close();
		
        TextView memoType = (TextView)findViewById(R.id.memoType);
        TextView saveDate = (TextView)findViewById(R.id.savedate);
        EditText feeld = (EditText)findViewById(R.id.memo);

        //メモのタイプ表示設定(文字サイズの設定)
        switch(Integer.valueOf(type_)) {
        case SESSION:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_sessionMemo));
        	break;
        case ENDAI:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_endaiMemo));
        	break;
        case KOJIN:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_kojinMemo));
        	break;
        case EXHIBITOR:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_exhibitorMemo));
        	break;
        case PERSON:
        	memoType.setText(ResourceConverter.convertId(R.string.ja_personMemo));
        	break;
        default:
        	memoType.setTag(ResourceConverter.convertId(R.string.ja_memo));
        }
        memoType.setTextSize(14.0f);
        // Keeps the same 16-character date prefix as onCreate.
        saveDate.setText(String.format(getString(ResourceConverter.convertId(R.string.ja_latestUpdate)), nextDatetime.substring(0, 16)));
		feeld.setText(memo);
		// Resets the baseline so an untouched page is not saved on the next move.
		defaultText_ = memo;
        StartRegStatus_ = true;      						//登録状態
        // The arrows are recomputed for the new position.
        if(hasPrePage()){
        	preBtn_.setEnabled(true);
        	preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
    		preBtn_.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent e) {
            		switch (e.getAction()) {
            		case MotionEvent.ACTION_DOWN:
            			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_tap));
            			break;
            		default:
            			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev));
            			break;
            		}
            		return false;
            	}
    		});
    		preBtn_.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				showPrePage();
    			}
    		});
        }else{
        	preBtn_.setEnabled(false);
        	preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
        }

        if(hasNextPage()){
        	nextBtn_.setEnabled(true);
        	nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
    		nextBtn_.setOnTouchListener(new View.OnTouchListener() {
            	public boolean onTouch(View v, MotionEvent e) {
            		switch (e.getAction()) {
            		case MotionEvent.ACTION_DOWN:
            			nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_tap));
            			break;
            		default:
            			nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next));
            			break;
            		}
            		return false;
            	}
    		});
    		nextBtn_.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				showNextPage();
    			}
    		});
        }else{
        	nextBtn_.setEnabled(false);
        	nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
        }
        
        //DBを閉じる
        mDB.close();

        //外部ファイル出力ボタンリスナー
		mailBtn_.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showExportDialog();
			}
		});
	}
	
	//メール送信の件名
	private String makeTitle(String content){
		// Trimming first means a newline cannot sit at position 0, so breakpoint > 0 means a line
		// break exists. "abc\ndef" gives "abc", and a single line is returned whole.
		String s = content.trim();
		int breakpoint = s.indexOf("\n"); 
		if(breakpoint > 0){
			return s.substring(0, breakpoint);
		}else{
			return s;
		}
	}
	
	//メモの登録/削除をトースト
	private void showRegDelToast(){
		Context context = getApplicationContext();
		// Only a memo with an id can have a stored state to compare.
		if (memoId_!= null && !memoId_.equals("")) {
	        boolean endRegStatus = Memo.hasMemo(context, memoId_, type_);
			//登録状態が変わった場合のみ表示
			if (StartRegStatus_ ^ endRegStatus) {
				StartRegStatus_ = endRegStatus;
				MyResources.showRegDelToast(context, endRegStatus);
			}
		} 
	}
	    
	/**
	 * The root layout that reports soft keyboard show and hide events to listner.
	 */
	private DetectableSoftKeyLayout layout;
    /*DetectableSoftKeyLayoutに登録する定義*/
    DetectableSoftKeyLayout.OnSoftKeyShownListener listner = new DetectableSoftKeyLayout.OnSoftKeyShownListener(){
        // When the keyboard opens, the footer is hidden. When it closes, the footer is shown again
        // and, for an unsaved memo, both arrows are greyed out because there is no position in
        // memos_ yet.
        @Override
        public void onSoftKeyShown(boolean isShown) {
            LinearLayout footer = (LinearLayout)findViewById(R.id.footer); 
            if (isShown) { //キーボード表示
            	footer.setVisibility(View.GONE);
            } else {//キーボード非表示の場合
        		if(memoId_ == null || memoId_.equals("")){
        			preBtn_.setEnabled(false);
        			preBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_prev_gray));
	        		nextBtn_.setEnabled(false);
	        		nextBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_next_gray));
        		}
        		footer.setVisibility(View.VISIBLE);
            }
        }
    };

}
