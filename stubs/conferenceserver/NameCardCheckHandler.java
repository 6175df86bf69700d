// Part of the conference web server replacement (see ConferenceServer): the name-card checks that the
// app shows before an IC text download (LuncheonICPWCheckActivity, strings textDlAuthUrl: /textdl/,
// pages textlogin.php and 1_text.php) and before an e-poster (PosterVPWCheckActivity,
// digitalPosterAuthUrl: /poster/, posterlogin.php and 1_poster.php). The login page (prefilled with
// ?login_id=) takes the name-card number and the agreement to the terms; 1_*.php?login_id=&act=edit
// is where the app comes after reading the card's QR code. Only a known participant who has agreed
// to the service's terms is led on to app-authok://<login ID> (a link, followed at once by the
// page's script), which the app takes as the check passed; anything else shows its error in the page.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class NameCardCheckHandler implements HttpHandler {
    private final File dataDir;

    NameCardCheckHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = NameCards.params(ex);
            String service = ConferenceServer.firstSegment(ex);
            String page = ConferenceServer.lastSegment(ex);
            String loginPage = service.equals("textdl") ? "textlogin.php" : "posterlogin.php";
            String cardPage = service.equals("textdl") ? "1_text.php" : "1_poster.php";
            String title = service.equals("textdl") ? "テキストダウンロード 名札認証" : "E-POSTER 名札認証";
            if (!ConferenceServer.allow(ex, "GET", "POST")) {
                return;
            }
            String loginId = params.getOrDefault("login_id", "").trim();
            String act = params.getOrDefault("act", "");
            boolean doui = "on".equals(params.get("doui"));
            String[] p = NameCards.participant(dataDir, loginId);
            String body;
            String script = "";
            if (page.equals(loginPage)) {
                if (!act.equals("login")) {
                    body = NameCards.loginForm(loginPage, loginId, null);
                } else if (p == null) {
                    body = NameCards.loginForm(loginPage, loginId, "この名札番号は登録されていません。");
                } else if (!doui) {
                    body = NameCards.loginForm(loginPage, loginId, "利用規約への同意が必要です。");
                } else {
                    NameCards.agree(service, p[0]);
                    body = authOk(p);
                    script = go(p);
                }
            } else if (page.equals(cardPage)) {
                if (p == null) {
                    body = "<p class=\"error\">名札番号が確認できません。</p>\n"
                            + NameCards.loginForm(loginPage, "", null);
                } else if (NameCards.agreed(service, p[0]) || (act.equals("agree") && doui)) {
                    NameCards.agree(service, p[0]);
                    body = authOk(p);
                    script = go(p);
                } else {
                    body = NameCards.agreeForm(cardPage, p, act.equals("agree") ? "利用規約への同意が必要です。" : null);
                }
            } else {
                ConferenceServer.sendText(ex, 404, "not found\n");
                return;
            }
            NameCards.sendPage(ex, NameCards.page(title, script, body));
        } finally {
            ex.close();
        }
    }

    private static String authOk(String[] p) {
        return "<p>" + NameCards.html(p[1]) + "（" + NameCards.html(p[2]) + "）さんの名札を確認しました。</p>\n"
                + "<p><a href=\"app-authok://" + p[0] + "\">続ける</a></p>\n";
    }

    /** The page's script that goes on to app-authok:// once loaded. */
    private static String go(String[] p) {
        return "window.onload=function(){location.href='app-authok://" + p[0] + "';};";
    }
}
