/*
 * Stand-in for the CRM server (not the real one, which can't be had here): a small HTTP server on
 * this machine that answers the app's calls. It holds its data in memory, starts from the data file
 * (stubs/server/data/crm.json) and computes each answer from that data and what the app sent.
 * All of the app's hosts (the CRM GET, POST and ticket servers, the ERP service and the file hosts)
 * point here when the app's setting crm.server names this server (see README).
 */
package com.melvivio.crm.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /**
     * One call of the app: answers with a JSON tree, a String, bytes or a {@link Reply}; null leaves
     * the call to the next route that matches (calls the app sends to one path with different triggers).
     */
    public interface Handler {
        Object handle(Request request, Store store) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = Request.trim(pattern).split("/");
            this.handler = handler;
        }

        /** Path parameters when the path matches ({name} takes one segment), else null. */
        Map<String, String> match(String method, String path) {
            String[] segments = path.split("/");
            if (!this.method.equals(method) || segments.length != parts.length) return null;
            Map<String, String> params = new java.util.HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), segments[i]);
                else if (!parts[i].equalsIgnoreCase(segments[i])) return null;
            }
            return params;
        }
    }

    private final Path dataFile;
    private final List<Route> routes = new ArrayList<>();
    private volatile Store store;
    private HttpServer http;

    public StandInServer(Path dataFile) {
        this.dataFile = dataFile;
        reset();
        AuthCalls.register(this);
        RecordCalls.register(this);
        PickerCalls.register(this);
        UpdateCalls.register(this);
        RelatedCalls.register(this);
        CommentCalls.register(this);
        ActivityCalls.register(this);
        AttachmentCalls.register(this);
        StickyNoteCalls.register(this);
    }

    /** Back to the data file's state. */
    public synchronized void reset() {
        store = Store.load(dataFile);
    }

    public Store store() {
        return store;
    }

    /** Adds a call; exact segments win over {name} segments when both match. */
    public void on(String method, String pattern, Handler handler) {
        Route route = new Route(method, pattern, handler);
        if (pattern.contains("{")) routes.add(route);
        else routes.add(0, route);
    }

    /** Listens on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            reply = Reply.json(404, Json.fail("No such call: " + request.method + " " + request.path));
            for (Route route : routes) {
                Map<String, String> params = route.match(request.method, request.path);
                if (params == null) continue;
                request.pathParams.clear();
                request.pathParams.putAll(params);
                Store current = store;
                Object answer;
                synchronized (current) {
                    answer = route.handler.handle(request, current);
                }
                if (answer == null) continue;
                reply = Reply.of(answer);
                break;
            }
        } catch (Request.Unauthorized e) {
            reply = Reply.json(401, Json.fail("Unauthorized"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.fail(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Standalone: StandInServer [port] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data/crm.json");
        int bound = new StandInServer(data).start(port);
        System.out.println("Stand-in CRM server on http://127.0.0.1:" + bound + "/ (" + data + ")");
    }
}
