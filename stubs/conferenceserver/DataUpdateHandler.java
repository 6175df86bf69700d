// Part of the conference web server replacement (see ConferenceServer): the data update read by
// MyResources.update. Under iphone_update/<lang>/ the data folder holds version.txt (the latest
// data version, served as a file) and the folder update/ with db/sql.txt (SQL run line by line),
// db/<table>.txt (tab-separated rows, all columns in table order) and res/img|html/* (files copied
// over the app's resources). A GET of <folder>/update.zip answers that update/ folder zipped on the
// fly, with entry names starting "update/". Other paths go to the plain file handler.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class DataUpdateHandler implements HttpHandler {
    private final File dataDir;
    private final StaticFileHandler files;

    DataUpdateHandler(File dataDir) {
        this.dataDir = dataDir;
        this.files = new StaticFileHandler(dataDir);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith("/update.zip")) {
            files.handle(ex);
            return;
        }
        try {
            ConferenceServer.readBody(ex);
            File folder = ConferenceServer.resolve(dataDir, path.substring(0, path.length() - "update.zip".length()));
            File update = folder == null ? null : new File(folder, "update");
            if (update == null || !update.isDirectory()) {
                ConferenceServer.sendText(ex, 404, "not found\n");
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                add(zip, update, "update/");
            }
            ConferenceServer.send(ex, 200, "application/zip", bytes.toByteArray());
        } finally {
            ex.close();
        }
    }

    private static void add(ZipOutputStream zip, File dir, String name) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.closeEntry();
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                add(zip, f, name + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
