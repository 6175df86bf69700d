/*
 * Lets the user give a session or presentation a rating of one to five stars plus a comment, then
 * stores it locally and posts it to a server. onCreate reads the target id and type from the
 * intent and builds the five star views. It loads any saved rating from trn_evaluation and draws
 * it. Taps and horizontal drags on the stars update isEvaluations_, and switchSendButton derives
 * evaluation_ from it and enables or disables Send. Send saves the row with status 0 and starts an
 * HttpPostAsyncTask. onPostExecute then saves status 1 and closes the screen on success, or shows
 * an error dialog.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

import jp.co.prineza.myschedule.asynctask.HttpPostAsyncTask;
import jp.co.prineza.myschedule.asynctask.SimpleCommunicatingAsyncTask;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 星評価のためのアクティビティ
 * 
 */
public class EvaluateActivity extends Activity implements GestureDetector.OnGestureListener, SimpleCommunicatingAsyncTask.OnExecuteListener {
	
	/**
	 * 評価対象の種別
	 */
	public final static int SESSION = 1;
	/**
	 * Type codes compared with the parsed "type" extra; initText picks the session description
	 * only when the type equals SESSION, and any other value gets the presentation text.
	 */
	public final static int ENDAI = 2;
	
	/** 評価対象のID */
	private String id_ = "";
	
	/** 評価対象の種別 */
	private String type_ = "";
	
	/** 評価のdefaultの値 */
	private int defaultEvaluation_ = 0;
	
	/** 評価info欄のdefaultの値 */
	private String defaultText_ = "";
	
	/** エディットテキストの領域 */
	private EditText feeld_;
	
	//スクロール制御
	/** タッチ操作 */
	private GestureDetector gestureDetector_;
	
	/** スクロール中/停止中のcheck */
	private boolean isScrolling_ = false;
	
	/** ドラッグ座標 */
	private float scrollX_ = 0;
	/**
	 * Raw screen coordinates of the previous onScroll event, used as the start point of the next
	 * drag step.
	 */
	private float scrollY_ = 0;
	
	/** 評価値 */
	private int evaluation_ = 0;
	
	/** 評価エリアの評価整理 */
	private boolean[] isEvaluations_ = {false, false, false, false, false};
	
	/** 送信状態 */
	private int status_ = 0;
	/**
	 * Loaded from sys_settei by getSendInfo just before each send.
	 */
	private String evaluationSendUrl_ = "";
	private String deviceId_ = "";
	/**
	 * Kept so onDestroy can cancel an in-flight post.
	 */
	private HttpPostAsyncTask SendTask_ = null;
	
	 //専用レイアウトを使う罠
	private DetectableSoftKeyLayout layout_;
	
	//listener
	DetectableSoftKeyLayout.OnSoftKeyShownListener listner_ = new DetectableSoftKeyLayout.OnSoftKeyShownListener(){
		// Registered on the custom layout but does nothing when the soft keyboard is shown or
		// hidden.
		@Override
		public void onSoftKeyShown(boolean isShown) {
		
		}
	};

