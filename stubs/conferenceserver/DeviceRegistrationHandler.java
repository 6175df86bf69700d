// Part of the conference web server replacement (see ConferenceServer): the push-device
// registration at sys_settei.device_registration_url (/smart_gakkai/device_registration), where
// HomeActivity.sendDeviceId posts the form os=android&device_id=<id> (UTF-8). Each device id is
// registered once (kept in memory, deviceIds() for tests, and appended to
// target/conferenceserver/device_registration.log); answer 200 "OK", or 400 without a device_id.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DeviceRegistrationHandler implements HttpHandler {

    /** device id -> os, in order of first registration. */
    private static final Map<String, String> DEVICES = new LinkedHashMap<>();

    /** The device ids registered so far by every server in this JVM, oldest first. */
    static synchronized List<String> deviceIds() {
        return new ArrayList<>(DEVICES.keySet());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = ConferenceServer.postBody(ex);
            if (body == null) {
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            try {
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            } catch (IllegalArgumentException e) {
                ConferenceServer.sendText(ex, 400, "bad form: " + e.getMessage() + "\n");
                return;
            }
            String deviceId = form.get("device_id");
            String os = form.getOrDefault("os", "");
            if (deviceId == null || deviceId.isEmpty()) {
                ConferenceServer.sendText(ex, 400, "device_id is needed\n");
                return;
            }
            boolean isNew;
            synchronized (DeviceRegistrationHandler.class) {
                isNew = !DEVICES.containsKey(deviceId);
                DEVICES.put(deviceId, os);
            }
            if (isNew) {
                RunLog.append("device_registration.log", os + "\t" + deviceId);
            }
            ConferenceServer.sendText(ex, 200, "OK");
        } finally {
            ex.close();
        }
    }
}
