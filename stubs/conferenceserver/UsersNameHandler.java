// Part of the conference web server replacement (see ConferenceServer): the user name for a
// session's tweet page, at {post_url}usersname (/smart_gakkai/usersname). Body (not URL-encoded)
// JSON_smart_usersname={"email":"<the app's web login ID>"}. For an e-mail that has a web account of
// the society (the first path segment, see WebAccounts) it answers {"status":0,"name":<name>}, the
// name being the e-mail's local part (accounts keep nothing else); otherwise {"status":1}.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class UsersNameHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ConferenceServer.readBody(ex), StandardCharsets.UTF_8);
            if (!"POST".equals(ex.getRequestMethod())) {
                ConferenceServer.sendText(ex, 405, "method not allowed\n");
                return;
            }
            String path = ex.getRequestURI().getPath();
            String gakkai = path.substring(1, path.indexOf('/', 1));
            String email = null;
            try {
                String json = FlatJson.field(body, "JSON_smart_usersname");
                email = json == null ? null : FlatJson.parse(json).get("email");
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
            ConferenceServer.send(ex, 200, "application/json; charset=UTF-8",
                    Json.write(m).getBytes(StandardCharsets.US_ASCII));
        } finally {
            ex.close();
        }
    }
}
