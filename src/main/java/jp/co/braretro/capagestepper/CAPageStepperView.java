package jp.co.braretro.capagestepper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CAPageStepperView extends RelativeLayout {
    private final int MAX_DEFAULT   = 3;
    private final int MIN_DEFAULT   = 1;
    private final int STEP_DEFAULT  = 1;

    private OnValueChangeListener mListener;
    private TextView mPreButton;
    private TextView mNextButton;

    private int mMaxValue;
    private int mMinValue;
    private int mStepValue;

    private int mCurrentValue = MIN_DEFAULT;

    // CAPageStepper listener what tells the upper level when value changed
    public interface OnValueChangeListener {
        void onValueChenged(CAPageStepperView stepper, int value);
    }

    public CAPageStepperView(Context context) {
        super(context);
        init(null, 0);
    }

    public CAPageStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CAPageStepperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Set drawable ID on the left of previous button.
     * @param left A resource identifier of drawable to be drawn
     */
    public void setPreviousCompoundDrawablesWithIntrinsicBounds(int left) {
        if (mPreButton != null) {
            this.mPreButton.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
        }
    }

    /**
     * Set drawable ID on the right of next button.
     * @param right A resource identifier of drawable to be drawn
     */
    public void setNextCompoundDrawablesWithIntrinsicBounds(int right) {
        if (mNextButton != null) {
            this.mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        }
    }

    /**
     * Set Drawable to be drawn on the left of previous button.
     * May be {@code null} if a Drawable is not needed.
     * @param left drawable to be drawn
     */
    public void setPreviousCompoundDrawables(Drawable left) {
        if (mPreButton != null) {
            this.mPreButton.setCompoundDrawables(left, null, null, null);
        }
    }

    /**
     * Set Drawable to be drawn on the right of next button.
     * May be {@code null} if a Drawable is not needed.
     * @param right drawable to be drawn
     */
    public void setNextCompoundDrawables(Drawable right) {
        if (mNextButton != null) {
            this.mNextButton.setCompoundDrawables(null, null, right, null);
        }
    }

    /**
     * Set the text which will apply to the previous button .
     * @param text The text to set
     */
    public void setPreviousText(CharSequence text) {
        if (mPreButton != null) {
            this.mPreButton.setText(text);
        }
    }

    /**
     * Set the text id which will apply to the previous button.
     * @param resid text id to be set.
     */
    public void setPreviousText(int resid) {
        if (mPreButton != null) {
            this.mPreButton.setText(resid);
        }
    }

    /**
     * Set the text which will apply to the next button.
     * @param text The text to set
     */
    public void setNextText(CharSequence text) {
        if (mNextButton != null) {
            this.mNextButton.setText(text);
        }
    }

    /**
     * Set the text id which will apply to the next button.
     * @param resid text id to be set.
     */
    public void setNextText(int resid) {
        if (mNextButton != null) {
            this.mNextButton.setText(resid);
        }
    }

    /**
     * Set next and previous buttons background.
     * @param resid A resource identifier of drawable to be set.
     */
    public void setButtonsBackgroundResource(int resid) {
        if (mPreButton != null) {
            this.mPreButton.setBackgroundResource(resid);
        }
        if (mNextButton != null) {
            this.mNextButton.setBackgroundResource(resid);
        }
    }

    /**
     * Set the color of the next and previous button text.
     * @param colors ColorStateList to be set.
     */
    public void setTextsColor(ColorStateList colors) {
        if (mPreButton != null) {
            this.mPreButton.setTextColor(colors);
        }
        if (mNextButton != null) {
            this.mNextButton.setTextColor(colors);
        }
    }

    /**
     * Sets the padding between the compound drawables (if any)
     * @param pad Amount of padding in pixels.
     */
    public void setTextsCompoundDrawablePadding(int pad) {
        if (mPreButton != null) {
            this.mPreButton.setCompoundDrawablePadding(pad);
        }
        if (mNextButton != null) {
            this.mNextButton.setCompoundDrawablePadding(pad);
        }
    }

    /**
     * Set previous button Enabled state.
     * @param enabled True to enable the button, false to disable it.
     */
    public void setPreviousEnabled(boolean enabled){
        if (mPreButton != null) {
            this.mPreButton.setEnabled(enabled);
        }
    }

    /**
     * Set next button Enabled state.
     * @param enabled True to enable the button, false to disable it.
     */
    public void setNextEnabled(boolean enabled){
        if (mNextButton != null) {
            this.mNextButton.setEnabled(enabled);
        }
    }

    /**
     * Set value to current view
     * @param value a value to set as a current value.
     */
    public void setValue(int value) {
        // Nothing happens until the layout has been inflated into at least two children. The value
        // is not clamped to min and max, and the listener is notified even when the value is
        // unchanged.
        if (getChildCount() < 2){
            return;
        }
        this.mCurrentValue = value;
        invalidateViewsAndCallback();
    }

    /**
     * Set maximum, minimum and step value of the current view.
     * If min is greater than max, min is set to max and step to 0.
     * @param min The minimum value that stepper value can be
     * @param max The maximum value that stepper value can be
     * @param step The step value to increase or decrease to maximum or minimum range.
     */
    public void setValues(int min, int max, int step) {
        // The current value and button states are left as they are. Enabled states keep reflecting
        // the old bounds until the next setValue or click. When min exceeds max, the range
        // collapses to max with step 0; for example, 5, 3, 2 becomes min 3, max 3, step 0.
        this.mMaxValue = max;
        this.mMinValue = min;
        this.mStepValue = step;

        if (this.mMinValue > this.mMaxValue){
            this.mMinValue = this.mMaxValue;
            this.mStepValue = 0;
        }
    }

    /**
     * Callback function when value will change
     * @param listener Listener object to inform when value is changed
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Decrease current value by steps if it isn't already in minimum value
     */
    private void countDown() {
        // Moves only when a full step still fits above the minimum. With min 1, step 2 and current
        // 2, the check is 1 + 2 = 3 > 2, so nothing happens. A value off the step grid stops short
        // of the bound.
        if((mMinValue + mStepValue) <= mCurrentValue) {
            mCurrentValue -= mStepValue;
            invalidateViewsAndCallback();
        }
    }

    /**
     * Increase current value by steps if it isn't already in maximum value
     */
    private void countUp() {
        if((mCurrentValue + mStepValue) <= mMaxValue) {
            mCurrentValue +=  mStepValue;
            invalidateViewsAndCallback();
        }
    }

    /**
     * Called by the CAPageStepperView Component's constructor to initialize
     */
    private void init(AttributeSet attrs, int defStyle) {
        Context context = getContext();
        // The layout's views are added as children of this view. If an id is missing, its button
        // field stays null, which is why every setter checks for null.
        inflate(context, R.layout.capage_stepper_view, this);

        this.mPreButton = (TextView) findViewById(R.id.previousBtn);
        this.mNextButton = (TextView) findViewById(R.id.nextBtn);
        setStepperClick();

        // Load attributes
        TypedArray attribArray = null;
        try {
            attribArray = context.obtainStyledAttributes(
                    attrs, R.styleable.CAPageStepperView, defStyle, 0);

            this.mMaxValue = attribArray.getInt(R.styleable.CAPageStepperView_maxValue, MAX_DEFAULT);
            this.mMinValue = attribArray.getInt(R.styleable.CAPageStepperView_minValue, MIN_DEFAULT);
            this.mStepValue = attribArray.getInt(R.styleable.CAPageStepperView_stepValue, STEP_DEFAULT);

            // This uses the same collapse rule as setValues, so a bad attribute pair ends with min
            // equal to max.
            if (this.mMinValue > this.mMaxValue){
                this.mMinValue = this.mMaxValue;
                this.mStepValue = 0;
            }

            // This runs after the bounds are loaded and adjusted, so the first enabled states use
            // them. The listener is still null during construction, so no callback fires here.
            setValue(this.mMinValue);

            if(attribArray.hasValue(R.styleable.CAPageStepperView_previousText)){
                CharSequence sequence = attribArray.getText(R.styleable.CAPageStepperView_previousText);
                setPreviousText(sequence);
            }
            if(attribArray.hasValue(R.styleable.CAPageStepperView_nextText)){
                CharSequence sequence = attribArray.getText(R.styleable.CAPageStepperView_nextText);
                setNextText(sequence);
            }
            if(attribArray.hasValue(R.styleable.CAPageStepperView_drawablePrevious)){
                // The default of 0 is reached only when the attribute holds no resource reference.
                // It is passed on unchanged.
                int resId = attribArray.getResourceId(R.styleable.CAPageStepperView_drawablePrevious,0);
                setPreviousCompoundDrawablesWithIntrinsicBounds(resId);
            }
            if(attribArray.hasValue(R.styleable.CAPageStepperView_drawableNext)){
                int resId = attribArray.getResourceId(R.styleable.CAPageStepperView_drawableNext,0);
                setNextCompoundDrawablesWithIntrinsicBounds(resId);
            }
            if(attribArray.hasValue(R.styleable.CAPageStepperView_buttonsBackgroud)){
                int resId = attribArray.getResourceId(R.styleable.CAPageStepperView_buttonsBackgroud,0);
                setButtonsBackgroundResource(resId);
            }
            if(attribArray.hasValue(R.styleable.CAPageStepperView_textsColor)){
                ColorStateList csList = attribArray.getColorStateList(R.styleable.CAPageStepperView_textsColor);
                setTextsColor(csList);
            }
            if(attribArray.hasValue(R.styleable.CAPageStepperView_textsDrawablePadding)){
                // The dimension is converted to whole pixels before it is applied to both buttons.
                int padding = attribArray.getDimensionPixelSize(R.styleable.CAPageStepperView_textsDrawablePadding, 0);
                setTextsCompoundDrawablePadding(padding);
            }

        } finally {
            if (attribArray != null) {
                attribArray.recycle();
            }
        }
    }

    /**
     * Call listener and update buttons enabled state which changed to current values.
     */
    private void invalidateViewsAndCallback() {
        if (this.mPreButton != null){
            // These conditions must match the guards in countDown and countUp, so that a button is
            // enabled exactly when its click would change the value.
            this.mPreButton.setEnabled( mMinValue + mStepValue <= mCurrentValue);
        }
        if (this.mNextButton != null){
            this.mNextButton.setEnabled(mCurrentValue + mStepValue <= mMaxValue);
        }

        if (mListener != null) {
            mListener.onValueChenged(this, this.mCurrentValue);
        }
    }

    /**
     * Set stepper buttons behavior.
     * When previous and next buttons are clicked, current values change around step's values.
     */
    private void setStepperClick() {
        if (mPreButton != null) {
            mPreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    countDown();
                }
            });
        }
        if (mNextButton != null) {
            mNextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    countUp();
                }
            });
        }
    }
}
