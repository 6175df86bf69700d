// Part of the conference web server replacement (see ConferenceServer): the new web account at
// {post_url}create_uid (/smart_gakkai/create_uid). Body JSON_smart_create_id={"smart_gakkai":..,
// "smart_uid":..,"smart_language":"ja"|"en"} (strings escaped by the app, see WebAccounts).
// Makes the account (WebAccounts) and answers web_result 0; refuses with 1 and a message in the
// request's language a login ID that is no e-mail address or that the society already has; a
// malformed request gets 5.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class CreateUidHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, Object> req = WebAccounts.requestOrRefuse(ex, "JSON_smart_create_id");
            if (req == null) {
                return;
            }
            boolean en = WebAccounts.english(req);
            String uid = (String) req.get("smart_uid");
            if (!WebAccounts.isMailAddress(uid)) {
                WebAccounts.answer(ex, 1, en ? "The login ID must be an e-mail address." : "ログインIDはメールアドレスで入力してください。", null);
            } else if (!WebAccounts.create((String) req.get("smart_gakkai"), uid)) {
                WebAccounts.answer(ex, 1, en ? "This e-mail address is already registered." : "このメールアドレスは既に登録されています。", null);
            } else {
                WebAccounts.answer(ex, 0, "", null);
            }
        } finally {
            ex.close();
        }
    }
}
