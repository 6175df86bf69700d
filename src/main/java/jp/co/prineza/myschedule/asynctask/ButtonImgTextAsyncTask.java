/*
 * Loads an icon off the UI thread and sizes it to half its intrinsic dimensions passed through
 * Common.scale. In onPostExecute it applies the icon and a text resource to a button via
 * MyResources.setGeneralBtnImgText.
 */
package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Button;

import java.lang.ref.WeakReference;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;

public class ButtonImgTextAsyncTask extends AsyncTask<Integer, Void, Drawable> {
    /**
     * Held weakly so a pending task does not keep the button alive; if the button has been
     * collected, the update is skipped.
     */
    private final WeakReference<Button> mBtnReference;
    private Activity mActivity;
    private Resources mResources;
    private int mStatus;
    private int mTextResId;

    public ButtonImgTextAsyncTask(Activity activity, Button btn) {
        mActivity = activity;
        mResources = activity.getResources();
        mBtnReference = new WeakReference<>(btn);
    }

    @Override
    protected Drawable doInBackground(Integer... params) {
        // Parameters are icon id, text id and status, in that order; the text id is kept in a
        // field for onPostExecute.
        int iconResId = params[0];
        mTextResId = params[1];
        mStatus = params[2];

        Drawable img = mResources.getDrawable(iconResId);
        // Integer halving comes before scaling, so an intrinsic width of 97 becomes
        // Common.scale(activity, 48).
        int drawWidth = Common.scale(mActivity, img.getIntrinsicWidth()/2);
        int drawHeight = Common.scale(mActivity, img.getIntrinsicHeight()/2);
        img.setBounds(0, 0, drawWidth, drawHeight);

        return img;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (mBtnReference != null) {
            if (drawable != null) {
                final Button btn = mBtnReference.get();
                if (btn != null) {
                    MyResources.setGeneralBtnImgText(mResources, btn, drawable, mTextResId);
                }
            }
        }
    }
}
