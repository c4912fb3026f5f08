/*
 * Stand-in server for the services the plug-in talks to and that can't be had here: the account
 * server (SMS codes, keys, OSS tokens), Alibaba OSS (objects per bucket and key), UC's session
 * check and the ad config server. It is none of those services; it does their work from what it
 * is sent, in memory, on 127.0.0.1.
 *
 * Run: StandInServer [port, 8090] [ad config file, stubs/ad-config.json]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class StandInServer {
    private final SecureRandom random = new SecureRandom();
    /** mobile -> the last SMS code sent to it */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** account id -> its key (verifyCode) */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    /**
     * Tokens handed out by getOssToken; here they never expire, unlike STS tokens, and stay valid
     * until the server stops.
     */
    private final Set<String> securityTokens = ConcurrentHashMap.newKeySet();
    /** "/bucket/objectKey" -> the stored bytes */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final String adConfigPath;
    private final HttpServer server;

    public StandInServer(int port, String adConfigPath) throws IOException {
        this.adConfigPath = adConfigPath;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/webUser/", exchange -> handle(exchange, this::account));
        server.createContext("/sg/cp/sgaccount.verifySession", exchange -> handle(exchange, this::ucVerifySession));
        server.createContext("/ads/config", exchange -> handle(exchange, this::adConfig));
        server.createContext("/", exchange -> handle(exchange, this::oss));
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String adConfig = args.length > 1 ? args[1] : "stubs/ad-config.json";
        StandInServer server = new StandInServer(port, adConfig);
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    /** Runs the handler; a request it can't read gets 400 with the reason. */
    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            handler.handle(exchange);
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void account(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        JSONObject result = new JSONObject();
        int code = 0;
        switch (path) {
            case "/webUser/sendVerifyCode": {
                String mobile = request.optString("mobile");
                if (mobile.matches("\\d{11}")) {
                    String smsCode = String.format("%06d", random.nextInt(1000000));
                    smsCodes.put(mobile, smsCode);
                    System.out.println("SMS " + mobile + " " + smsCode);
                } else {
                    code = 1;
                }
                break;
            }
            case "/webUser/checkVerifyCode": {
                String mobile = request.optString("mobile");
                String smsCode = request.optString("verifyCode");
                if (!smsCode.isEmpty() && smsCode.equals(smsCodes.get(mobile))) {
                    keys.put(mobile, smsCode);
                } else {
                    code = 2;
                }
                break;
            }
            case "/webUser/selfAccountLogin": {
                String openId = request.optString("openId");
                if (openId.isEmpty()) {
                    code = 3;
                } else {
                    String key = UUID.randomUUID().toString();
                    keys.put(openId, key);
                    result.put("verifyCode", key);
                }
                break;
            }
            case "/webUser/getOssToken": {
                String id = request.optString("id");
                String key = keys.get(id);
                if (key != null && key.equals(request.optString("verifyCode"))) {
                    String token = UUID.randomUUID().toString();
                    securityTokens.add(token);
                    result.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
                    result.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
                    result.put("securityToken", token);
                    result.put("objectKey", request.optString("packageName") + "/" + id);
                } else {
                    code = 4;
                }
                break;
            }
            default:
                send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                return;
        }
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", code == 0 ? "success" : "failed");
        reply.put("result", result.toString());
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        String acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (acceptEncoding != null && acceptEncoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(exchange, 200, "application/json", body);
    }

    private void oss(HttpExchange exchange) throws IOException {
        byte[] body = readBody(exchange);
        String path = exchange.getRequestURI().getPath();
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        // Only the token is checked here; the Authorization signature that OSS verifies is
        // ignored, so any access key id and secret pass.
        if (token == null || !securityTokens.contains(token)) {
            ossError(exchange, 403, "InvalidSecurityToken", "The security token you provided is invalid.", requestId);
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "PUT":
                objects.put(path, body);
                // The ETag here is the request id, whereas OSS gives the MD5 of the object's bytes
                // for a plain PUT.
                exchange.getResponseHeaders().set("ETag", "\"" + requestId + "\"");
                send(exchange, 200, null, new byte[0]);
                break;
            case "GET":
                byte[] object = objects.get(path);
                if (object == null) {
                    ossError(exchange, 404, "NoSuchKey", "The specified key does not exist.", requestId);
                } else {
                    send(exchange, 200, "application/octet-stream", object);
                }
                break;
            // Methods other than PUT and GET, such as HEAD and DELETE that OSS supports, get 405
            // here.
            default:
                ossError(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.", requestId);
        }
    }

    private void ossError(HttpExchange exchange, int status, String code, String message, String requestId)
            throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>"
                + exchange.getRequestHeaders().getFirst("Host") + "</HostId>\n</Error>\n";
        send(exchange, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void ucVerifySession(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(new String(readBody(exchange), StandardCharsets.UTF_8));
        JSONObject data = request.optJSONObject("data");
        String sid = data == null ? "" : data.optString("sid");
        JSONObject reply = new JSONObject();
        if (sid.isEmpty()) {
            reply.put("state", new JSONObject().put("code", 10).put("msg", "sid is empty"));
        } else {
            reply.put("state", new JSONObject().put("code", 1).put("msg", "success"));
            reply.put("data", new JSONObject().put("accountId", sid));
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void adConfig(HttpExchange exchange) throws IOException, JSONException {
        String query = exchange.getRequestURI().getQuery();
        String type = query != null && query.startsWith("type=") ? query.substring(5) : "";
        JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get(adConfigPath)), StandardCharsets.UTF_8));
        JSONObject config = all.optJSONObject(type);
        String reply = config == null ? "{}" : config.toString();
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
