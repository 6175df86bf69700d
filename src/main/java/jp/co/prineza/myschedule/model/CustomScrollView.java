/*
 * Forwards each scroll position change of this ScrollView to one registered listener, after the
 * framework has handled it; setting a new listener replaces the old one, and setting null stops
 * the notifications.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * スクロール位置の変化を ScrollViewListener に通知する ScrollView。
 */
public class CustomScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener_ = null;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		scrollViewListener_ = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener set, scrolling behaves exactly like a plain ScrollView.
		if (scrollViewListener_ != null) {
			scrollViewListener_.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
