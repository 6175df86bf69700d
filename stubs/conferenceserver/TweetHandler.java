// Part of the conference web server replacement (see ConferenceServer): a session's tweet page, at
// trn_session.tweet_url + "/username/<name>" (/smart_gakkai/tweet/<session id>/username/<name>, the
// name from UsersNameHandler, percent-encoded; empty when the app got none). GET shows the session's
// tweets and, with a name, a form; its POST (field "tweet") stores the tweet under that name and
// goes back to the page. An unknown session shows its error in the page. Tweets are kept in memory
// (tweets(), for tests) and appended to target/conferenceserver/tweet.log.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TweetHandler implements HttpHandler {

    /** session id -> tweets {name, text}, oldest first. */
    private static final Map<Integer, List<String[]>> TWEETS = new LinkedHashMap<>();

    private final File dataDir;

    TweetHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Every tweet kept, {session id, name, text} each. */
    static synchronized List<String[]> tweets() {
        return ConferenceServer.rows(TWEETS);
    }

    /** The tweets {name, text} of a session. */
    private static synchronized List<String[]> tweets(int sessionId) {
        List<String[]> list = TWEETS.get(sessionId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = NameCards.params(ex);
            String method = ex.getRequestMethod();
            // /smart_gakkai/tweet/<id>/username/<name>
            String[] seg = ex.getRequestURI().getRawPath().split("/", -1);
            if (seg.length != 6 || !seg[4].equals("username") || !("GET".equals(method) || "POST".equals(method))) {
                ConferenceServer.sendText(ex, 404, "not found\n");
                return;
            }
            String name = URLDecoder.decode(seg[5].replace("+", "%2B"), "UTF-8");
            int id;
            try {
                id = Integer.parseInt(seg[3]);
            } catch (NumberFormatException e) {
                id = 0;
            }
            String[] session = Program.sessions(dataDir, "ja").get(id);
            String error = null;
            String text = params.getOrDefault("tweet", "").trim();
            if (session == null) {
                error = "セッションが見つかりません。";
            } else if ("POST".equals(method)) {
                if (name.isEmpty()) {
                    error = "ユーザー名がないため投稿できません。";
                } else if (text.isEmpty()) {
                    error = "つぶやきを入力してください。";
                } else {
                    synchronized (TweetHandler.class) {
                        TWEETS.computeIfAbsent(id, k -> new ArrayList<>()).add(new String[] {name, text});
                    }
                    RunLog.append("tweet.log", id + "\t" + name + "\t" + text.replace("\n", "\\n"));
                    ex.getResponseHeaders().set("Location", seg[5]);
                    ConferenceServer.send(ex, 303, "text/plain; charset=UTF-8", new byte[0]);
                    return;
                }
            }
            StringBuilder sb = new StringBuilder();
            if (session != null) {
                sb.append("<h2>").append(NameCards.html(session[Program.NUMBER] + " " + session[Program.NAME])).append("</h2>\n");
            }
            if (error != null) {
                sb.append("<p class=\"error\">").append(NameCards.html(error)).append("</p>\n");
            }
            if (session != null) {
                List<String[]> list = tweets(id);
                if (list.isEmpty()) {
                    sb.append("<p>まだつぶやきはありません。</p>\n");
                }
                sb.append("<ul>\n");
                for (String[] t : list) {
                    sb.append("<li><b>").append(NameCards.html(t[0])).append("</b>：").append(NameCards.html(t[1])).append("</li>\n");
                }
                sb.append("</ul>\n");
                if (name.isEmpty()) {
                    sb.append("<p>つぶやくにはWebアカウントのユーザー名が必要です。</p>\n");
                } else {
                    sb.append("<form method=\"post\" action=\"").append(NameCards.html(seg[5])).append("\">\n")
                            .append("<p>").append(NameCards.html(name)).append("<br><textarea name=\"tweet\" rows=\"3\" cols=\"30\"></textarea></p>\n")
                            .append("<p><input type=\"submit\" value=\"つぶやく\"></p>\n</form>\n");
                }
            }
            NameCards.sendPage(ex, NameCards.page("つぶやき", "", sb.toString()));
        } finally {
            ex.close();
        }
    }
}
