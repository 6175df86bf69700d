/*
 * Decodes a drawable resource into a Bitmap on a background thread and sets it on an ImageView
 * held through a weak reference, so a view released in the meantime is skipped. The constructor
 * keeps only the Resources from the context, not the context itself.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Resource Bitmap 取得用非同期処理クラス
 */
public class SimpleResourceWorkerAsyncTask extends AsyncTask<Integer, Void, Bitmap> {
	/*
	 * ImageView
	 */
	private final WeakReference<ImageView> mIVReference;
	/*
	 * Resources
	 */
	private Resources mResources = null;

	/*
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param imageView ImageView
	 */
	public SimpleResourceWorkerAsyncTask(Context context, ImageView imageView) {
		mIVReference = new WeakReference<ImageView>(imageView);
		mResources = context.getResources();
	}

	/*
	 * バックグランド処理(非同期処理)
	 *
	 * @param params params[0] リソースID
	 *
	 * @return 生成したBitmap
	 */
	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Only params[0] is read; a resource id of 0 skips decoding and yields null, which leaves
		// the view unchanged.
		int resId = params[0];
		Bitmap bitmap = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory but
		// dropping alpha; the decoder treats it as a preference.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		if (resId != 0) {
			bitmap = BitmapFactory.decodeResource(mResources, resId, opts);
		}
		return bitmap;
	}

	/*
	 * バックグランド処理終了後処理(非同期処理終了後)
	 *
	 * @param bitmap doInBackground()で返却されたBitmap
	 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap or a collected ImageView leaves the view as it was.
		if (mIVReference != null && bitmap != null) {
			ImageView imageView = mIVReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
