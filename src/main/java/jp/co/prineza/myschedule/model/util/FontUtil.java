/*
 * Drives the pair of font size buttons on a screen. Each step reads the stored size from the
 * sys_settei table, adds the step, writes the sum back, then enables or greys out each button
 * depending on the new size. Enabled buttons get touch and click handlers that call setFontSize
 * again with -2 or +2, so the buttons keep changing the size until a bound is reached. After the
 * update the size is also saved through MyFontSize, and the activity, which must implement
 * FontCallbackInterface, is told to refresh.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.exception.ParamException;

/**
 * フォント等一般ユーティリティクラス
 */
public class FontUtil {
	
	/** 制限フォントサイズ最大値 */
	public static final int FONT_SIZE_MAX = 20;
	
	
	
	/**
	 * Used both as the database context and as the FontCallbackInterface to notify.
	 */
	private Activity activity_ = null;
	
	/** サイズ小ボタンView（表示・非表示、背景文言）設定用 */
	private ImageView smallBtn_;
	
	/** サイズ大ボタンView（表示・非表示、背景文言）設定用 */
	private ImageView largeBtn_;
	
	
	public FontUtil(Activity target, ImageView smallBtn, ImageView largeBtn) {
		// Rejects a null activity or one that does not implement FontCallbackInterface, so the
		// later cast in setFontSize holds.
		if ( target == null || ! (target instanceof FontCallbackInterface) )  {
			throw new ParamException();
		}
		activity_ = target;
		
		smallBtn_ = smallBtn;
		largeBtn_ = largeBtn;
		
	}
	
	
	
	/**
	 * フォントの大きさを変える<br>
	 * point値は、-2もしくは+2いずれかの値が渡される。<br>
	 * 対象アプリのフォントサイズ制限は 12〜20 とする。
	 * @param point フォントの増加値
	 */
	public void setFontSize(int point) {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		Integer oldFontSize = 0;
		
		try {
			String query = 
				new StringBuilder()
				.append("SELECT font_size FROM sys_settei WHERE pk_sys_settei = ").append(3).append("")
				.toString();
			
			cursor = db.rawQuery(query, new String[0]);
			cursor.moveToFirst();
			// Reads the single setting row with key 3; the query expects that row to exist.
			oldFontSize = cursor.getInt(0);
		} finally {
			if ( cursor != null ) cursor.close();
		}
		
		Integer newFontSize = oldFontSize + point;
		
		ContentValues values = new ContentValues();
		values.put("font_size", newFontSize);
		// Writes the summed size back to the same row before the buttons are updated.
		db.update("sys_settei", values, "pk_sys_settei=3", null);
		
		// スモールフォント用のONLY REGISTER
		if (newFontSize > 12) {
			// The small button stays active only above 12. Example: a stored 14 with point -2
			// gives 12, which fails the test, so the button is disabled and greyed; 14 with +2
			// gives 16 and it stays enabled.
			smallBtn_.setEnabled(true);
			smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
			smallBtn_.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch( event.getAction() ) {
						case MotionEvent.ACTION_DOWN:
							((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
							break;
						default:
							((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
							break;
					}
					// Returning false lets the click listener still fire after the pressed image
					// is shown.
					return false;
				}
			});
			smallBtn_.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
					// Each click re-runs the whole update, which registers these listeners again.
					setFontSize(-2);
				}
			});
		}
		else {
			smallBtn_.setEnabled(false);
			smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
		}
		
		// ラージフォント用のONLY REGISTER
		if (newFontSize < FONT_SIZE_MAX) {
			// Example: 18 plus 2 gives 20, equal to FONT_SIZE_MAX, so the else branch disables and
			// greys the large button.
			largeBtn_.setEnabled(true);
			largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
			largeBtn_.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch( event.getAction() ) {
						case MotionEvent.ACTION_DOWN:
							((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
							break;
						default:
							((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
							break;
					}
					return false;
				}
			});
			largeBtn_.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					((ImageView) v).setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
					setFontSize(2);
				}
			});
		}
		else {
			largeBtn_.setEnabled(false);
			largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
		}
		db.close();
		
		// Saved after the table update; the activity callback then runs so the screen can apply
		// the new size.
		MyFontSize.saveFontSize(activity_, newFontSize);
		
		((FontCallbackInterface) activity_).doToModifyFont();
		
	}
	
	
}
