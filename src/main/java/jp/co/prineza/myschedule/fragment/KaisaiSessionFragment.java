/*
 * Shows the sessions of one schedule day in one of three modes, chosen in onCreate from the
 * arguments that the factory methods store: sessions overlapping a start–end period, sessions
 * running at a given current time, or the same current-time list limited to Q&A sessions.
 * onActivityCreated starts loader 0 through onCreateLoader. onLoadFinished then either flattens
 * the returned rows into a list with venue header rows, or hides the list and shows a message view
 * inflated from a ViewStub. updateList restarts the loader with a new time, but only in the plain
 * current-time mode. The current-time parameters and the scroll position go into saved state so a
 * recreated fragment reloads what was last shown. Tapping a row opens session details, and tapping
 * a Q&A icon checks the stored web user id before opening a Q&A screen or asking to link an
 * account.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.adapter.KaisaiSessionAdapter;
import jp.co.prineza.myschedule.asynctask.KaisaiSession2Loader;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.KaisaiSessionListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.QandAActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.SettingAccountActivity;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * 開催セッションフラグメント
 */
public class KaisaiSessionFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<SparseArray<Object>>> {

    /**
     * Argument keys written by newInstance; onCreate uses a non-empty start time to pick period
     * mode and otherwise reads the current time and the Q&A flag.
     */
    private static final String ARG_NITTEI_ID = "nittei_id";
    private static final String ARG_START_TIME = "start_time";
    private static final String ARG_END_TIME = "end_time";
    private static final String ARG_CURRENT_TIME = "current_time";
    private static final String ARG_QA = "qa";

    /**
     * Optional host callback: onAttach keeps null when the activity does not implement it, and
     * onLoadFinished calls onError(true) only when a non-Q&A mode gets no rows.
     */
    public interface OnErrorListener {
        void onError(boolean visible);
    }

    public static final String TAG = "KaisaiSessionFragment";

    /**
     * Schedule ids with special meaning; onLoadFinished and constructKaisaiList pick the
     * before-congress or after-congress messages by comparing mNitteiId with them.
     */
    public static final int NITTEI_ID_BEFORE_CONGRESS = 51;
    public static final int NITTEI_ID_AFTER_CONGRESS = 52;

    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreate.
     */
    private final String CC_KEY_VISIBLE_POS = "visiblePos";
    private final String CC_KEY_CHILDTOP_POS = "childTopPos";
    private final String CC_KEY_CURRENT_TIME = "current_time";
    private final String CC_KEY_NITTEI_ID = "nittei_id";
    private final String CC_KEY_QA = "qa";

    /**
     * Request code given to the account-link confirm dialog; onConfirmDialogPositiveClick acts
     * only on this value.
     */
    private final int REQUEST_QA = 1;

    /**
     * Mode 1 lists sessions overlapping mStartTime–mEndTime; mode 2 lists sessions at
     * mCurrentTime; mode 3 is mode 2 with the Q&A-only filter, shows no progress dialog and has
     * its own empty-result messages.
     */
    private final int MODE_TIME_PERIOD_LIST = 1;
    private final int MODE_CURRENT_TIME_LIST = 2;
    private final int MODE_CURRENT_TIME_QA_LIST = 3;

    private OnErrorListener mListener;
    private MyScheProgressDialog mProgressDialog;
    private KaisaiSessionAdapter mAdapter;
    private List<KaisaiSessionListItemDto> mKaisaiSessionList;
    private int mNitteiId;
    private CharSequence mStartTime;
    private CharSequence mEndTime;
    private CharSequence mCurrentTime;
    /**
     * Stays at MODE_CURRENT_TIME_LIST when onCreate returns early because a required time argument
     * is empty.
     */
    private int mMode = MODE_CURRENT_TIME_LIST;
    /**
     * Scroll position restored from saved state; showList applies it only once, when it creates
     * the adapter, and 0/0 means the list top.
     */
    private int mVisiblePosition = 0;
    private int mChildTopPosition = 0;
    /**
     * Set in onCreate so that the first onStart does not refresh an adapter that the loader has
     * not filled yet.
     */
    private boolean mIsFirst;
    /**
     * mIsQAGakkai is handed to the adapter; mIsQAOnly selects mode 3 and is passed to the loader.
     */
    private boolean mIsQAGakkai;
    private boolean mIsQAOnly;

