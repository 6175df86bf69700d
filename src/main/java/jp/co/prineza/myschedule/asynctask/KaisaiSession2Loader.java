/*
 * Background loader that builds one of three SQLite queries over vw_session joined to mst_kaijo
 * for one nittei id, runs it, and returns each row as a SparseArray keyed by the column-position
 * constants. The public constructor chosen sets the mode, and the mode picks the query. One query
 * returns sessions overlapping a start–end range plus a placeholder row for each kaijo without
 * one. Another returns sessions running at a current time plus break or finished placeholder rows.
 * The third returns current sessions with question 1 or 2 only. The last loaded list is cached and
 * redelivered when the loader restarts.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * 会期.会場単位のsession一覧取得Loader
 */
public class KaisaiSession2Loader extends AsyncTaskLoader<List<SparseArray<Object>>> {
    /**
     * Last list passed to deliverResult; kept so onStartLoading can redeliver it without querying
     * again, and cleared on reset.
     */
    private List<SparseArray<Object>> mResultList;
    /**
     * One of the MODE_ constants, fixed at construction; loadInBackground switches on it to decide
     * which time fields it needs.
     */
    private int mMode;
    private int mNitteiId;
    private CharSequence mEndTime;
    private CharSequence mStrartTime;
    private CharSequence mCurrentTime;
    // key
    public static final int PK_TRN_SESSION_I = 0;
    public static final int SESSION_NAME_S = 1;
    public static final int START_TIME_S = 2;
    public static final int END_TIME_S = 3;
    public static final int KAIJO_NAME_S = 4;
    public static final int KYOSAISHA_NAME_S = 5;
    public static final int QUESTION_I = 6;
    public static final int PK_MST_KAIJO_I = 7;
    /**
     * Only the private constructor stores these, so callers choose a mode through the two public
     * constructors.
     */
    private static final int MODE_KAISAI_SESSION = 1;
    private static final int MODE_SAME_TIME_RANGE_SESSION = 2;
    private static final int MODE_KAISAI_SESSION_QA_ONLY = 3;

    /**
     * Sessionすべて指定時間帯取得のコンストラクタ。
     * @param context ApplicationContext
     * @param nitteiId 日程Id
     * @param startTime 開始時間
     * @param endTime 終了時間
     */
    public KaisaiSession2Loader(Context context, int nitteiId,
            @Nullable CharSequence startTime, @Nullable CharSequence endTime) {
        // Range mode with currentTime left null; the loader yields null unless both times are
        // non-empty.
        this(context, MODE_SAME_TIME_RANGE_SESSION, nitteiId, startTime, endTime, null);
    }

    /**
     * Session現在時間帯取得のコンストラクタ。
     * @param context ApplicationContext
     * @param nitteiId 日程Id
     * @param currentTime 現在時間帯
     * @param isQA true:QAのみ対象とする
     */
    public KaisaiSession2Loader(Context context, int nitteiId, @Nullable CharSequence currentTime,
                                boolean isQA) {
        // Current-time mode with start and end left null; this overload is told apart from the
        // range one by its boolean last argument.
        this(context, isQA ? MODE_KAISAI_SESSION_QA_ONLY : MODE_KAISAI_SESSION, nitteiId,
                null, null, currentTime);
    }

    private KaisaiSession2Loader(Context context, int mode, int nitteiId,
                                 @Nullable CharSequence startTime, @Nullable CharSequence endTime,
                                 @Nullable CharSequence currentTime) {
        super(context);
        mMode = mode;
        mNitteiId = nitteiId;
        mStrartTime = startTime;
        mEndTime = endTime;
        mCurrentTime = currentTime;
        mResultList = null;
    }

