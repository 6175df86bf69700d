// Part of the conference web server replacement (see ConferenceServer): the luncheon seminar web app
// that LuncheonActivity shows, under sys_settei.luncheon_url (/luncheon/) and, for the second
// luncheon, instruction_url (/instruction/). Pages: login.php (the name-card form, prefilled with
// ?login_id=; its post logs a known participant in once the terms are agreed to), 1.php?login_id=
// &act=edit (the participant's page: the luncheon seminars with app-session://<id> links and, where
// a text exists, app-textdownload://<id>; an agreement form first when the participant has not
// agreed yet), 1.php?act=logout. After every load the app reads the hidden inputs loginid (the
// logged-in ID, "" for none, "xxx" right after a logout) and doui_check ("on" once agreed), so
// every page has both. Errors are shown in the page (status 200).
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

class LuncheonPagesHandler implements HttpHandler {
    private final File dataDir;

    LuncheonPagesHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = NameCards.params(ex);
            String service = ConferenceServer.firstSegment(ex);
            String page = ConferenceServer.lastSegment(ex);
            if (!ConferenceServer.allow(ex, "GET", "POST")) {
                return;
            }
            String loginId = params.getOrDefault("login_id", "").trim();
            String act = params.getOrDefault("act", "");
            boolean doui = "on".equals(params.get("doui"));
            String[] p = NameCards.participant(dataDir, loginId);
            String title = "ランチョンセミナー";
            if (page.equals("login.php")) {
                if (!act.equals("login")) {
                    send(ex, title, NameCards.loginForm("login.php", loginId, null), "", "");
                } else if (p == null) {
                    send(ex, title, NameCards.loginForm("login.php", loginId, "この名札番号は登録されていません。"), "", "");
                } else if (!doui) {
                    send(ex, title, NameCards.loginForm("login.php", loginId, "利用規約への同意が必要です。"), "", "");
                } else {
                    NameCards.agree(service, p[0]);
                    member(ex, title, p);
                }
            } else if (page.equals("1.php")) {
                if (p == null) {
                    send(ex, title, "<p class=\"error\">名札番号が確認できません。</p>\n"
                            + "<p><a href=\"login.php\">ログイン画面へ</a></p>\n", "", "");
                } else if (act.equals("logout")) {
                    send(ex, title, "<p>ログアウトしました。</p>\n<p><a href=\"login.php?login_id="
                            + URLEncoder.encode(p[0], "UTF-8") + "\">ログイン画面へ</a></p>\n", "xxx", "");
                } else if (act.equals("agree") && doui) {
                    NameCards.agree(service, p[0]);
                    member(ex, title, p);
                } else if (NameCards.agreed(service, p[0])) {
                    member(ex, title, p);
                } else {
                    send(ex, title, NameCards.agreeForm("1.php", p,
                            act.equals("agree") ? "利用規約への同意が必要です。" : null), "", "");
                }
            } else {
                ConferenceServer.sendText(ex, 404, "not found\n");
            }
        } finally {
            ex.close();
        }
    }

    /** The participant's page: the luncheon seminars with their links, and the logout link. */
    private void member(HttpExchange ex, String title, String[] p) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<p>").append(NameCards.html(p[1])).append("（").append(NameCards.html(p[2]))
                .append("）さん</p>\n<ul>\n");
        for (String[] s : Program.sessions(dataDir, "ja").values()) {
            if (Program.KEISIKI_LUNCHEON.equals(s[Program.KEISIKI])) {
                sb.append("<li><a href=\"app-session://").append(s[Program.ID]).append("\">")
                        .append(NameCards.html(s[Program.NUMBER] + " " + s[Program.NAME])).append("</a>");
                if (!s[Program.PDF].isEmpty()) {
                    sb.append("<br><a href=\"app-textdownload://").append(s[Program.ID])
                            .append("\">テキスト（PDF）をダウンロード</a>");
                }
                sb.append("</li>\n");
            }
        }
        sb.append("</ul>\n<p><a href=\"1.php?login_id=").append(URLEncoder.encode(p[0], "UTF-8"))
                .append("&amp;act=logout\">ログアウト</a></p>\n");
        send(ex, title, sb.toString(), p[0], "on");
    }

    private static void send(HttpExchange ex, String title, String body, String loginId, String doui)
            throws IOException {
        NameCards.sendPage(ex, NameCards.page(title, "", body
                + "<input type=\"hidden\" id=\"loginid\" value=\"" + NameCards.html(loginId) + "\">\n"
                + "<input type=\"hidden\" id=\"doui_check\" value=\"" + NameCards.html(doui) + "\">\n"));
    }
}
