package com.sybetia.byapps;

import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app server's popup and banner endpoints (part of AppServerStandIn), answering
 * from the app's settings (the spop_* start banner, the epop_* exit banner):
 * app_popup.php and app_finish_popup.php record a banner click (op=click_pop, idx) and answer
 * {"result":[{"code":"1"}]} for the banner the settings hold ("0" for another idx) with the device's
 * session cookie (PHPSESSID); any other call
 * records the device's view and answers the popup page. check_banner_point.php gives a device the
 * point of a banner (rid) once and answers the page telling what it got.
 */
public class PopupServerStandIn {

    /** What each popup endpoint was sent: "app_popup" / "app_finish_popup" -> the calls' fields. */
    public final Map<String, List<Map<String, String>>> calls = new ConcurrentHashMap<>();
    /** app_uid -> the banner ids (rid) whose point the device got. */
    public final Map<String, List<String>> bannerPoints = new ConcurrentHashMap<>();

    /** app_uid -> the session id its banner clicks opened. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Properties settings;

    PopupServerStandIn(Properties settings) {
        this.settings = settings;
    }

    /** kind is "app_popup" (banner settings spop_*) or "app_finish_popup" (epop_*). */
    String popup(String kind, HttpExchange ex, Map<String, String> in) {
        calls.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(in);
        String prefix = kind.equals("app_popup") ? "spop_" : "epop_";
        if (in.getOrDefault("op", "").equals("click_pop")) {
            boolean known = !in.getOrDefault("idx", "").isEmpty() && in.get("idx").equals(settings.getProperty(prefix + "idx", ""));
            // the click opens a session of the device, which the API pages then read
            String session = sessions.computeIfAbsent(in.getOrDefault("app_uid", ""), k -> UUID.randomUUID().toString());
            ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
            return "{\"result\":[{\"code\":\"" + (known ? "1" : "0") + "\"}]}";
        }
        String img = settings.getProperty(prefix + "img", "");
        return "<html><body><h1>" + settings.getProperty(prefix + "title", kind) + "</h1>"
                + (img.isEmpty() ? "" : "<a href=\"" + settings.getProperty(prefix + "url", "") + "\"><img src=\"" + img + "\"></a>")
                + "</body></html>";
    }

    String bannerPoint(Map<String, String> in) {
        String uid = in.getOrDefault("app_uid", ""), rid = in.getOrDefault("rid", "");
        if (uid.isEmpty() || rid.isEmpty()) return "<html><body><p>잘못된 요청입니다.</p></body></html>";
        List<String> got = bannerPoints.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        boolean first = !got.contains(rid);
        if (first) got.add(rid);
        return "<html><body><p>" + (first ? "배너 " + rid + " 적립금이 지급되었습니다." : "이미 적립된 배너입니다.") + "</p></body></html>";
    }
}
