// Part of the conference web server replacement (see ConferenceServer): the Q&A pages that
// QandAActivity shows, under <first path segment of post_url>/qa/ (/smart_gakkai/qa/). The gateway
// page gateway?type=session|program&program_id=<presentation id>&email=<web login ID>&device=appli
// &lang=ja|en (the app names a session by its first presentation) lists the questions asked about
// that session or presentation and has a form that posts one (POST qa/post, then back to the
// gateway). Only an e-mail with a web account of the society (WebAccounts) may see and ask; an
// unknown programme or account shows its error in the page. Every page links qaclose:, which closes
// the app's screen. Questions are kept in memory (questions(), for tests) and appended to
// target/conferenceserver/qa.log.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class QandAHandler implements HttpHandler {

    /** "type\tid" -> questions {e-mail, text}, oldest first. */
    private static final Map<String, List<String[]>> QUESTIONS = new LinkedHashMap<>();

    private final File dataDir;

    QandAHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Every question kept, {type ("session" or "program"), id, e-mail, text} each, oldest first. */
    static synchronized List<String[]> questions() {
        return ConferenceServer.rows(QUESTIONS);
    }

    /** The questions {e-mail, text} asked about a session ("session") or presentation ("program"). */
    private static synchronized List<String[]> questions(String type, int id) {
        List<String[]> list = QUESTIONS.get(type + "\t" + id);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = NameCards.params(ex);
            String method = ex.getRequestMethod();
            String gakkai = ConferenceServer.firstSegment(ex);
            String page = ConferenceServer.lastSegment(ex);
            boolean en = "en".equals(params.get("lang"));
            String type = params.getOrDefault("type", "");
            String email = params.getOrDefault("email", "");
            int id;
            try {
                id = Integer.parseInt(params.getOrDefault("program_id", ""));
            } catch (NumberFormatException e) {
                id = 0;
            }
            boolean post = page.equals("post") && "POST".equals(method);
            if (!(page.equals("gateway") && "GET".equals(method)) && !post) {
                ConferenceServer.sendText(ex, 404, "not found\n");
                return;
            }
            String[] row = type.equals("session") || type.equals("program")
                    ? Program.presentations(dataDir, en ? "en" : "ja").get(id) : null;
            boolean allowed = row != null && WebAccounts.exists(gakkai, email);
            String error = null;
            if (row == null) {
                error = en ? "The session or presentation was not found." : "セッション・演題が見つかりません。";
            } else if (!allowed) {
                error = en ? "A web account is needed to see and ask questions. Set your login ID in the settings."
                        : "質問の閲覧・投稿にはWebアカウントが必要です。設定画面でログインIDを設定してください。";
            }
            String text = params.getOrDefault("question", "").trim();
            if (post && error == null) {
                if (text.isEmpty()) {
                    error = en ? "Please enter a question." : "質問を入力してください。";
                } else {
                    synchronized (QandAHandler.class) {
                        QUESTIONS.computeIfAbsent(type + "\t" + id, k -> new ArrayList<>()).add(new String[] {email, text});
                    }
                    RunLog.append("qa.log", type + "\t" + id + "\t" + email + "\t" + text.replace("\n", "\\n"));
                    ex.getResponseHeaders().set("Location", "gateway?type=" + type + "&program_id=" + id
                            + "&email=" + URLEncoder.encode(email, "UTF-8") + "&device=appli&lang=" + (en ? "en" : "ja"));
                    ConferenceServer.send(ex, 303, "text/plain; charset=UTF-8", new byte[0]);
                    return;
                }
            }
            NameCards.sendPage(ex, NameCards.page("Q&A", "", body(en, type, id, email, row, allowed, error)));
        } finally {
            ex.close();
        }
    }

    private static String body(boolean en, String type, int id, String email, String[] row, boolean allowed,
            String error) {
        StringBuilder sb = new StringBuilder();
        if (row != null) {
            sb.append("<h2>").append(NameCards.html(type.equals("session") ? row[AbstractsPdf.SESSION]
                    : row[AbstractsPdf.NUMBER] + " " + row[AbstractsPdf.TITLE])).append("</h2>\n");
        }
        if (error != null) {
            sb.append("<p class=\"error\">").append(NameCards.html(error)).append("</p>\n");
        }
        if (allowed) {
            List<String[]> list = questions(type, id);
            if (list.isEmpty()) {
                sb.append("<p>").append(en ? "No questions yet." : "まだ質問はありません。").append("</p>\n");
            } else {
                sb.append("<ol>\n");
                for (String[] q : list) {
                    sb.append("<li>").append(NameCards.html(q[1])).append("</li>\n");
                }
                sb.append("</ol>\n");
            }
            sb.append("<form method=\"post\" action=\"post\">\n")
                    .append("<input type=\"hidden\" name=\"type\" value=\"").append(NameCards.html(type)).append("\">\n")
                    .append("<input type=\"hidden\" name=\"program_id\" value=\"").append(id).append("\">\n")
                    .append("<input type=\"hidden\" name=\"email\" value=\"").append(NameCards.html(email)).append("\">\n")
                    .append("<input type=\"hidden\" name=\"lang\" value=\"").append(en ? "en" : "ja").append("\">\n")
                    .append("<p><textarea name=\"question\" rows=\"4\" cols=\"30\"></textarea></p>\n")
                    .append("<p><input type=\"submit\" value=\"").append(en ? "Ask" : "質問する").append("\"></p>\n</form>\n");
        }
        sb.append("<p><a href=\"qaclose:\">").append(en ? "Close" : "閉じる").append("</a></p>\n");
        return sb.toString();
    }
}
