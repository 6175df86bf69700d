/*
 * Reports an ad banner click. send resolves the app name from a string resource, checks its inputs
 * and picks the endpoint by build type on the caller's thread. It then starts a background thread
 * that builds a form-style JSON payload through buildJSON and buildBodyJSON and posts it. Bad
 * input returns silently before any thread starts. Failures on the worker thread are dropped, so
 * the caller never learns whether the report went out.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.model.BuildConfig;
import jp.co.prineza.myschedule.model.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClickSender {

    private static final String NAME_APP = "app";
    private static final String NAME_DEV = "dev";
    private static final String NAME_DEV_ANDROID = "Android";
    private static final String NAME_LANG = "lang";

    public static void send(Context context, int iconNameResid, final int bannerId, int languageMode) {
        final CharSequence iconName = context.getText(iconNameResid);

        // IDは0始まり
        if (bannerId < 0) {
            return;
        }

        // Sending needs both a banner id of zero or more and a non-empty resolved name; otherwise
        // nothing is sent and no thread starts.
        if (StringUtils.isEmpty(iconName)) {
            return;
        }

        final CharSequence lang;
        // Mode 0 maps to "en"; every other value, including negatives, maps to "ja".
        if (languageMode == 0) {
            lang = "en";
        } else {
            lang = "ja";
        }

        final String URL;
        // Only builds whose type is neither "release" nor "debug" use the test URL; release and
        // debug builds both post to the product URL.
        if (!BuildConfig.BUILD_TYPE.equals("release")
                && !BuildConfig.BUILD_TYPE.equals("debug")) {
            URL = context.getString(R.string.bannerClickSendTestUrl);
        } else {
            URL = context.getString(R.string.bannerClickSendProductUrl);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the caller's thread at background priority. Its
                // response is ignored and a socket timeout is swallowed.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                String json = buildJSON(iconName, bannerId, lang);
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                try {
                    HttpUtils.getStringUsingPost(URL, json);
                } catch (SocketTimeoutException e) {
                    // ignore
                }
            }
        }).start();
    }

    @Nullable
    private static String buildJSON(@NonNull CharSequence iconName, int bannerId, @NonNull CharSequence lang) {
        String result = null;
        try {
            JSONObject jObject = buildBodyJSON(iconName, bannerId, lang);
            // The body is sent as a single form field: bannerId 5 and lang "ja" give
            // "JSON_smart_adclick=" followed by the sample object. A JSONException leaves null,
            // which the worker treats as nothing to send.
            result = "JSON_smart_adclick=" + jObject.toString();
        } catch (JSONException e) {
            // ignore
        }
        return result;
    }

    /**
     * <p>サンプル電文<br>
     * {"app":"free_myschedule_android","id":5,"lang":"ja","dev":"Android"}
     * </p>
     */
    private static JSONObject buildBodyJSON(@NonNull CharSequence iconName, int bannerId, @NonNull CharSequence lang) throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put(NAME_APP, iconName);
        jObject.put("id", bannerId);
        jObject.put(NAME_LANG, lang);
        jObject.put(NAME_DEV, NAME_DEV_ANDROID);
        return jObject;
    }

}
