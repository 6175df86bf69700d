/*
 * Decodes an image file into a Bitmap sized for a requested width and height on a background
 * thread, then sets it on an ImageView held through a weak reference. The path and both sizes are
 * passed to execute as strings and parsed here. Missing or non-numeric parameters end without
 * touching the view.
 */
package jp.co.prineza.myschedule.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.co.prineza.myschedule.model.MyResources;

/**
 * Bitmap取得用非同期処理クラス
 * このクラスは大きい画像を読み込む場合に使用する
 */
public class ResizeBitmapWorkerAsyncTask extends AsyncTask<String, Void, Bitmap> {
	/*
	 * ImageView
	 */
	private final WeakReference<ImageView> mIVReference;

	/*
	 * コンストラクタ
	 *
	 * @param imageView ImageView
	 */
	public ResizeBitmapWorkerAsyncTask(ImageView imageView) {
		mIVReference = new WeakReference<ImageView>(imageView);
	}

	/*
	 * バックグランド処理(非同期処理)
	 *
	 * @param params params[0] ファイルパス
	 *               params[1] pixelWidth 必要とする画像の幅
	 *               params[2] pixelHeight 必要とする画像の高さ
	 *
	 * @return 生成したBitmap
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		// Fewer than three parameters returns null without decoding anything.
		if (params.length >= 3) {
			final String path = params[0];
			int pixelWidth = 0;
			int pixelHeight = 0;
			try {
				// Sizes arrive as strings, for example "320" and "240"; a value such as "abc"
				// makes parseInt throw, and null is returned.
				pixelWidth = Integer.parseInt(params[1]);
				pixelHeight = Integer.parseInt(params[2]);
			} catch(NumberFormatException nfex) {
				return bitmap;
			}

			bitmap =
					MyResources.decodeSampledBitmap(
							path,
							pixelWidth,
							pixelHeight,
							null);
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
		// A null bitmap or an ImageView that has already been collected leaves the view unchanged.
		if (mIVReference != null && bitmap != null) {
			ImageView imageView = mIVReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
