package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for every server the program calls (the partner hosts and the operate SDK's hosts).
 * One HTTP server on 127.0.0.1 answering by path; the code's URLs stay as written and JVM
 * settings send their hosts here (plain http through http.proxyHost, https through a URL handler).
 * Routes compute their answer from the request; a test may set what a route answers.
 */
public final class StandinServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            parse(query);
            parse(body);
        }

        private void parse(String form) {
            if (form == null || form.isEmpty() || form.startsWith("{")) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException ignored) {
                }
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An answer: a status code and a body. */
    public interface Route {
        Answer handle(Request request);
    }

    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Paths a test has made fail: path -> HTTP status to answer instead. */
    private static final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private static HttpServer server;

    static {
        PartnerRoutes.register();
        OperateRoutes.register();
        AccountRoutes.register();
        UpgradeRoutes.register();
        ReportRoutes.register();
        AntiRoutes.register();
        CaptchaRoutes.register();
        UserCenterRoutes.register();
        PersonRoutes.register();
        RechargeRoutes.register();
    }

    private StandinServer() {
    }

    /** Routes a path; a path ending in "/" takes every file in that folder. */
    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Makes every request to path answer the given HTTP status (0 closes the connection). */
    public static void fail(String path, int status) {
        failures.put(path, status);
    }

    /** Clears what tests set: failures, and each route's own settings. */
    public static void reset() {
        failures.clear();
        PartnerRoutes.reset();
        OperateRoutes.reset();
        AccountRoutes.reset();
        UpgradeRoutes.reset();
        ReportRoutes.reset();
        AntiRoutes.reset();
        CaptchaRoutes.reset();
        UserCenterRoutes.reset();
        PersonRoutes.reset();
        RechargeRoutes.reset();
    }

    /** Starts the server once and points this JVM's http and https traffic at it. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StandinServer::serve);
            server.start();
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("standin.port", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        if (System.getProperties().get("standin.installed") == null) {
            URLStreamHandler https = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    int p = Integer.parseInt(System.getProperty("standin.port"));
                    return new URL("http", u.getHost(), u.getPort(), u.getFile())
                            .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", p)));
                }

                @Override
                protected int getDefaultPort() {
                    return 443;
                }
            };
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? https : null);
            System.getProperties().put("standin.installed", https);
        }
        return server.getAddress().getPort();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Request request = new Request(exchange.getRequestMethod(), path,
                exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"));
        exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name, values.get(0)));
        Integer failure = failures.get(path);
        Route route = routes.get(path);
        if (route == null) {
            route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
        }
        Answer answer;
        if (failure != null && failure == 0) {
            exchange.close();
            return;
        } else if (failure != null) {
            answer = new Answer(failure, "text/plain", ("failed: " + path).getBytes(StandardCharsets.UTF_8));
        } else if (route == null) {
            answer = new Answer(404, "text/plain", ("no route: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            answer = route.handle(request);
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        answer.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }
}
