// Part of the conference web server replacement (see ConferenceServer): the web sync at
// {post_url}sync_data (/smart_gakkai/sync_data). Body JSON_smart_sync={header, "smart_sync":
// {"bookmark":0|1,"memo":0|1,"read_status":0|1,"tag":0|1}, "smart_data_version":n, and for each
// kind that is 1 the device's whole tables: bookmark, person_bookmark, affiliation_bookmark,
// field_bookmark, exhibitor_bookmark, facility_bookmark, alert / memo / read_status / tag_name,
// tag}. Merges them into the account (WebAccounts) and answers web_result 0 with the account's
// whole set of those arrays (plain strings), which WebSyncAsyncTask imports. An unknown account
// gets 1 and a message in the request's language; a malformed request gets 5 (nothing stored).
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class SyncDataHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, Object> req;
            Map<String, Object> data;
            try {
                req = WebAccounts.request(ex, "JSON_smart_sync");
                data = WebAccounts.sync((String) req.get("smart_gakkai"), (String) req.get("smart_uid"), req);
            } catch (IllegalArgumentException e) {
                WebAccounts.answer(ex, 5, "bad request: " + e.getMessage(), null);
                return;
            }
            if (data == null) {
                WebAccounts.answer(ex, 1, WebAccounts.english(req) ? "This login ID is not registered."
                        : "このログインIDは登録されていません。", null);
            } else {
                WebAccounts.answer(ex, 0, "", data);
            }
        } finally {
            ex.close();
        }
    }
}
