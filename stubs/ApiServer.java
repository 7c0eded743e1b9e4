/*
 * Stand-in for the app's API servers and the public IP service, which can't be had here: one
 * HTTPS server on 127.0.0.1:443 for every name in stubs/hosts, with the certificate of
 * stubs/stub.p12. Run from the project root as root: java stubs/ApiServer.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    /* The config: what the version check is served for, and the servers that it lists */
    static final Map<String, String> SERVED = Map.of("webSiteType", "96", "marketingGroup", "jy", "deviceType", "2");
    static final String DOMAINS = "[\"https://api.app-server.example\",\"https://www.app-server.example\",\"https://down.app-server.example\"]";
    static final String IPS = "[\"https://127.0.0.1\"]";
    static final long SESSION_MILLIS = 30 * 60 * 1000;

    /* Open sessions and when each ends */
    static final Map<String, Long> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/stub.p12"), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        long now = System.currentTimeMillis();
        int code = 200;
        String answer;
        if (host.equals("api.myip.com")) {
            answer = "{\"ip\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}";
        } else if (path.equals("/app/api/getAppVersion")) {
            boolean served = SERVED.entrySet().stream().allMatch(e -> e.getValue().equals(field(body, e.getKey())));
            answer = "{\"status\":\"" + (served ? "200\",\"domains\":" + DOMAINS + ",\"ips\":" + IPS + "}" : "400\"}");
            if (served) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, now + SESSION_MILLIS);
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
            }
        } else if (path.equals("/app/api/keepSession")) {
            String session = cookie.replaceAll(".*SESSION=([^;]*).*", "$1");
            boolean open = sessions.getOrDefault(session, 0L) > now;
            if (open) {
                sessions.put(session, now + SESSION_MILLIS);
            }
            answer = "{\"status\":\"" + (open ? "200" : "401") + "\"}";
        } else if (host.startsWith("www.")) {
            code = 302;
            answer = "";
            exchange.getResponseHeaders().add("Location", "https://api" + host.substring(3) + "/");
        } else {
            answer = "<html><body>" + host + "</body></html>";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /* The string value of a field of a JSON body */
    static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }
}
