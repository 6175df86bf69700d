// Part of the conference web server replacement (see ConferenceServer): the conference programme
// as the server knows it, for the luncheon pages, the Q&A pages and the evaluation check: the
// sessions (file program/sessions_<lang>.tsv of the data folder, made once from the sample data in
// src/main/sql: pk_trn_session, session_no, session_name, fk_mst_keisiki, pdffile_name) and the
// presentations (AbstractsPdf's data).
package conferenceserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

final class Program {
    static final int ID = 0, NUMBER = 1, NAME = 2, KEISIKI = 3, PDF = 4;
    /** mst_keisiki of the luncheon seminars. */
    static final String KEISIKI_LUNCHEON = "4";

    private Program() {
    }

    /** pk_trn_session -> row, in file order; lang "ja" or "en". */
    static Map<Integer, String[]> sessions(File dataDir, String lang) throws IOException {
        Map<Integer, String[]> rows = new LinkedHashMap<>();
        File f = new File(dataDir, "program/sessions_" + ("en".equals(lang) ? "en" : "ja") + ".tsv");
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] r = line.split("\t", -1);
            if (r.length > PDF) {
                rows.put(Integer.valueOf(r[ID]), r);
            }
        }
        return rows;
    }

    /** pk_trn_endai -> AbstractsPdf row (ID, NUMBER, SESSION, TITLE, ...). */
    static Map<Integer, String[]> presentations(File dataDir, String lang) throws IOException {
        return AbstractsPdf.load(dataDir, "en".equals(lang) ? "en" : "ja");
    }
}
