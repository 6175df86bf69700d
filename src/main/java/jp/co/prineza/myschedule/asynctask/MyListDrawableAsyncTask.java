/*
 * Background task that chooses the image, label, colors and enabled state for a my-list button
 * from a status number and applies them on the UI thread. doInBackground asks getBtnStatus for the
 * status, stores the label and colors in fields, and loads or reuses the drawable. onPostExecute
 * reads those fields and styles the button if it still exists.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.Button;

import java.lang.ref.WeakReference;

import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.R;

/**
 * MyListボタン画像バックグラウンド生成クラス。
 */
public class MyListDrawableAsyncTask extends AsyncTask<Integer, Void, Drawable> {
    /**
     * Weak so the task does not keep the button alive; onPostExecute skips styling once it has
     * been collected.
     */
    private final WeakReference<Button> mBtnReference;
    private Activity mActivity;
    private Resources mResources;
    private int mTextResId;
    private int mTextColor;
    private int mTextTapColor;
    private boolean mIsEnabled;
    /**
     * Caller-owned cache keyed by status 0 to 2, letting tasks that share it reuse one drawable
     * per status; when null, the image is loaded every time.
     */
    private SparseArray<Drawable> mCacheMap;

    public MyListDrawableAsyncTask(Activity activity, Button btn,
                                   SparseArray<Drawable> cacheMap) {
        this.mActivity = activity;
        this.mResources = activity.getResources();
        this.mBtnReference = new WeakReference<>(btn);
        this.mCacheMap = cacheMap;
    }

    @Override
    protected Drawable doInBackground(Integer... params) {
        // execute must be given at least one Integer; only the first is passed to getBtnStatus.
        int no = params[0];
        int imgId;
        Drawable img;
        int btnStatus = getBtnStatus(mActivity, no);
        
        // Status 0 gives the on image with the unregister label, 1 the off image with the register
        // label, and 2 a gray disabled button; any other status returns null and leaves the button
        // untouched.
        switch (btnStatus) {
        case 0:
            imgId = R.drawable.btn_bookmark_on;
            mTextResId = R.string.ja_unRegistermylist;
            mTextColor = R.color.myListBtnOn;
            mTextTapColor = R.color.myListBtnOnTap;
            mIsEnabled = true;
            break;
        case 1:
            imgId = R.drawable.btn_bookmark_off;
            mTextResId = R.string.ja_registermylist;
            mTextColor = R.color.white;
            mTextTapColor = R.color.myListBtnTextTap;
            mIsEnabled = true;
            break;
        case 2:
            imgId = R.drawable.btn_bookmark_off_gray;
            mTextResId = R.string.ja_registermylist;
            mTextColor = R.color.myListBtnGrayout;
            mTextTapColor = R.color.myListBtnGrayout;
            mIsEnabled = false;
            break;
        default:
            return null;
        }
        
        if (mCacheMap != null) {
            img = mCacheMap.get(btnStatus);// 画像取得キャッシュ存在性チェック
            if (img == null) {
                img = MyResources.getMyListDrawable(mActivity, imgId);
                mCacheMap.put(btnStatus, img);
            }
        } else {
            img = MyResources.getMyListDrawable(mActivity, imgId);
        }
        return img;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (mBtnReference != null && drawable != null) {
            Button btn = mBtnReference.get();
            if (btn != null) {
                // ボタンの設定
                MyResources.setBtnImgText(mResources, btn, drawable, mTextResId, mTextColor,
                        mTextTapColor, mIsEnabled);
            }
        }
    }

    /**
     * ボタンの状態を返す。サブクラスでOverride可能。
     */
    protected int getBtnStatus(Context context, int no) {
        // The base version always reports 1, the enabled register state; subclasses override it to
        // report 0 or 2.
        return 1;
    }
}
