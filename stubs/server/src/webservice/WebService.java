// Stand-in for the company's JSON web service (stubs/server), NOT the real server.
// It answers the calls the app makes, from a small in-memory state seeded from stubs/server/seed.json.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP front of the stand-in service: POST /WebService_JSON_Service.BL.WebService_JSON/NAME with a
 * JSON body, answered by {@link Service}. Log lines go to stdout and to target/webservice.log.
 */
public final class WebService {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8091;
    public static final String BASE = "/WebService_JSON_Service.BL.WebService_JSON/";
    public static final String SEED = "stubs/server/seed.json";
    public static final String LOG_FILE = "target/webservice.log";

    // Kept in the system properties: they are shared by every class loader in the JVM.
    private static final String SERVER_KEY = "webservice.stub.httpServer";
    private static final String POOL_KEY = "webservice.stub.executor";

    private static final Pattern SMS = Pattern.compile("SMS to (\\S+): code (\\d+)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private WebService() {
    }

    public static void main(String[] args) throws IOException {
        restart();
        log("stand-in web service listening on http://" + HOST + ":" + PORT + BASE);
    }

    /** Stops a server started earlier in this JVM (by any class loader) and starts a fresh one. */
    public static synchronized void restart() throws IOException {
        stop();
        Service service = new Service(Paths.get(SEED));
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "webservice-stub");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", exchange -> handle(service, exchange));
        server.setExecutor(pool);
        server.start();
        System.getProperties().put(SERVER_KEY, server);
        System.getProperties().put(POOL_KEY, pool);
        log("started on " + HOST + ":" + PORT + " with " + SEED);
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        Object server = System.getProperties().remove(SERVER_KEY);
        Object pool = System.getProperties().remove(POOL_KEY);
        // HttpServer and ExecutorService are JDK classes, the same for every class loader.
        if (server instanceof HttpServer) {
            ((HttpServer) server).stop(0);
        }
        if (pool instanceof ExecutorService) {
            ((ExecutorService) pool).shutdownNow();
        }
    }

    /** The code of the last SMS line logged for this phone, or null. */
    public static String lastCode(String phone) {
        Path file = Paths.get(LOG_FILE);
        if (phone == null || !Files.exists(file)) return null;
        String code = null;
        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            for (String line : lines) {
                Matcher m = SMS.matcher(line);
                if (m.find() && m.group(1).equals(phone.trim())) code = m.group(2);
            }
        } catch (IOException e) {
            return null;
        }
        return code;
    }

    /** Writes one line to stdout and appends it to target/webservice.log. */
    public static void log(String message) {
        String line = LocalDateTime.now().format(TIME) + " " + message.replace("\n", "\\n");
        synchronized (System.out) {
            System.out.println(line);
            try {
                Path file = Paths.get(LOG_FILE);
                if (file.getParent() != null) Files.createDirectories(file.getParent());
                Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                System.out.println("(cannot write " + LOG_FILE + ": " + e + ")");
            }
        }
    }

    private static void handle(Service service, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
            if (!Service.NAMES.contains(name)) {
                log(exchange.getRequestMethod() + " " + path + " -> 404");
                send(exchange, 404, "text/plain; charset=utf-8", "Not found");
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain; charset=utf-8", "Use POST");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            log(name + " <- " + body);
            Service.Answer answer = service.call(name, body);
            log(name + " -> " + answer.text);
            send(exchange, answer.status, answer.json ? "application/json; charset=utf-8"
                    : "text/plain; charset=utf-8", answer.text);
        } catch (RuntimeException e) {
            log("error: " + e);
            send(exchange, 500, "text/plain; charset=utf-8", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
