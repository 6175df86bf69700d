/*
 * Gates opening AbstractsActivity behind a password dialog for the gakkai that owns a given endai
 * ID. showPasswordCheckDialog first calls isPassedPassword, which also loads GakkaiId_ and
 * GakkaiName_; those fields then feed the dialog message and checkPassword, so that call must come
 * first. On OK, checkPassword accepts either the gakkai's own password or the password of one of
 * the IDs listed in its entry, calls the Gakkai marking methods for the related gakkai, and then
 * startActivity launches the screen. A wrong password shows an error dialog, and the user has to
 * reopen the check to try again.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.IdNamePassListDto;
import jp.co.prineza.myschedule.model.AbstractsActivity;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.R;

/**
 * PasswordChecker.java
 * パスワードの確認を行う
 */
public class PasswordChecker {
	
	protected Activity activity_ = null;
    protected Context Context_ = null;
    
    /**
     * Stays Integer.MAX_VALUE if no gakkai is found for the endai, and then the SparseArray lookup
     * in checkPassword returns null, so no password can succeed.
     */
    protected int GakkaiId_ = Integer.MAX_VALUE;
    protected String GakkaiName_ = null;

    private String endaiId_ = "";
    private String items_ = "";
    
    /**
     * Reset to 0 by both constructors. checkShozokuGakkaiPassword writes the matched ID here, and
     * setOtherGoudouPassEntered reads it, so the write has to happen first.
     */
    private int mSetKobetuGakkaiId;
    
    /**
     * Null with the three-argument constructor, so startActivity clears no views.
     */
    private LinearLayout layout_ = null;

