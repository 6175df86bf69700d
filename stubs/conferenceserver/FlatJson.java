// Part of the conference web server replacement (see ConferenceServer): reads the flat JSON objects
// that the app posts (e.g. JSON_smart_adclick={"app":"...","id":5,...}) and quotes strings for the
// JSON answers. Only one level: string, number, true/false/null values (all kept as text).
package conferenceserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class FlatJson {
    private FlatJson() {
    }

    /** The value of a form-style body "name=JSON" as JSON text, or null when the body has another name. */
    static String field(String body, String name) {
        String prefix = name + "=";
        return body.startsWith(prefix) ? body.substring(prefix.length()).trim() : null;
    }

    /** Parses {"k":v,...}; throws IllegalArgumentException when the text is not such an object. */
    static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] pos = {skip(text, 0)};
        expect(text, pos, '{');
        if (peek(text, pos) == '}') {
            pos[0]++;
        } else {
            while (true) {
                String key = string(text, pos);
                expect(text, pos, ':');
                map.put(key, value(text, pos));
                char c = peek(text, pos);
                pos[0]++;
                if (c == '}') {
                    break;
                }
                if (c != ',') {
                    throw new IllegalArgumentException("',' or '}' expected at " + (pos[0] - 1));
                }
            }
        }
        if (skip(text, pos[0]) != text.length()) {
            throw new IllegalArgumentException("text after the object");
        }
        return map;
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String value(String t, int[] pos) {
        if (peek(t, pos) == '"') {
            return string(t, pos);
        }
        int start = pos[0];
        while (pos[0] < t.length() && ",}".indexOf(t.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String v = t.substring(start, pos[0]).trim();
        if (v.isEmpty() || v.startsWith("{") || v.startsWith("[")) {
            throw new IllegalArgumentException("value expected at " + start);
        }
        return v;
    }

    private static String string(String t, int[] pos) {
        expect(t, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos[0] >= t.length()) {
                throw new IllegalArgumentException("unterminated string");
            }
            char c = t.charAt(pos[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = t.charAt(pos[0]++);
            switch (e) {
                case 'u':
                    sb.append((char) Integer.parseInt(t.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                    break;
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                default: sb.append(e); // \" \\ \/
            }
        }
    }

    private static void expect(String t, int[] pos, char c) {
        if (peek(t, pos) != c) {
            throw new IllegalArgumentException("'" + c + "' expected at " + pos[0]);
        }
        pos[0]++;
    }

    /** The next non-blank character (pos moves onto it), or 0 at the end. */
    private static char peek(String t, int[] pos) {
        pos[0] = skip(t, pos[0]);
        return pos[0] < t.length() ? t.charAt(pos[0]) : 0;
    }

    private static int skip(String t, int i) {
        while (i < t.length() && Character.isWhitespace(t.charAt(i))) {
            i++;
        }
        return i;
    }
}
