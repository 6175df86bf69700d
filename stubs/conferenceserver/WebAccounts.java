// Part of the conference web server replacement (see ConferenceServer): the web accounts of the
// app's web sync and what each account has synced. An account is a login ID (an e-mail address)
// within a society (smart_gakkai, the first path segment of the app's post_url); it is made by
// create_uid (CreateUidHandler), checked by exist_uid (ExistUidHandler), and sync_data
// (SyncDataHandler) merges the posted records into it, per record key the one with the later
// last_modified, and answers the account's whole set. Kept in memory for the server's lifetime
// (public read methods for tests); new accounts are also appended to
// target/conferenceserver/web_accounts.log.
//
// Also the request/answer plumbing the three endpoints share: the body is NAME=<JSON> (JSON not
// URL-encoded); every string value the app sends went through its Common.unicodeEscape, so after
// JSON parsing each unicode escape (backslash u XXXX) is decoded once more; answers are {"web_result":n,"web_message":s,...}
// with plain strings, written as pure-ASCII JSON.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebAccounts {

    /** The sync kinds of smart_sync and the arrays each kind carries. */
    static final Map<String, String[]> KINDS = new LinkedHashMap<>();
    /** The key fields of the records of each array (the client merges on the same keys). */
    static final Map<String, String[]> KEYS = new LinkedHashMap<>();

    static {
        KINDS.put("bookmark", new String[] {"bookmark", "person_bookmark", "affiliation_bookmark",
                "field_bookmark", "exhibitor_bookmark", "facility_bookmark", "alert"});
        KINDS.put("memo", new String[] {"memo"});
        KINDS.put("read_status", new String[] {"read_status"});
        KINDS.put("tag", new String[] {"tag_name", "tag"});
        KEYS.put("bookmark", new String[] {"endai_no"});
        KEYS.put("person_bookmark", new String[] {"person_name"});
        KEYS.put("affiliation_bookmark", new String[] {"affiliation_name"});
        KEYS.put("field_bookmark", new String[] {"field_no"});
        KEYS.put("exhibitor_bookmark", new String[] {"exhibitor_no"});
        KEYS.put("facility_bookmark", new String[] {"facility_no"});
        KEYS.put("alert", new String[] {"session_no"});
        KEYS.put("memo", new String[] {"type", "pk_trn_memo"});
        KEYS.put("read_status", new String[] {"endai_no"});
        KEYS.put("tag_name", new String[] {"tag_name"});
        KEYS.put("tag", new String[] {"tag_name", "type", "id"});
    }

    /** The login ID check of the app (Common.isMatchEMailAddress). */
    private static final Pattern MAIL_ADDRESS =
            Pattern.compile("^([a-zA-Z0-9])+([a-zA-Z0-9\\._-])*@([a-zA-Z0-9_-])+([a-zA-Z0-9\\._-]+)+$");
    private static final Pattern ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private static final class Account {
        /** smart_sync, smart_data_version and smart_language of the latest sync. */
        final Map<String, Object> settings = new LinkedHashMap<>();
        /** array name -> record key -> record. */
        final Map<String, Map<String, Map<String, Object>>> data = new LinkedHashMap<>();
    }

    /** "gakkai\tuid" -> account. */
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();

    private WebAccounts() {
    }

    // ---- state, for the handlers and for tests ----

    public static synchronized boolean exists(String gakkai, String uid) {
        return ACCOUNTS.containsKey(gakkai + "\t" + uid);
    }

    /** The account's stored records of one array (e.g. "bookmark", "memo"), oldest key first. */
    public static synchronized List<Map<String, Object>> records(String gakkai, String uid, String array) {
        List<Map<String, Object>> list = new ArrayList<>();
        Account a = ACCOUNTS.get(gakkai + "\t" + uid);
        if (a != null && a.data.containsKey(array)) {
            for (Map<String, Object> r : a.data.get(array).values()) {
                list.add(new LinkedHashMap<>(r));
            }
        }
        return list;
    }

    /** The settings the account's latest sync sent (smart_sync, smart_data_version, smart_language). */
    public static synchronized Map<String, Object> settings(String gakkai, String uid) {
        Account a = ACCOUNTS.get(gakkai + "\t" + uid);
        return a == null ? null : new LinkedHashMap<>(a.settings);
    }

    /** Makes the account; false when the society already has it. */
    static boolean create(String gakkai, String uid) throws IOException {
        synchronized (WebAccounts.class) {
            if (exists(gakkai, uid)) {
                return false;
            }
            ACCOUNTS.put(gakkai + "\t" + uid, new Account());
        }
        RunLog.append("web_accounts.log", gakkai + "\t" + uid);
        return true;
    }

    /**
     * Merges the posted sync request into the account and returns the answer's arrays (the
     * account's whole set of every kind the request has on), or null for an unknown account.
     * A malformed request throws IllegalArgumentException before anything is stored.
     */
    @SuppressWarnings("unchecked")
    static synchronized Map<String, Object> sync(String gakkai, String uid, Map<String, Object> request) {
        Account account = ACCOUNTS.get(gakkai + "\t" + uid);
        if (account == null) {
            return null;
        }
        Object flags = request.get("smart_sync");
        if (!(flags instanceof Map)) {
            throw new IllegalArgumentException("smart_sync is missing");
        }
        List<String> on = new ArrayList<>();
        for (String kind : KINDS.keySet()) {
            Object f = ((Map<String, Object>) flags).get(kind);
            if (!(f instanceof Long)) {
                throw new IllegalArgumentException("smart_sync." + kind + " is missing");
            }
            if ((Long) f == 1) {
                on.add(kind);
            }
        }
        // check every posted record before storing any
        Map<String, List<Map<String, Object>>> posted = new LinkedHashMap<>();
        for (String kind : on) {
            for (String array : KINDS.get(kind)) {
                Object list = request.get(array);
                if (list == null) {
                    continue;
                }
                if (!(list instanceof List)) {
                    throw new IllegalArgumentException(array + " is not an array");
                }
                List<Map<String, Object>> records = new ArrayList<>();
                for (Object o : (List<Object>) list) {
                    if (!(o instanceof Map) || !(((Map<String, Object>) o).get("last_modified") instanceof String)) {
                        throw new IllegalArgumentException(array + ": a record without last_modified");
                    }
                    for (String k : KEYS.get(array)) {
                        if (((Map<String, Object>) o).get(k) == null) {
                            throw new IllegalArgumentException(array + ": a record without " + k);
                        }
                    }
                    records.add((Map<String, Object>) o);
                }
                posted.put(array, records);
            }
        }
        account.settings.put("smart_sync", new LinkedHashMap<>((Map<String, Object>) flags));
        account.settings.put("smart_data_version", request.get("smart_data_version"));
        account.settings.put("smart_language", request.get("smart_language"));
        for (Map.Entry<String, List<Map<String, Object>>> e : posted.entrySet()) {
            Map<String, Map<String, Object>> stored = account.data.get(e.getKey());
            if (stored == null) {
                stored = new LinkedHashMap<>();
                account.data.put(e.getKey(), stored);
            }
            for (Map<String, Object> r : e.getValue()) {
                StringBuilder key = new StringBuilder();
                for (String k : KEYS.get(e.getKey())) {
                    key.append(r.get(k)).append('\t');
                }
                Map<String, Object> old = stored.get(key.toString());
                // the later change wins; on a tie the one posted now
                if (old == null || ((String) r.get("last_modified")).compareTo((String) old.get("last_modified")) >= 0) {
                    stored.put(key.toString(), new LinkedHashMap<>(r));
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String kind : on) {
            for (String array : KINDS.get(kind)) {
                List<Object> list = new ArrayList<>();
                if (account.data.containsKey(array)) {
                    list.addAll(account.data.get(array).values());
                }
                answer.put(array, list);
            }
        }
        return answer;
    }

    // ---- plumbing of the three endpoints ----

    static boolean isMailAddress(String s) {
        return s != null && MAIL_ADDRESS.matcher(s).matches();
    }

    /** Decodes the app's escaping (each \\uXXXX) in every string of a parsed JSON value. */
    @SuppressWarnings("unchecked")
    static Object unescape(Object v) {
        if (v instanceof String) {
            Matcher m = ESCAPE.matcher((String) v);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
            }
            m.appendTail(sb);
            return sb.toString();
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                out.put(e.getKey(), unescape(e.getValue()));
            }
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                out.add(unescape(o));
            }
            return out;
        }
        return v;
    }

    /**
     * The posted JSON object of form field {@code field}, decoded; throws IllegalArgumentException
     * when the body is not such a field or lacks the header (smart_gakkai, smart_uid).
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> request(HttpExchange ex, String field) throws IOException {
        String body = new String(ConferenceServer.readBody(ex), StandardCharsets.UTF_8);
        if (!body.startsWith(field + "=")) {
            throw new IllegalArgumentException("the field " + field + " is missing");
        }
        Object v = unescape(Json.parse(body.substring(field.length() + 1)));
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        Map<String, Object> m = (Map<String, Object>) v;
        if (!(m.get("smart_gakkai") instanceof String) || !(m.get("smart_uid") instanceof String)) {
            throw new IllegalArgumentException("smart_gakkai or smart_uid is missing");
        }
        return m;
    }

    /** request(), or null after answering web_result 5 to a malformed request. */
    static Map<String, Object> requestOrRefuse(HttpExchange ex, String field) throws IOException {
        try {
            return request(ex, field);
        } catch (IllegalArgumentException e) {
            answer(ex, 5, "bad request: " + e.getMessage(), null);
            return null;
        }
    }

    static boolean english(Map<String, Object> request) {
        return request != null && "en".equals(request.get("smart_language"));
    }

    /** Answers {"web_result":result,"web_message":message, ...more}. */
    static void answer(HttpExchange ex, int result, String message, Map<String, Object> more) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("web_result", result);
        m.put("web_message", message);
        if (more != null) {
            m.putAll(more);
        }
        ConferenceServer.sendJson(ex, m);
    }
}
