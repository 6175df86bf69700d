/*
 * Scans QR codes from the camera preview one frame at a time and returns the decoded text under
 * "text" with RESULT_OK. The camera is opened in onResume and released in onPause, while the
 * preview surface arrives separately through the SurfaceHolder callbacks. startPreview runs from
 * whichever of onResume or surfaceCreated comes second, because it needs both camera_ and holder_.
 * Frames are requested with one-shot callbacks, and onPreviewFrame asks for the next one only
 * after a failed decode. The screen closes with RESULT_CANCELED when the camera cannot be opened
 * or attached to the surface.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * QRコード読み取り画面
 *
 * カメラのプレビュー画像を1枚ずつQRコードとして読み取り、読めた文字列をインテントの
 * "text" に入れて RESULT_OK で閉じる。戻るキーで閉じた場合、カメラを開けない場合は RESULT_CANCELED。
 * 端末に必要なもの: カメラ (android.hardware.Camera、プレビューは既定の NV21 形式) と CAMERA 権限。
 */
@SuppressWarnings("deprecation")
public class QRCodeReaderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	// 読み取った文字列を返すインテントのキー
	private static final String INTENT_TEXT = "text";

	private Camera camera_ = null;
	private SurfaceHolder holder_ = null;
	// プレビュー画像の大きさ
	private int previewWidth_ = 0;
	/**
	 * Filled from the camera parameters in startPreview; decode treats a width of 0 as not ready.
	 */
	private int previewHeight_ = 0;
	/**
	 * A single reader is reused for every frame and reset after each attempt.
	 */
	private final QRCodeReader reader_ = new QRCodeReader();

	/**
	 * 画面を起動するインテントを生成する
	 *
	 * @param context コンテキスト
	 * @return インテント
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, QRCodeReaderActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 縦画面に固定 (プレビューは90度回して表示する)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.qr_code_reader_view);

		ResourceConverter.setLanguageFromPreferences(this);
		((TextView) findViewById(R.id.qrMessage)).setText(ResourceConverter.convertId(R.string.ja_qrReaderMessage));

		// プレビューの表示先ができたらカメラにつなぐ
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.qrPreview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() may return null when there is no back camera, or throw when the camera
			// is busy; both cases end the screen below.
			camera_ = Camera.open();
		} catch (RuntimeException e) {
			camera_ = null;
		}
		// カメラが無い・他で使用中の場合は読み取らずに閉じる
		if (camera_ == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// If the surface already exists the preview starts now; otherwise surfaceCreated starts it
		// once the surface appears.
		if (holder_ != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		holder_ = holder;
		if (camera_ != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing holder_ keeps a later onResume from attaching the camera to a surface that no
		// longer exists.
		holder_ = null;
		if (camera_ != null) {
			camera_.stopPreview();
		}
	}

	/**
	 * プレビュー画像1枚を受け取る。読めれば結果を返して閉じ、読めなければ次の1枚を待つ。
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		String text = decode(data);
		if (text != null) {
			Intent intent = new Intent();
			intent.putExtra(INTENT_TEXT, text);
			setResult(RESULT_OK, intent);
			finish();
		} else if (camera_ != null) {
			camera_.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * プレビューを開始し、最初の1枚を待つ
	 */
	private void startPreview() {
		try {
			camera_.setPreviewDisplay(holder_);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Rotates only the on-screen preview for portrait mode; the bytes passed to onPreviewFrame
		// keep the sensor orientation.
		camera_.setDisplayOrientation(90);
		Camera.Size size = camera_.getParameters().getPreviewSize();
		previewWidth_ = size.width;
		previewHeight_ = size.height;
		// The callback is registered before startPreview so that the first frame is delivered.
		camera_.setOneShotPreviewCallback(this);
		camera_.startPreview();
	}

	/**
	 * カメラを解放する
	 */
	private void releaseCamera() {
		if (camera_ != null) {
			// The callback is removed first so that a pending frame is not delivered to this
			// activity after release.
			camera_.setOneShotPreviewCallback(null);
			camera_.stopPreview();
			camera_.release();
			camera_ = null;
		}
	}

	/**
	 * プレビュー画像 (NV21: 先頭の 幅×高さ バイトが輝度) からQRコードの文字列を読み取る
	 *
	 * @param data プレビュー画像
	 * @return 読み取った文字列 (読めなければ null)
	 */
	private String decode(byte[] data) {
		// The luminance plane is the first width×height bytes, so a 640×480 preview needs at least
		// 307200 bytes before a decode is tried.
		if (data == null || previewWidth_ == 0 || data.length < previewWidth_ * previewHeight_) {
			return null;
		}
		// The whole frame is used as the crop area, without horizontal mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth_, previewHeight_,
				0, 0, previewWidth_, previewHeight_, false);
		try {
			Result result = reader_.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset runs whether or not a code was found, so nothing from one frame affects the
			// next.
			reader_.reset();
		}
	}
}
