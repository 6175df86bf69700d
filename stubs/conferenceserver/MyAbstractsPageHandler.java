// Part of the conference web server replacement (see ConferenceServer): the my-abstracts page that
// MyAbstractOneActivity loads, <scheme://host/first segment of post_url>/search/
// bookmark_program_list_i (Japanese) and .../bookmark_program_list_i/eng (English). The app's
// script writes the bookmarked ids ("12_15_20") into the input selectedProgIds, and flips the
// style block/none of pdflinkenable/pdflinkdisable (no bookmarks) and allpdflinkenable/
// allpdflinkdisable (password not entered). The links open PdfHandler's PDFs: the bookmarked
// presentations, all presentations, and each presentation of the list (from AbstractsPdf's data).
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class MyAbstractsPageHandler implements HttpHandler {
    private final File dataDir;

    MyAbstractsPageHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            ConferenceServer.readBody(ex);
            String path = ex.getRequestURI().getPath();
            String lang = path.endsWith("/bookmark_program_list_i") ? "ja"
                    : path.endsWith("/bookmark_program_list_i/eng") ? "en" : null;
            if (lang == null || !"GET".equals(ex.getRequestMethod())) {
                ConferenceServer.sendText(ex, 404, "not found\n");
                return;
            }
            boolean ja = lang.equals("ja");
            Map<Integer, String[]> rows = AbstractsPdf.load(dataDir, lang);
            String suffix = "_unit_prog_ext_" + lang + ".pdf";
            StringBuilder list = new StringBuilder();
            for (String[] r : rows.values()) {
                list.append("<li><a href=\"/pdf/").append(r[AbstractsPdf.ID]).append(suffix).append("\">")
                        .append(html(r[AbstractsPdf.NUMBER] + " " + r[AbstractsPdf.TITLE])).append("</a><br><span>")
                        .append(html(r[AbstractsPdf.AUTHORS])).append("</span></li>\n");
            }
            String all = String.join("_", rows.keySet().stream().map(String::valueOf).toArray(String[]::new));
            String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>"
                    + (ja ? "マイアブストラクト" : "My Abstracts") + "</title>\n"
                    + "<style>body{font-family:sans-serif;margin:8px}.gray{color:#999}li{margin:6px 0}span{font-size:small}</style>\n"
                    + "<script>function openSelected(){var ids=document.getElementById(\"selectedProgIds\").value;"
                    + "if(ids!=\"\"){location.href=\"/pdf/\"+ids+\"" + suffix + "\";}return false;}</script>\n"
                    + "</head><body>\n<h1>" + (ja ? "マイアブストラクト" : "My Abstracts") + "</h1>\n"
                    + "<input type=\"hidden\" id=\"selectedProgIds\" value=\"\">\n"
                    + "<p id=\"pdflinkenable\" style=\"display:block\"><a href=\"#\" onclick=\"return openSelected();\">"
                    + (ja ? "ブックマークした演題の抄録（PDF）" : "Abstracts of my bookmarked presentations (PDF)") + "</a></p>\n"
                    + "<p id=\"pdflinkdisable\" style=\"display:none\" class=\"gray\">"
                    + (ja ? "ブックマークした演題の抄録（PDF）：ブックマークした演題がありません"
                    : "Abstracts of my bookmarked presentations (PDF): no bookmarked presentations") + "</p>\n"
                    + "<p id=\"allpdflinkenable\" style=\"display:block\"><a href=\"/pdf/" + all + suffix + "\">"
                    + (ja ? "全演題の抄録（PDF）" : "Abstracts of all presentations (PDF)") + "</a></p>\n"
                    + "<p id=\"allpdflinkdisable\" style=\"display:none\" class=\"gray\">"
                    + (ja ? "全演題の抄録（PDF）：参加者用パスワードの入力後に利用できます"
                    : "Abstracts of all presentations (PDF): available after entering the participant password") + "</p>\n"
                    + "<h2>" + (ja ? "演題一覧" : "Presentations") + "</h2>\n<ul>\n" + list + "</ul>\n</body></html>\n";
            ConferenceServer.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
