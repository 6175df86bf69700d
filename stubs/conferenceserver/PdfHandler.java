// Part of the conference web server replacement (see ConferenceServer): GET /pdf/<ids>_<type>_ext_<lang>.pdf
// (ids joined by "_", type unit_sess or unit_prog, lang ja or en), the URLs that UnitPdfHandler
// answers and the my-abstracts page links to: makes the abstract PDF of those presentations with
// AbstractsPdf. 404 for another name or an unknown id.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdfHandler implements HttpHandler {
    private static final Pattern NAME = Pattern.compile("/pdf/(\\d+(?:_\\d+)*)_unit_(?:sess|prog)_ext_(ja|en)\\.pdf");

    private final File dataDir;

    PdfHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            ConferenceServer.readBody(ex);
            if (!ConferenceServer.allow(ex, "GET", "HEAD")) {
                return;
            }
            Matcher m = NAME.matcher(ex.getRequestURI().getPath());
            if (!m.matches()) {
                ConferenceServer.sendText(ex, 404, "not found\n");
                return;
            }
            List<Integer> ids = new ArrayList<>();
            byte[] pdf;
            try {
                for (String id : m.group(1).split("_")) {
                    ids.add(Integer.valueOf(id));
                }
                pdf = AbstractsPdf.make(dataDir, m.group(2), ids);
            } catch (IllegalArgumentException e) {
                ConferenceServer.sendText(ex, 404, e.getMessage() + "\n");
                return;
            }
            ConferenceServer.send(ex, 200, "application/pdf", pdf);
        } finally {
            ex.close();
        }
    }
}
