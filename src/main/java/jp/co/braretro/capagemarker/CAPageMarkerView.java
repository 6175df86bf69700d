/*
 * Shows a row of page markers as ImageViews laid out horizontally, each with an equal share of the
 * width. The current page is tracked only through each child's selected state, so the getters and
 * setters scan the children rather than keep an index. One shared drawable, taken from the
 * markerSrc attribute or setMarkerDrawable(Drawable), is applied when markers are built; markers
 * after the first get their own copies from its constant state. The marker count comes from the
 * numberOfMarker attribute, defaulting to 1, and setNumberOfMarker rebuilds every child.
 */
package jp.co.braretro.capagemarker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CAPageMarkerView extends LinearLayout {
    /**
     * Read by constructMarkers when markers are rebuilt; the per-position setters do not change
     * it, so their images are lost after setNumberOfMarker.
     */
    @Nullable
    private Drawable mCommonDrawable;

    /**
     * Primary attributes
     */
    private int mNumberOfMarker;

    public CAPageMarkerView(Context context) {
        super(context);
        init(null, 0);
    }

    public CAPageMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CAPageMarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Get current marker position.
     * If marker is not selected, this function return -1.
     *
     * @return position of selected marker, or negative-1 no match.
     */
    public int getCurrentMarker() {
        // Stays -1 when no marker is selected, for example right after construction or after
        // setNumberOfMarker.
        int pos = -1;

        for (int i = 0; i < mNumberOfMarker; i++) {
            View v = getChildAt(i);
            // getChildAt returns null past the real child count, so fewer children than
            // mNumberOfMarker is tolerated; only the first selected child is reported.
            if (v != null && v.isSelected()) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Change marker postion.
     *
     * @param position postion to select
     */
    public void setCurrentMarker(int position) {
        // Valid range is 0 to mNumberOfMarker - 1; with 3 markers, 3 or -1 throws.
        if(position < 0 || position >= mNumberOfMarker) {
            throw new IndexOutOfBoundsException("position must be in Number of marker. postion: " + Integer.toString(position));
        }

        // Clears only the first selected marker, which is enough as long as selection is changed
        // only through this method.
        for (int i = 0; i < mNumberOfMarker; i++) {
            View v = getChildAt(i);
            if (v != null && v.isSelected()) {
                v.setSelected(false);
                break;
            }
        }

        View mark = getChildAt(position);
        if (mark != null) {
            mark.setSelected(true);
        }
    }

    /**
     * Change all markers drawable
     *
     * @param drawable drawable
     */
    public void setMarkerDrawable(@Nullable Drawable drawable) {
        mCommonDrawable = drawable;

        for (int i = 0; i < mNumberOfMarker; i++) {
            // The cast holds because constructMarkers adds only ImageViews.
            ImageView mark = (ImageView) getChildAt(i);

            if(mark != null) {
                // The first marker takes the instance itself; a null drawable clears every marker.
                if(drawable == null || i == 0) {
                    mark.setImageDrawable(drawable);

                } else {
                    // A Drawable carries its own bounds and state, so each later marker gets a new
                    // instance; when there is no constant state, that marker keeps its old image.
                    Drawable.ConstantState constantState = drawable.getConstantState();
                    if(constantState != null)
                        mark.setImageDrawable(constantState.newDrawable());
                }
            }
        }
    }

    /**
     * Change marker drawable to set position
     *
     * @param drawable drawable
     * @param position position to set drawable
     */
    public void setMarkerDrawable(@Nullable Drawable drawable, int position) {
        if(position < 0 || position >= mNumberOfMarker) {
            throw new IndexOutOfBoundsException("position must be in Number of marker. postion: " + Integer.toString(position));
        }

        ImageView mark = (ImageView) getChildAt(position);
        if(mark != null) {
            mark.setImageDrawable(drawable);
        }
    }

    /**
     * Change all markers drawable
     *
     * @param resourceid drawable id
     */
    public void setMarkerResource(int resourceid) {
        // ContextCompat.getDrawable throws Resources.NotFoundException for an unknown id.
        Drawable drawable = ContextCompat.getDrawable(getContext(), resourceid);
        setMarkerDrawable(drawable);
    }

    /**
     * Change marker drawable to set position
     *
     * @param resourceid drawable id
     * @param position position to set drawable
     */
    public void setMarkerResource(int resourceid, int position) {
        // Checked before loading, so a bad position fails without a resource lookup.
        if(position < 0 || position >= mNumberOfMarker) {
            throw new IndexOutOfBoundsException("position must be in Number of marker. postion: " + Integer.toString(position));
        }

        Drawable drawable = ContextCompat.getDrawable(getContext(), resourceid);
        setMarkerDrawable(drawable, position);
    }

    /**
     * Set Number of marker and replace all element
     *
     * @param numberOfMarker number of marker
     */
    public void setNumberOfMarker(int numberOfMarker) {
        // Zero is rejected as well; the rebuild drops the current selection.
        if(numberOfMarker <= 0) {
            throw new IllegalArgumentException("numberOfMarker must be Positive Number. numberOfMarker: " + Integer.toString(numberOfMarker));
        }

        mNumberOfMarker = numberOfMarker;

        removeAllViews();
        constructMarkers();
    }

    /**
     * Constructor initialize method
     */
    private void init(AttributeSet attrs, int defStyle) {
        setOrientation(HORIZONTAL);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CAPageMarkerView, defStyle, 0);

        int num = a.getInt(R.styleable.CAPageMarkerView_numberOfMarker, 1);
        // A missing attribute gives 1, and 0 or a negative value is also forced to 1.
        mNumberOfMarker = (num > 0) ? num : 1; // positive value only
        mCommonDrawable = a.getDrawable(R.styleable.CAPageMarkerView_markerSrc);

        constructMarkers();

        // The values were already copied out, so recycling after building is safe; a must not be
        // used after this.
        a.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void constructMarkers() {
        // One LayoutParams is shared by all markers; width 0 with weight 1 splits the width
        // evenly, e.g. 4 markers in 400 px get 100 px each.
        LayoutParams llParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        llParams.weight = 1;

        for (int i = 0; i < mNumberOfMarker; i++) {
            ImageView mark = new ImageView(getContext());

            if(mCommonDrawable != null) {
                if (i == 0) {
                    mark.setImageDrawable(mCommonDrawable);

                } else {
                    Drawable.ConstantState constantState = mCommonDrawable.getConstantState();
                    if(constantState != null) {
                        mark.setImageDrawable(constantState.newDrawable());
                    }
                }
            }

            mark.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mark.setLayoutParams(llParams);

            addView(mark);
        }
    }
}