    private boolean mShouldKeepImageLoaderCache = false;
	/**
	 * コンストラクタ
	 * @param endaiId : 演題ID
	 * @param items : 一覧時の項目
	 */
    public PasswordChecker(Activity activity, String endaiId, String items) {
		activity_ = activity ;
        Context_ = activity_.getApplicationContext();
		endaiId_ = endaiId;
		items_ = items;
        mSetKobetuGakkaiId = 0;
    }
	/**
	 * コンストラクタ
	 * @param endaiId : 演題ID
	 * @param items : 一覧時の項目
	 * @param layout : 遷移時に子Viewを削除する親Layout
	 */
    public PasswordChecker(Activity activity, String endaiId, String items, LinearLayout layout) {
		activity_ = activity ;
        Context_ = activity_.getApplicationContext();
		endaiId_ = endaiId;
		items_ = items;
		layout_ = layout;
        mSetKobetuGakkaiId = 0;
	}
	/**
	 * パスワードの確認
	 */
	public void showPasswordCheckDialog(){
		// Because of the && short-circuit, isPassedPassword runs only when a password is
		// configured. Otherwise the IDs are never loaded and the activity opens directly.
		if(SysSettei.isExistPassword(Context_) && !isPassedPassword()){
			String message = Common.toPlainText(SysSettei.getPasswordMessage(Context_));
			// GakkaiName_ was set just before by isPassedPassword. If no gakkai was found, the
			// placeholder is replaced with an empty string.
			message = message.replace("{GAKKAI_NAME}", GakkaiName_ != null ? GakkaiName_ : "");
			final EditText editView = new EditText(activity_);
			editView.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
			AlertDialog dialog = new AlertDialog.Builder(activity_)
	        	.setTitle(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordTitle)))
	        	.setMessage(message)
	        	.setView(editView)
	        	.setPositiveButton(activity_.getString(ResourceConverter.convertId(R.string.ja_ok)), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		InputMethodManager controller = (InputMethodManager) activity_.getSystemService(Context.INPUT_METHOD_SERVICE);
		                // Hides the soft keyboard using the EditText's window token before the
		                // dialog goes away, so the keyboard does not stay on screen.
		                controller.hideSoftInputFromWindow(editView.getWindowToken (), 0);

		        		dialog.dismiss();
		        		if(checkPassword(editView.getText().toString())){
		        			startActivity();
		        		} else {
		        			new AlertDialog.Builder(activity_)
		    				.setTitle(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordErrorTitle)))
		    				.setMessage(activity_.getString(ResourceConverter.convertId(R.string.ja_passwordErrorSentence)))
		    				.setPositiveButton(activity_.getString(ResourceConverter.convertId(R.string.ja_ok)), new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int which) {
		    					}
		    				})
		    				.show();
		        		}
		        	}
		        })        	
	        	.setNegativeButton(activity_.getApplicationContext().getString(ResourceConverter.convertId(R.string.ja_cancel)), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        		dialog.dismiss();
		        	}
		        })
		        .create();
		        dialog.show();
		} else {
			// Reached when no password is configured, or when isPassedPassword reports the gakkai
			// as already unlocked or as having no password or shozoku value.
			startActivity();
		}
	}

    /**
     * Must be called before the password is accepted, because startActivity reads the flag when it
     * builds the Intent.
     */
    public void enableKeepImageLoaderCache() {
        mShouldKeepImageLoaderCache = true;
    }

    /**
     * パスワードをチェック、所属学会、合同すべてチェックする
     *
     * @param inputPassword : 入力されたパスワード
     * @return true : 認証OK false : 認証NG
     */
    protected boolean checkPassword(String inputPassword){
        boolean ret = false;
        // Keyed by gakkai ID. Each entry carries a password and an array of related gakkai IDs.
        SparseArray<IdNamePassListDto> dic= Gakkai.getGakkaiPasswords(Context_);
        IdNamePassListDto self_dto = dic.get(GakkaiId_);
        if (self_dto != null) {
            // The own password must be non-empty to match here, so an empty stored password never
            // unlocks through this branch.
            String passwd = self_dto.getPassword();
            // マスターパスワード？
            if (passwd != null && passwd.length() != 0 && passwd.equals(inputPassword)) {

                // 自学会を認証済みに
                Gakkai.makeGakkaiPassOK(Context_, GakkaiId_);

                // 同じパスで合同学会があれば、そちらも認証済みに
                setGoudouPassEntered(dic);

                // パスワードが一致する学会があれば、チェック済みに
                Gakkai.setPassOKtoSamePassGakkai(Context_, inputPassword);

                // The order is: own ID, then the entries whose ID lists contain GakkaiId_, then
                // any gakkai sharing the same password.
                ret = true;

                // 所属学会のパスワードが入力されたか?
            } else if (checkShozokuGakkaiPassword(dic, inputPassword)) {

                // 自学会を認証済みに
                Gakkai.makeGakkaiPassOK(Context_, GakkaiId_);

                // 同じパスで合同学会があれば、そちらも認証済みに
                setOtherGoudouPassEntered(dic);

                // パスワードが一致する学会があれば、チェック済みに
                Gakkai.setPassOKtoSamePassGakkai(Context_, inputPassword);

                // mSetKobetuGakkaiId was set while the else-if condition was evaluated, so
                // setOtherGoudouPassEntered marks the entries that list the matched member ID.
                ret = true;
            }
        }

        // False when the own gakkai has no entry in dic, or when neither check matches.
        return ret;
    }

    /**
     * 同じパスで合同学会があれば、そちらも認証済みに
     * @param dic
     */
    private void setGoudouPassEntered(SparseArray<IdNamePassListDto> dic) {
        // Calls makeGakkaiPassOK for every entry whose ID list contains GakkaiId_. For example,
        // with own ID 5, an entry 9 holding [5, 7] is marked.
        int gsize = dic.size();
        for(int i = 0; i < gsize; i++) {
            final IdNamePassListDto dto = dic.valueAt(i);
            final int[] gakkai_ids = dto.getGakkaiIds();
            if (gakkai_ids != null) {
                for (int id : gakkai_ids) {
                    if (id == GakkaiId_) {
                        // 同じパスで合同学会があれば、そちらも認証済みに
                        Gakkai.makeGakkaiPassOK(Context_, dto.getId());
                    }
                }
            }
        }
    }

    /**
     *  自学会所属の合同学会があれば、そちらも認証済みに
     * @param dic
     */
    private void setOtherGoudouPassEntered(SparseArray<IdNamePassListDto> dic) {
        // The same scan, keyed on the member ID that matched. For example, after member 7 matched,
        // an entry 9 holding [5, 7] is marked.
        int gsize = dic.size();
        for(int i = 0; i < gsize; i++) {
            final IdNamePassListDto dto = dic.valueAt(i);
            final int[] gakkai_ids = dto.getGakkaiIds();
            if (gakkai_ids != null) {
                for (int id : gakkai_ids) {
                    if (id == mSetKobetuGakkaiId) {
                        // 同じパスで合同学会があれば、そちらも認証済みに
                        Gakkai.makeGakkaiPassOK(Context_, dto.getId());
                    }
                }
            }
        }
    }

    /**
     * Tries the passwords of the IDs in the own entry's list, skipping the own ID. The caller has
     * already checked that dic holds an entry for GakkaiId_. Example: own 5 with [5, 7, 8], and
     * input equal to 7's password, marks 7, records 7, and never checks 8.
     */
    private boolean checkShozokuGakkaiPassword(SparseArray<IdNamePassListDto> dic, String inputPassword) {
        boolean ret = false;
        // 自学会のDTO取得
        IdNamePassListDto self_dto = dic.get(GakkaiId_);
        final int[] gakkai_ids = self_dto.getGakkaiIds();
        if (gakkai_ids == null) {
            return ret;
        }
        for (int id : gakkai_ids) {
            if (id != GakkaiId_) {
                // 所属学会のDTO取得
                IdNamePassListDto dto = dic.get(id);
                if (dto != null) {
                    String passwd = dto.getPassword();
                    // 所属学会のパスワード？
                    if (passwd != null && passwd.equals(inputPassword)) {
                        ret = true;
                        // パスワード設定済みに
                        Gakkai.makeGakkaiPassOK(Context_, id);
                        // 設定した個別学会のIDをセットしておく mSetKobetuGakkaiId
                        mSetKobetuGakkaiId = id;
                        // Stopping at the first match keeps mSetKobetuGakkaiId as the single
                        // matched ID.
                        break;    // いったんループ抜ける
                    }
                }
            }
        }

        return ret;
    }

    /**
	 * アクティビティを実行する
	 */
	private void startActivity(){
		// もし表示途中であればいったん消す
		if(layout_ != null){
			// Clears the parent layout before the new screen starts.
			layout_.removeAllViews();
		}
		Intent i = new Intent (activity_, AbstractsActivity.class);
		// Extras are added only when non-empty. The endai ID travels under the key "text".
		if(endaiId_ != null && !"".equals(endaiId_)){
			i.putExtra("text", endaiId_);
		}
		if(items_ != null && !"".equals(items_)){
			i.putExtra("items", items_);
		}
        if (mShouldKeepImageLoaderCache) {
            // The receiving screen must read this key exactly as spelled.
            i.putExtra("keep_image_chach", mShouldKeepImageLoaderCache);
        }
		activity_.startActivity(i);
	}
	
	protected boolean isPassedPassword(){
		// パスワードをチェックする
        boolean  ret = true;
		// Integer.parseInt throws NumberFormatException when endaiId_ is not numeric. Filling
		// GakkaiId_ and GakkaiName_ here is a side effect that the rest of the class relies on.
		IdNameDto dto = Gakkai.getGakkaiNameFromEndai(Context_, Integer.parseInt(endaiId_));
		if(dto != null){
            GakkaiId_ = dto.getId();
			GakkaiName_ = dto.getName();
		}
        // 個別学会、所属学会、合同学会のパスワードチェック
        if (! Gakkai.IsMatchedPassword(Context_, GakkaiId_)) {
            String[] passAndShozoku = Gakkai.getPasswordAndShozoku(Context_, GakkaiId_);
            if (passAndShozoku != null) { // nullということはないはずだが一応チェック
                // パスワード、所属学会のどちらかが設定されていれば未認証
                if (! ( StringUtils.isEmpty(passAndShozoku[1]) && StringUtils.isEmpty(passAndShozoku[0]) )) {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }

		return ret;
	}

}
