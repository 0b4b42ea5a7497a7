package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend server, which can't be had: HTTPS on port 8080 and the long TCP
 * connection on 8090, both on the address that api.service.example resolves to (the hosts file given
 * with -Djdk.net.hosts.file). Its TLS key is the build's target/tls/server.p12 (another with
 * -Dstubserver.keystore), whose certificate the app's side trusts through target/tls/trust.p12. It
 * keeps its state in memory and computes each answer from the request and that state. Endpoints are
 * registered by the files beside this one through http(), legacy() and tcp(); replies go out as
 * {"status":{"code":0,"message":"ok"},"data":...}, a refusal with code 1.
 * TCP frame bodies are RC4 streams, one each way per connection (see rc4()).
 */
public class ReplacementServer {

    public static final String HOST = "api.service.example";
    public static final int HTTP_PORT = 8080;
    public static final int TCP_PORT = 8090;
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final String JSON = "application/json; charset=UTF-8";
    /** The key string of the client's RC4; the cipher's key is its MD5. */
    private static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    /** Answers one call with the reply's data (or a Raw reply), or refuses it. */
    public interface Handler {
        Object handle(Call call) throws Refusal;
    }

    /** A reply sent as it is, without the status envelope. */
    public static class Raw {
        static final Raw NOT_FOUND = new Raw(null, new byte[0]);
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public static Raw json(Object whole) {
            return new Raw(JSON, GSON.toJson(whole).getBytes(UTF_8));
        }
    }

    public final State state = new State();
    private final Map<String, Handler> http = new ConcurrentHashMap<>();
    private final Map<String, Handler> legacy = new ConcurrentHashMap<>();
    private final Map<Integer, Handler> tcp = new ConcurrentHashMap<>();
    /** The socket that last carried each user's requests, for pushes. */
    private final Map<Integer, Conn> sockets = new ConcurrentHashMap<>();
    private final Set<Conn> open = Collections.newSetFromMap(new ConcurrentHashMap<Conn, Boolean>());
    private final Map<Integer, Deque<Call>> received = new HashMap<>();
    private HttpsServer httpServer;
    private ServerSocket tcpServer;
    private ExecutorService pool;
    private ExecutorService pushes;

    /** Starts the server with every endpoint: HTTP on 8080 and TCP on 8090. */
    public static ReplacementServer start() throws IOException {
        ReplacementServer server = new ReplacementServer();
        Accounts.install(server);
        Legacy.install(server);
        Ride.install(server);
        MenuApi.install(server);
        server.listen();
        return server;
    }

    /** The start command: runs until killed and logs to stdout. */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Registers an HTTP path; a path ending in "/" takes every path under it. */
    public void http(String path, Handler handler) {
        http.put(path, handler);
    }

    /** Registers a path of the legacy signed requests: those that carry a sign header or no param and pub. */
    public void legacy(String path, Handler handler) {
        legacy.put(path, handler);
    }

    /** Registers a TCP command; its handler's answer goes back on the same socket with the same command. */
    public void tcp(int command, Handler handler) {
        tcp.put(command, handler);
    }

