// Stand-in for the app's back-end server, which cannot be had here: a small working replacement that
// serves every request the app makes (shared/design/server-protocol.md) from real state kept while it
// runs. HTTPS on 127.0.0.1 ports 4443, 6443, 7443, 9443 and 4000 with the self-signed certificate in
// keystore.jks, plain HTTP on port 80; one router by path. The app reaches it through the hosts file
// and the trust store beside this file. Start it with `mvn -q test-compile exec:java -Dexec.mainClass=backend.BackEnd -Dexec.classpathScope=test`,
// or from a test with BackEnd.start().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackEnd {

    private static final int[] HTTPS_PORTS = {4443, 6443, 7443, 9443, 4000};
    /** The folder of this file: key store, catalogue, pages and files. */
    public static final File HOME = new File(System.getProperty("backend.home", "stubs/server"));

    private static State state;

    /**
     * Starts the server once per process. Returns the state it serves from, or null when another
     * process already holds the ports, whose server is then used.
     */
    public static synchronized State start() throws Exception {
        if (state != null) {
            return state;
        }
        State fresh = new State(new File(HOME, "catalogue.txt"));
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(new File(HOME, "keystore.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            for (int port : HTTPS_PORTS) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(server, fresh);
            }
            serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), fresh);
        } catch (BindException e) {
            return null;
        }
        state = fresh;
        return state;
    }

    public static void main(String[] args) throws Exception {
        if (start() == null) {
            System.out.println("The ports are taken: a server replacement is already running.");
            return;
        }
        System.out.println("Server replacement listening on 127.0.0.1: https 4443 6443 7443 9443 4000, http 80");
    }

    private static void serve(HttpServer server, State served) {
        server.createContext("/", exchange -> {
            try {
                route(exchange, served);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void route(HttpExchange exchange, State s) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery(), true);
        p.putAll(params(body, false));
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (path) {
            case "/vr_cycle/api_Version_Check_360": json(exchange, s.versionCheck(p)); return;
            case "/vr_cycle/member_Login_360": json(exchange, s.login(p)); return;
            case "/vr_cycle/find_ID_Password": json(exchange, s.findAccount(p)); return;
            case "/vr_cycle/member_Join": json(exchange, s.signUp(p)); return;
            case "/vr_cycle/email_Verify": html(exchange, s.verifyEmail(p)); return;
            case "/vr_cycle/exercise_Achivement": json(exchange, s.achievement(p)); return;
            case "/vr_cycle/today_Exercise_Record_360": json(exchange, s.today(p)); return;
            case "/vr_cycle/exercise_Monthly_Record_360": json(exchange, s.month(p)); return;
            // The play counts are raw JSON that may hold '&', so the whole rest of the body is kept.
            case "/vr_cycle/frequently_Used_Videos": json(exchange, s.playCounts(body.substring(body.indexOf('=') + 1))); return;
            case "/vr_cycle/exercise_Save_360": json(exchange, s.saveExercise(p)); return;
            case "/vr_cycle/avi_Information_360": json(exchange, s.movieList(p)); return;
            case "/vr_cycle/download": file(exchange, new File(HOME, "files/movies/" + p.get("file"))); return;
            case "/vr_cycle/download_2k": file(exchange, new File(HOME, "files/movies_2k/" + p.get("file"))); return;
            case "/vr_cycle/download_Information": json(exchange, s.downloadedBytes(p)); return;
            case "/vr_cycle/MainContent/rankingList.jsp": html(exchange, s.rankingPage(p)); return;
            case "/setting/get_Calibration": json(exchange, s.calibration(p)); return;
            case "/setting/member_Withdrawal": json(exchange, s.withdraw(p)); return;
            case "/setting/app_error_send_mail": json(exchange, s.errorMail(body)); return;
            case "/setting/log_Save": json(exchange, s.log(p.getOrDefault("log", ""))); return;
            case "/setting/music_Information": json(exchange, s.musicList(p)); return;
            case "/setting/mail_Box": json(exchange, s.mailBox(p)); return;
            case "/setting/MainContent/webView.jsp": html(exchange, s.recordPage(p)); return;
            case "/setting/MainContent/exrecise_get_point.jsp": file(exchange, new File(HOME, "pages/points.html")); return;
            case "/vrfit/MainContant/Terms_of_Subscription.jsp":
            case "/vrfit/MainContant/Terms_of_Use.jsp": file(exchange, new File(HOME, "pages/" + name.replace(".jsp", ".html"))); return;
            case "/": file(exchange, new File(HOME, "pages/shop.html")); return;
        }
        if (path.startsWith("/MSensor/")) {
            file(exchange, new File(HOME, "files/MSensor/" + name));
        } else if (name.endsWith(".mp3")) {
            file(exchange, new File(HOME, "files/music/" + URLDecoder.decode(name, "UTF-8")));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Splits on '&' and the first '='. Bodies are form-decoded as a web server does ('+' is a space,
     * a stray '%' is kept); query strings keep '+' as it is.
     */
    static Map<String, String> params(String text, boolean query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(key, URLDecoder.decode(query ? value.replace("+", "%2B") : value, "UTF-8"));
            } catch (IllegalArgumentException notEncoded) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static void json(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", (Json.write(answer) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, String page) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(HOME.getCanonicalPath())) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // A movie goes out in small pieces over seconds, as over a phone's link.
            int piece = type.equals("video/mp4") ? 512 : Math.max(bytes.length, 1);
            for (int at = 0; at < bytes.length; at += piece) {
                if (at > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                out.write(bytes, at, Math.min(piece, bytes.length - at));
                out.flush();
            }
        }
    }
}
