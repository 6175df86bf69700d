/*
 * Prepares the username lookup for the Q&A feature and builds a tweet link. getUrlOfUsername and
 * buildJSONOfUsernameReq give the endpoint and a form-style body, getUsernameFromJsonRes reads the
 * server reply, and buildTweetUrl adds the username as path segments. Each method returns null
 * instead of throwing when its input is empty or malformed.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.co.prineza.myschedule.dbaccess.SysSettei;

import org.json.JSONException;
import org.json.JSONObject;

public class QandAUtils {
    private static final String JSON_NAME_OF_UNAME_REQ = "JSON_smart_usersname";

    @Nullable
    public static String getUrlOfUsername(Context context) {
        String resString = null;
        final String baseUrl = SysSettei.getPostUrl(context);
        if (! StringUtils.isEmpty(baseUrl) ) {
            // Plain concatenation, so the configured URL must already end with a separator:
            // "base/" gives "base/usersname".
            resString = baseUrl + "usersname";
        }

        return resString;
    }

    /**
     * ユーザーネーム取得リクエストJSONの生成
     * @return ネストJSON済みの文字列
     */
    @Nullable
    public static String buildJSONOfUsernameReq(@NonNull String emailAddress) {
        String resString = null;
        if (!StringUtils.isEmpty(emailAddress)) {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("email", emailAddress);
                // ここでネストさせておく
                StringBuilder sb = new StringBuilder();
                // Gives a single name=value pair such as JSON_smart_usersname={"email":"..."}. The
                // JSON part is not URL-encoded here.
                sb.append(JSON_NAME_OF_UNAME_REQ).append('=').append(jObj.toString());
                resString = sb.toString();
            } catch (JSONException e) {}
        }
        return resString;
    }

    /**
     * ユーザーネームチェックのJSONからnameの値を取得する
     * @param responseJson  サーバから送られたユーザーネームチェック結果のJSON
     * @return ユーザーネーム
     */
    @Nullable
    public static String getUsernameFromJsonRes(@NonNull String responseJson) {
        String resUsername = null;
        if (!StringUtils.isEmpty(responseJson)) {
            try {
                JSONObject jObj = new JSONObject(responseJson);
                // A missing or non-integer "status" throws JSONException, which leaves the result
                // null.
                final int status = jObj.getInt("status");
                // status が 0 の場合のみ "name" の値を取得
                if (status == 0) {
                    // A nonzero status, or a missing "name", also yields null.
                    resUsername = jObj.getString("name");
                }
            } catch (JSONException je) {
                // null のまま返す
            }
        }
        return resUsername;
    }

    @Nullable
    public static String buildTweetUrl(@NonNull String baseUrl, @NonNull String username) {
        String resultUrl = null;

        if (! StringUtils.isEmpty(baseUrl) ) {
            // Null is tolerated despite @NonNull and becomes an empty last segment.
            final String name = (username != null) ? username : "";
            Uri.Builder b = Uri.parse(baseUrl).buildUpon();
            // appendPath percent-encodes each segment, so a username "a b" becomes
            // "username/a%20b" after the base path.
            b.appendPath("username").appendPath(name);
            resultUrl = b.build().toString();
        }

        return resultUrl;
    }
}
