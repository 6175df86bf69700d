/*
 * Decoding options that trade image quality for memory: 16-bit RGB_565 pixels, purgeable pixel
 * data and a low screen density.
 */
package jp.co.prineza.myschedule.resource.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * リソース読込用ユーティリティ
 */
public class ResourceUtils {

    /**
     * RGB_565 で画像を読み込むためのオプションを返す
     * @return BitmapFactory.Options
     */
    public static BitmapFactory.Options getToReduce565Options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory for images
        // that need no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
        return options;
    }
}
