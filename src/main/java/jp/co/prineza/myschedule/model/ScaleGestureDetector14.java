/*
 * Tracks the first two pointers of a touch stream and reports pinch scaling to a
 * SimpleOnScaleGestureListener14. A gesture begins on a two-pointer DOWN or MOVE event if
 * onScaleBegin agrees. Each later MOVE updates the current span and calls onScale, and any UP,
 * CANCEL or POINTER_UP ends the gesture with onScaleEnd. getScaleFactor divides the current span
 * by the span saved at the start or when onScale last returned true.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.view.MotionEvent;

/**
 * SDK 14未満向けのピンチ検出。
 * 2本指の間隔の変化を SimpleOnScaleGestureListener14 に通知する。
 * android.view.ScaleGestureDetector と同じく、onScale が false を返す間は
 * ジェスチャ開始時からの倍率が getScaleFactor に累積される。
 */
public class ScaleGestureDetector14 {

	/**
	 * ピンチ通知を受け取るリスナー。必要なメソッドだけをオーバーライドする。
	 */
	public static class SimpleOnScaleGestureListener14 {
		public boolean onScale(ScaleGestureDetector14 detector) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector14 detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector14 detector) {
		}
	}

	/**
	 * The context passed to the constructor is not kept; only this listener is.
	 */
	private final SimpleOnScaleGestureListener14 mListener;
	private boolean mInProgress = false;
	private float mFocusX = 0;
	private float mFocusY = 0;
	private float mPrevSpan = 0;
	private float mCurrSpan = 0;

	public ScaleGestureDetector14(Context context, SimpleOnScaleGestureListener14 listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();

		// 指が離れたらジェスチャ終了
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_POINTER_UP) {
			if (mInProgress) {
				mListener.onScaleEnd(this);
				mInProgress = false;
			}
			// End events are always reported as handled, even when no gesture was in progress.
			return true;
		}

		// With fewer than two pointers nothing is measured and the event is reported as not
		// handled.
		if (event.getPointerCount() < 2) {
			return false;
		}

		// 2本指の中点と間隔
		final float x0 = event.getX(0);
		final float y0 = event.getY(0);
		final float x1 = event.getX(1);
		final float y1 = event.getY(1);
		mFocusX = (x0 + x1) / 2;
		mFocusY = (y0 + y1) / 2;
		// The span is the straight-line distance between pointers 0 and 1; any further pointers
		// are ignored.
		final float span = (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));

		if (!mInProgress) {
			if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE) {
				mPrevSpan = span;
				mCurrSpan = span;
				mInProgress = mListener.onScaleBegin(this);
			}
			// If onScaleBegin returns false, mInProgress stays false and the next two-pointer
			// event tries to begin again.
			return true;
		}

		if (action == MotionEvent.ACTION_MOVE) {
			mCurrSpan = span;
			if (mListener.onScale(this)) {
				mPrevSpan = mCurrSpan;
			}
		}
		return true;
	}

	public float getFocusX() {
		return mFocusX;
	}

	public float getFocusY() {
		return mFocusY;
	}

	public float getScaleFactor() {
		// For example, a saved span of 200 and a current span of 300 gives 1.5; a saved span of 0,
		// when both fingers share a point, gives 1.
		return mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1.0f;
	}
}
