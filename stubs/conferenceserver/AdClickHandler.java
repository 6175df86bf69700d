// Part of the conference web server replacement (see ConferenceServer): the ad-click log receiver
// that AdClickSender posts to (bannerClickSendProductUrl /adclick, bannerClickSendTestUrl
// /test/adclick). Body, not URL-encoded: JSON_smart_adclick={"app":<name>,"id":<banner pk>,
// "lang":"ja"|"en","dev":"Android"}. A well-formed click is kept in memory (clicks(), for tests)
// and appended to target/conferenceserver/adclick.log; answer 200 "OK", or 400 for a bad body.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AdClickHandler implements HttpHandler {

    /** One recorded click. */
    static final class Click {
        final String path;
        final String app;
        final int id;
        final String lang;
        final String dev;

        Click(String path, String app, int id, String lang, String dev) {
            this.path = path;
            this.app = app;
            this.id = id;
            this.lang = lang;
            this.dev = dev;
        }

        @Override
        public String toString() {
            return path + "\t" + app + "\t" + id + "\t" + lang + "\t" + dev;
        }
    }

    private static final List<Click> CLICKS = new ArrayList<>();

    /** The clicks recorded so far by every server in this JVM, oldest first. */
    static synchronized List<Click> clicks() {
        return new ArrayList<>(CLICKS);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = ConferenceServer.postBody(ex);
            if (body == null) {
                return;
            }
            Click click;
            try {
                Map<String, String> m = Json.field(body, "JSON_smart_adclick");
                click = new Click(ex.getRequestURI().getPath(), m.get("app"), Integer.parseInt(m.get("id")),
                        m.get("lang"), m.get("dev"));
                if (click.app == null || click.app.isEmpty() || click.id < 0
                        || !("ja".equals(click.lang) || "en".equals(click.lang)) || click.dev == null) {
                    throw new IllegalArgumentException("app, id >= 0, lang ja|en and dev are needed");
                }
            } catch (RuntimeException e) {
                ConferenceServer.sendText(ex, 400, "bad JSON_smart_adclick: " + e.getMessage() + "\n");
                return;
            }
            synchronized (AdClickHandler.class) {
                CLICKS.add(click);
            }
            RunLog.append("adclick.log", click.toString());
            ConferenceServer.sendText(ex, 200, "OK");
        } finally {
            ex.close();
        }
    }
}
