/*
 * Shows the sessions running around the current time for today's schedule entry, and lets the user
 * step the viewed time backwards or forwards in ten-minute steps with a page stepper. onCreate
 * either initialises state from the clock and the database or restores it from the saved bundle,
 * then builds the header title and stepper range, and only then attaches the stepper listener.
 * Each stepper move converts the step position back into a display time, rewrites the title as an
 * offset from the base time, and pushes the time into a single KaisaiSessionFragment found by tag.
 * The day's session start and end times bound the stepper range, and that range is widened to
 * include the current time and any time stepped to outside it.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.co.braretro.capagestepper.CAPageStepperView;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.KaisaiSessionFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class KaisaiSessionList2Activity extends FragmentActivity implements ConfirmDialogFragment.ConfirmDialogListener,
        KaisaiSessionFragment.OnErrorListener {

    /**
     * Sentinel id meaning no usable schedule entry was found for today; any other value disables
     * nothing, this one greys out both stepper buttons.
     */
    private final int NO_KAIKI_DATE_TIME = 50;
    private final String CC_KEY_NITTEI_ID = "nittei_id";
    private final String CC_KEY_START_TIME = "start_time";
    private final String CC_KEY_END_TIME = "end_time";
    private final String CC_KEY_DISPLAY_TIME = "display_time";
    private final String CC_KEY_BASE_TIME = "base_time";
    private final String CC_KEY_BASE_STEP_POSITION = "base_step_position";
    private final String CC_KEY_BASE_STEP_TIME = "base_step_time";
    private final String CC_KEY_CURRENT_STEP_POSITION = "current_step_position";
    /**
     * Length of one stepper step, ten minutes in milliseconds; every position-to-time conversion
     * in this class multiplies by it.
     */
    private final long STEP_TIME_MILLIS = TimeUnit.MINUTES.toMillis(10);

    private int mNitteiId;
    /**
     * Lower and upper bounds of the steppable range in epoch millis, first taken as the earlier of
     * now and the first session start, and the later of now and the last session end.
     */
    private long mStartTimeInOneDay;
    private long mEndTimeInOneDay;
    private long mCurrentDisplayTime;
    /**
     * Stepper position that corresponds to mBaseStepTime; positions convert to times relative to
     * this pair, so both are recomputed together by updatePageStepper.
     */
    private int mBaseStepPosition;
    private long mBaseStepTime;
    private int mCurrentStepPosition;
    /**
     * Wall-clock time captured when members were initialised; titles are worded as an offset from
     * it.
     */
    private long mBaseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before setHeader and setFooter so the texts they fetch through
        // ResourceConverter use the stored language.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kaisai_session_list2_view);
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());
        setHeader();
        setFooter();

        if (savedInstanceState == null) {
            initMembers();
        } else {
            restoreMembers(savedInstanceState);
        }

        boolean isEnable = (mNitteiId != NO_KAIKI_DATE_TIME);
        updateTitle(isEnable);
        updatePageStepper(isEnable);
        if (savedInstanceState == null) {
            // On recreation the FragmentManager restores the fragment itself, so adding it again
            // here would put a second copy under the same tag.
            showFragment();
        }
        // The listener is attached last, so the setValue call made by updatePageStepper above runs
        // before this listener exists.
        setStepperListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // All eight state fields are saved; restoreMembers reads the same keys back.
        if (outState != null) {
            outState.putInt(CC_KEY_NITTEI_ID, mNitteiId);
            outState.putLong(CC_KEY_START_TIME, mStartTimeInOneDay);
            outState.putLong(CC_KEY_END_TIME, mEndTimeInOneDay);
            outState.putLong(CC_KEY_BASE_TIME, mBaseTime);
            outState.putLong(CC_KEY_DISPLAY_TIME, mCurrentDisplayTime);
            outState.putInt(CC_KEY_BASE_STEP_POSITION, mBaseStepPosition);
            outState.putLong(CC_KEY_BASE_STEP_TIME, mBaseStepTime);
            outState.putInt(CC_KEY_CURRENT_STEP_POSITION, mCurrentStepPosition);
        }
    }

    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        // Dialog results are forwarded to the fragment looked up by its tag; if it is not
        // attached, the click is dropped.
        KaisaiSessionFragment fragment;
        FragmentManager fm = getSupportFragmentManager();
        fragment = (KaisaiSessionFragment) fm.findFragmentByTag("KaisaiSessionFragment");
        if (fragment != null) {
            fragment.onConfirmDialogNegativeClick(requestCode);
        }
    }

    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        KaisaiSessionFragment fragment;
        FragmentManager fm = getSupportFragmentManager();
        fragment = (KaisaiSessionFragment) fm.findFragmentByTag("KaisaiSessionFragment");
        if (fragment != null) {
            fragment.onConfirmDialogPositiveClick(requestCode);
        }
    }

    @Override
    public void onError(boolean isError) {
        // Only an error hides the stepper; a false value leaves its visibility unchanged.
        if (isError) {
            CAPageStepperView stepperView = (CAPageStepperView) findViewById(R.id.page_stepper_view);
            if (stepperView != null) {
                stepperView.setVisibility(View.GONE);
            }
        }
    }

    private void setHeader() {
        final ImageView leftBtn = (ImageView) findViewById(R.id.headerlefticon);
        if (leftBtn != null) {
            MyResources.setHomeIconClick(this, leftBtn);
        }
        final View rightBtn = findViewById(R.id.headerrighticon);
        if (rightBtn != null) {
            rightBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTitle(boolean isEnablePageStepper) {
        final TextView centerView = (TextView) findViewById(R.id.headertitle);
        if (centerView != null) {
            String title;
            if (isEnablePageStepper) {
                // With the stepper disabled both arguments are mBaseTime, which always selects the
                // current-time wording.
                title = getTitleFromCalendar(getApplicationContext(), mCurrentDisplayTime,
                        mBaseTime);
            } else {
                title = getTitleFromCalendar(getApplicationContext(), mBaseTime, mBaseTime);
            }
            centerView.setText(title);
        }
    }

    private void setFooter() {
        final Button currentBtn = (Button) findViewById(R.id.currentBtn);
        if (currentBtn != null) {
            currentBtn.setText(ResourceConverter.convertId(R.string.ja_current));
            currentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the clock and the day's session range, then rebuilds the title and
                    // stepper around the new now.
                    initMembers();
                    boolean isEnable = (mNitteiId != NO_KAIKI_DATE_TIME);
                    updateTitle(isEnable);
                    updatePageStepper(isEnable);
                }
            });
        }

        final CAPageStepperView stepperView = (CAPageStepperView) findViewById(R.id.page_stepper_view);
        if (stepperView != null) {
            stepperView.setPreviousText(ResourceConverter
                    .convertId(R.string.ja_tenMinutesBefore));
            // In language mode 1 the text-to-icon padding is set from -5, pulling the stepper
            // icons closer to their texts.
            if (ResourceConverter.LANGUAGE_MODE == 1) {
                int paddingForTextView = -5;
                stepperView.setTextsCompoundDrawablePadding((int) Common.pixelToDip(
                        paddingForTextView, getApplicationContext()));
            }
            TextView prevBtn = (TextView) findViewById(R.id.previousBtn);
            setOnTouchAndPad(prevBtn, true);

            stepperView.setNextText(ResourceConverter.convertId(R.string.ja_tenMinutesAfter));
            TextView nextBtn = (TextView) findViewById(R.id.nextBtn);
            setOnTouchAndPad(nextBtn, false);
        }
    }

    private void setOnTouchAndPad(final TextView textView, final boolean isLeft) {
        // Touch tinting and padding are only applied outside language mode 0, matching
        // updateBtnDrawable, which swaps icons under the same condition.
        if (ResourceConverter.LANGUAGE_MODE != 0) {
            final Context context = getApplicationContext();
            final Resources resource = context.getResources();

            // getCompoundDrawables returns left, top, right, bottom, so index 0 is the previous
            // button's left icon and 2 the next button's right icon.
            final int drawableIndex = isLeft ? 0 : 2;
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.isEnabled()) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Drawable[] drwbls = ((TextView) v).getCompoundDrawables();
                                Drawable drw = drwbls[drawableIndex];
                                drw.setColorFilter(
                                        resource.getColor(R.color.myListBtnTapBackground),
                                        PorterDuff.Mode.SRC_ATOP);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                Drawable[] drwblsU = ((TextView) v).getCompoundDrawables();
                                Drawable drwU = drwblsU[drawableIndex];
                                drwU.clearColorFilter();
                                break;
                            default:
                                break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's normal press and
                    // click handling still runs after the tint change.
                    return false;
                }
            });

            // Padding goes on the side away from the icon: right of the previous button, left of
            // the next button.
            int dipSize = 10;
            int paddingForTextView = (int) Common.pixelToDip(dipSize, context);
            if (isLeft) {
                textView.setPadding(0, 0, paddingForTextView, 0);
            } else {
                textView.setPadding(paddingForTextView, 0, 0, 0);
            }
        }
    }

    private void setStepperListener() {
        final CAPageStepperView stepperView = (CAPageStepperView) findViewById(R.id.page_stepper_view);
        if (stepperView != null) {
            stepperView.setOnValueChangeListener(new CAPageStepperView.OnValueChangeListener() {
                @Override
                public void onValueChenged(CAPageStepperView pageStepperView, int value) {
                    // targetDate is the time the new position would show, e.g. value 8 from
                    // position 6 at 10:00 gives 10:20.
                    if (mCurrentStepPosition != value) {
                        // ステップを戻した場合は日のセッション開始時間と終了時間を
                        // 再度調べる必要がある。
                        long targetDate = ((value - mCurrentStepPosition) * STEP_TIME_MILLIS)
                                + mCurrentDisplayTime;
                        long[] startEndTimes = getSessionStartEndMillis(
                                getApplicationContext(), mNitteiId);
                        // If the day's session times cannot be read, the move is ignored and
                        // neither the title nor the fragment is updated.
                        if (startEndTimes == null) {
                            return;
                        }
                        // Displaying a time before the first session: the lower bound becomes the
                        // earlier of targetDate and the session start, position is reset to 0 so
                        // updatePageStepper rebases the stepper on targetDate, and value is
                        // lowered by one before the contents update.
                        if (mCurrentDisplayTime < startEndTimes[0]) {
                            // セッション開始前
                            mStartTimeInOneDay = targetDate >= startEndTimes[0]
                                    ? startEndTimes[0] : targetDate;
                            mCurrentDisplayTime = targetDate;
                            mCurrentStepPosition = 0;
                            updatePageStepper(true);
                            value = value - 1;
                        } else if (mCurrentDisplayTime > startEndTimes[1]) {
                            // セッション終了後
                            mEndTimeInOneDay = targetDate < startEndTimes[1]
                                    ? startEndTimes[1] : targetDate;
                            mCurrentDisplayTime = targetDate;
                            mCurrentStepPosition = 0;
                            updatePageStepper(true);
                        }
                    }
                    onValueChangedUpdateContents(value);
                    updateBtnDrawable(pageStepperView);
                }
            });
        }
    }

    private void updatePageStepper(boolean isEnable) {
        final CAPageStepperView stepperView = (CAPageStepperView) findViewById(R.id.page_stepper_view);
        if (stepperView != null) {
            if (isEnable) {
                // 終了時刻から少し差し引いて進めるステップ数を計算する
                long OFFSET = TimeUnit.MILLISECONDS.toMillis(500);
                int upStepCount = (int) ((mEndTimeInOneDay - OFFSET - mCurrentDisplayTime)
                        / STEP_TIME_MILLIS);
                // down stepは開始時間はいつでも0
                mBaseStepPosition = (int) ((mCurrentDisplayTime - mStartTimeInOneDay)
                        / STEP_TIME_MILLIS);
                mBaseStepTime = mCurrentDisplayTime;
                int stepCount = upStepCount + mBaseStepPosition;
                // Position 0 doubles as "not yet placed", so a fresh or rebased stepper starts at
                // the base position while a restored nonzero position is kept.
                if (mCurrentStepPosition == 0) {
                    mCurrentStepPosition = mBaseStepPosition;
                }
                stepperView.setValues(0, stepCount, 1);
                stepperView.setValue(mCurrentStepPosition);
                updateBtnDrawable(stepperView);
            } else {
                // Disabling both buttons keeps the user at the current time when no schedule entry
                // is available.
                stepperView.setPreviousEnabled(false);
                stepperView.setNextEnabled(false);
                updateBtnDrawable(stepperView);
            }
        }
    }

    private void onValueChangedUpdateContents(int value) {
        mCurrentStepPosition = value;
        // 表示する時刻を計算
        long offset = (value - mBaseStepPosition) * STEP_TIME_MILLIS;
        mCurrentDisplayTime = mBaseStepTime + offset;

        updateTitle(true);
        showFragment();
    }

    private void initMembers() {
        // Every field is reset first so a failed lookup below leaves a consistent sentinel state
        // with a zero-length range.
        mNitteiId = NO_KAIKI_DATE_TIME;
        mStartTimeInOneDay = 0L;
        mEndTimeInOneDay = 0L;
        mCurrentDisplayTime = 0L;
        mBaseStepPosition = 0;
        mCurrentStepPosition = 0;
        mBaseStepTime = 0L;

        Calendar nowDateTime = Calendar.getInstance();
        // 現在時刻 可変なので
        mBaseTime = nowDateTime.getTimeInMillis();
        mCurrentDisplayTime = mBaseTime;

        final Context context = getApplicationContext();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Today's date in yyyyMMdd form is the key used to look up the schedule entry; -1 means no
        // entry.
        String kaisaibiSort = sdf.format(nowDateTime.getTime());
        int nitteiId = MstNittei.getPkMstNittei(context, kaisaibiSort);
        if (nitteiId == -1) {
            // マスタになければ、指定日のセッション表示には利用できない。
            mNitteiId = NO_KAIKI_DATE_TIME;
        } else {
            long[] startEndTimes = getSessionStartEndMillis(context, nitteiId);
            if (startEndTimes == null) {
                mNitteiId = NO_KAIKI_DATE_TIME;
            } else {
                mNitteiId = nitteiId;

                // Widening the range to include now keeps the base position and upward step count
                // non-negative when the current time is outside the session hours.
                mStartTimeInOneDay = mBaseTime < startEndTimes[0] ? mBaseTime : startEndTimes[0];
                mEndTimeInOneDay = mBaseTime > startEndTimes[1] ? mBaseTime : startEndTimes[1];
            }
        }
    }

    private void restoreMembers(Bundle savedInstanceState) {
        // Missing keys fall back to the sentinel id, position 0, the current time or 0, so a
        // bundle lacking them restores a disabled stepper rather than failing.
        mNitteiId = savedInstanceState.getInt(CC_KEY_NITTEI_ID, NO_KAIKI_DATE_TIME);

        mBaseStepPosition = savedInstanceState.getInt(CC_KEY_BASE_STEP_POSITION, 0);
        mCurrentStepPosition = savedInstanceState.getInt(CC_KEY_CURRENT_STEP_POSITION,
                mBaseStepPosition);
        // 現在時刻
        mBaseTime = savedInstanceState.getLong(CC_KEY_BASE_TIME,
                Calendar.getInstance().getTimeInMillis());
        mBaseStepTime =  savedInstanceState.getLong(CC_KEY_BASE_STEP_TIME,
                Calendar.getInstance().getTimeInMillis());
        mCurrentDisplayTime = savedInstanceState.getLong(CC_KEY_DISPLAY_TIME, mBaseTime);
        mStartTimeInOneDay = savedInstanceState.getLong(CC_KEY_START_TIME, 0);
        mEndTimeInOneDay = savedInstanceState.getLong(CC_KEY_END_TIME, 0);
    }

    private static String getTitleFromCalendar(
            Context context, long displayMillis, long baseMillis) {
        String title;

        String currentTString = getHourMinutesString(baseMillis);

        long HOUR1 = TimeUnit.HOURS.toMillis(1);
        long MINUTE1 = TimeUnit.MINUTES.toMillis(1);
        // Integer division truncates toward zero, so both parts carry the sign of the difference
        // and seconds are dropped; 8:35 against 10:00 gives -85 min, hour -1 and minutes -25,
        // which are negated below to 1 and 25.
        int hour = (int) ((displayMillis - baseMillis) / HOUR1);
        int minutes = (int) (((displayMillis - baseMillis) % HOUR1) / MINUTE1);

        if (displayMillis < baseMillis) {
            hour = -hour;
            minutes = -minutes;
            // Three wordings per direction: minutes only when under an hour, hours only on a whole
            // hour, otherwise both. A difference under one minute still takes the minutes wording
            // with a value of 0.
            if (hour == 0) {
                title = context.getString(
                        ResourceConverter.convertId(R.string.ja_kaisaichuMinutesBefore),
                        currentTString, minutes);
            } else if (minutes == 0) {
                String tmpTitle = context.getString(
                        ResourceConverter.convertId(R.string.ja_kaisaichuHoursBefore),
                        currentTString, hour);
                title = convHrsText(tmpTitle, hour);
            } else {
                String tmpTitle = context.getString(
                        ResourceConverter.convertId(R.string.ja_kaisaichuHoursMinutesBefore),
                        currentTString, hour, minutes);
                title = convHrsText(tmpTitle, hour);
            }
        } else if (displayMillis > baseMillis) {
            if (hour == 0) {
                title = context.getString(
                        ResourceConverter.convertId(R.string.ja_kaisaichuMinutesAfter),
                        currentTString, minutes);
            } else if (minutes == 0) {
                String tmpTitle = context.getString(
                        ResourceConverter.convertId(R.string.ja_kaisaichuHoursAfter),
                        currentTString, hour);
                title = convHrsText(tmpTitle, hour);
            } else {
                String tmpTitle = context.getString(
                        ResourceConverter.convertId(R.string.ja_kaisaichuHoursMinutesAfter),
                        currentTString, hour, minutes);
                title = convHrsText(tmpTitle, hour);
            }
        } else {//　現在値
            title = context.getString(ResourceConverter.convertId(R.string.ja_kaisaichuSession),
                    currentTString);
        }
        return title;
    }

    private static String getHourMinutesString(long calendarMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(calendarMillis);

        // H:mm gives an hour without a leading zero, in the device's default time zone; the same
        // format is passed to the fragment as the display time.
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
        return sdf.format(calendar.getTime());
    }

    private static String convHrsText(String text, int hour) {
        // Only a count of exactly one hour is rewritten, and only in language mode 0, where "hrs"
        // in the formatted text becomes "hr".
        if (hour != 1) {
            return text;
        }
        if (ResourceConverter.LANGUAGE_MODE == 0) {
            return text.replace("hrs", "hr");
        }
        return text;
    }

    private void showFragment() {
        int nitteiId = mNitteiId;
        // For the sentinel id the date of mBaseTime is compared with the schedule dates; a
        // negative result selects id 51, a positive one 52, and zero keeps the sentinel.
        if (mNitteiId == NO_KAIKI_DATE_TIME) {
            // 会期外日の場合は、開催前日か開催後日かで分岐する
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mBaseTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            int result = MstNittei.compareKaisaibiSort(getApplicationContext(),
                    sdf.format(cal.getTime()));
            if (result < 0) {
                nitteiId = 51;
            } else if (result > 0) {
                nitteiId = 52;
            }
        }

        FragmentManager fragmentManager;
        FragmentTransaction ft;
        KaisaiSessionFragment fragment;
        fragmentManager = getSupportFragmentManager();
        fragment = (KaisaiSessionFragment) fragmentManager.findFragmentByTag("KaisaiSessionFragment");
        // The first call adds the fragment under its tag; later calls update the attached instance
        // in place with mNitteiId and the display time.
        if (fragment == null) {
            ft = getSupportFragmentManager().beginTransaction();
            fragment = KaisaiSessionFragment.newInstance(
                    nitteiId, getHourMinutesString(mCurrentDisplayTime));
            ft.add(R.id.fragment_container, fragment, "KaisaiSessionFragment");
            ft.commit();
        } else {
            fragment.updateList(mNitteiId, getHourMinutesString(mCurrentDisplayTime));
        }
    }

    /**
     * 会期日のセッション開始・終了時刻のミリ秒での取得
     *
     * @return 指定時刻のミリ秒。取得できないときは-1
     */
    private static long getNitteiCalendarMillis(Context context, int nitteiId, CharSequence time) {
        // Returns -1 when the time is empty, the date query throws SQLiteException, the stored
        // date is empty, or the combined text does not parse.
        long calendarMillis = -1L;
        if (!StringUtils.isEmpty(time)) {
            // 会期日の取得
            String ymd;
            try {
                ymd = MstNittei.getKaisaibiNaibu(context, nitteiId);
            } catch (SQLiteException e) {
                return calendarMillis;
            }
            if (!StringUtils.isEmpty(ymd)) {
                // 日時の作成
                String ymdhm = ymd + " " + time;
                // The stored date is joined to the time with a space and parsed as yyyy/M/d H:mm
                // in the default time zone, e.g. a date and "9:30" become that day's 9:30 in
                // millis.
                DateFormat dformat = new SimpleDateFormat("yyyy/M/d H:mm");
                try {
                    Date calendar = dformat.parse(ymdhm);
                    calendarMillis = calendar.getTime();
                } catch (ParseException e) {
                }
            }
        }
        return calendarMillis;
    }

    private void updateBtnDrawable(CAPageStepperView stepperView) {
        // Runs under the same language condition as setOnTouchAndPad and swaps in gray icons for
        // disabled buttons, so it is called after every change to the buttons' enabled state.
        if (ResourceConverter.LANGUAGE_MODE != 0) {
            Drawable drawable;
            TextView prevBtn = (TextView) stepperView.findViewById(R.id.previousBtn);
            if (prevBtn.isEnabled()) {
                drawable = MyResources.getPreferredSizeDrawable(this, R.drawable.btn_prev, 3);
            } else {
                drawable = MyResources.getPreferredSizeDrawable(this, R.drawable.btn_prev_gray, 3);
            }
            // Previous keeps its icon on the left and next on the right, the same slots the touch
            // tint reads.
            prevBtn.setCompoundDrawables(drawable, null, null, null);

            TextView nextBtn = (TextView) stepperView.findViewById(R.id.nextBtn);
            if (nextBtn.isEnabled()) {
                drawable = MyResources.getPreferredSizeDrawable(this, R.drawable.btn_next, 3);
            } else {
                drawable = MyResources.getPreferredSizeDrawable(this, R.drawable.btn_next_gray, 3);
            }
            nextBtn.setCompoundDrawables(null, null, drawable, null);
        }
    }

    // 開始と終了時間をlong型の配列で取得。取れないときはnull
    private static long[] getSessionStartEndMillis(Context context, int nitteiId) {
        // 一日のセッション時刻を調べる
        String[] startEndTime = TrnSession.getMinMaxTimeInOneDay(context, nitteiId);
        // Null from the query, any null time, or any time shorter than 5 characters makes the
        // whole result null.
        if (startEndTime == null) {
            return null;
        } else {
            for (String t : startEndTime) {
                if (t == null || t.length() < 5) {
                    return null;
                }
            }
            // Either conversion returning -1 also yields null, so callers get both times or
            // neither.
            long sessionStart = getNitteiCalendarMillis(context, nitteiId, startEndTime[0]);
            if (sessionStart == -1) {
                return null;
            }
            long sessionEnd = getNitteiCalendarMillis(context, nitteiId, startEndTime[1]);
            if (sessionEnd == -1) {
                return null;
            }
            return new long[] {sessionStart, sessionEnd};
        }
    }
}