	/**
	 * The order of steps matters here: getEvaluate fills evaluation_ and the comment field before
	 * setEvaluate draws the stars. defaultText_ is captured after that, and the TextWatcher is
	 * added last, so loading the saved comment does not go through switchSendButton.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//ResourceConverter初期設定
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   //端末を縦画面に固定
		// Keeps the keyboard closed when the screen opens, even though the comment field is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//キーボード抑制
		setContentView(R.layout.evaluate_view);
		
		//専用レイアウトを使う罠
		layout_ = (DetectableSoftKeyLayout)this.findViewById(R.id.detectable_layout);
		layout_.setListener(listner_) ;
	
		//インテントの取得
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			// Both values stay as strings because they are bound directly as selection arguments
			// in the trn_evaluation queries.
			id_ = data.getString("id");
			type_ = data.getString("type");
		}
		
		//表示内容の国際化
		initText();
		
		//スクロール制御
		gestureDetector_ = new GestureDetector(this, this);
		
		//評価エリアの作成
		final LinearLayout ratingBar = (LinearLayout)findViewById(R.id.rate);
		for (int i=0; i<5; i++) {
			ImageView iView = new ImageView(this);
			iView.setImageResource(ResourceConverter.convertId(R.drawable.star_gray));
			// Each star gets a fixed square size and side margins converted with
			// Common.pixelToDip.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)Common.pixelToDip(40, this), (int)Common.pixelToDip(40, this));
			params.leftMargin = (int)Common.pixelToDip(5, this);
			params.rightMargin = (int)Common.pixelToDip(5, this);
			iView.setLayoutParams(params);
			// The tag is the 1-based star value, so the third star carries 3; the touch handler
			// and editRateStatus compare star indexes against it.
			iView.setTag(i+1);
			iView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On ACTION_DOWN, stars whose index is below the tag turn blue and the rest
					// turn gray. For example, touching the star tagged 3 marks indexes 0 to 2 as
					// true and 3 to 4 as false, so switchSendButton computes a rating of 3.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: //タッチ点座標の取得
					{
						// Marks the start of a new gesture so the first onScroll measures from the
						// down point instead of the previous drag position.
						isScrolling_ = true;
						((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.star_blue));
						//評価値の評価及びImageView取得
						for (int i=0; i<5; i++) {
							if ((Integer)v.getTag() > i) {
								((ImageView)((LinearLayout)v.getParent()).getChildAt(i)).setImageResource(ResourceConverter.convertId(R.drawable.star_blue));
								isEvaluations_[i] = true;
							} else {
								((ImageView)((LinearLayout)v.getParent()).getChildAt(i)).setImageResource(ResourceConverter.convertId(R.drawable.star_gray));
								isEvaluations_[i] = false;
							}
							
							//ボタンの有無
							switchSendButton(feeld_.getText().toString());
						}
						break;
					}
					default:
						break;
					
					}
					
					// Every event is also passed to the gesture detector so that drags reach
					// onScroll; returning true consumes the event so later move events keep coming
					// to this star.
					gestureDetector_.onTouchEvent(event);
					
					return true;
				}
			});
			ratingBar.addView(iView);
		}
		
		feeld_ = (EditText)findViewById(R.id.comment);
		final Button cancelBtn = (Button)findViewById(R.id.cancel);
		final Button sendBtn = (Button)findViewById(R.id.send);
		
		//フォントサイズの変更
		((TextView)findViewById(R.id.descriptionOfEvaluate)).setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		// The description and the comment field both use the user's font size from MyFontSize.
		feeld_.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
		
		//評価状況の取得
		getEvaluate();
		
		//評価状況のセット
		setEvaluate();
		
		//defaultTextの設定
		defaultText_ = feeld_.getText().toString();
		
		//ボタンの有無の設定
		switchSendButton(defaultText_);
		
		//キャンセルボタン押下
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//エディットテキストの制御
		feeld_.addTextChangedListener(new TextWatcher(){   //セットテキスト用

			// Re-checks the Send button on every edit so that restoring the saved comment can
			// disable it again.
			@Override
			public void afterTextChanged(Editable s) {
				//ボタンの表示制御
				switchSendButton(s.toString());
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		
		//送信ボタン
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Saves the row with status 0 before posting, so the rating is kept locally even
				// if the post never completes. If no connection is available, the row is written
				// again with the current status_.
				boolean isSuccess = true;
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
		        SQLiteDatabase mDB = null;
		        
		        try {
		        	// getSendInfo must run first because it fills evaluationSendUrl_ and
		        	// deviceId_, which sendEvaluate reads.
		        	mDB = helper.getReadableDatabase();
		        	
		        	//送信情報の取得
		        	getSendInfo(mDB);
		        	
		        	//送信前のdb更新
		        	status_ = 0;
		        	updateEvaluate(mDB, Integer.toString(status_));
		        	
					//送信
					isSuccess = sendEvaluate();
					
					//送信後のdb更新
					if (!isSuccess) {
				        updateEvaluate(mDB, Integer.toString(status_));
					}
		        } finally {
		        	if (mDB != null) {
		        		helper.close();
		        	}
		        }
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//通信中のタスクを取り消す
		if (SendTask_ != null) {
			// Cancels a post still running when the activity is destroyed, and drops the
			// reference.
			SendTask_.cancelAll();
			SendTask_ = null;
		}
	}
	
	/**
	 * 国際化したときの表示文字列の変更を行う
	 */
	private void initText() {
		((Button)findViewById(R.id.cancel)).setText(ResourceConverter.convertId(R.string.ja_cancel));
		((Button)findViewById(R.id.send)).setText(ResourceConverter.convertId(R.string.ja_send));
		((TextView)findViewById(R.id.evaluateTitle)).setText(ResourceConverter.convertId(R.string.ja_evaluateTitle));
		((TextView)findViewById(R.id.descriptionOfEvaluate)).setText(ResourceConverter.convertId((SESSION == Integer.parseInt(type_) ? R.string.ja_descriptionOfEvaluateSession : R.string.ja_descriptionOfEvaluatePresentation)));
		((EditText)findViewById(R.id.comment)).setHint(ResourceConverter.convertId(R.string.ja_hintEvaluate));
	}
	
