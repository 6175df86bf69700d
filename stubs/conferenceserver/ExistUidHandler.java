// Part of the conference web server replacement (see ConferenceServer): the login check at
// {post_url}exist_uid (/smart_gakkai/exist_uid). Body JSON_smart_confirm_id={"smart_gakkai":..,
// "smart_uid":..,"smart_language":"ja"|"en"} (strings escaped by the app, see WebAccounts).
// Answers web_result 0 when the society has the account (WebAccounts), else 1 with a message in
// the request's language; a malformed request gets 5.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class ExistUidHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, Object> req = WebAccounts.requestOrRefuse(ex, "JSON_smart_confirm_id");
            if (req == null) {
                return;
            }
            boolean en = WebAccounts.english(req);
            if (WebAccounts.exists((String) req.get("smart_gakkai"), (String) req.get("smart_uid"))) {
                WebAccounts.answer(ex, 0, "", null);
            } else {
                WebAccounts.answer(ex, 1, en ? "This login ID is not registered." : "このログインIDは登録されていません。", null);
            }
        } finally {
            ex.close();
        }
    }
}
