package com.sybetia.byapps;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app server's push-settings and tester endpoints (part of AppServerStandIn):
 * push_state.php keeps each device's push states per type: an agreement post (op = "" for the
 * general push, or a type; push_agree = 1/0) stores the state and answers the URL-encoded notice
 * of the change, and op=state answers the server's push types with their title, desc and the
 * device's stored state. register_tester.php records the device as a tester and sets a cookie.
 */
public class SettingsServerStandIn {

    /** The server's push types: type -> {title, desc}. */
    public final Map<String, String[]> pushTypes = new LinkedHashMap<>();
    /** app_uid -> (type -> "1"/"0"); the general push is type "message". */
    public final Map<String, Map<String, String>> pushStates = new ConcurrentHashMap<>();
    /** tester cookie -> the fields register_tester.php was sent. */
    public final Map<String, Map<String, String>> testers = new ConcurrentHashMap<>();

    SettingsServerStandIn() {
        pushTypes.put("retarget", new String[]{"맞춤 상품 알림", "관심 상품에 맞춘 소식을 알려 드립니다."});
        pushTypes.put("reminder", new String[]{"다시 알림", "놓친 알림을 다시 알려 드립니다."});
        pushTypes.put("etiquette", new String[]{"에티켓 모드", "밤 9시부터 아침 8시까지는 알림을 보내지 않습니다."});
    }

    String pushState(Map<String, String> in) throws UnsupportedEncodingException {
        String uid = in.getOrDefault("app_uid", ""), op = in.getOrDefault("op", ""), agree = in.getOrDefault("push_agree", "");
        if (uid.isEmpty() || !(agree.equals("1") || agree.equals("0"))) return "{\"result\":[{\"code\":\"0\"}]}";
        Map<String, String> states = pushStates.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
        if (op.equals("state")) {
            states.put("message", agree);
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, String[]> type : pushTypes.entrySet()) {
                json.append(json.length() > 1 ? "," : "").append('"').append(type.getKey()).append("\":{\"title\":\"")
                        .append(type.getValue()[0]).append("\",\"desc\":\"").append(type.getValue()[1])
                        .append("\",\"on\":\"").append(states.getOrDefault(type.getKey(), "1")).append("\"}");
            }
            return json.append('}').toString();
        }
        String type = op.isEmpty() || op.equals("message") ? "message" : op;
        if (!type.equals("message") && !pushTypes.containsKey(type)) return "{\"result\":[{\"code\":\"0\"}]}";
        states.put(type, agree);
        String title = type.equals("message") ? "푸시 알림" : pushTypes.get(type)[0];
        String date = new SimpleDateFormat("yyyy년 M월 d일", Locale.KOREA).format(new Date());
        return URLEncoder.encode(date + " " + title + " 수신 " + (agree.equals("1") ? "동의" : "거부") + "가 처리되었습니다.", "UTF-8");
    }

    String registerTester(HttpExchange ex, Map<String, String> in) {
        if (in.getOrDefault("app_uid", "").isEmpty()) return "{\"result\":[{\"code\":\"0\",\"msg\":\"기기 정보가 없습니다.\"}]}";
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String id = cookie != null && cookie.startsWith("tester=") ? cookie.substring(7).split(";")[0] : "";
        boolean known = testers.containsKey(id);
        if (!known) {
            id = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Set-Cookie", "tester=" + id + "; Path=/");
        }
        testers.put(id, in);
        return "{\"result\":[{\"code\":\"1\",\"msg\":\"" + (known ? "이미 테스터로 등록된 기기입니다." : "테스터로 등록되었습니다.") + "\"}]}";
    }
}
