// Part of the conference web server replacement (see ConferenceServer): reads the JSON that the app
// posts (the nested sync_data, and flat objects such as JSON_smart_adclick={"app":"...","id":5,...}:
// objects, arrays, strings, numbers, true/false/null) and writes JSON
// answers as pure ASCII (every char above 0x7e as a JSON unicode escape), because the app reads the answer bytes
// in the platform's default charset.
package conferenceserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** Objects become LinkedHashMap, arrays ArrayList, integers Long, other numbers Double. */
    static Object parse(String text) {
        int[] pos = {0};
        Object v = value(text, pos);
        if (skip(text, pos[0]) != text.length()) {
            throw new IllegalArgumentException("text after the value at " + pos[0]);
        }
        return v;
    }

    /**
     * The flat object of a form-style body "name={...}", every value as text (null as "null"); throws
     * IllegalArgumentException when the body has another name or is not such an object.
     */
    static Map<String, String> field(String body, String name) {
        String prefix = name + "=";
        Object v = parse(body.startsWith(prefix) ? body.substring(prefix.length()) : "");
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            if (e.getValue() instanceof Map || e.getValue() instanceof List) {
                throw new IllegalArgumentException("a nested value at " + e.getKey());
            }
            map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return map;
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(v, sb);
        return sb.toString();
    }

    private static void write(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(o, sb);
            }
            sb.append(']');
        } else {
            sb.append(v); // Number, Boolean
        }
    }

    private static Object value(String t, int[] pos) {
        char c = peek(t, pos);
        if (c == '{') {
            pos[0]++;
            Map<String, Object> map = new LinkedHashMap<>();
            if (peek(t, pos) == '}') {
                pos[0]++;
                return map;
            }
            while (true) {
                if (peek(t, pos) != '"') {
                    throw new IllegalArgumentException("key expected at " + pos[0]);
                }
                String key = string(t, pos);
                expect(t, pos, ':');
                map.put(key, value(t, pos));
                char d = peek(t, pos);
                pos[0]++;
                if (d == '}') {
                    return map;
                }
                if (d != ',') {
                    throw new IllegalArgumentException("',' or '}' expected at " + (pos[0] - 1));
                }
            }
        }
        if (c == '[') {
            pos[0]++;
            List<Object> list = new ArrayList<>();
            if (peek(t, pos) == ']') {
                pos[0]++;
                return list;
            }
            while (true) {
                list.add(value(t, pos));
                char d = peek(t, pos);
                pos[0]++;
                if (d == ']') {
                    return list;
                }
                if (d != ',') {
                    throw new IllegalArgumentException("',' or ']' expected at " + (pos[0] - 1));
                }
            }
        }
        if (c == '"') {
            return string(t, pos);
        }
        int start = pos[0];
        while (pos[0] < t.length() && ",}] \t\r\n".indexOf(t.charAt(pos[0])) < 0) {
            pos[0]++;
        }
        String word = t.substring(start, pos[0]);
        switch (word) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
            default:
                // Digits with leading zeros, such as "007", pass this test and give 7, while
                // standard JSON allows no leading zero in a number.
                if (word.matches("-?\\d+")) {
                    return Long.valueOf(word);
                }
                if (word.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
                    return Double.valueOf(word);
                }
                throw new IllegalArgumentException("value expected at " + start);
        }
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
                // Any other character after a backslash is taken as itself, so a backslash
                // followed by q gives q, while standard JSON accepts only the escapes for quote,
                // backslash, slash, b, f, n, r, t and u.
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