    /**
     * 指定時間帯のKaijoすべておよびそのSession取得SQL文字列取得
     * @param nitteiId 日程Id
     * @param startTime セッション開始時間
     * @param endTime セッション終了時間
     * @return sql or null(開始時間または終了時間が空の場合)
     */
    public static String getAllKaijoTimePeriodSessionSql(int nitteiId,
            @NonNull CharSequence startTime, @NonNull CharSequence endTime) {
        // Stays null when either time is empty, and the loader's callers then skip the query and
        // return null.
        String sql = null;
        if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
            StringBuilder sqlBuilder = new StringBuilder();
            // 指定時間帯のセッション取得Sql文字列
            sqlBuilder = getTimePeriodSessionSql(nitteiId, startTime, endTime, sqlBuilder);
            // The placeholder half only matches kaijo with no overlapping session, so a kaijo
            // never gets both session rows and a placeholder row.
            sqlBuilder.append(" UNION ");
            // 以降は、セッションのないKaijoを取得
            sqlBuilder = getKaijosNotTimePeriodSessionSql(nitteiId, startTime, endTime, sqlBuilder);
            // The ORDER BY applies to the whole union, grouping rows by kaijo id and sorting each
            // kaijo's sessions by time, with pk_trn_session breaking ties.
            sqlBuilder.append(" ORDER BY pk_mst_kaijo, start_time, end_time, pk_trn_session");
            sql = sqlBuilder.toString();
        }
        return sql;
    }

    @NonNull
    private static StringBuilder getTimePeriodSessionSql(int nitteiId,
                            @NonNull CharSequence startTime, @NonNull CharSequence endTime,
                            @NonNull StringBuilder sqlBuilder) {
        // Overlap test on text values: a session matches when it starts before endTime and ends
        // after startTime, so sessions that only touch an edge do not count. For example, with
        // times stored as 'HH:MM' and range '10:00'–'11:00', '10:30'–'11:30' matches but
        // '11:00'–'12:00' does not. The times are inlined as text, so they must share the stored
        // columns' sortable format.
        String sql = "SELECT pk_trn_session, session_name, start_time, end_time, kaijo_name, " +
                "kyosaisha_name, question, pk_mst_kaijo FROM vw_session INNER JOIN mst_kaijo ON " +
                "fk_mst_kaijo=pk_mst_kaijo WHERE fk_mst_nittei=" + nitteiId + " AND start_time<'" +
                endTime + "' AND '" + startTime + "'<end_time";
        sqlBuilder.append(sql);
        return sqlBuilder;
    }

    private static StringBuilder getKaijosNotTimePeriodSessionSql(int nitteiId,
                                          @NonNull CharSequence startTime,
                                          @NonNull CharSequence endTime,
                                          StringBuilder sqlBuilder) {
        // 指定時間帯にセッションのないKaijoを取得(fk_mst_nittei=99のセッションを持つKaijoは除く)
        String sql = "SELECT 0 AS pk_trn_session, \"\" AS session_name, \"\" AS start_time, " +
                "\"\" AS end_time, kaijo_name, \"\" AS kyosaisha_name, 0 AS question, " +
                "pk_mst_kaijo FROM mst_kaijo WHERE NOT EXISTS( SELECT * FROM vw_session WHERE " +
                "fk_mst_kaijo=pk_mst_kaijo AND ((fk_mst_nittei=" + nitteiId + " AND " +
                "start_time<'" + endTime + "' AND '" + startTime + "'<end_time) OR " +
                "fk_mst_nittei=" + Integer.toString(99) + "))";
        sqlBuilder.append(sql);
        return sqlBuilder;
    }

    /**
     * 現在時間帯のkaijoすべておよびそのsession取得SQL文字列取得
     * @param nitteiId 日程Id
     * @param currentTime 現在時間帯
     * @return sql or null(現在時間帯が空の場合)
     */
    public static String getAllKaijoCurrentTimeSessionSql(int nitteiId,
                                                          @NonNull CharSequence currentTime) {
        String sql;
        if (StringUtils.isEmpty(currentTime)) {
            sql = null;
        } else {
            StringBuilder sqlBuilder = new StringBuilder();
            // 現在時間帯のセッション取得Sql文字列
            sqlBuilder = getCurrentTimeSessionSql(nitteiId, currentTime, sqlBuilder);
            // The three parts split each kaijo by its state at currentTime: running sessions, a BT
            // row when nothing runs but a later session exists, and an AF row when nothing runs
            // and nothing follows.
            sqlBuilder.append(" UNION ");
            // 現在セッションがなく、次のセッションのあるKaijoを取得
            sqlBuilder = getKaijoBreakTimeSql(nitteiId, currentTime, sqlBuilder);
            sqlBuilder.append(" UNION ");
            // 全セッション終了済みのKaijoを取得
            sqlBuilder = getKaijoAllFinishedSql(nitteiId, currentTime, sqlBuilder);
            sqlBuilder.append(" ORDER BY pk_mst_kaijo, start_time, end_time, pk_trn_session");
            sql = sqlBuilder.toString();
        }
        return sql;
    }

    private static StringBuilder getCurrentTimeSessionSql(int nitteiId,
                                              @NonNull CharSequence currentTime,
                                              @NonNull StringBuilder sqlBuilder) {
        // A session is current when start_time <= currentTime < end_time, so at '11:00' a session
        // '10:00'–'11:00' has ended and one '11:00'–'12:00' is running.
        String sql = "SELECT pk_trn_session, session_name, start_time, end_time, kaijo_name," +
                " kyosaisha_name, question, pk_mst_kaijo FROM vw_session INNER JOIN mst_kaijo " +
                "ON fk_mst_kaijo=pk_mst_kaijo WHERE fk_mst_nittei=" + nitteiId + " AND " +
                "start_time<='" + currentTime + "' AND '" + currentTime + "'<end_time";
        sqlBuilder.append(sql);
        return sqlBuilder;
    }

    private static StringBuilder getKaijoBreakTimeSql(int nitteiId,
                                                            @NonNull CharSequence currentTime,
                                                            StringBuilder sqlBuilder) {
        // session_name is set to BT so readers can tell this placeholder from the AF one; the
        // second EXISTS requires a session of this nittei that starts after currentTime.
        String sql = "SELECT 0 AS pk_trn_session, \"BT\" AS session_name, \"\" AS start_time, " +
                "\"\" AS end_time, kaijo_name, \"\" AS kyosaisha_name, 0 AS question, " +
                "pk_mst_kaijo FROM mst_kaijo WHERE NOT EXISTS( SELECT * FROM vw_session WHERE " +
                "fk_mst_kaijo=pk_mst_kaijo AND ((fk_mst_nittei=" + nitteiId + " AND " +
                "start_time<='" + currentTime + "' AND '" + currentTime + "'<end_time) OR " +
                "fk_mst_nittei=" + Integer.toString(99) + ")) AND " +
                "EXISTS(SELECT * FROM vw_session WHERE fk_mst_kaijo=pk_mst_kaijo AND fk_mst_nittei=" + nitteiId +
                " AND '" + currentTime + "'<start_time)";
        sqlBuilder.append(sql);
        return sqlBuilder;
    }

    private static StringBuilder getKaijoAllFinishedSql(int nitteiId,
                                                              @NonNull CharSequence currentTime,
                                                              StringBuilder sqlBuilder) {
        // Same not-running test as the BT query, then a check that no later session of this nittei
        // and no nittei 99 session exists, which makes the BT and AF rows exclusive for any kaijo.
        String sql = "SELECT 0 AS pk_trn_session, \"AF\" AS session_name, \"\" AS start_time, " +
                "\"\" AS end_time, kaijo_name, \"\" AS kyosaisha_name, 0 AS question, " +
                "pk_mst_kaijo FROM mst_kaijo WHERE NOT EXISTS( SELECT * FROM vw_session WHERE " +
                "fk_mst_kaijo=pk_mst_kaijo AND ((fk_mst_nittei=" + nitteiId + " AND " +
                "start_time<='" + currentTime + "' AND '" + currentTime + "'<end_time) OR " +
                "fk_mst_nittei=" + Integer.toString(99) + ")) " +
                "AND NOT EXISTS( " +
                "SELECT * FROM vw_session WHERE fk_mst_kaijo=pk_mst_kaijo AND " +
                "((fk_mst_nittei=" + nitteiId + " AND '" + currentTime + "'<start_time) OR " +
                "fk_mst_nittei=" + Integer.toString(99) + "))";
        sqlBuilder.append(sql);
        return sqlBuilder;
    }

    /**
     * 現在時間帯のkaijoすべてのQAのみ取得SQL文字列取得
     * @param nitteiId 日程Id
     * @param currentTime 現在時間帯
     * @return sql or null(現在時間帯が空の場合)
     */
    public static String getCurrentTimeQASessionSql(int nitteiId, @NonNull CharSequence currentTime) {
        String sql;
        if (StringUtils.isEmpty(currentTime)) {
            sql = null;
        } else {
            StringBuilder sqlBuilder = new StringBuilder();
            // 現在時間帯のセッション取得Sql文字列
            sqlBuilder = getCurrentTimeSessionSql(nitteiId, currentTime, sqlBuilder);
            // QA条件追加
            sqlBuilder.append(" AND question IN(1,2)");
            // No UNION here, so the question filter extends the current-session WHERE clause and a
            // kaijo without a matching session gets no row at all.
            sqlBuilder.append(" ORDER BY pk_mst_kaijo, start_time, end_time, pk_trn_session");
            sql = sqlBuilder.toString();
        }
        return sql;
    }
    
    @Override
    public List<SparseArray<Object>> loadInBackground() {
        // Stays null when the needed time fields are empty, the mode is unknown, or the query
        // throws; the exception is only logged, so the caller receives null.
        List<SparseArray<Object>> result = null;
        try {
            switch (mMode) {
                case MODE_KAISAI_SESSION:
                    // 現在時間帯取得時
                    if (!StringUtils.isEmpty(mCurrentTime)) {
                        result = getAllKaijoCurrentTimeSession(getContext(), mNitteiId, mCurrentTime);
                    }
                    break;
                case MODE_SAME_TIME_RANGE_SESSION:// Session全部指定時間帯取得の場合
                    if (!StringUtils.isEmpty(mStrartTime) && !StringUtils.isEmpty(mEndTime)) {
                        result = getAllKaijoSameTimeRangeSessionList(getContext(), mNitteiId,
                                mStrartTime, mEndTime);
                    }
                    break;
                case MODE_KAISAI_SESSION_QA_ONLY:// QAのみ現在時間帯取得時
                    if (!StringUtils.isEmpty(mCurrentTime)) {
                        result = getCurrentTimeQASession(getContext(), mNitteiId, mCurrentTime);
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            Log.e("KaisaiSession2Loader", "loadInBackground failed", e);
        }
        return result;
    }

    @Override
    public void deliverResult(List<SparseArray<Object>> data) {
        // After reset, results from a load that finishes late are dropped.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so onStartLoading can hand it over later.
        mResultList = data;
        
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the cached list at once, then reloads only if content changed or nothing is
        // cached; a null result is never cached, so such a loader queries again on every start.
        if (mResultList != null) {
            deliverResult(mResultList);
        }
        if (takeContentChanged() || mResultList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
    
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mResultList != null) {
            mResultList = null;
        }
    }
    
    /**
     * key配列を返す
     * @return key配列
     */
    @NonNull
    private static int [] getKeyArray() {
        // Order matches the column positions of the SELECTs; every row is read key by key in this
        // order.
        return new int[] {
                PK_TRN_SESSION_I, SESSION_NAME_S, START_TIME_S, END_TIME_S, KAIJO_NAME_S,
                KYOSAISHA_NAME_S, QUESTION_I, PK_MST_KAIJO_I
        };
    }

    /**
     * 現在時間帯セッションすべて取得
     * @param context context(DB用)
     * @param nitteiId 日程Id
     * @param currentTime 現在時間帯
     * @return session list
     * @throws SQLiteException SQLiteException
     */
    private static List<SparseArray<Object>> getAllKaijoCurrentTimeSession(Context context,
                     int nitteiId, @NonNull CharSequence currentTime) throws SQLiteException {
        String sql = getAllKaijoCurrentTimeSessionSql(nitteiId, currentTime);
        // The SQL is null only for an empty currentTime, which loadInBackground already excludes
        // before calling.
        return StringUtils.isEmpty(sql) ? null : getAllKaijoKaisaiSessionList(context, sql);
    }

    /**
     * 指定時間帯セッションすべて取得
     * @param context context(DB用)
     * @param nitteiId 日程Id
     * @param startTime セッション開始時間
     * @param endTime セッション終了時間
     * @return 指定時間帯kaijoすべておよびそのセッション一覧取得 or null
     * @throws SQLiteException SQLiteException
     */
    private static List<SparseArray<Object>> getAllKaijoSameTimeRangeSessionList(
                    Context context, int nitteiId, @NonNull CharSequence startTime,
            @NonNull CharSequence endTime) throws SQLiteException {
        String sql = getAllKaijoTimePeriodSessionSql(nitteiId, startTime, endTime);
        return StringUtils.isEmpty(sql) ? null : getAllKaijoKaisaiSessionList(context, sql);
    }

    /**
     * 現在時間帯QAのみセッションすべて取得
     * @param context context(DB用)
     * @param nitteiId 日程Id
     * @param currentTime 現在時間帯
     * @return session list
     * @throws SQLiteException SQLiteException
     */
    private static List<SparseArray<Object>> getCurrentTimeQASession(Context context,
                      int nitteiId, @NonNull CharSequence currentTime) throws SQLiteException {
        String sql = getCurrentTimeQASessionSql(nitteiId, currentTime);
        return StringUtils.isEmpty(sql) ? null : getAllKaijoKaisaiSessionList(context, sql);
    }

    /**
     * 会期Sessionすべて取得
     * @param context context(DB用)
     * @param sql 実行Sql
     * @return session list
     * @throws SQLiteException SQLiteException
     */
    private static List<SparseArray<Object>> getAllKaijoKaisaiSessionList(Context context, @NonNull String sql)
            throws SQLiteException {
        // Opens a readable database for each call and reads every row into a new list; no rows
        // gives an empty list, not null.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<SparseArray<Object>> retList;

        try {
            db = helper.getReadableDatabase();
            retList = new ArrayList<>();
            cursor = db.rawQuery(sql, null);
            int [] keyArray = getKeyArray();
            while (cursor.moveToNext()) {
                SparseArray<Object> sparseArray = new SparseArray<>();
                for (int key : keyArray) {
                    // Integer keys use getInt and text keys use getString, so placeholder rows
                    // come back with 0 in the id and question slots.
                    switch (key) {
                        case PK_TRN_SESSION_I:
                        case QUESTION_I:
                        case PK_MST_KAIJO_I:
                            sparseArray.put(key, cursor.getInt(key));
                            break;
                        case SESSION_NAME_S:
                        case START_TIME_S:
                        case END_TIME_S:
                        case KAIJO_NAME_S:
                        case KYOSAISHA_NAME_S:
                            sparseArray.put(key, cursor.getString(key));
                            break;
                        default:
                    }
                }
                retList.add(sparseArray);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // The helper is closed only once a database was obtained; if getReadableDatabase
                // throws, the exception reaches loadInBackground.
                helper.close();
            }
        }
        return retList;
    }
}
