// Part of the conference web server replacement (see ConferenceServer): the user name for a
// session's tweet page, at {post_url}usersname (/smart_gakkai/usersname). Body (not URL-encoded)
// JSON_smart_usersname={"email":"<the app's web login ID>"}. For an e-mail that has a web account of
// the society (the first path segment, see WebAccounts) it answers {"status":0,"name":<name>}, the
// name being the e-mail's local part (accounts keep nothing else); otherwise {"status":1}.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

class UsersNameHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = ConferenceServer.postBody(ex);
            if (body == null) {
                return;
            }
            String gakkai = ConferenceServer.firstSegment(ex);
            String email = null;
            try {
                email = Json.field(body, "JSON_smart_usersname").get("email");
            } catch (IllegalArgumentException e) {
                email = null;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            if (email != null && WebAccounts.exists(gakkai, email)) {
                m.put("status", 0);
                m.put("name", email.substring(0, email.indexOf('@')));
            } else {
                m.put("status", 1);
            }
            ConferenceServer.sendJson(ex, m);
        } finally {
            ex.close();
        }
    }
}
