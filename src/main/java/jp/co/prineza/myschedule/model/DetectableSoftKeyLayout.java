/*
 * Decides on every measure pass whether the soft keyboard is open by comparing the height offered
 * to this layout with the screen height below the status bar, and reports only changes of that
 * state, as one posted callback per change, to the listener given to setListener.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * ソフトキーボードの表示・非表示を検知するレイアウト
 * (MemoActivity、EvaluateActivityのルートレイアウト detectable_layout)。
 * 画面の表示領域から測定で渡された高さが大きく縮んでいればキーボード表示中とみなし、
 * 状態が変わったときだけリスナーに通知する。
 */
public class DetectableSoftKeyLayout extends LinearLayout {

	/** キーボードの表示・非表示を受け取るリスナー */
	public interface OnSoftKeyShownListener {
		void onSoftKeyShown(boolean isShown);
	}

	/** これ以上高さが縮んだらキーボード表示とみなす(dp) */
	private static final int SOFT_KEY_MIN_HEIGHT_DP = 100;

	private OnSoftKeyShownListener listener_ = null;
	private boolean isShown_ = false;

	public DetectableSoftKeyLayout(Context context) {
		super(context);
	}

	public DetectableSoftKeyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnSoftKeyShownListener listener) {
		listener_ = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);

		// ステータスバーを除いた表示領域の高さとの差がキーボード分
		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		float density = getResources().getDisplayMetrics().density;
		// Example: a 1920 px screen, rect.top 60 and a proposed height of 1000 leave 860 px, which
		// is more than 100 dp at density 3.0 (300 px), so the keyboard counts as shown.
		final boolean isShown = (screenHeight - rect.top - proposedHeight) > SOFT_KEY_MIN_HEIGHT_DP * density;

		// isShown_ is updated before posting, so later measure passes with the same result do not
		// notify again.
		if (isShown != isShown_) {
			isShown_ = isShown;
			if (listener_ != null) {
				// リスナーは表示を切り替えるので、測定の後で呼び出す
				post(new Runnable() {
					@Override
					public void run() {
						// Checked again because the listener may be cleared before the posted task
						// runs.
						if (listener_ != null) {
							listener_.onSoftKeyShown(isShown);
						}
					}
				});
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
