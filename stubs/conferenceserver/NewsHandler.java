// Part of the conference web server replacement (see ConferenceServer): the news folder upload/ of
// sys_settei.whatsnew_file_url (upload/news_<lang>.tsv, read by model/News: rows split on \n, nine
// tab-separated fields id, imageUrl, importantFlg, title, date, dropdate, detailUrl, publisher,
// update) with the detail pages, image and PDF that the rows name. In the .tsv and .html files
// "{SERVER}" stands for this server's own origin (http://<Host header>), so the URLs work on any
// port; other files are served as they are.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class NewsHandler implements HttpHandler {
    private final File dataDir;
    private final StaticFileHandler files;

    NewsHandler(File dataDir) {
        this.dataDir = dataDir;
        this.files = new StaticFileHandler(dataDir);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = ConferenceServer.resolve(dataDir, path);
        if (!"GET".equals(ex.getRequestMethod()) || f == null || !f.isFile()
                || !(path.endsWith(".tsv") || path.endsWith(".html"))) {
            files.handle(ex);
            return;
        }
        try {
            ConferenceServer.readBody(ex);
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                    .replace("{SERVER}", "http://" + ConferenceServer.host(ex));
            ConferenceServer.send(ex, 200, ConferenceServer.contentType(f.getName()), text.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }
}
