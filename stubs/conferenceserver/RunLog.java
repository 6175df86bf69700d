// Part of the conference web server replacement (see ConferenceServer): appends the records that
// the server takes in (ad clicks, device registrations) as lines to log files in its run folder,
// target/conferenceserver/ under the working directory (the data folder stays untouched).
package conferenceserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class RunLog {
    static final File RUN_DIR = new File("target", "conferenceserver");

    private RunLog() {
    }

    /** Appends "time<TAB>line" to RUN_DIR/name. */
    static synchronized void append(String name, String line) throws IOException {
        RUN_DIR.mkdirs();
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
        Files.write(new File(RUN_DIR, name).toPath(), (stamp + "\t" + line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
