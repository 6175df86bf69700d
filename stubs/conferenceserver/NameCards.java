// Part of the conference web server replacement (see ConferenceServer): the conference's name-card
// registry, for the luncheon web app (LuncheonPagesHandler) and the name-card checks before an IC
// text download or an e-poster (NameCardCheckHandler). A participant's login ID is the number on the
// name card, which is also what the card's QR code holds. The participants are the file
// namecard/participants.tsv of the data folder (login ID, name, affiliation; tab-separated); which
// participant has agreed to the terms of which service (luncheon, instruction, textdl, poster) is
// kept in memory for the server's lifetime (agreements(), for tests). Also the small page plumbing the
// two handlers share: request parameters and HTML.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class NameCards {
    /** "service\tloginId" of every agreement given. */
    private static final Set<String> AGREED = new LinkedHashSet<>();

    private NameCards() {
    }

    /** Every agreement given, "service<TAB>login ID" each. */
    static synchronized List<String> agreements() {
        return new ArrayList<>(AGREED);
    }

    /** Whether the participant has agreed to the terms of the service (the first path segment). */
    static synchronized boolean agreed(String service, String loginId) {
        return AGREED.contains(service + "\t" + loginId);
    }

    static synchronized void agree(String service, String loginId) {
        AGREED.add(service + "\t" + loginId);
    }

    /** The participant {login ID, name, affiliation} of a login ID, or null for an unknown one. */
    static String[] participant(File dataDir, String loginId) throws IOException {
        if (loginId == null || loginId.isEmpty()) {
            return null;
        }
        for (String line : Files.readAllLines(new File(dataDir, "namecard/participants.tsv").toPath(),
                StandardCharsets.UTF_8)) {
            String[] p = line.split("\t", -1);
            if (p.length >= 3 && p[0].equals(loginId)) {
                return p;
            }
        }
        return null;
    }

    /** The parameters of the query and, for a form POST, of the body (URL-decoded, UTF-8). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String body = new String(ConferenceServer.readBody(ex), StandardCharsets.UTF_8);
        decode(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equals(ex.getRequestMethod())) {
            decode(body, map);
        }
        return map;
    }

    private static void decode(String s, Map<String, String> map) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                // a broken escape: the parameter is left out
            }
        }
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A whole page: title, head script and body. */
    static String page(String title, String script, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title) + "</title>\n"
                + "<style>body{font-family:sans-serif;margin:8px}.error{color:#c0392b}li{margin:6px 0}</style>\n"
                + "<script>function pagereload(){location.reload();}" + script + "</script>\n"
                + "</head><body>\n<h1>" + html(title) + "</h1>\n" + body + "</body></html>\n";
    }

    /** The name-card form (GET: a reload repeats it): number, agreement box, submit, QR link. */
    static String loginForm(String action, String loginId, String error) {
        return (error == null ? "" : "<p class=\"error\">" + html(error) + "</p>\n")
                + "<form method=\"get\" action=\"" + action + "\">\n"
                + "<input type=\"hidden\" name=\"act\" value=\"login\">\n"
                + "<p>名札番号<br><input type=\"text\" name=\"login_id\" value=\"" + html(loginId) + "\"></p>\n"
                + "<p><label><input type=\"checkbox\" name=\"doui\" value=\"on\">"
                + "個人情報の取り扱いと利用規約に同意します</label></p>\n"
                + "<p><input type=\"submit\" value=\"ログイン\"></p>\n</form>\n"
                + "<p><a href=\"app-qrread:\">名札のQRコードを読み取る</a></p>\n";
    }

    /** The agreement form of a known participant who has not agreed yet. */
    static String agreeForm(String action, String[] participant, String error) {
        return (error == null ? "" : "<p class=\"error\">" + html(error) + "</p>\n")
                + "<p>" + html(participant[1]) + "（" + html(participant[2]) + "）</p>\n"
                + "<form method=\"get\" action=\"" + action + "\">\n"
                + "<input type=\"hidden\" name=\"act\" value=\"agree\">\n"
                + "<input type=\"hidden\" name=\"login_id\" value=\"" + html(participant[0]) + "\">\n"
                + "<p><label><input type=\"checkbox\" name=\"doui\" value=\"on\">"
                + "個人情報の取り扱いと利用規約に同意します</label></p>\n"
                + "<p><input type=\"submit\" value=\"同意する\"></p>\n</form>\n";
    }

    static void sendPage(HttpExchange ex, String page) throws IOException {
        ConferenceServer.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
