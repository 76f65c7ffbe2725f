package com.sybetia.byapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app server's push and retarget endpoints (registered by AppServerStandIn).
 * push_checker.php records receipts ("rv"), retarget sends and clicks ("click": a member's first
 * click of a message earns CLICK_POINT points); app_retarget_basic.php sends the retarget settings
 * kept here; app_retarget_init.php starts a device's cycle; app_retarget_check_v2.php decides each
 * round from the products and rounds it was sent (a product pushed earlier in the cycle is skipped,
 * the cycle ends after LAST_ROUND); app_retarget_check_server.php takes the top products for a
 * server push; app_retarget_view.php counts views of the pushes it issued. /shop/img/ serves
 * product images: a small PNG coloured by its name.
 */
public class PushEndpoints {
    /** Endpoint name -> the forms it received, in order. */
    public static final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    /** The retarget settings (seconds, 1 = the app's alarms, 2 = server push) and round gap. */
    public static int targetTime = 0, targetType = 1, roundHours = 24;
    static final int LAST_ROUND = 3, CLICK_POINT = 10;
    static final String RETARGET_MSG = "#USER#님, 보신 #PRODUCT# 아직 있어요";
    /** app_uid -> round -> product code pushed in the current cycle. */
    static final Map<String, Map<Integer, String>> cycles = new ConcurrentHashMap<>();
    /** push_idx issued -> views; member/msg_idx clicks counted; member -> points (the server's). */
    static final Map<String, Integer> views = new ConcurrentHashMap<>();
    static final Map<String, Boolean> clicks = new ConcurrentHashMap<>();
    static Map<String, Integer> points;

    static void register(HttpServer server, Map<String, Integer> memberPoints) {
        points = memberPoints;
        for (String name : new String[]{"push_checker", "app_retarget_basic", "app_retarget_init",
                "app_retarget_check_v2", "app_retarget_check_server", "app_retarget_view"}) {
            server.createContext("/API6.1/" + name + ".php", ex -> reply(ex, answer(name, form(ex)).getBytes(StandardCharsets.UTF_8)));
        }
        server.createContext("/shop/img/", ex -> reply(ex, image(ex.getRequestURI().getPath())));
    }

    public static List<Map<String, String>> got(String name) {
        return received.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    static synchronized String answer(String name, Map<String, String> in) {
        got(name).add(in);
        String uid = in.getOrDefault("app_uid", ""), idx = in.getOrDefault("msg_idx", "");
        switch (name) {
            case "push_checker":
                if (!in.getOrDefault("app_op", "").equals("click")) return "{\"result\":" + (idx.isEmpty() && !in.containsKey("send_no") ? 0 : 1) + "}";
                String mem = in.getOrDefault("mem_id", "");
                boolean earns = !mem.isEmpty() && !idx.isEmpty() && clicks.putIfAbsent(mem + "/" + idx, true) == null;
                int point = mem.isEmpty() ? 0 : points.merge(mem, earns ? CLICK_POINT : 0, Integer::sum);
                return "{\"result\":" + (earns ? 1 : 0) + ",\"point\":" + point + ",\"msg\":\""
                        + (earns ? CLICK_POINT + " 포인트가 적립되었습니다" : "") + "\",\"msg_pop\":\"" + (earns ? "1" : "") + "\"}";
            case "app_retarget_basic":
                return "{\"result\":" + (in.getOrDefault("app_id", "").isEmpty() ? 0 : 1) + ",\"app_target_time\":" + targetTime + ",\"app_target_type\":" + targetType + "}";
            case "app_retarget_init":
                if (uid.isEmpty()) return "{\"result\":0}";
                cycles.put(uid, new HashMap<>());
                return "{\"result\":1}";
            case "app_retarget_check_v2":
                Map<Integer, String> cycle = cycles.get(uid);
                String code = in.getOrDefault("send_code", "");
                int round = toInt(in.get("send_no"));
                if (cycle == null || code.isEmpty()) return "{\"result\":0,\"message\":\"no retarget cycle\"}";
                if (round < 1 || round > LAST_ROUND) return "{\"result\":0,\"message\":\"rounds over\"}";
                int next = round < LAST_ROUND ? roundHours : 0;
                if (cycle.containsValue(code)) return "{\"result\":2,\"next_retarget_time\":" + next + ",\"message\":\"already sent\"}";
                cycle.put(round, code);
                String pushIdx = "R" + (views.size() + 1);
                views.put(pushIdx, 0);
                return "{\"result\":1,\"push_idx\":\"" + pushIdx + "\",\"retarget_msg\":\"" + RETARGET_MSG + "\",\"next_retarget_time\":" + next + "}";
            case "app_retarget_check_server":
                return "{\"result\":" + (in.getOrDefault("product_code", "").isEmpty() ? 0 : 1) + "}";
            default: // app_retarget_view
                return "{\"result\":" + (views.computeIfPresent(idx, (k, v) -> v + 1) == null ? 0 : 1) + "}";
        }
    }

    /** An 8x8 PNG in a colour taken from the name. */
    static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) img.setRGB(i % 8, i / 8, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "text/plain; charset=utf-8" : "image/png");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
