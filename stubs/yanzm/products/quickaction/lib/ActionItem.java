// Small working replacement of the QuickAction library's ActionItem (yanzm.products.quickaction.lib, not served
// here): one entry of a QuickAction popup.
package yanzm.products.quickaction.lib;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {

	/** Status: a check box, unticked. */
	public static final int STATUS_OFF = 0;
	/** Status: a check box, ticked. */
	public static final int STATUS_ON = 1;
	/** Status: no mark. */
	public static final int STATUS_NONE = 2;
	/** Status: the entry opens a further list. */
	public static final int STATUS_SUBMENU = 3;

	private Drawable mIcon;
	private String mTitle;
	private int mStatus = STATUS_NONE;
	private Object mTag;
	private View.OnClickListener mListener;

	public ActionItem() {
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	/** The tag is put on the entry's view, so the click listener finds it with v.getTag(). */
	public void setTag(Object tag) {
		mTag = tag;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	Drawable getIcon() {
		return mIcon;
	}

	String getTitle() {
		return mTitle;
	}

	int getStatus() {
		return mStatus;
	}

	Object getTag() {
		return mTag;
	}

	View.OnClickListener getOnClickListener() {
		return mListener;
	}
}