    /**
     * Sends a push frame (code 0, the given data) to the user's socket, after any reply being written on
     * it. False when the user has no socket.
     */
    public boolean push(final int uid, final int command, Object data) {
        final byte[] body;
        synchronized (state) {
            body = Raw.json(envelope(0, "ok", data)).body;
        }
        final Conn conn = sockets.get(uid);
        log("push " + command + " to user " + uid + (conn == null ? ": not connected" : ""));
        if (conn == null) {
            return false;
        }
        pushes.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (conn) {
                    try {
                        conn.write(command, body);
                    } catch (IOException e) {
                        close(conn.socket);
                    }
                }
            }
        });
        return true;
    }

    /** The TCP requests received from a user (the last 100), with or without a handler. */
    public List<Call> received(int uid) {
        synchronized (state) {
            Deque<Call> calls = received.get(uid);
            return calls == null ? new ArrayList<Call>() : new ArrayList<>(calls);
        }
    }

    /** How many TCP connections are open now. */
    public int connections() {
        return open.size();
    }

    /** The SMS code last sent to a phone (the SMS gateway can't be had: the code is logged instead). */
    public String smsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** For tests: the user with this phone (signed up when new), logged in with a fresh uat. */
    public User logIn(String phone) {
        synchronized (state) {
            User user = state.userByPhone(phone);
            if (user == null) {
                user = state.register(phone);
            }
            state.logIn(user);
            return user;
        }
    }

    /** Makes the update check offer this version to clients below it. */
    public void setLatestVersion(int version, String desc, String url) {
        synchronized (state) {
            state.latestVersion = version;
            state.updateDesc = desc;
            state.updateUrl = url;
        }
    }

    public void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
        }
        close(tcpServer);
        for (Conn conn : open) {
            close(conn.socket);
        }
        if (pool != null) {
            pool.shutdownNow();
            pushes.shutdownNow();
            // The listening socket's port is free only once the accepting thread has left accept.
            try {
                pool.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A map of the given keys and values, in order: a reply's data. */
    public static Map<String, Object> data(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void log(String line) {
        System.out.println("stubserver: " + line);
    }

    private void listen() throws IOException {
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stubserver");
                thread.setDaemon(true);
                return thread;
            }
        };
        pool = Executors.newCachedThreadPool(daemons);
        pushes = Executors.newSingleThreadExecutor(daemons);
        InetAddress address = InetAddress.getByName(HOST);
        try {
            httpServer = HttpsServer.create(new InetSocketAddress(address, HTTP_PORT), 50);
            httpServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            httpServer.createContext("/", this::serveHttp);
            httpServer.setExecutor(pool);
            httpServer.start();
            tcpServer = new ServerSocket();
            tcpServer.setReuseAddress(true);
            tcpServer.bind(new InetSocketAddress(address, TCP_PORT));
        } catch (IOException e) {
            stop();
            throw e;
        }
        pool.execute(this::acceptTcp);
        log("HTTPS on " + address.getHostAddress() + ":" + HTTP_PORT + ", TCP on " + TCP_PORT);
    }

    private static SSLContext tls() throws IOException {
        char[] password = "stubserver".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/tls/server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void serveHttp(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            // A path that starts with "//" reads as an authority; put it back into the path.
            String path = uri.getRawAuthority() != null && uri.getScheme() == null
                    ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            path = path.replaceAll("/{2,}", "/");
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readForm(uri.getRawQuery(), fields);
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            if (type.startsWith("multipart/form-data")) {
                readMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"), fields, files);
            } else {
                readBody(body, fields);
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            Call call = new Call(state, path, 0, fields, files, headers);
            boolean legacyStyle = headers.containsKey("sign") || !(fields.containsKey("param") || fields.containsKey("pub"));
            Handler handler = legacyStyle ? find(legacy, path) : null;
            if (handler == null) {
                handler = find(http, path);
            }
            Raw reply = handler == null ? Raw.NOT_FOUND : answer(handler, call, null);
            log(exchange.getRequestMethod() + " " + path + (reply == Raw.NOT_FOUND ? ": 404" : ""));
            byte[] answer = reply == Raw.NOT_FOUND ? ("No such path: " + path).getBytes(UTF_8) : reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply == Raw.NOT_FOUND ? "text/plain; charset=UTF-8" : reply.type);
            exchange.sendResponseHeaders(reply == Raw.NOT_FOUND ? 404 : 200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static Handler find(Map<String, Handler> handlers, String path) {
        Handler handler = handlers.get(path);
        String best = "";
        for (String prefix : handlers.keySet()) {
            if (handler == null && prefix.endsWith("/") && path.startsWith(prefix) && prefix.length() > best.length()) {
                best = prefix;
            }
        }
        return handler != null ? handler : handlers.get(best);
    }

    /** Authenticates the call and runs its handler under the state's lock; null for a TCP call without one. */
    private Raw answer(Handler handler, Call call, Conn conn) {
        synchronized (state) {
            String message = "ok";
            try {
                call.authenticate();
                if (conn != null && call.uid > 0) {
                    sockets.put(call.uid, conn);
                }
                if (handler == null) {
                    return null;
                }
                Object data = handler.handle(call);
                if (data instanceof Raw) {
                    return (Raw) data;
                }
                return Raw.json(envelope(0, message, data));
            } catch (Refusal refusal) {
                message = refusal.getMessage();
                return Raw.json(envelope(1, message, null));
            } catch (RuntimeException e) {
                e.printStackTrace();
                message = "The server could not handle this request: " + e;
                return Raw.json(envelope(1, message, null));
            } finally {
                if (!"ok".equals(message)) {
                    log("refused " + (call.path != null ? call.path : "tcp " + call.command) + ": " + message);
                }
            }
        }
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        reply.add("data", GSON.toJsonTree(data == null ? new JsonObject() : data));
        return reply;
    }

    private void acceptTcp() {
        while (!tcpServer.isClosed()) {
            try {
                final Conn conn = new Conn(tcpServer.accept());
                open.add(conn);
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        serveTcp(conn);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serveTcp(Conn conn) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(conn.socket.getInputStream()));
            Cipher rc4 = rc4();
            while (true) {
                byte[] head = new byte[16];
                in.readFully(head);
                int command = ByteBuffer.wrap(head).getInt(8);
                int length = ByteBuffer.wrap(head).getInt(12);
                if (length < 0) {
                    throw new IOException("negative body length");
                }
                byte[] body = new byte[length];
                in.readFully(body);
                Map<String, String> fields = new HashMap<>();
                readBody(update(rc4, body), fields);
                Call call = new Call(state, null, command, fields, new HashMap<String, byte[]>(), new HashMap<String, String>());
                synchronized (conn) {
                    record(call);
                    Raw reply = answer(tcp.get(command), call, conn);
                    if (command != 0) {
                        log("tcp " + command + " from user " + call.uid + (reply == null ? ": no handler" : ""));
                    }
                    if (reply != null) {
                        conn.write(command, reply.body);
                    }
                }
            }
        } catch (IOException e) {
            // the client closed or dropped the connection
        } finally {
            open.remove(conn);
            sockets.values().remove(conn);
            close(conn.socket);
        }
    }

    private void record(Call call) {
        synchronized (state) {
            int uid = (int) Call.num(call.pub, "uid");
            Deque<Call> calls = received.get(uid);
            if (calls == null) {
                received.put(uid, calls = new ArrayDeque<>());
            }
            calls.add(call);
            if (calls.size() > 100) {
                calls.removeFirst();
            }
        }
    }

    /** A url-encoded form, a JSON object {"param":..,"pub":..}, or nothing. */
    private static void readBody(byte[] body, Map<String, String> fields) throws IOException {
        String text = new String(body, UTF_8).trim();
        if (!text.startsWith("{")) {
            readForm(text, fields);
            return;
        }
        try {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                fields.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (RuntimeException e) {
            // not JSON after all: no fields
        }
    }

    private static void readForm(String form, Map<String, String> fields) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            fields.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"?([^\";\\r\\n]*)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=");

    /** Text parts go to fields (UTF-8), parts with a filename to files. */
    private static void readMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) {
            return;
        }
        // Latin-1 keeps one char per byte, so binary parts survive the split.
        for (String part : new String(body, LATIN_1).split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(split + 4);
            byte[] bytes = content.substring(0, content.endsWith("\r\n") ? content.length() - 2 : content.length()).getBytes(LATIN_1);
            if (FILENAME.matcher(part.substring(0, split)).find()) {
                files.put(name.group(1), bytes);
            } else {
                fields.put(name.group(1), new String(bytes, UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A fresh RC4 stream (the JDK's ARCFOUR), as each end of a connection starts one. */
    public static Cipher rc4() {
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(RC4_KEY.getBytes(UTF_8)), "ARCFOUR"));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next bytes of the stream; update gives null for an empty input. */
    private static byte[] update(Cipher rc4, byte[] bytes) {
        return bytes.length == 0 ? bytes : rc4.update(bytes);
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** One TCP connection; writers lock it, so a reply goes out before a push waiting for it. */
    private static class Conn {
        final Socket socket;
        final DataOutputStream out;
        final Cipher rc4 = rc4();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        /**
         * The 16-byte frame head: code, encryptType, ext1, ext2 (0), sessionID (0), command, body
         * length; the body in this connection's RC4 stream.
         */
        void write(int command, byte[] body) throws IOException {
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(command);
            out.writeInt(body.length);
            out.write(update(rc4, body));
            out.flush();
        }
    }
}
