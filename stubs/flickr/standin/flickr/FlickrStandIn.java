/*
 * Stand-in for Flickr, which can't be reached from here. It serves the part of Flickr that the
 * app calls (the REST methods it uses, the OAuth 1.0a sign-in and the photo images) from its own
 * photos.tsv, on this machine. The JVM's proxy settings point the app's connections at it: plain
 * HTTP goes straight to its HTTP server, and HTTPS through its CONNECT relay to its HTTPS server,
 * whose certificate for the three Flickr hosts keytool makes at start and the JVM's trust store
 * setting trusts. The sign-in page is a sign-in service: it approves at once, as the user the
 * data file names.
 */
package standin.flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FlickrStandIn {
    private static final String[] HOSTS = {"api.flickr.com", "www.flickr.com", "live.staticflickr.com"};
    /** Flickr's sizes: label, suffix, longest side (a square for the first two). */
    private static final Object[][] SIZES = {
            {"Square", "s", 75}, {"Large Square", "q", 150}, {"Thumbnail", "t", 100},
            {"Small", "m", 240}, {"Small 320", "n", 320}, {"Medium", "", 500},
            {"Medium 640", "z", 640}, {"Medium 800", "c", 800}, {"Large", "b", 1024}};
    private static final Pattern IMAGE = Pattern.compile("/(\\d+)/(\\d+)_([0-9a-f]+)(?:_([a-z]))?\\.jpg");

    private final Map<String, String[]> photos = new LinkedHashMap<>();
    private String[] user;
    private String appKey, appSecret;
    private final Map<String, String> requestTokens = new HashMap<>(), callbacks = new HashMap<>(),
            verifiers = new HashMap<>(), accessTokens = new HashMap<>();
    /**
     * A single set is shared by every access token and lives only in memory, unlike Flickr, where
     * each account has its own favourites.
     */
    private final Set<String> favorites = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts the stand-in once for this JVM and points the JVM's connections at it. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.flickr") != null) return;
        new FlickrStandIn().listen();
        System.setProperty("standin.flickr", "running");
        try {
            // Android hands back the stream for an image; the JVM would make an AWT image.
            URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // Another class loader of this JVM set it already.
        }
    }

    private FlickrStandIn() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                FlickrStandIn.class.getResourceAsStream("photos.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t", -1);
                if (line.startsWith("#")) continue;
                if (f[0].equals("@user")) user = f;
                else if (f[0].equals("@app")) { appKey = f[1]; appSecret = f[2]; }
                else photos.put(f[0], f);
            }
        }
    }

    private void listen() throws Exception {
        Path dir = Files.createTempDirectory("flickr-standin");
        String keys = dir.resolve("server.p12").toString(), trust = dir.resolve("trust.p12").toString();
        String cert = dir.resolve("server.crt").toString(), keytool = System.getProperty("java.home") + "/bin/keytool";
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        run(keytool, "-genkeypair", "-alias", "flickr", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-keystore", keys, "-storetype", "PKCS12",
                "-storepass", "standin", "-keypass", "standin");
        run(keytool, "-exportcert", "-alias", "flickr", "-keystore", keys, "-storepass", "standin", "-file", cert);
        run(keytool, "-importcert", "-noprompt", "-alias", "flickr", "-file", cert, "-keystore", trust,
                "-storetype", "PKCS12", "-storepass", "standin");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "flickr-standin");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
        }
        ServerSocket relay = new ServerSocket(0, 50, loopback);
        int httpsPort = https.getAddress().getPort();
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = relay.accept();
                    pool.execute(() -> tunnel(client, httpsPort, pool));
                } catch (IOException e) {
                    return;
                }
            }
        });

        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(http.getAddress().getPort()));
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", Integer.toString(relay.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", trust);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }

    /** Answers CONNECT to a Flickr host by relaying the bytes to the HTTPS server. */
    private static void tunnel(Socket client, int httpsPort, ExecutorService pool) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) { client.close(); return; }
                head.write(b);
            }
            String[] request = head.toString(StandardCharsets.ISO_8859_1).split("[ \r\n]");
            OutputStream out = client.getOutputStream();
            if (!request[0].equals("CONNECT") || !List.of(HOSTS).contains(request[1].replace(":443", ""))) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort);
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            pool.execute(() -> pump(server, client));
            pump(client, server);
        } catch (IOException e) {
            // The client went away.
        }
    }

    private static void pump(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // Either side closed.
        }
    }

    // ----- requests -----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            if (path.equals("/services/rest/") || path.equals("/services/rest")) {
                send(exchange, 200, "application/json", rest(exchange, params).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/services/oauth/")) {
                oauth(exchange, path.substring("/services/oauth/".length()), params);
            } else {
                image(exchange, path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject rest(HttpExchange exchange, Map<String, String> params) throws Exception {
        String method = params.getOrDefault("method", "");
        String key = params.containsKey("api_key") ? params.get("api_key") : params.get("oauth_consumer_key");
        if (key == null || !key.equals(appKey)) return fail(100, "Invalid API Key (Key has invalid format)");
        boolean signedIn = false;
        if (params.containsKey("oauth_token")) {
            String secret = accessTokens.get(params.get("oauth_token"));
            if (secret == null || !signatureValid(exchange, params, secret)) return fail(98, "Invalid auth token");
            signedIn = true;
        }
        if (method.equals("flickr.photos.search")) return search(params);
        // Only these four methods and search are served, and any other Flickr API method gets code
        // 112 here. Flickr itself offers many more methods.
        if (!method.matches("flickr\\.(photos\\.getInfo|photos\\.getSizes|favorites\\.add|favorites\\.remove)")) {
            return fail(112, "Method \"" + method + "\" not found");
        }
        String[] photo = photos.get(params.getOrDefault("photo_id", ""));
        if (photo == null) return fail(1, "Photo not found");
        if (method.equals("flickr.photos.getInfo")) return ok("photo", info(photo, signedIn));
        if (method.equals("flickr.photos.getSizes")) return ok("sizes", sizes(photo));
        // Any access token is enough to write here, since the authorize step ignores a perms
        // parameter. On Flickr, the favourites methods need a token granted write permission.
        if (!signedIn || !exchange.getRequestMethod().equals("POST")) {
            return fail(99, "Insufficient permissions. Method requires write privileges; none granted.");
        }
        if (method.equals("flickr.favorites.add")) {
            if (!favorites.add(photo[0])) return fail(3, "Photo is already in favorites");
        } else if (!favorites.remove(photo[0])) {
            return fail(2, "Photo not in favorites");
        }
        return new JSONObject().put("stat", "ok");
    }

    private JSONObject search(Map<String, String> params) throws Exception {
        List<String[]> hits = new ArrayList<>();
        String[] box = params.getOrDefault("bbox", "-180,-90,180,90").split(",");
        String text = params.getOrDefault("text", "").toLowerCase();
        String userId = params.get("user_id");
        for (String[] p : photos.values()) {
            double lat = Double.parseDouble(p[10]), lon = Double.parseDouble(p[11]);
            boolean inBox = lon >= Double.parseDouble(box[0]) && lat >= Double.parseDouble(box[1])
                    && lon <= Double.parseDouble(box[2]) && lat <= Double.parseDouble(box[3]);
            boolean hasText = (p[5] + " " + p[6] + " " + p[7]).toLowerCase().contains(text);
            if (inBox && hasText && (userId == null || userId.equals(p[1]))) hits.add(p);
        }
        String sort = params.getOrDefault("sort", "date-posted-desc");
        Comparator<String[]> order = sort.equals("interestingness-desc")
                ? Comparator.comparingDouble(p -> Double.parseDouble(p[17]))
                : sort.equals("date-taken-desc") ? Comparator.comparing(p -> p[8])
                : Comparator.comparingLong(p -> Long.parseLong(p[9]));
        hits.sort(order.reversed());
        int perPage = Math.min(500, Integer.parseInt(params.getOrDefault("per_page", "100")));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        String extras = params.getOrDefault("extras", "");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(hits.size(), page * perPage); i++) {
            String[] p = hits.get(i);
            JSONObject photo = new JSONObject().put("id", p[0]).put("owner", p[1]).put("secret", p[3])
                    .put("server", p[4]).put("farm", 66).put("title", p[5]).put("ispublic", 1);
            if (extras.contains("geo")) photo.put("latitude", Double.parseDouble(p[10])).put("longitude", Double.parseDouble(p[11]));
            if (extras.contains("owner_name")) photo.put("ownername", p[2]);
            list.put(photo);
        }
        return ok("photos", new JSONObject().put("page", page).put("pages", (hits.size() + perPage - 1) / perPage)
                .put("perpage", perPage).put("total", hits.size()).put("photo", list));
    }

    private JSONObject info(String[] p, boolean signedIn) throws Exception {
        JSONArray tags = new JSONArray();
        for (String tag : p[7].split(" ")) tags.put(new JSONObject().put("raw", tag).put("_content", tag));
        JSONObject location = new JSONObject().put("latitude", p[10]).put("longitude", p[11]);
        String[] parts = {"neighbourhood", "locality", "county", "region", "country"};
        for (int i = 0; i < parts.length; i++) {
            if (!p[12 + i].isEmpty()) location.put(parts[i], content(p[12 + i]));
        }
        String page = "https://www.flickr.com/photos/" + p[1] + "/" + p[0] + "/";
        // getInfo answers with only these fields. Flickr's response has many more, such as
        // license, visibility and views.
        return new JSONObject().put("id", p[0]).put("secret", p[3]).put("server", p[4])
                .put("isfavorite", signedIn && favorites.contains(p[0]) ? 1 : 0)
                .put("owner", new JSONObject().put("nsid", p[1]).put("realname", p[2]))
                .put("title", content(p[5])).put("description", content(p[6]))
                .put("dates", new JSONObject().put("posted", p[9]).put("taken", p[8]))
                .put("tags", new JSONObject().put("tag", tags)).put("location", location)
                .put("urls", new JSONObject().put("url", new JSONArray().put(
                        new JSONObject().put("type", "photopage").put("_content", page))));
    }

    private JSONObject sizes(String[] p) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] size : SIZES) {
            int[] wh = dimensions(p, size);
            String suffix = ((String) size[1]).isEmpty() ? "" : "_" + size[1];
            list.put(new JSONObject().put("label", size[0]).put("width", wh[0]).put("height", wh[1]).put("media", "photo")
                    .put("source", "https://live.staticflickr.com/" + p[4] + "/" + p[0] + "_" + p[3] + suffix + ".jpg"));
        }
        return new JSONObject().put("canblog", 0).put("size", list);
    }

    private static int[] dimensions(String[] p, Object[] size) {
        int longest = (Integer) size[2], w = Integer.parseInt(p[18]), h = Integer.parseInt(p[19]);
        if (size[0].toString().contains("Square")) return new int[]{longest, longest};
        return w >= h ? new int[]{longest, Math.round((float) h * longest / w)}
                : new int[]{Math.round((float) w * longest / h), longest};
    }

    /** A photo's image at the asked size: a JPEG of one colour of the photo's own. */
    private void image(HttpExchange exchange, String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        String[] p = m.matches() ? photos.get(m.group(2)) : null;
        Object[] size = null;
        // Only the suffixes in SIZES are served, so s through b, up to 1024 pixels. Flickr also
        // serves larger sizes such as h and k and the original, which give 404 here.
        for (Object[] s : SIZES) if (m.matches() && s[1].equals(m.group(4) == null ? "" : m.group(4))) size = s;
        if (p == null || size == null || !p[4].equals(m.group(1)) || !p[3].equals(m.group(3))) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int[] wh = dimensions(p, size);
        BufferedImage image = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((p[0].hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, wh[0], wh[1]);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    // ----- OAuth 1.0a -----

    private synchronized void oauth(HttpExchange exchange, String step, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        String body = null;
        if (step.equals("request_token") && appKey.equals(params.get("oauth_consumer_key"))
                && signatureValid(exchange, params, "")) {
            String issued = newToken();
            requestTokens.put(issued, newToken());
            callbacks.put(issued, params.getOrDefault("oauth_callback", "oob"));
            body = "oauth_callback_confirmed=true&oauth_token=" + issued + "&oauth_token_secret=" + requestTokens.get(issued);
        } else if (step.equals("authorize") && requestTokens.containsKey(token)) {
            verifiers.put(token, newToken());
            String callback = callbacks.get(token);
            exchange.getResponseHeaders().add("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifiers.get(token));
            send(exchange, 302, "text/html", new byte[0]);
            return;
        } else if (step.equals("access_token") && requestTokens.containsKey(token)
                && params.getOrDefault("oauth_verifier", "").equals(verifiers.get(token))
                && signatureValid(exchange, params, requestTokens.get(token))) {
            requestTokens.remove(token);
            String issued = newToken();
            accessTokens.put(issued, newToken());
            body = "fullname=" + encode(user[3]) + "&oauth_token=" + issued + "&oauth_token_secret="
                    + accessTokens.get(issued) + "&user_nsid=" + encode(user[1]) + "&username=" + encode(user[2]);
        }
        if (body == null) send(exchange, 401, "text/plain", "oauth_problem=token_rejected".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private boolean signatureValid(HttpExchange exchange, Map<String, String> params, String tokenSecret) {
        try {
            TreeMap<String, String> signed = new TreeMap<>(params);
            String signature = signed.remove("oauth_signature");
            StringBuilder normalized = new StringBuilder();
            for (Map.Entry<String, String> e : signed.entrySet()) {
                normalized.append(normalized.length() > 0 ? "&" : "").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            }
            String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":(80|443)$", "");
            String base = exchange.getRequestMethod() + "&" + encode(scheme + "://" + host + exchange.getRequestURI().getPath())
                    + "&" + encode(normalized.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(appSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(signature);
        } catch (Exception e) {
            return false;
        }
    }

    // ----- helpers -----

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
            while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private String newToken() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private static JSONObject content(String text) throws Exception {
        return new JSONObject().put("_content", text);
    }

    private static JSONObject ok(String name, JSONObject value) throws Exception {
        return new JSONObject().put(name, value).put("stat", "ok");
    }

    private static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("stat", "fail").put("code", code).put("message", message);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
