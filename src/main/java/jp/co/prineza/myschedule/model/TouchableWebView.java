/*
 * A WebView that turns a short tap into navigation. It records the ACTION_DOWN and ACTION_UP
 * positions, and when the finger moved less than 10 pixels on both axes it maps the point into
 * page coordinates. It then looks up the row of mst_kaijo_zahyo for this view's zumen number whose
 * rectangle contains the point. The matched fk_mst_kaijo value, the host Activity's type and the
 * nextIsZumen flag decide which screen starts. The host can stop drag scrolling with setKaijoList
 * and read the isMoving flag, which is raised when a tap starts another screen.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.webkit.WebView;

// タッチ可能なWebViewクラス
public class TouchableWebView extends WebView {
    /**
     * The down point (x1, y1) and up point (x2, y2) are kept in view pixels, before scroll and
     * zoom are applied.
     */
    private int x1 = 0;
    private int y1 = 0;
    private int x2 = 0;
    private int y2 = 0;
    private boolean isKaijoList_ = false;
    private boolean isMoving_ = false;
    private Activity activity_ = null;
    /**
     * A factor of 1 leaves the converted page coordinate unchanged.
     */
    private static final float RATE = 1f;
    private int zumenId_ = 0;
    private boolean nextIsZumen_ = false;

    /** Constructor */
    public TouchableWebView(Context context, int zumenId, boolean nextIsZumen) {
        super(context);
        // The cast requires an Activity context and throws ClassCastException for any other
        // Context; touchedAction needs it to start activities.
        activity_ = (Activity)context;
        zumenId_ = zumenId;
        nextIsZumen_ = nextIsZumen;
    }

    // タッチ時の処理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                x1 = (int)event.getX();
                y1 = (int)event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                x2 = (int)event.getX();
                y2 = (int)event.getY();
                // Example: down at (100, 200) and up at (105, 208) differ by 5 and 8, both under
                // 10, so this counts as a tap; a 12-pixel drift on either axis does not.
                if (Math.abs(x1 - x2) < 10 && Math.abs(y1 - y2) < 10) {
                    int x;
                    int y;
                    if (zumenId_ == 0) {
                        // Adds the scroll offset, then divides by the current zoom. For example,
                        // y1 = 300, scrollY = 500 and scale 2 give (300 + 500) / 2 = 400 in page
                        // units.
                        x = (int)((x1 + getScrollX()) / getScale() * RATE);
                        y = (int)((y1 + getScrollY()) / getScale() * RATE);
                    } else {
                        x = (int)((x1 + getScrollX()) / getScale() * RATE);
                        y = (int)((y1 + getScrollY()) / getScale() * RATE);
                    }
                    touchedAction(x, y);
                }
                break;
            }
            // In list mode, returning false skips super.onTouchEvent for drags, so the page does
            // not scroll. Down and up events still reach super, and tap detection keeps working.
            case MotionEvent.ACTION_MOVE: {
                if (isKaijoList_) {
                    return false;
                }
            }
        }
        // Taps are detected without consuming the events, so outside list mode the WebView still
        // scrolls and zooms normally.
        return super.onTouchEvent(event);
    }

    // 座標から手動オペレーション
    protected void touchedAction(int x, int y) {
        String sx = Integer.toString(x);
        String sy = Integer.toString(y);
        // [DBの取り込み]
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_);
        SQLiteDatabase mDB = helper.getReadableDatabase();
        Cursor cursor;
        cursor = mDB.query("mst_kaijo_zahyo",
                new String[]{"fk_mst_kaijo"},
                "zumen_no=? AND x1<=? AND ?<=x2 AND y1<=? AND ?<=y2",
                new String[]{Integer.toString(zumenId_), sx, sx, sy, sy},
                null, null, null  // ★仮にnullとする
        );

        // Only the first matching row is used when rectangles overlap. With no match, nothing
        // starts and isMoving is left as it was.
        if (cursor.moveToNext()) {
            setMoving(true);
            int kaijoNo = cursor.getInt(0);
            Intent intent;
            // 会場一覧イメージ表示の場合
            if (activity_ instanceof KaijoListActivity) {
                if (kaijoNo == 4) {
                    // 会場番号4の場合は「kaijoNo」を19として一覧へ遷移する
                    intent = new Intent(activity_, KaijoKaisaiSessionListActivity.class);
                    intent.putExtra("kaijoNo", "19");
                    activity_.startActivity(intent);
                } else {
                    intent = new Intent(activity_, KaijoKaisaiSessionImageActivity.class);
                    intent.putExtra("zumenId", kaijoNo);
                    activity_.startActivity(intent);
                }
            } else {
                if (kaijoNo >= 101) {
                    intent = TenjiHallActivity.createIntent(activity_, true);
                    activity_.startActivity(intent);
                } else if (nextIsZumen_) {
                    intent = new Intent(activity_, KaijoKaisaiSessionImageActivity.class);
                    intent.putExtra("zumenId", kaijoNo);
                    activity_.startActivity(intent);
                } else if (91 <= kaijoNo
                        && kaijoNo <= 99) {
                    intent = new Intent(activity_, KaijoKaisaiSessionImageActivity.class);
                    intent.putExtra("zumenId", kaijoNo);
                    activity_.startActivity(intent);
                } else {
                    intent = new Intent(activity_, KaijoKaisaiSessionListActivity.class);
                    intent.putExtra("kaijoNo", Integer.toString(kaijoNo));
                    activity_.startActivity(intent);
                }
            }
        }
        // Both the matched and the unmatched paths reach this point, so the cursor and database
        // are closed after every tap.
        cursor.close();
        mDB.close();
    }

    // 会場一覧用
    public void setKaijoList(boolean isKaijoList) {
        isKaijoList_ = isKaijoList;
    }
    /**
     * Only touchedAction sets this flag to true in this class; clearing it is left to the caller
     * through setMoving.
     */
    public boolean isMoving() {
        return isMoving_;
    }
    public void setMoving(boolean isMoving) {
        isMoving_ = isMoving;

    }
}
