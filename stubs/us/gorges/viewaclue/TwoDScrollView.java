// Small working replacement of the viewaclue TwoDScrollView (us.gorges.viewaclue, not served here): a FrameLayout
// whose one child scrolls both ways, by dragging with one finger and by flinging. It reports drag start, each scroll
// change and fling start to its TwoDScrollViewCallback. Touches with two or more fingers, and every touch while the
// app says it is scaling (setScaling(true)), are left to the activity, whose onTouchEvent does the pinch zoom.
// On the program grid (NitteihyoActivity, whose body is this view's child) the hour header and hall column follow
// the body: they are kept in that activity's public static fields, moved here on every scroll change.
package us.gorges.viewaclue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import jp.co.prineza.myschedule.model.NitteihyoActivity;

public class TwoDScrollView extends FrameLayout {

	private final OverScroller mScroller;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;

	private TwoDScrollViewCallback mCallback;
	private VelocityTracker mVelocityTracker;
	private boolean mIsBeingDragged = false;
	/** The last touch position is stale (after a multi-finger touch) and must be taken anew. */
	private boolean mNeedsNewBase = true;
	private float mLastX;
	private float mLastY;
	private boolean mIsScaling = false;

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnUpOrDownScrollListener(TwoDScrollViewCallback callback) {
		mCallback = callback;
	}

	/**
	 * While true (a pinch zoom of the app is running) the view neither scrolls nor reports, and every touch goes
	 * on to the activity.
	 */
	public void setScaling(boolean isScaling) {
		mIsScaling = isScaling;
		if (isScaling) {
			mIsBeingDragged = false;
			mNeedsNewBase = true;
			if (!mScroller.isFinished()) mScroller.abortAnimation();
		}
	}

	// ---- measuring: the child takes the size it asks for, in both directions ----

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		child.measure(childSpec(lp.width), childSpec(lp.height));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		child.measure(childSpec(lp.width), childSpec(lp.height));
	}

	private static int childSpec(int size) {
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	// ---- scrolling ----

	/** Scrolls, kept within the child (0 when the child fits). */
	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			x = clamp(x, getWidth() - getPaddingLeft() - getPaddingRight(), child.getWidth());
			y = clamp(y, getHeight() - getPaddingTop() - getPaddingBottom(), child.getHeight());
		}
		if (x != getScrollX() || y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	private static int clamp(int n, int my, int child) {
		if (my >= child || n < 0) return 0;
		if (my + n > child) return child - my;
		return n;
	}

	private int getMaxScrollX() {
		if (getChildCount() == 0) return 0;
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getMaxScrollY() {
		if (getChildCount() == 0) return 0;
		return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mIsScaling) return;
		followHeaders(l, t);
		if (mCallback != null) mCallback.onScrolled(t);
	}

	/** The program grid's hour header follows x, its hall column follows y. */
	private void followHeaders(int x, int y) {
		if (getChildCount() == 0 || getChildAt(0) != NitteihyoActivity.relativeLayoutBody_) return;
		RelativeLayout top = NitteihyoActivity.relativeLayoutTop_;
		RelativeLayout side = NitteihyoActivity.relativeLayoutSide_;
		if (top != null) top.scrollTo(x, 0);
		if (side != null) side.scrollTo(0, y);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	// ---- touches ----

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsScaling || ev.getPointerCount() > 1) {
			// Taken from the children, so that onTouchEvent passes it on to the activity.
			mIsBeingDragged = false;
			mNeedsNewBase = true;
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mNeedsNewBase = false;
			// A touch during a fling stops it and starts a drag.
			mIsBeingDragged = !mScroller.isFinished();
			if (mIsBeingDragged) mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mNeedsNewBase) {
				mLastX = ev.getX();
				mLastY = ev.getY();
				mNeedsNewBase = false;
			} else if (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop) {
				startDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIsScaling || ev.getPointerCount() > 1) {
			// Two fingers: the activity's pinch zoom. Returning false hands the event on to Activity.onTouchEvent.
			mIsBeingDragged = false;
			mNeedsNewBase = true;
			return false;
		}
		if (getChildCount() == 0) return false;
		if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) mScroller.abortAnimation();
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
			mLastX = ev.getX();
			mLastY = ev.getY();
			mNeedsNewBase = false;
			return true;
		case MotionEvent.ACTION_MOVE: {
			if (mNeedsNewBase) {
				// The first one-finger move after a pinch: start afresh from here.
				mVelocityTracker.clear();
				mVelocityTracker.addMovement(ev);
				mLastX = ev.getX();
				mLastY = ev.getY();
				mNeedsNewBase = false;
				return true;
			}
			mVelocityTracker.addMovement(ev);
			if (!mIsBeingDragged && (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop)) {
				startDrag(ev);
			}
			if (mIsBeingDragged) {
				int dx = (int) (mLastX - ev.getX());
				int dy = (int) (mLastY - ev.getY());
				mLastX -= dx;
				mLastY -= dy;
				scrollTo(getScrollX() + dx, getScrollY() + dy);
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
			mVelocityTracker.addMovement(ev);
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int vx = -(int) mVelocityTracker.getXVelocity();
				int vy = -(int) mVelocityTracker.getYVelocity();
				if (Math.abs(vx) > mMinimumVelocity || Math.abs(vy) > mMinimumVelocity) {
					fling(vx, vy);
				}
			}
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			return true;
		default:
			return true;
		}
	}

	private void startDrag(MotionEvent ev) {
		mIsBeingDragged = true;
		mLastX = ev.getX();
		mLastY = ev.getY();
		ViewParent parent = getParent();
		if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
		if (mCallback != null) mCallback.onScrollStarted(getScrollY());
	}

	private void endDrag() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** Flings with the given scroll velocity (pixels per second; positive y moves the content up). */
	private void fling(int velocityX, int velocityY) {
		mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
		postInvalidateOnAnimation();
		if (mCallback != null) mCallback.onFlingScrolled(velocityY);
	}
}
