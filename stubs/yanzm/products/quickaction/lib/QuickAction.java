// Small working replacement of the QuickAction library's QuickAction (yanzm.products.quickaction.lib, not served
// here): a popup window at an anchor view with a list of action items. Each item is a row (icon, title, status
// mark); a tap on a row goes to the item's click listener with the row view, which carries the item's tag.
// The given layout is the popup's container: the rows are added to its root view group (or to the one child of a
// root scroll view).
package yanzm.products.quickaction.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

	private static final int ICON_DP = 32;
	private static final int PADDING_DP = 8;
	private static final int TEXT_COLOR = 0xFF222222;
	private static final int DIVIDER_COLOR = 0xFFCCCCCC;

	private final View mAnchor;
	private final Context mContext;
	private final int mKind;
	private final View mRoot;
	private final ViewGroup mContainer;
	private final PopupWindow mWindow;

	/**
	 * @param anchor the view the popup opens at
	 * @param layoutId the popup's container layout
	 * @param kind which list this is (the caller's own number; every kind is laid out the same way)
	 */
	public QuickAction(View anchor, int layoutId, int kind) {
		mAnchor = anchor;
		mContext = anchor.getContext();
		mKind = kind;

		View root = LayoutInflater.from(mContext).inflate(layoutId, null, false);
		ViewGroup container = findContainer(root);
		if (container == null) {
			LinearLayout wrapper = new LinearLayout(mContext);
			wrapper.setOrientation(LinearLayout.VERTICAL);
			wrapper.addView(root);
			root = wrapper;
			container = wrapper;
		}
		if (root.getBackground() == null) {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setStroke(dp(1), DIVIDER_COLOR);
			root.setBackground(bg);
		}
		mRoot = root;
		mContainer = container;

		mWindow = new PopupWindow(mRoot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dp(PADDING_DP), dp(PADDING_DP), dp(PADDING_DP), dp(PADDING_DP));
		row.setMinimumWidth(dp(200));

		if (item.getIcon() != null) {
			ImageView icon = new ImageView(mContext);
			icon.setImageDrawable(item.getIcon());
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(ICON_DP), dp(ICON_DP));
			lp.rightMargin = dp(PADDING_DP);
			row.addView(icon, lp);
		}

		TextView title = new TextView(mContext);
		title.setText(item.getTitle());
		title.setTextColor(TEXT_COLOR);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		View status = statusView(item.getStatus());
		if (status != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = dp(PADDING_DP);
			row.addView(status, lp);
		}

		row.setTag(item.getTag());
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View.OnClickListener listener = item.getOnClickListener();
				if (listener != null) listener.onClick(v);
			}
		});

		if (mContainer.getChildCount() > 0) {
			View divider = new View(mContext);
			divider.setBackgroundColor(DIVIDER_COLOR);
			mContainer.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
		}
		mContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Opens the popup below the anchor (above it when there is no room below). */
	public void show() {
		mWindow.showAsDropDown(mAnchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	/** Off = unticked box, on = ticked box, submenu = arrow, none = no mark. The mark takes no touches. */
	private View statusView(int status) {
		switch (status) {
		case ActionItem.STATUS_OFF:
		case ActionItem.STATUS_ON: {
			CheckBox box = new CheckBox(mContext);
			box.setChecked(status == ActionItem.STATUS_ON);
			box.setClickable(false);
			box.setFocusable(false);
			return box;
		}
		case ActionItem.STATUS_SUBMENU: {
			TextView arrow = new TextView(mContext);
			arrow.setText(">");
			arrow.setTextColor(TEXT_COLOR);
			arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			return arrow;
		}
		default:
			return null;
		}
	}

	private static ViewGroup findContainer(View root) {
		if (root instanceof android.widget.ScrollView || root instanceof android.widget.HorizontalScrollView) {
			ViewGroup scroll = (ViewGroup) root;
			return scroll.getChildCount() == 1 && scroll.getChildAt(0) instanceof ViewGroup
					? (ViewGroup) scroll.getChildAt(0) : null;
		}
		if (root instanceof FrameLayout && ((ViewGroup) root).getChildCount() == 1
				&& ((ViewGroup) root).getChildAt(0) instanceof ViewGroup) {
			return (ViewGroup) ((ViewGroup) root).getChildAt(0);
		}
		return root instanceof ViewGroup ? (ViewGroup) root : null;
	}

	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics()));
	}
}
