// Part of the conference web server replacement (see ConferenceServer): the abstract-PDF request
// at {post_url}unit_pdf (/smart_gakkai/unit_pdf) from the session page (pdf_type unit_sess, all of
// the session's presentation ids) and the abstract page (unit_prog, one id). Body, not
// URL-encoded: JSON_smart_unit_pdf={"pdf_type":...,"target_ids":"12_15_20","smart_language":"ja"|"en"}.
// Checks the ids against the server's presentations (AbstractsPdf) and answers
// {"web_result":0,"web_message":"","url":"http://<host>/pdf/<ids>_<pdf_type>_ext_<lang>.pdf"},
// where PdfHandler makes the PDF; a bad request or unknown id gives web_result 1 and a message.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

class UnitPdfHandler implements HttpHandler {
    private final File dataDir;

    UnitPdfHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = ConferenceServer.postBody(ex);
            if (body == null) {
                return;
            }
            String lang = "ja";
            String url;
            try {
                Map<String, String> m = Json.field(body, "JSON_smart_unit_pdf");
                lang = "en".equals(m.get("smart_language")) ? "en" : "ja";
                String type = m.get("pdf_type");
                String ids = m.get("target_ids");
                if (!"unit_sess".equals(type) && !"unit_prog".equals(type)) {
                    throw new IllegalArgumentException("pdf_type " + type);
                }
                if (ids == null || !ids.matches("\\d+(_\\d+)*")) {
                    throw new IllegalArgumentException("target_ids " + ids);
                }
                Set<Integer> known = AbstractsPdf.load(dataDir, lang).keySet();
                for (String id : ids.split("_")) {
                    if (!known.contains(Integer.valueOf(id))) {
                        WebAccounts.answer(ex, 1, lang.equals("ja") ? "指定された演題が見つかりません（" + id + "）。"
                                : "The presentation " + id + " was not found.", null);
                        return;
                    }
                }
                url = "http://" + ConferenceServer.host(ex) + "/pdf/" + ids + "_" + type + "_ext_" + lang + ".pdf";
            } catch (RuntimeException e) {
                WebAccounts.answer(ex, 1, lang.equals("ja") ? "PDF作成の要求が正しくありません: " + e.getMessage()
                        : "The PDF request is not valid: " + e.getMessage(), null);
                return;
            }
            WebAccounts.answer(ex, 0, "", Collections.<String, Object>singletonMap("url", url));
        } finally {
            ex.close();
        }
    }
}
