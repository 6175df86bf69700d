/*
 * Shows a floor-plan WebView where a tap or a venue number puts a pin on the map, followed by a
 * popup that describes the exhibitor at that spot. touchedAction maps a tap to a venue number
 * through the mst_kaijo_zahyo rectangles and hands it, with the tap point, to executePin.
 * executePin resolves the coordinates and the exhibitor row, draws the pin through JavaScript, and
 * stores the target scroll point that scrollToArea later uses. The shown popup lives in
 * popupWindow_, which a new tap or detaching the view dismisses.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;

import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.TenjiUtil;

/**
 * 展示場図で会場を選択した際に、その位置にピンとポップアップを表示する WebView
 */
public class TenjiHallWebView extends TouchableWebView {

    /**
     * Set on the first call to scrollToArea, so later calls do nothing.
     */
    private boolean scrolled_ = false;
    private int scrollToX_ = 0;
    private int scrollToY_ = 0;

    private Activity activity_;

    private int initialScale_;
    private LayoutInflater layoutInflater_;
    private int imageWidth_;
    private int imageHeight_;

    private ImageLoader imageLoader_;
    private PopupWindow popupWindow_;

    public TenjiHallWebView(Context context, int initialScale, LayoutInflater layoutInflater, int imageWidth, int imageHeight) {
        super(context, 100, false);
        activity_ = (Activity) context;
        initialScale_ = initialScale;
        layoutInflater_ = layoutInflater;
        imageWidth_ = imageWidth;
        imageHeight_ = imageHeight;
        imageLoader_ = new ImageLoader(context);
    }

