// Part of the conference web server replacement (see ConferenceServer): answers a GET or HEAD with
// the file under the data folder that the path names (the query string is ignored), 404 when
// there is none, 405 for other methods.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class StaticFileHandler implements HttpHandler {
    private final File dataDir;

    StaticFileHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            ConferenceServer.readBody(ex);
            if (!ConferenceServer.allow(ex, "GET", "HEAD")) {
                return;
            }
            File f = ConferenceServer.resolve(dataDir, ex.getRequestURI().getPath());
            if (f != null && f.isDirectory()) {
                f = new File(f, "index.html");
            }
            if (f == null || !f.isFile()) {
                ConferenceServer.sendText(ex, 404, "not found\n");
                return;
            }
            ConferenceServer.send(ex, 200, ConferenceServer.contentType(f.getName()), Files.readAllBytes(f.toPath()));
        } finally {
            ex.close();
        }
    }
}
