// Replacement for the workshop web server (not reachable here): a small HTTP server on
// 127.0.0.1 that answers HttpApi's calls from the catalogue in stubs/workshop-catalogue.json.
package com.talririo.workshop;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talririo.live2dviewerex.entity.JsonResponse;
import com.talririo.live2dviewerex.entity.QueryItemData;
import com.talririo.live2dviewerex.entity.QueryParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WorkshopServer {
    public static final int PAGE_SIZE = 10;
    private static final Gson gson = new Gson();
    /** A 1x1 blue PNG, served for every preview and avatar. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final HttpServer server;
    public final JsonObject catalogue;
    private final List<QueryItemData> items;
    public final List<String> crashReports = new ArrayList<>();

    /** Starts on a free port of 127.0.0.1 and points HttpPresenter at it. */
    public static WorkshopServer start() throws Exception {
        WorkshopServer server = new WorkshopServer();
        System.setProperty("workshop.url", server.getUrl());
        return server;
    }

    private WorkshopServer() throws Exception {
        catalogue = JsonParser.parseReader(new InputStreamReader(
                WorkshopServer.class.getResourceAsStream("/workshop-catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        items = Arrays.asList(gson.fromJson(catalogue.get("items"), QueryItemData[].class));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // Images in the catalogue are named relative to this server.
        for (QueryItemData item : items) {
            item.preview_url = getUrl() + item.preview_url;
            item.creatorinfo.avatarfull = getUrl() + item.creatorinfo.avatarfull;
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        Object answer;
        switch (path) {
            case "queryItems":
                answer = queryItems(gson.fromJson(parse(new String(body, StandardCharsets.UTF_8)).get("param"), QueryParam.class));
                break;
            case "queryUserFiles": {
                List<String> ids = Arrays.asList(query.getOrDefault("ids", "").split(","));
                List<QueryItemData> list = new ArrayList<>();
                for (QueryItemData item : items) if (ids.contains(item.publishedfileid)) list.add(item);
                answer = response(1, list);
                break;
            }
            case "getFile":
                answer = response(1, getUrl() + "files/" + query.get("fileId") + "_" + query.get("contentId") + ".zip");
                break;
            case "checkUpdate":
                answer = catalogue.get("version");
                break;
            case "getTaobaoUrl":
                answer = response(1, catalogue.get("taobaoUrl").getAsString());
                break;
            case "reportCrash":
                crashReports.add(new String(body, StandardCharsets.UTF_8));
                answer = response(1, "ok");
                break;
            default:
                if (path.endsWith(".png")) {
                    send(exchange, "image/png", PNG);
                    return;
                }
                if (path.startsWith("files/")) {
                    send(exchange, "application/zip", zip(path.substring(6)));
                    return;
                }
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        send(exchange, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonResponse<?> queryItems(QueryParam param) {
        if (param.secretKey == null || param.secretKey.isEmpty()) return response(0, null);
        if (param.appVersion < catalogue.get("minAppVersion").getAsInt()) return response(100, null);
        List<String> required = param.requiredtags == null ? new ArrayList<>() : Arrays.asList(param.requiredtags);
        String text = param.search_text == null ? "" : param.search_text.toLowerCase();
        List<QueryItemData> found = new ArrayList<>();
        for (QueryItemData item : items) {
            List<String> tags = new ArrayList<>();
            for (QueryItemData.Tag tag : item.tags) tags.add(tag.tag);
            boolean match = required.isEmpty() || (param.matchAllTags ? tags.containsAll(required) : tags.stream().anyMatch(required::contains));
            if (match && item.title.toLowerCase().contains(text)) found.add(item);
        }
        // query_type 0 by vote, 1 by publication date, 3 by trend (subscriptions).
        Comparator<QueryItemData> order = param.query_type == 0 ? Comparator.comparingDouble(i -> -i.vote_data.score)
                : param.query_type == 1 ? Comparator.comparingLong(i -> -i.time_created)
                : Comparator.comparingInt(i -> -i.subscriptions);
        found.sort(order);
        int from = Math.min(found.size(), (Math.max(param.page, 1) - 1) * PAGE_SIZE);
        return response(1, new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))));
    }

    private static <T> JsonResponse<T> response(int result, T content) {
        JsonResponse<T> response = new JsonResponse<>();
        response.result = result;
        response.content = content;
        return response;
    }

    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("model.json"));
            zip.write(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
