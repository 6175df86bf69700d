// Part of the conference web server replacement (see ConferenceServer): the presentations (endai)
// that the server makes abstract PDFs of, and the PDF maker (Apache PDFBox). The data is the file
// pdf/endai_<lang>.tsv in the data folder, made once from the sample data (src/main/sql): one row a
// presentation, tab-separated: pk_trn_endai, endai_number, session ("<session_no> <name>"), title,
// authors ("name (affiliation / ...), ..."), abstract (plain text, "\n" written as backslash-n).
// Japanese text needs a font with Japanese glyphs: the first of FONTS that exists (Debian package
// fonts-ipafont-gothic) is embedded; without one, a Japanese PDF is written from the English data
// with a standard font.
package conferenceserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AbstractsPdf {
    static final String[] FONTS = {
            "/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf",
            "/usr/share/fonts/truetype/fonts-japanese-gothic.ttf",
            "/usr/share/fonts/opentype/ipaexfont-gothic/ipaexg.ttf",
    };
    static final int ID = 0, NUMBER = 1, SESSION = 2, TITLE = 3, AUTHORS = 4, ABSTRACT = 5;

    private static final float MARGIN = 50;

    private AbstractsPdf() {
    }

    /** pk_trn_endai -> row, in file order. */
    static Map<Integer, String[]> load(File dataDir, String lang) throws IOException {
        Map<Integer, String[]> rows = new LinkedHashMap<>();
        File f = new File(dataDir, "pdf/endai_" + lang + ".tsv");
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] r = line.split("\t", -1);
            if (r.length > ABSTRACT) {
                r[ABSTRACT] = r[ABSTRACT].replace("\\n", "\n");
                rows.put(Integer.valueOf(r[ID]), r);
            }
        }
        return rows;
    }

    static File japaneseFont() {
        for (String path : FONTS) {
            File f = new File(path);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    /** The PDF of the given presentations (ids known in the data), with a heading for each session. */
    static byte[] make(File dataDir, String lang, List<Integer> ids) throws IOException {
        File fontFile = "ja".equals(lang) ? japaneseFont() : null;
        Map<Integer, String[]> rows = load(dataDir, fontFile != null ? lang : "en");
        try (PDDocument doc = new PDDocument()) {
            PDFont font = fontFile != null ? PDType0Font.load(doc, fontFile)
                    : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            doc.getDocumentInformation().setTitle("Abstracts " + ids);
            Writer w = new Writer(doc, font);
            String session = null;
            for (Integer id : ids) {
                String[] r = rows.get(id);
                if (r == null) {
                    throw new IllegalArgumentException("unknown presentation " + id);
                }
                if (!r[SESSION].equals(session)) {
                    session = r[SESSION];
                    w.paragraph(session, 14, 10);
                }
                w.paragraph(r[NUMBER] + "  " + r[TITLE], 12, 4);
                w.paragraph(r[AUTHORS], 9.5f, 6);
                w.paragraph(r[ABSTRACT], 10, 18);
            }
            w.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Writes wrapped lines down A4 pages, starting a new page when one is full. */
    private static final class Writer {
        private final PDDocument doc;
        private final PDFont font;
        private final float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
        private PDPageContentStream cs;
        private float y;

        Writer(PDDocument doc, PDFont font) {
            this.doc = doc;
            this.font = font;
        }

        void paragraph(String text, float size, float spaceAfter) throws IOException {
            for (String line : wrap(printable(text), size)) {
                if (cs == null || y - size < MARGIN) {
                    close();
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    cs = new PDPageContentStream(doc, page);
                    y = PDRectangle.A4.getHeight() - MARGIN;
                }
                y -= size * 1.4f;
                cs.beginText();
                cs.setFont(font, size);
                cs.newLineAtOffset(MARGIN, y);
                cs.showText(line);
                cs.endText();
            }
            y -= spaceAfter;
        }

        void close() throws IOException {
            if (cs != null) {
                cs.close();
                cs = null;
            }
        }

        /** Lines no wider than the page: broken at the last space, or between any two characters. */
        private List<String> wrap(String text, float size) throws IOException {
            List<String> lines = new ArrayList<>();
            for (String para : text.split("\n")) {
                StringBuilder line = new StringBuilder();
                int lastSpace = -1;
                for (char c : para.toCharArray()) {
                    line.append(c);
                    if (c == ' ') {
                        lastSpace = line.length() - 1;
                    } else if (line.length() > 1 && font.getStringWidth(line.toString()) / 1000 * size > width) {
                        String rest;
                        if (lastSpace > 0) {
                            rest = line.substring(lastSpace + 1);
                            line.setLength(lastSpace);
                        } else {
                            rest = String.valueOf(c);
                            line.setLength(line.length() - 1);
                        }
                        lines.add(line.toString());
                        line = new StringBuilder(rest);
                        lastSpace = -1;
                    }
                }
                lines.add(line.toString());
            }
            return lines;
        }

        /** The text with characters that the font can't show replaced by '?'. */
        private String printable(String text) {
            StringBuilder sb = new StringBuilder();
            for (char c : text.toCharArray()) {
                try {
                    font.encode(String.valueOf(c));
                    sb.append(c);
                } catch (IllegalArgumentException | IOException e) {
                    sb.append(c == '\n' ? '\n' : '?');
                }
            }
            return sb.toString();
        }
    }
}