	/**
	 * 評価情報の送信を開始する
	 * @return 送信開始の可否（true：送信開始、false：回線なし）
	 */
	private boolean sendEvaluate() {
		 //送信データの作成
		JSONObject smartEvaluation = new JSONObject();
		// Builds the request body: id and type are sent as integers, and the comment goes through
		// Common.unicodeEscape. A JSONException is only printed, and sending goes ahead with
		// whatever fields were added.
		try {
			smartEvaluation.put("id", Integer.parseInt(id_));
			smartEvaluation.put("type", Integer.parseInt(type_));
			smartEvaluation.put("evaluation", evaluation_); //評価値
			smartEvaluation.put("comment", Common.unicodeEscape(feeld_.getText().toString())); //コメント
			smartEvaluation.put("device_id", deviceId_); //端末のID
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		//ネットワーク接続チェック
		if (!Common.isConnected(EvaluateActivity.this)) { //回線なし
			
			//ダイアログでエラーメッセージの表示
			Common.showDialog(EvaluateActivity.this, getString(ResourceConverter.convertId(R.string.ja_errorTitle)), getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork)));
			// False means nothing was sent because there is no connection; the error dialog has
			// already been shown.
			return false;
			
		} else { //回線あり
			
			//送信処理
			SendTask_ = new HttpPostAsyncTask(EvaluateActivity.this, false);
			SendTask_.setOnExecuteListener(this);
			// The JSON is posted as the value of a single form field, smart_evaluation. A true
			// return only means the task started, and the outcome arrives in onPostExecute.
			SendTask_.execute(evaluationSendUrl_, "smart_evaluation=" + smartEvaluation.toString());
		}
			return true;
	}

	@Override
	public void onPreExecute() {
		// 処理なし。
	}
	
	/**
	 * The send counts as failed when the response is null or empty, when its "status" is "failure"
	 * (the server's "msg" is then shown), or when it is not valid JSON. Only success sets status_
	 * to 1, saves it and finishes the activity; a failure saves the row with the unchanged
	 * status_.
	 */
	@Override
	public void onPostExecute(String result) {
		// 送信の結果を格納する変数の定義
		DoPostReturnValue returnValue = new DoPostReturnValue();
		
		if ((result == null) || (result.length() == 0)) {
			// 応答が空の場合はエラーメッセージを設定
			returnValue.error_ = true;
			returnValue.errorMessage_ = getString(ResourceConverter.convertId(R.string.ja_failToSendEvaluate));
		} else {
			// データ通信の結果を格納
			returnValue.jsonString_ = result;
		}
		
		boolean status = true;
		if (returnValue.error_) { //送信エラー
			// エラーダイアログを表示
			status = false;
			Common.showDialog(EvaluateActivity.this, getString(ResourceConverter.convertId(R.string.ja_failToSendEvaluateTitle)), returnValue.errorMessage_);
		} else {
			// レスポンス内のstatusが「failure」ならエラー
			JSONObject receiveData;
			try {
				receiveData = new JSONObject(returnValue.jsonString_);
				if ("failure".equals(receiveData.getString("status"))) {
					status = false;
					Common.showDialog(EvaluateActivity.this, getString(ResourceConverter.convertId(R.string.ja_failToSendEvaluateTitle)), receiveData.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				status = false;
				Common.showDialog(EvaluateActivity.this, getString(ResourceConverter.convertId(R.string.ja_failToSendEvaluateTitle)), e.getMessage());
			}
		}
		
		//処理状態の変更
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = null;
        
        try {
        	mDB = helper.getReadableDatabase();
        	// status_ 1 together with an unchanged rating and comment is what lets
        	// switchSendButton disable Send when the screen is reopened.
        	if (status) {
				status_ = 1;
		        updateEvaluate(mDB, Integer.toString(status_));
				
				finish();
        	} else {
        		updateEvaluate(mDB, Integer.toString(status_));
        	}

        } finally {
        	if (mDB != null) {
        		helper.close();
        	}
        }
		
	}

	@Override
	public void onCancelled(String result) {
		// 処理なし。
	}
	
	/**
	 * 送信情報の取得
	 * @param mDB
	 */
	private void getSendInfo(SQLiteDatabase mDB) {
		// Reads the send URL and device id from the sys_settei row whose key is 3. If the device
		// id is null or blank, a new one is made as "android_" plus a random UUID and written
		// back, so later sends reuse the same id.
		Cursor cursor = null;
		String[] items = {"evaluation_send_url", "device_id"};
		
		try {
			cursor = mDB.query("sys_settei", items, "pk_sys_settei=3",
					null, null, null, null);
			cursor.moveToFirst();
			
			evaluationSendUrl_ = cursor.getString(0);
			deviceId_ = cursor.getString(1);
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if ((deviceId_ == null) || ("".equals(deviceId_.trim()))) { //端末のID無し
			
			deviceId_ = "android_";
			deviceId_ += UUID.randomUUID().toString(); //ユニークID
			
			ContentValues contentValues = new ContentValues();
			
			//端末のIDの更新
			contentValues.put("device_id", deviceId_);
			// The device id update is committed only if update returns without throwing; otherwise
			// endTransaction rolls it back.
			mDB.beginTransaction();
			try {
				mDB.update("sys_settei", contentValues, "pk_sys_settei=3", null);
				mDB.setTransactionSuccessful();
			} finally {
				mDB.endTransaction();
			}
		}
	}
	
	/**
	 * 評価情報をdbに登録する
	 */
	private void updateEvaluate(SQLiteDatabase mDB, String status) {
        // Upserts the current rating, comment and status, keyed by the pair id_ and type_. A
        // COUNT(*) query decides between update and insert, and the write runs inside a
        // transaction. The comment is stored as typed, without the unicode escaping used for
        // sending.
        ContentValues contentValues = new ContentValues();
        
        Cursor cursor = null;
		try {
			cursor = mDB.rawQuery(
				"SELECT COUNT(*) FROM trn_evaluation WHERE pk_trn_evaluation=? AND type=?",
				new String[]{id_, type_});
			
			cursor.moveToFirst();
			
			// 評価が登録済みなら更新 未登録ならInsert
			boolean isExist = cursor.getInt(0) > 0;
			
			if (cursor != null) {
				cursor.close();
			}
			
			contentValues.put("pk_trn_evaluation", id_);
			contentValues.put("type", type_);
			contentValues.put("evaluation", evaluation_);
			contentValues.put("comment", feeld_.getText().toString());
			contentValues.put("status", status);
			
			mDB.beginTransaction();
			try {
				if (isExist) {
					mDB.update("trn_evaluation", contentValues, "pk_trn_evaluation=? AND type=?", new String[]{id_, type_});
				} else {
					mDB.insert("trn_evaluation", null, contentValues);
				}
				mDB.setTransactionSuccessful();
			} finally {
				mDB.endTransaction();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 評価の取得
	 */
	private void getEvaluate() {
		// Restores a saved rating for this id and type. When no row exists, evaluation_,
		// defaultEvaluation_, status_ and the comment field keep their initial values of 0 and
		// empty.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase mDB = helper.getReadableDatabase();
        
        Cursor cursor = null;
		try {
			cursor = mDB.query("trn_evaluation", new String[]{"evaluation", "comment", "status"}, "pk_trn_evaluation=? AND type=?",
					new String[]{id_, type_}, null, null, null);
			
			if (cursor.moveToNext()) {
				//DBより評価取得
				evaluation_ = cursor.getInt(0);
				
				//DBよりコメント取得
				feeld_.setText(cursor.getString(1));
				
				//状態取得
				defaultEvaluation_  = cursor.getInt(0);
				defaultText_        = cursor.getString(1);
				// status_ is 1 only after an earlier send succeeded; switchSendButton relies on
				// it.
				status_             = cursor.getInt(2);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}	
		}
		mDB.close();             //DBのクローズ
	}
	
	/**
	 * 評価の設定
	 */
	private void setEvaluate() {
		// Redraws the stars from evaluation_. For example, 2 makes indexes 0 and 1 blue and 2 to 4
		// gray, and keeps isEvaluations_ in step.
		LinearLayout ratingBar = (LinearLayout)findViewById(R.id.rate);
		
		//評価状況のセット
		for (int i=0; i<5; i++) {
			ImageView iv = (ImageView)ratingBar.getChildAt(i);
			if (i < evaluation_) {
				//評価値
				iv.setImageResource(ResourceConverter.convertId(R.drawable.star_blue));
				isEvaluations_[i] = true;
			} else {
				iv.setImageResource(ResourceConverter.convertId(R.drawable.star_gray));
				isEvaluations_[i] = false;
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Turns a horizontal drag into rating changes. The first scroll after ACTION_DOWN measures
	 * from the gesture's start point. Each later scroll measures from the position saved by the
	 * previous call, so every call sees only the latest movement step.
	 */
	@Override
	public boolean onScroll(MotionEvent envent1, MotionEvent envent2,
			float distanceX, float distanceY) {
		
			float sclX = 0;
			float sclY = 0;
			float dclX = 0;
			float dclY = 0;
			
			//ドラッグ座標の制御
			if (isScrolling_) {
				sclX = envent1.getRawX();
				sclY = envent1.getRawY();
				dclX = envent2.getRawX();
				dclY = envent2.getRawY();
				
				isScrolling_ = false;
			} else {
				sclX = scrollX_;
				sclY = scrollY_;
				dclX = envent2.getRawX();
				dclY = envent2.getRawY();
			}
			// Saved for the next call, which uses it as its start point.
			scrollX_ = envent2.getRawX();
			scrollY_ = envent2.getRawY();
			
			//評価の状況制御
			if ((int)(sclX - dclX) < 0) {
				// The difference is cast to int, so moves under one pixel change nothing. For
				// example, going from x 100 to x 130 gives -30, which fills stars up to the one
				// under the finger; going from 130 to 100 grays stars from it onward.
				editRateStatus(dclX, dclY, true);
			} else if ((int)(sclX - dclX) > 0) {
				editRateStatus(dclX, dclY, false);
			} else {
				//なにもしない
			}
			
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		//空処理
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * タッチ座標と星の配置からステータスの設定を行う
	 * @param clX タッチX座標
	 * @param clY タッチY座標
	 * @param isRate true：レート加算 false：レート減算
	 */
	private void editRateStatus(float clX, float clY, boolean isRate) {
		// Hit-tests the point against each star's bounds on the screen. The right and bottom edges
		// are the on-screen origin plus the view's width and height.
		LinearLayout ratingBar = (LinearLayout)findViewById(R.id.rate);
		for (int i=0; i<5; i++) { //タッチ座標の評価の場所を決定
			ImageView iv = (ImageView)ratingBar.getChildAt(i);
			int[] outLocation = {0, 0};
			iv.getLocationOnScreen(outLocation);
			int imageViewLTX = outLocation[0]; //X座標（左上）
			int imageViewRBX = iv.getRight() + outLocation[0] - iv.getLeft(); //X座標（右下）
			int imageViewLTY = outLocation[1]; //Y座標（左上）
			int imageViewRBY = iv.getBottom() + outLocation[1] - iv.getTop(); //Y座標（右下）
			if ((imageViewLTX <= clX && imageViewRBX >= clX) && (imageViewLTY <= clY && imageViewRBY >= clY)) { //レートの決定
				
				if (isRate) { //レート加算
					iv.setImageResource(ResourceConverter.convertId(R.drawable.star_blue));
					// Adding fills every star up to and including the touched one, leaving stars
					// to its right as they were.
					for (int j=0; j<(Integer)iv.getTag(); j++) {
						((ImageView)ratingBar.getChildAt(j)).setImageResource(ResourceConverter.convertId(R.drawable.star_blue));
						isEvaluations_[j] = true;
					}
				} else { //レート減算
					iv.setImageResource(ResourceConverter.convertId(R.drawable.star_gray));
					// Removing grays the touched star and all stars after it; for the star tagged
					// 3, indexes 2 to 4 turn gray, which leaves a rating of 2.
					for (int j=(Integer)iv.getTag() - 1; j<5; j++) {
						((ImageView)ratingBar.getChildAt(j)).setImageResource(ResourceConverter.convertId(R.drawable.star_gray));
						isEvaluations_[j] = false;
					}
				}
				
				//ボタンの有無
				switchSendButton(feeld_.getText().toString());
			}
		}
	}
	
	/**
	 * 評価情報に関係する送信ボタンUI制御を行う
	 * @param text エディットテキストの文字列
	 */
	private void switchSendButton(String text) {
		//評価値の評価
		evaluation_ = 0;
		// evaluation_ becomes the 1-based index of the highest true flag, so {true, true, true,
		// false, false} gives 3. Send is disabled when there is no rating. It is also disabled
		// when the stored row was sent successfully (status_ 1) and neither the rating nor the
		// comment text differs from what was loaded.
		for (int i=0; i<isEvaluations_.length; i++) {
			if (isEvaluations_[i]) {
				evaluation_ = i + 1;
			}
		}
		//ボタンの有無及び色の設定
		if ((evaluation_ == 0) || ((status_ == 1) && (defaultEvaluation_ == evaluation_) && (defaultText_.equals(text)))) {
			((Button)findViewById(R.id.send)).setEnabled(false);
			((Button)findViewById(R.id.send)).setTextColor(Color.GRAY);
		} else {
			((Button)findViewById(R.id.send)).setEnabled(true);
			((Button)findViewById(R.id.send)).setTextColor(Color.WHITE);
		}
	}
}