    public KaisaiSessionFragment() {}

    /**
     * 現在表示しているセッションの強制更新
     * @param nitteiId 日程ID
     * @param currentTime 現在時刻
     */
    public boolean updateList(final int nitteiId, @NonNull final CharSequence currentTime) {
        // Returns false and changes nothing in period or Q&A mode or for an empty time; otherwise
        // restartLoader drops the current load and reloads with the new values, and onLoadFinished
        // redraws the list.
        boolean result = false;

        if (mMode == MODE_CURRENT_TIME_LIST && !StringUtils.isEmpty(currentTime)) {
            mCurrentTime = CalendarUtils.convertTimeToZeroAdded(currentTime);
            mNitteiId = nitteiId;
            getLoaderManager().restartLoader(0, null, this);
            result = true;
        }
        return result;
    }


    /**
     * 開催セッションリスト生成
     *
     * @param nitteiId 日程ID
     * @param startTime セッションスタート日時
     * @param endTime セッションエンド日時
     * @return 開催セッションフラグメント or null
     */
    public static KaisaiSessionFragment newInstance(final int nitteiId, @NonNull final CharSequence startTime,
            @NonNull final CharSequence endTime) {
        // Returns null when either time is empty, so callers must check; both times are normalised
        // with convertTimeToZeroAdded before they are stored.
        KaisaiSessionFragment fragment = null;

        if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
            fragment = new KaisaiSessionFragment();

            Bundle args = new Bundle();
            args.putInt(ARG_NITTEI_ID, nitteiId);
            args.putCharSequence(ARG_START_TIME, CalendarUtils.convertTimeToZeroAdded(startTime));
            args.putCharSequence(ARG_END_TIME, CalendarUtils.convertTimeToZeroAdded(endTime));
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * 開催セッションリスト生成
     *
     * @param nitteiId 日程ID
     * @param currentTime 現在時刻
     * @return 開催セッションフラグメント or null
     */
    @Nullable
    public static KaisaiSessionFragment newInstance(final int nitteiId, @NonNull final CharSequence currentTime) {
       // Delegates with isQA false, which gives MODE_CURRENT_TIME_LIST in onCreate.
       return newInstance(nitteiId, currentTime, false);
    }

    /**
     * 開催セッションリスト生成
     *
     * @param nitteiId 日程ID
     * @param currentTime 現在時刻
     * @param isQA true:Q&Aセッション・Q&A学会
     * @return 開催セッションフラグメント or null
     */
    @Nullable
    public static KaisaiSessionFragment newInstance(final int nitteiId, @NonNull final CharSequence currentTime, boolean isQA) {
        // Returns null for an empty currentTime; no start time is stored, so onCreate takes the
        // current-time branch.
        KaisaiSessionFragment fragment = null;

        if (!StringUtils.isEmpty(currentTime)) {
            fragment = new KaisaiSessionFragment();

            Bundle args = new Bundle();
            args.putInt(ARG_NITTEI_ID, nitteiId);
            args.putBoolean(ARG_QA, isQA);
            args.putCharSequence(ARG_CURRENT_TIME, CalendarUtils.convertTimeToZeroAdded(currentTime));
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement OnErrorListener raises ClassCastException here; the
            // listener stays null and error callbacks are skipped.
            mListener = (OnErrorListener) activity;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the stored language before any getString lookup made through ResourceConverter.
        ResourceConverter.setLanguageFromPreferences(getActivity());

        if (getArguments() != null) {
            mNitteiId = getArguments().getInt(ARG_NITTEI_ID);
            mStartTime = getArguments().getCharSequence(ARG_START_TIME);

            // An early return for a missing end or current time skips restoring saved state and
            // leaves mIsFirst false.
            if (! StringUtils.isEmpty(mStartTime)) {
                mEndTime = getArguments().getCharSequence(ARG_END_TIME);

                if (StringUtils.isEmpty(mEndTime)) {
                    return;
                }

                mMode = MODE_TIME_PERIOD_LIST;
            } else {
                mCurrentTime = getArguments().getCharSequence(ARG_CURRENT_TIME);
                if (StringUtils.isEmpty(mCurrentTime)) {
                    return;
                }
                mIsQAOnly = getArguments().getBoolean(ARG_QA, false);
                mMode = mIsQAOnly ? MODE_CURRENT_TIME_QA_LIST : MODE_CURRENT_TIME_LIST;
            }

            //回転等でフラグメントが再生成された場合
            if (savedInstanceState != null) {
                mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS, 0);
                mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS, 0);
                //updateList()に対応するため更新版のパラメータに上書き
                mCurrentTime = savedInstanceState.getCharSequence(CC_KEY_CURRENT_TIME);
                if (! StringUtils.isEmpty(mCurrentTime)) {
                    mNitteiId = savedInstanceState.getInt(CC_KEY_NITTEI_ID);
                    mIsQAOnly = savedInstanceState.getBoolean(CC_KEY_QA, false);
                    mMode = mIsQAOnly ? MODE_CURRENT_TIME_QA_LIST : MODE_CURRENT_TIME_LIST;
                }
            }
            // Reached only when the arguments were valid.
            mIsFirst = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kaisai_session_fragment_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //フラグ取得
        if (mMode == MODE_TIME_PERIOD_LIST) { //時間帯指定のリスト
            mIsQAGakkai = false;
        } else {
            // Read from the database only for the current-time modes; period lists never show the
            // Q&A conference state.
            mIsQAGakkai = TrnSession.isQAGakkai(getActivity());
        }

        // Runs here because getView is already set after onCreateView; it has to run before
        // showList attaches the adapter.
        setLastDivider();

        // Q&A mode loads without a progress dialog, so dismissProgressDialog there finds
        // mProgressDialog null.
        if (mMode != MODE_CURRENT_TIME_QA_LIST) {
            showProgressDialog();
        }

        //ローダー生成
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skips the first start, because the loader delivers the data then; on later starts, such
        // as returning from another screen, it only redraws the existing rows and does not reload.
        if (mIsFirst) {
            mIsFirst = false;
            return;
        }

        //再訪問
        final View rootV = getView();
        if (rootV == null) {
            return;
        }

        //ListView生成済なら情報更新
        final View lv = rootV.findViewById(R.id.listView);
        if (lv != null && lv.getVisibility() == View.VISIBLE && mAdapter != null) {
            //データ更新
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        //ListViewの初期化
        clearAdapter();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes a dialog that is still showing when the fragment leaves its activity.
        dismissProgressDialog();
        mProgressDialog = null;

        //ListViewの初期化
        clearAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no view nothing is saved, and onCreate then falls back to position 0/0; the child
        // top can be negative when the first row is partly scrolled off, and setSelectionFromTop
        // restores that pixel offset.
        final View rootV = getView();
        if (rootV == null) {
            return;
        }
        final ListView lv = (ListView) rootV.findViewById(R.id.listView);
        if (lv != null && outState != null) {
            //ListView位置情報の保持
            if (lv.getVisibility() == View.VISIBLE) {
                outState.putInt(CC_KEY_VISIBLE_POS, lv.getFirstVisiblePosition());
                //行が未表示の場合は先頭位置とする
                final View firstChild = lv.getChildAt(0);
                outState.putInt(CC_KEY_CHILDTOP_POS, firstChild == null ? 0 : firstChild.getTop());
            }
            // Saves the current-time parameters for modes 2 and 3 so that a value changed by
            // updateList survives recreation.
            if (mMode == MODE_CURRENT_TIME_LIST || mMode == MODE_CURRENT_TIME_QA_LIST) {
                outState.putInt(CC_KEY_NITTEI_ID, mNitteiId);
                outState.putCharSequence(CC_KEY_CURRENT_TIME, mCurrentTime);
                outState.putBoolean(CC_KEY_QA, mIsQAOnly);
            }
        }
    }

    @Override
    public Loader<List<SparseArray<Object>>> onCreateLoader(int id, Bundle args) {
        // Period mode passes the start and end times; both current-time modes pass the current
        // time and the Q&A-only flag.
        return mMode == MODE_TIME_PERIOD_LIST ?
                new KaisaiSession2Loader(getActivity(), mNitteiId, mStartTime, mEndTime) :
                new KaisaiSession2Loader(getActivity(), mNitteiId, mCurrentTime, mIsQAOnly);
    }

    @Override
    public void onLoaderReset(Loader<List<SparseArray<Object>>> loader) {
    }

    @Override
    public void onLoadFinished(Loader<List<SparseArray<Object>>> loader,
            List<SparseArray<Object>> resultList) {

        // Dismisses the dialog for every result, including null or empty ones.
        dismissProgressDialog();

        // A null or empty result shows a message instead of the list: mode 3 picks one by schedule
        // id without calling the listener, and modes 1 and 2 also report onError(true).
        if (resultList != null && resultList.size() > 0) {
            constructKaisaiList(resultList);
            showList();
        } else {
            if (mMode == MODE_CURRENT_TIME_QA_LIST) {
                switch (mNitteiId) {
                    case NITTEI_ID_BEFORE_CONGRESS:
                        showMessageBeforeCongress();
                        break;
                    case NITTEI_ID_AFTER_CONGRESS:
                        showMessageAfterCongress();
                        break;
                    default:
                        showMessageDuringCongress();
                        break;
                }
            } else {
                if (mMode == MODE_TIME_PERIOD_LIST) {
                    showNoTimePeriodSession();
                } else {
                    showNoCurrentTimeSession();
                }
                if (mListener != null) {
                    mListener.onError(true);
                }
            }
        }
    }

    /**
     * Only REQUEST_QA leads anywhere: the positive button opens account settings so the user can
     * link an account before using Q&A.
     */
    public void onConfirmDialogPositiveClick(int requestCode) {
        if (requestCode == REQUEST_QA) {
            Intent intent = new Intent(getActivity(), SettingAccountActivity.class);
            startActivity(intent);
        }
    }

    public void onConfirmDialogNegativeClick(int requestCode) {
    }

    /**
     * ローダーの取得結果からセッションリスト（表示用）の構築
     *
     * @param resultList ローダーの取得結果
     */
    private void constructKaisaiList(List<SparseArray<Object>> resultList) {

        // Clears and refills the same list object that was handed to the adapter constructor, so
        // notifyDataSetChanged in showList shows the new rows.
        if (mKaisaiSessionList == null) {
            mKaisaiSessionList = new ArrayList<>();
        } else {
            mKaisaiSessionList.clear();
        }

        // Rows must arrive grouped by the venue name at index 4, and each change of name inserts a
        // header item with id 0 and type 0; for example venues A, A, B give header A, row, row,
        // header B, row. The other indexes are: 0 session id, 1 name, 2 start, 3 end, 5 co-host, 6
        // a further Integer.
        String kaijo = "";
        int btResId = mMode == MODE_TIME_PERIOD_LIST ? R.string.ja_noSameTimePeriodSession : R.string.ja_noNowOnSession;
        final String BT_MESSAGE = getString(ResourceConverter.convertId(btResId));
        final String AF_MESSAGE = getString(ResourceConverter.convertId(R.string.ja_noTodaySession));
        final String BEFORE_CONGRESS_MESSAGE = getString(ResourceConverter.convertId(R.string.ja_waitUntilStartCongress));
        final String AFTER_CONGRESS_MESSAGE = getString(ResourceConverter.convertId(R.string.ja_allProgramHasFinished));
        // Text used in place of the name for type-2 placeholder rows.
        String message = BT_MESSAGE;

        for (SparseArray<Object> array : resultList) {
            final String kaijoName = (String) array.get(4);

            if (! kaijo.equals(kaijoName)) {
                kaijo = kaijoName;
                mKaisaiSessionList.add(new KaisaiSessionListItemDto(0, kaijo, "", 0, 0));
            }

            final String sName = (String) array.get(1);
            StringBuilder sessionName = new StringBuilder(sName);

            final String start_time = (String) array.get(2);
            final String end_time = (String) array.get(3);
            String time;
            int type;

            // A non-empty start time makes a type-1 session row, and only one leading zero is
            // stripped from each time, so "09:00" and "10:30" give "9:00-10:30"; a non-empty
            // co-host name is appended through a format string.
            if (!StringUtils.isEmpty(start_time)) { //表示セッションが存在する場合
                time = start_time.replaceAll("^0", "") + "-" + end_time.replaceAll("^0", "");
                type = 1;

                final String kyosaishaName = (String) array.get(5);

                if (kyosaishaName != null && ! kyosaishaName.equals("")) {
                    sessionName.append(String.format(getString(ResourceConverter.convertId(R.string.ja_kyosaishaName)), kyosaishaName));
                }

            } else {
                // An empty start time makes a type-2 placeholder row showing a message: the period
                // message in mode 1, the congress messages for ids 51 and 52, the
                // no-sessions-today message when the name is "AF", and otherwise the
                // no-current-session message.
                type = 2;
                if (mMode == MODE_TIME_PERIOD_LIST) {
                    time = "";
                    message = BT_MESSAGE;
                } else {
                    time = "";
                    if (mNitteiId == NITTEI_ID_BEFORE_CONGRESS) {
                        message = BEFORE_CONGRESS_MESSAGE;
                    } else if (mNitteiId == NITTEI_ID_AFTER_CONGRESS) {
                        message = AFTER_CONGRESS_MESSAGE;
                    } else {
                        if ("AF".equals(sName)) {
                            message = AF_MESSAGE;
                        } else {
                            message = BT_MESSAGE;
                        }
                    }
                }
            }

            // Indexes 0 and 6 must hold Integer values; they are unboxed here. Type-2 rows show
            // the chosen message instead of the session name.
            mKaisaiSessionList.add(new KaisaiSessionListItemDto(
                    (int)((Integer)array.get(0)), type == 1 ? sessionName.toString() : message, time, type,
                    (int)((Integer)array.get(6))));
        }
    }

    /**
     * リスト表示
     */
    private void showList() {

        // Returns quietly when the result arrives while no view exists.
        final View rootV = getView();
        if (rootV == null) {
            return;
        }

        final ListView listView = (ListView) rootV.findViewById(R.id.listView);
        if (listView == null) {
            return;
        }
        // Recovers from an earlier message view by hiding it and showing the list again.
        if (listView.getVisibility() != View.VISIBLE) {
            final View errorView = rootV.findViewById(R.id.errorMessage);
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        // The first result creates the adapter, wires Q&A icon taps to startQAActivity and applies
        // the saved scroll position; later results only notify the existing adapter.
        if (mAdapter == null) {
            mAdapter = new KaisaiSessionAdapter(getActivity(), mKaisaiSessionList, mIsQAGakkai) {
                @Override
                protected void onClickQAIcon(ImageView iv, final int sessionId) {
                    startQAActivity(sessionId);
                }
            };

            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (parent instanceof ListView) {
                        ListView lv = (ListView) parent;
                        // The empty footer added by setLastDivider carries no data, so tapping it
                        // gives null and nothing opens.
                        KaisaiSessionListItemDto data = (KaisaiSessionListItemDto)lv.getItemAtPosition(position);
                        if (data != null) {
                            //セッションIDを渡してセッション詳細へ
                            Intent intent = new Intent(getActivity(), SessionInfoActivity.class);
                            // The session id is passed as a decimal string under the extra "text".
                            intent.putExtra("text", Integer.toString(data.getSessionId()));
                            startActivity(intent);
                        }
                    }
                }
            });

            // 0/0 is already the list top, so only a non-zero saved position is applied.
            if (mVisiblePosition != 0 || mChildTopPosition != 0) { //初回以外
                listView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
            }

        } else {
            //データ更新
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 最終行の境界線を引くためのフッター追加（Android5.0以降）
     */
    private void setLastDivider() {
        // On Android 5.0 and later it adds an empty footer so that a divider is drawn under the
        // last real row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            View v = getView();
            if (v != null) {
                ListView lv = (ListView) v.findViewById(R.id.listView);
                if (lv != null) {
                    View footer = new View(getActivity());
                    lv.addFooterView(footer);
                }
            }
        }
    }

    /**
     * 開催セッション未取得時、学会期間前のメッセージ表示
     */
    private void showMessageBeforeCongress() {
        // Mode-3 empty-result messages join two strings with a blank line between them.
        final String message =
            getString(ResourceConverter.convertId(R.string.ja_canSubmitQuestionFromThisScreen)) + "\n\n" +
            getString(ResourceConverter.convertId(R.string.ja_SeviceIsAvailableDuring));

        showError(message);
    }

    /**
     * 開催セッション未取得時、学会期間中のメッセージ表示
     */
    private void showMessageDuringCongress() {
        final String message =
            getString(ResourceConverter.convertId(R.string.ja_canSubmitQuestionFromThisScreen)) +
                "\n\n" +
                getString(ResourceConverter.convertId(R.string.ja_noQandASessionNow));
        showError(message);
    }

    /**
     * 開催セッション未取得時、学会期間後のメッセージ表示
     */
    private void showMessageAfterCongress() {
        final String message = getString(ResourceConverter.convertId(R.string.ja_hasFinishQandASession));
        showError(message);
    }

    /**
     * 同時刻開催のセッションなし
     */
    private void showNoCurrentTimeSession() {
        int resId = R.string.ja_noNowOnSession;
        final String message = getString(ResourceConverter.convertId(resId));
        showError(message);
    }

    /**
     * 時間帯重複のセッションなし
     */
    private void showNoTimePeriodSession() {
        int resId = R.string.ja_noSameTimePeriodSession;
        final String message = getString(ResourceConverter.convertId(resId));
        showError(message);
    }

    /**
     * メッセージ表示
     */
    private void showError(String message) {
        // Hides the list, and on the first call inflates the ViewStub. Later calls find
        // R.id.errorMessage and reuse it, which relies on the stub's layout being a TextView with
        // that id.
        final View rootV = getView();
        if (rootV == null) {
            return;
        }
        rootV.findViewById(R.id.listView).setVisibility(View.GONE);

        //既に表示済の場合
        final View errorView = rootV.findViewById(R.id.errorMessage);
        if (errorView == null) {
            //ViewStubの生成
            final View view = ((ViewStub)rootV.findViewById(R.id.viewStub)).inflate();
            if (view != null) {
                //メッセージ設定
                ((TextView)view).setText(message);
            }
        } else {
            //メッセージ設定
            ((TextView)errorView).setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ListViewの初期化
     */
    private void clearAdapter() {
        // Does nothing without a view; otherwise it detaches the adapter and nulls mAdapter so
        // that showList rebuilds it.
        final View rootV = getView();
        if (rootV == null) {
            return;
        }

        final ListView lv = (ListView) rootV.findViewById(R.id.listView);
        if (lv != null) {
            lv.setAdapter(null);
            mAdapter = null;
        }
    }

    /**
     * Q&Aアイコン押下時の遷移
     *
     * @param sessionId セッションID（質問したい）
     */
    private void startQAActivity(int sessionId) {
        // qaInfo.first gives the Q&A type, 1 for a session and 2 for a conference. Without a
        // stored web user id the account-link dialog is shown instead. When logged in, type 1
        // opens Q&A for the session's first presentation, and type 2 opens the tweet screen only
        // when qaInfo.second is non-empty.
        final Context context = getActivity();
        final Tuple2<Integer, String> qaInfo = TrnSession.getQAInfo(context, sessionId);

        if (qaInfo != null) {
            //ログイン状態のチェック
            final String userId = SysSettei.getWebUserId(context);

            if (StringUtils.isEmpty(userId)) {
                switch (qaInfo.first) {
                    case 1: {//Q&Aセッション
                        showAccountConfirmDialog(1);
                        break;
                    }
                    case 2: //Q&A学会
                        showAccountConfirmDialog(2);
                        break;
                    default:
                        break;
                }

                return;
            }

            // A database error raised inside this block ends the action without opening anything.
            try {
                //アクション
                switch (qaInfo.first) {
                    case 1: {//Q&Aセッション
                        int endaiId = TrnEndai.getFirstEndaiIdFromSession(context, sessionId);
                        Intent intent = QandAActivity.createIntent(context, 1, endaiId);

                        if (intent != null) {
                            startActivity(intent);
                        }
                        break;
                    }
                    case 2: //Q&A学会
                        if (! StringUtils.isEmpty(qaInfo.second)) {
                            Intent intent = QandAActivity.createTweetIntent(getActivity(), sessionId);
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (SQLiteException ex) {
            }
        }
    }

    /**
     * アカウントリンクダイアログ表示
     *
     * @param qaType Q&A種別
     */
    private void showAccountConfirmDialog(int qaType) {
        // Q&A type 1 maps to dialog kind 2 and any other type to 5; REQUEST_QA routes the positive
        // answer to onConfirmDialogPositiveClick.
        UiUtils.showConfirmDialog(getActivity(), qaType == 1 ? 2 : 5, REQUEST_QA);
    }

    /**
     * プログレスダイアログ表示
     */
    private void showProgressDialog() {
        // The dialog is not cancellable and stays up until onLoadFinished or onDetach dismisses
        // it.
        mProgressDialog = new MyScheProgressDialog(getActivity());
        mProgressDialog.setCancellable(false);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
    }

    /**
     * プログレスダイアログ終了
     */
    private void dismissProgressDialog() {
        // The null check is needed because Q&A mode never creates a dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismissProgressDialog();
        }
    }

}
