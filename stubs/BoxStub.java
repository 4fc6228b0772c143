/*
 * Stand-in for the screen box (the device), not the box itself: only its file service, as the serial
 * screen service talks to it. It keeps the last uploaded package and project source in a folder, and hands
 * the source back with the box password.
 *
 *   java stubs/BoxStub.java [port] [password] [folder]     (port 9001, password "123456", folder "box" by default)
 *
 * POST /file/upload         multipart: file = package zip, source = project source zip, text fields
 * POST /file/src/download   form field password: the kept source zip, 204 when none is kept
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BoxStub {

    private final HttpServer server;
    private final String password;
    private final Path folder;
    private volatile Path source;

    public BoxStub(int port, String password, Path folder) throws IOException {
        this.password = password;
        this.folder = Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/file/upload", this::upload);
        server.createContext("/file/src/download", this::download);
    }

    public static void main(String[] args) throws IOException {
        BoxStub box = new BoxStub(args.length > 0 ? Integer.parseInt(args[0]) : 9001,
                args.length > 1 ? args[1] : "123456", Paths.get(args.length > 2 ? args[2] : "box"));
        box.start();
        System.out.println("Box stand-in on port " + box.getPort() + ", keeping files in " + box.folder.toAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryIndex = contentType == null ? -1 : contentType.indexOf("boundary=");
        Map<String, Part> parts = boundaryIndex < 0 ? Map.of()
                : parse(exchange.getRequestBody().readAllBytes(), contentType.substring(boundaryIndex + 9));
        Part file = parts.get("file");
        Part src = parts.get("source");
        if (file == null || file.fileName == null || src == null || src.fileName == null) {
            json(exchange, "{\"success\":false,\"msg\":\"file and source are required\"}");
            return;
        }
        Files.write(folder.resolve(Paths.get(file.fileName).getFileName()), file.data);
        Path kept = folder.resolve(Paths.get(src.fileName).getFileName());
        Files.write(kept, src.data);
        source = kept;
        System.out.println("Kept " + file.fileName + " and " + src.fileName + " for device " + text(parts.get("hcontrolCode")));
        json(exchange, "{\"success\":true}");
    }

    private void download(HttpExchange exchange) throws IOException {
        String given = null;
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && "password".equals(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8))) {
                given = URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
            }
        }
        Path kept = source;
        if (kept == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        if (!password.equals(given)) {
            json(exchange, "{\"success\":false,\"msg\":\"Wrong box password\"}");
            return;
        }
        byte[] data = Files.readAllBytes(kept);
        String name = URLEncoder.encode(kept.getFileName().toString(), StandardCharsets.UTF_8).replace("+", "%20");
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
        send(exchange, 200, data);
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(data);
        }
    }

    private static String text(Part part) {
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    /** One part of a multipart body. */
    private static class Part {
        String fileName;
        byte[] data;
    }

    private static Map<String, Part> parse(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.fileName = param(headers, "filename");
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = param(headers, "name");
            if (name != null) {
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String param(String headers, String name) {
        int index = headers.indexOf("; " + name + "=\"");
        if (index < 0) {
            return null;
        }
        int valueStart = index + name.length() + 4;
        return headers.substring(valueStart, headers.indexOf('"', valueStart));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
