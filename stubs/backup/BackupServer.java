/*
 * Stand-in for Kontacts' backup server (https://sync.example/kontacts/php/backend/), which is not to
 * be had. It answers test.php, register.php, login.php, post.php and delete.php as the MIDlet
 * expects and keeps its accounts and contacts in memory. Start: java backup.BackupServer [PORT]
 * (default 8080) in the project folder, then run the MIDlet with -Dhttps.proxyHost=127.0.0.1
 * -Dhttps.proxyPort=PORT -Djavax.net.ssl.trustStore=stubs/backup/backup.p12
 * -Djavax.net.ssl.trustStorePassword=kontacts. PORT is a proxy that answers the phone's CONNECT and
 * passes the tunnel to an HTTPS server on a free port; backup.p12 holds its own self-signed
 * certificate for sync.example, as a key and as a trusted certificate.
 */
package backup;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class BackupServer {

    /** A contact as the server keeps it: the phone's key/value pairs, less id and group_id. */
    static final class StoredContact {
        String id;
        String uid;
        Map<String, String> fields;
        long stamp;
    }

    static final class Account {
        String password;
        final List<StoredContact> contacts = new ArrayList<StoredContact>();
    }

    private static final String GROUP_ID = "1";

    /** The certificate and its key, from the project folder. */
    public static final String KEYSTORE = "stubs/backup/backup.p12";
    public static final String KEYSTORE_PASSWORD = "kontacts";

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private int lastId = 0;
    private long lastStamp = 0;

    /** Starts the server with its proxy on 127.0.0.1:port (0 picks a free port); returns that port. */
    public static int start(int port) throws Exception {
        final BackupServer backend = new BackupServer();
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/kontacts/php/backend/", exchange -> backend.handle(exchange));
        server.start();
        int https = server.getAddress().getPort();
        ServerSocket proxy = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket phone = proxy.accept();
                    new Thread(() -> tunnel(phone, https)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return proxy.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backup server stand-in on 127.0.0.1:" + port);
    }

    /** Answers the phone's CONNECT request, then passes the bytes both ways to the HTTPS server. */
    private static void tunnel(Socket phone, int https) {
        try (Socket client = phone; Socket server = new Socket("127.0.0.1", https)) {
            InputStream request = client.getInputStream();
            // the request's head ends with an empty line
            for (int c, ends = 0; ends < 4 && (c = request.read()) >= 0;) {
                ends = c == '\r' || c == '\n' ? ends + 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> copy(request, server));
            up.start();
            copy(server.getInputStream(), client);
            up.join();
        } catch (Exception e) {
            // the phone or the server ended the tunnel
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) > 0;) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed its socket
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String answer;
        synchronized (this) {
            if (page.equals("test.php")) {
                answer = "OK";
            } else if (page.equals("register.php")) {
                answer = register(form(body, "user"), form(body, "passwd"));
            } else if (page.equals("login.php")) {
                answer = account(form(body, "user"), form(body, "passwd")) != null
                        ? "LOGGED IN" : "WRONG USER OR PASSWORD";
            } else if (page.equals("post.php")) {
                answer = post(split(form(body, "data")));
            } else if (page.equals("delete.php")) {
                answer = delete(split(form(body, "data")));
            } else {
                answer = "UNKNOWN PAGE";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String register(String user, String password) {
        if (user.length() == 0 || password.length() == 0) {
            return "EMPTY USER OR PASSWORD";
        }
        if (accounts.containsKey(user)) {
            return "USER EXISTS";
        }
        Account account = new Account();
        account.password = password;
        accounts.put(user, account);
        return "REGISTERED";
    }

    private Account account(String user, String password) {
        Account account = accounts.get(user);
        return account != null && account.password.equals(password) ? account : null;
    }

    /** Reads the head of a request (head|midlet|2.0|...|user|U|passwd|P|...), up to its empty token. */
    private static Map<String, String> head(Iterator<String> tokens) {
        if (tokens.hasNext()) {
            tokens.next();
        }
        return pairs(tokens);
    }

    /** Reads key|value pairs up to an empty key. */
    private static Map<String, String> pairs(Iterator<String> tokens) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        String key;
        while (tokens.hasNext() && (key = tokens.next()).length() > 0) {
            pairs.put(key, tokens.hasNext() ? tokens.next() : "");
        }
        return pairs;
    }

    private String post(List<String> data) {
        long begun = System.currentTimeMillis();
        Iterator<String> tokens = data.iterator();
        Map<String, String> head = head(tokens);
        Account account = account(String.valueOf(head.get("user")), String.valueOf(head.get("passwd")));
        if (account == null) {
            return "LOGIN FAILED|Wrong user or password";
        }
        long last = Long.parseLong(head.containsKey("last") ? head.get("last") : "-1");
        long now = Math.max(begun, lastStamp + 1);
        lastStamp = now;
        List<Map<String, String>> uploads = new ArrayList<Map<String, String>>();
        while (tokens.hasNext() && tokens.next().equals("contact")) {
            uploads.add(pairs(tokens));
        }
        List<StoredContact> matched = new ArrayList<StoredContact>();
        List<StoredContact> toUpdate = new ArrayList<StoredContact>();
        List<Map<String, String>> unknown = new ArrayList<Map<String, String>>();
        int updated = 0;
        for (Map<String, String> upload : uploads) {
            StoredContact stored = byUid(account, upload.get("uid"));
            if (stored == null || matched.contains(stored)) {
                unknown.add(upload);
                continue;
            }
            matched.add(stored);
            if (sameFields(stored.fields, upload)) {
                continue;
            }
            if (stored.stamp > last && revision(upload) <= last) {
                toUpdate.add(stored);
            } else {
                stored.fields = upload;
                stored.stamp = now;
                updated++;
            }
        }
        int created = 0;
        for (Map<String, String> upload : unknown) {
            StoredContact same = null;
            for (StoredContact stored : account.contacts) {
                if (same == null && !matched.contains(stored) && sameFields(stored.fields, upload)) {
                    same = stored;
                }
            }
            if (same == null) {
                same = new StoredContact();
                same.id = String.valueOf(++lastId);
                same.fields = upload;
                same.stamp = now;
                account.contacts.add(same);
                created++;
            }
            same.uid = upload.get("uid");
            matched.add(same);
        }
        List<StoredContact> deleted = new ArrayList<StoredContact>();
        List<StoredContact> toCreate = new ArrayList<StoredContact>();
        for (StoredContact stored : account.contacts) {
            if (!matched.contains(stored)) {
                (stored.stamp > last ? toCreate : deleted).add(stored);
            }
        }
        long end = System.currentTimeMillis();
        return "SUCCESSFUL|" + now + "|" + (end - begun) / 1000.0 + "|" + begun / 1000.0
                + "|CREATED|" + created + "|UPDATED|" + updated
                + "|DELETED|" + records(deleted, false) + "TOCREATE|" + records(toCreate, false)
                + "TOUPDATE|" + records(toUpdate, true);
    }

    /** A list's count and records, each ended by an empty token; DELETED and TOCREATE add one more. */
    private static String records(List<StoredContact> contacts, boolean withUid) {
        StringBuilder text = new StringBuilder().append(contacts.size()).append('|');
        for (StoredContact stored : contacts) {
            if (withUid) {
                text.append("uid|").append(escape(stored.uid)).append('|');
            } else {
                text.append("id|").append(stored.id).append("|group_id|").append(GROUP_ID).append('|');
            }
            for (Map.Entry<String, String> field : withoutMeta(stored.fields).entrySet()) {
                text.append(field.getKey()).append('|').append(escape(field.getValue())).append('|');
            }
            text.append('|');
        }
        return withUid ? text.toString() : text.append('|').toString();
    }

    private String delete(List<String> data) {
        Iterator<String> tokens = data.iterator();
        Map<String, String> head = head(tokens);
        Account account = account(String.valueOf(head.get("user")), String.valueOf(head.get("passwd")));
        if (account == null) {
            return "LOGIN FAILED|Wrong user or password";
        }
        int removed = 0;
        while (tokens.hasNext() && tokens.next().equals("id")) {
            String id = tokens.hasNext() ? tokens.next() : "";
            String group = tokens.hasNext() ? tokens.next() : "";
            for (Iterator<StoredContact> i = account.contacts.iterator(); i.hasNext();) {
                if (i.next().id.equals(id) && group.equals(GROUP_ID)) {
                    i.remove();
                    removed++;
                }
            }
        }
        return "SUCCESSFUL|" + removed;
    }

    private static StoredContact byUid(Account account, String uid) {
        for (StoredContact stored : account.contacts) {
            if (uid != null && uid.equals(stored.uid)) {
                return stored;
            }
        }
        return null;
    }

    /** Compares two contacts' fields, leaving aside uid, rev and telc. */
    private static boolean sameFields(Map<String, String> a, Map<String, String> b) {
        return withoutMeta(a).equals(withoutMeta(b));
    }

    private static Map<String, String> withoutMeta(Map<String, String> fields) {
        Map<String, String> rest = new LinkedHashMap<String, String>(fields);
        rest.remove("uid");
        rest.remove("rev");
        rest.remove("telc");
        return rest;
    }

    private static long revision(Map<String, String> upload) {
        return upload.containsKey("rev") ? Long.parseLong(upload.get("rev")) : -1;
    }

    /** The value of name in a body such as user=U&passwd=P, which the client does not URL-encode. */
    private static String form(String body, String name) {
        if (name.equals("data")) {
            return body.startsWith("data=") ? body.substring(5) : "";
        }
        for (String pair : body.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    /** Splits at each '|' that is not escaped; "!|" stands for '|' and "!!" for '!'. */
    static List<String> split(String data) {
        List<String> tokens = new ArrayList<String>();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (c == '!' && i + 1 < data.length()) {
                token.append(data.charAt(++i));
            } else if (c == '|') {
                tokens.add(token.toString());
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        if (token.length() > 0) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    private static String escape(String value) {
        return value.replace("!", "!!").replace("|", "!|");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