    /**
     * ピンを立てる処理を実行する
     *
     * @param kaijoNo 会場番号
     * @param x       x 座標
     * @param y       y 座標
     */
    public void executePin(int kaijoNo, int x, int y) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_);
        SQLiteDatabase mDB = helper.getReadableDatabase();

        // 座標が指定されていない場合は、会場番号からデフォルトのピンの座標を取得する(DB)
        String tableName = "mst_pin_zahyo";
        String[] columns = {"fk_mst_kaijo", "x", "y"};
        String selection = "fk_mst_kaijo=? AND type=2";
        String[] selectionArgs = {Integer.toString(kaijoNo)};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor;

        // Unless the venue number or a coordinate is nonzero, nothing is drawn and only the
        // database is closed.
        if (kaijoNo != 0 || x != 0 || y != 0) {
            Integer exhibitorId;
            Integer positionX;
            Integer positionY;

            if (x == 0 && y == 0) {
                // 会場番号のみ指定された場合、その会場のデフォルトのピンを取得する
                cursor = mDB.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
                // Only the first type=2 pin row for the venue is used. If none exists, the venue
                // number is kept with coordinates 0,0, which the later steps then use as is.
                if (cursor.moveToFirst()) {
                    exhibitorId = cursor.getInt(0);
                    positionX = cursor.getInt(1);
                    positionY = cursor.getInt(2);
                } else {
                    exhibitorId = kaijoNo;
                    positionX = x;
                    positionY = y;
                }
                cursor.close();
            } else {
                // 座標が指定された場合は、その座標をそのまま使う
                exhibitorId = kaijoNo;
                positionX = x;
                positionY = y;
            }

            if (exhibitorId != null && positionX != null && positionY != null) {
                //ポップアップに表示する情報をここで取得
                tableName = "trn_exhibitor";
                columns = new String[]{"company", "area", "logo_url", "booth"};
                selection = "pk_trn_exhibitor=?";
                selectionArgs = new String[]{String.valueOf(exhibitorId)};
                cursor = mDB.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
                // A missing exhibitor row stops the method before any pin, scroll target or popup
                // changes.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    mDB.close();
                    return;
                }
                String exhibitorName = cursor.getString(0);
                cursor.getString(1);
                String logoUrl = cursor.getString(2);
                String booth = cursor.getString(3);
                boolean isBookmarked = BookmarkOther.isBookmarked(1, exhibitorId, mDB);
                cursor.close();

                // The scroll target is kept here and applied only when scrollToArea is called.
                scrollToX_ = positionX;

                // スクロール Y座標設定
                if (getDefaultWebViewHeight() < positionY) {
                    scrollToY_ = positionY;
                } else {
                    scrollToY_ = positionY / 2;
                }

                // ピン表示
                loadUrl(String.format("javascript:writePin(%d, %d, %d)", positionX, positionY, initialScale_));
                loadUrl("javascript:dropPin();");

                // ポップアップ
                popupWindow_ = createPopupWindow(exhibitorId, exhibitorName, TenjiUtil.getAreaBooth("", booth), logoUrl, isBookmarked ? 1 : 0);

                // ポップアップ表示が上なのか下なのか判定
                boolean isBottomPopup;
                // A venue-only call bases the decision on the image layout, because the page may
                // not be scrolled to the pin yet. A tapped point is judged by where it sits on
                // screen now.
                if (x == 0 && y == 0) {
                    // The pin's offset within its band of one default screen height, converted by
                    // the zoom scale. For example, with a height of 3200, Y 4000 gives 800 before
                    // scaling.
                    float pinHeightInBlock = positionY % getDefaultWebViewHeight();
                    pinHeightInBlock /= getScale();
                    float spaceInPixel = (imageHeight_ - positionY) / getScale();

                    // Too little image is left below the pin, so the popup goes to the top.
                    if (spaceInPixel < getDefaultWebViewHeight() / 2.0f) {
                        isBottomPopup = false;
                    } else if (pinHeightInBlock < getHeight() / 2) {
                        isBottomPopup = true;
                    } else {
                        isBottomPopup = false;
                    }
                } else {
                    // Converts the content Y into an on-screen Y. A pin in the upper half of the
                    // view gets the popup at the bottom so it does not cover the pin.
                    float pinPosition = positionY * getScale() - getScrollY();
                    if (pinPosition < getHeight() / 2) {
                        isBottomPopup = true;
                    } else {
                        isBottomPopup = false;
                    }
                }

                // Posted to the layout's UI-thread queue, so the popup is shown after work already
                // queued there.
                activity_.findViewById(R.id.LinearLayout02).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isBottomPopup) {
                            popupWindow_.showAtLocation((View) activity_.findViewById(R.id.LinearLayout02), Gravity.BOTTOM, 0, 0);
                        } else {
                            float scale = getResources().getDisplayMetrics().density;
                            // Converts 68 dp to pixels, rounded to nearest: at density 2.0 this
                            // gives 136, the top offset of the popup.
                            int mGestureThreshold = (int) (68 * scale + 0.5f);
                            popupWindow_.showAtLocation((View) activity_.findViewById(R.id.LinearLayout02), Gravity.TOP, 0, mGestureThreshold);
                        }
                    }
                });
            }
        }

        // Every path through this method closes the database, including the case where nothing was
        // done.
        mDB.close();

    }

    /**
     * Runs for each tap: it clears the previous pin and popup first, so that at most one of each
     * is shown.
     */
    @Override
    protected void touchedAction(int x, int y) {

        // タッチした位置にピンを立てる
        String sX = Integer.toString(x);
        String sY = Integer.toString(y);
        int kaijoNo = 0;
        int zumenNo = 100; // 図面番号は100固定

        // 全てのピンを非表示にする
        loadUrl("javascript:hidePin();");

        if (popupWindow_ != null && popupWindow_.isShowing()) {
            popupWindow_.dismiss();
        }

        // タッチした位置に該当する会場番号を取得する
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity_);
        SQLiteDatabase mDB = helper.getReadableDatabase();

        // 会場座標から会場情報を取得(DB)
        String tableName = "mst_kaijo_zahyo";
        String[] columns = {"fk_mst_kaijo"};
        // Finds venue rectangles that contain the tap point, bounds included, on floor plan 100.
        // The first match wins.
        String selection = "zumen_no=" + zumenNo + " AND x1<=? AND ?<=x2 AND y1<=? AND ?<=y2";
        String[] selectionArgs = {sX, sX, sY, sY};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = mDB.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor.moveToNext()) {
            kaijoNo = cursor.getInt(0);
        }

        cursor.close();
        mDB.close();

        // A tap outside every rectangle leaves the map without a pin.
        if (kaijoNo != 0) {
            // The tap coordinates are nonzero in practice, so executePin uses them directly rather
            // than the stored default pin.
            executePin(kaijoNo, x, y);
        }
    }

    /**
     * The view height in image pixels at fit-to-width zoom. With a display width of 1080, an image
     * width of 2160 and a view height of 1600, the rate is 0.5 and this returns 3200.
     */
    private float getDefaultWebViewHeight() {
        return getHeight() / getRate();
    }

    /**
     * The view height in content units at the current zoom scale.
     */
    private float getWebViewHeight() {
        return getHeight() / getScale();
    }

    /**
     * Cast before dividing so the ratio keeps its fraction instead of being truncated by integer
     * division.
     */
    private float getRate() {
        return (float) Common.getDisplayWidth(activity_) / imageWidth_;
    }

    /**
     * Builds the popup view from tenji_popup and wraps it in a full-width, wrap-height
     * PopupWindow. Callers must show it themselves.
     */
    private PopupWindow createPopupWindow(int kaijoNo, String exhibitorName, String booth, String logoUrl, Integer isBookmarked) {
        LinearLayout pv = (LinearLayout) layoutInflater_.inflate(R.layout.tenji_popup, null);
        TextView popupName = (TextView) pv.findViewById(R.id.name);
        TextView popupBooth = (TextView) pv.findViewById(R.id.booth);
        ImageView popupLogo = (ImageView) pv.findViewById(R.id.logo);
        ImageView popupArrow = (ImageView) pv.findViewById(R.id.arrow);
        ImageView bookmarkIcon = (ImageView) pv.findViewById(R.id.bookmark);
        popupName.setText(getCutName(exhibitorName));
        popupBooth.setText(booth);

        // ロゴ画像のセット
        if (Common.isConnected(activity_) && logoUrl != null && !"".equals(logoUrl)) {
            imageLoader_.DisplayImage(logoUrl, popupLogo);
        } else {
            popupLogo.setVisibility(View.GONE);
        }

        //arrowの設定
        String filePath = new File(MyResources.getImgPath(activity_), "arrow03.png").getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        popupArrow.setImageBitmap(bitmap);

        // オンオフの設定
        if (isBookmarked == 1) {
            bookmarkIcon.setVisibility(View.VISIBLE);
        } else {
            bookmarkIcon.setVisibility(View.INVISIBLE);
        }

        //ビューとリンクの生成
        pv.setTag(new Integer(kaijoNo));
        pv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Integer kaijoId = (Integer) view.getTag();
                Intent intent = new Intent(activity_, TenjiActivity.class);
                intent.putExtra("id", kaijoId);
                intent.putExtra("showLink", 0);
                activity_.startActivity(intent);
            }
        });

        PopupWindow popupWindow = new PopupWindow(activity_);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(LayoutParams.FILL_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceConverter.convertId(R.drawable.popup)));
        popupWindow.setContentView(pv);

        return popupWindow;
    }

    private String getCutName(String name) {
        // Names longer than 100 characters are cut. A 150-character name becomes its first 99
        // characters plus an ellipsis, 100 characters in all.
        if (name != null && name.length() > 100) {
            return name.substring(0, 99) + "\u2026";
        }
        return name;
    }

    /**
     * Dismisses a popup that is still showing, so it does not stay on screen after the map leaves
     * its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (popupWindow_ != null && popupWindow_.isShowing()) {
            popupWindow_.dismiss();
            popupWindow_ = null;
        }
    }

    /**
     * Scrolls once to center the stored target. With scrollToX_ 800 and a display width of 1080, X
     * becomes 260; Y is the target minus half the view height at the current scale.
     */
    public void scrollToArea() {
        if (!scrolled_) {
            StringBuffer strBfr = new StringBuffer();
            strBfr.append("javascript:window.scroll(");
            strBfr.append(scrollToX_ - Common.getDisplayWidth(activity_) / 2);
            strBfr.append(", ");
            strBfr.append(scrollToY_ - (getWebViewHeight() / 2));
            strBfr.append(");");

            loadUrl(strBfr.toString());
        }
        scrolled_ = true;
    }

}
