// Part of the conference web server replacement (see ConferenceServer): the evaluation receiver at
// sys_settei.evaluation_send_url (/smart_gakkai/evaluation), where EvaluateActivity posts
// smart_evaluation={"id":n,"type":1 (session)|2 (presentation),"evaluation":1-5,"comment":s,
// "device_id":"android_..."} (JSON not URL-encoded; the comment went through the app's
// Common.unicodeEscape, so its escapes, backslash-u and 4 hex digits, are decoded once more). A
// rating is kept per (device, type, id), a resend replaces it (in memory, ratings() for tests; also
// appended to target/conferenceserver/evaluation.log). Answers {"status":"success"}, or
// {"status":"failure","msg":...} for a rating outside 1-5, an unknown type, session or
// presentation, a missing device id or a malformed body.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class EvaluationHandler implements HttpHandler {

    /** One stored rating. */
    private static final class Rating {
        final String deviceId;
        final int type;
        final int id;
        final int evaluation;
        final String comment;

        Rating(String deviceId, int type, int id, int evaluation, String comment) {
            this.deviceId = deviceId;
            this.type = type;
            this.id = id;
            this.evaluation = evaluation;
            this.comment = comment;
        }
    }

    /** "device\ttype\tid" -> rating. */
    private static final Map<String, Rating> RATINGS = new LinkedHashMap<>();

    private final File dataDir;

    EvaluationHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The ratings kept, {device id, type, id, evaluation, comment} each, in order of first sending. */
    static synchronized List<String[]> ratings() {
        List<String[]> list = new ArrayList<>();
        for (Rating r : RATINGS.values()) {
            list.add(new String[] {r.deviceId, String.valueOf(r.type), String.valueOf(r.id),
                    String.valueOf(r.evaluation), r.comment});
        }
        return list;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = ConferenceServer.postBody(ex);
            if (body == null) {
                return;
            }
            Rating r;
            try {
                r = parse(body);
            } catch (IllegalArgumentException e) {
                answer(ex, e.getMessage());
                return;
            }
            synchronized (EvaluationHandler.class) {
                RATINGS.put(r.deviceId + "\t" + r.type + "\t" + r.id, r);
            }
            RunLog.append("evaluation.log", r.deviceId + "\t" + r.type + "\t" + r.id + "\t" + r.evaluation
                    + "\t" + r.comment.replace("\n", "\\n"));
            answer(ex, null);
        } finally {
            ex.close();
        }
    }

    /** The posted rating; IllegalArgumentException with the message for the app when it is refused. */
    @SuppressWarnings("unchecked")
    private Rating parse(String body) throws IOException {
        Map<String, Object> m;
        try {
            if (!body.startsWith("smart_evaluation=")) {
                throw new IllegalArgumentException();
            }
            m = (Map<String, Object>) Json.parse(body.substring("smart_evaluation=".length()));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("評価の送信内容が正しくありません。");
        }
        Object id = m.get("id");
        Object type = m.get("type");
        Object evaluation = m.get("evaluation");
        Object comment = m.get("comment");
        Object device = m.get("device_id");
        if (!(device instanceof String) || ((String) device).trim().isEmpty()) {
            throw new IllegalArgumentException("端末IDがありません。");
        }
        if (!(evaluation instanceof Long) || (Long) evaluation < 1 || (Long) evaluation > 5) {
            throw new IllegalArgumentException("評価は1から5で選んでください。");
        }
        if (!(type instanceof Long) || ((Long) type != 1 && (Long) type != 2) || !(id instanceof Long)) {
            throw new IllegalArgumentException("評価の対象が正しくありません。");
        }
        Map<Integer, String[]> known = (Long) type == 1 ? Program.sessions(dataDir, "ja")
                : Program.presentations(dataDir, "ja");
        if (!known.containsKey(((Long) id).intValue())) {
            throw new IllegalArgumentException("評価の対象が見つかりません。");
        }
        return new Rating((String) device, ((Long) type).intValue(), ((Long) id).intValue(),
                ((Long) evaluation).intValue(), comment instanceof String ? (String) WebAccounts.unescape(comment) : "");
    }

    private static void answer(HttpExchange ex, String failure) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", failure == null ? "success" : "failure");
        if (failure != null) {
            m.put("msg", failure);
        }
        ConferenceServer.sendJson(ex, m);
    }
}
