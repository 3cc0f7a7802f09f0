/*
 * Stand-in for the app's backend (the crane game's server at shop.example, the url_* strings):
 * a small JSON-over-HTTP server on loopback that answers every path the app posts to, from what it
 * stored in memory (devices, profiles, mail accounts, the passwords it mails, sessions, purchases and
 * points). Mail is printed to System.out instead of being sent. Tests may read and seed the public
 * maps, mark a device unsubscribed, and read the request log.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    /** A player's account: made by regist.php (profile) or glogreg.php (mail link). */
    public static class Account {
        public String userid, nickname = "", country = "", birthday = "", mail = "";
        public long points;
    }

    /** uuid -> the last login-check body that device sent. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** uuid -> messaging token (devid), from the login check and the token refresh. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** uuid -> the account linked to that device. */
    public final Map<String, Account> profiles = new ConcurrentHashMap<>();
    public final Map<String, Account> nicknames = new ConcurrentHashMap<>();
    public final Map<String, Account> mails = new ConcurrentHashMap<>();
    /** mail address -> the password last mailed to it. */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** uuid -> session id handed out by the last login check. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Set<String> unsubscribed = ConcurrentHashMap.newKeySet();
    /** Accepted googlepurchase.php bodies, one per purchase token. */
    public final List<JSONObject> purchases = Collections.synchronizedList(new ArrayList<>());
    /** uuid -> points of a device that has no account (an account keeps its own). */
    public final Map<String, Long> points = new ConcurrentHashMap<>();
    /** Each request as "path body", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Mails it would have sent, as "to: text". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    /** {id, name} rows of countries.php; the first is the placeholder id 0. */
    public final List<String[]> countries = new ArrayList<>(List.of(new String[]{"0", "-"},
            new String[]{"81", "Japan"}, new String[]{"1", "United States"}, new String[]{"82", "Korea"},
            new String[]{"886", "Taiwan"}, new String[]{"44", "United Kingdom"}));
    /** Login-check messages: svrmsg is shown once logged in; a non-empty altmsg answers ALTERSITE with alturl. */
    public volatile String svrmsg = "", altmsg = "", alturl = "";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUser = new AtomicInteger(1000);

    public GameServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void markUnsubscribed(String uuid) {
        unsubscribed.add(uuid);
    }

    /** Points of the device: its account's, or its own when it has none. */
    public long pointsOf(String uuid) {
        Account acc = profiles.get(uuid);
        return acc != null ? acc.points : points.getOrDefault(uuid, 0L);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        int code = 200;
        String answer;
        try {
            JSONObject reply = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            if (reply == null) {
                code = 404;
                answer = "";
            } else {
                answer = reply.toString();
            }
        } catch (JSONException e) {
            answer = "{\"status\":\"ERROR\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private String newId(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private synchronized JSONObject answer(String path, JSONObject in) throws JSONException {
        String uuid = in.optString("uuid");
        switch (path) {
            case "/api/countries.php": {
                JSONArray list = new JSONArray();
                for (String[] c : countries) {
                    list.put(new JSONObject().put("id", c[0]).put("name", c[1]));
                }
                return status("SUCCESS").put("list", list);
            }
            case "/api/checklogin.php": {
                // A full login check carries "v"; the token refresh only devid and uuid.
                boolean login = in.has("v");
                if (!in.optString("devid").isEmpty()) {
                    tokens.put(uuid, in.optString("devid"));
                }
                if (login) {
                    devices.put(uuid, in);
                    sessions.put(uuid, newId(16));
                }
                Account acc = profiles.get(uuid);
                String st = unsubscribed.contains(uuid) ? "DISAPPROVAL" : altmsg.isEmpty() ? "SUCCESS" : "ALTERSITE";
                return status(st).put("ssid", sessions.getOrDefault(uuid, ""))
                        .put("userid", acc != null ? acc.userid : "").put("usertype", acc != null ? "1" : "0")
                        .put("svrmsg", svrmsg).put("altmsg", altmsg).put("alturl", alturl);
            }
            case "/api/return.php":
                unsubscribed.remove(uuid);
                return status("SUCCESS");
            case "/api/regist.php": {
                String nick = in.optString("nickname");
                if (nick.isEmpty() || uuid.isEmpty()) {
                    return status("ERROR");
                }
                Account acc = profiles.get(uuid);
                Account owner = nicknames.get(nick);
                if (owner != null && owner != acc) {
                    return status("DUPLICATEUSER");
                }
                acc = accountOf(uuid);
                nicknames.remove(acc.nickname);
                acc.nickname = nick;
                acc.country = in.optString("country");
                acc.birthday = in.optString("birthday");
                nicknames.put(nick, acc);
                return status("SUCCESS");
            }
            case "/api/passrequest.php": {
                String mail = in.optString("mailadd");
                if (!mails.containsKey(mail)) {
                    return status("NOMATCH");
                }
                String pass = newId(4);
                passwords.put(mail, pass);
                String text = mail + ": Your password for the takeover is " + pass;
                outbox.add(text);
                System.out.println("[backend] mail to " + text);
                return status("SUCCESS");
            }
            case "/api/passauth.php":
                return status(passOk(in.optString("mailadd"), in.optString("pass")) ? "SUCCESS" : "NOMATCH");
            case "/api/glogreg.php": {
                String mail = in.optString("mailadd");
                if (mail.isEmpty() || uuid.isEmpty()) {
                    return status("ERROR");
                }
                Account acc = mails.get(mail);
                if (acc == null) {
                    acc = accountOf(uuid);
                    mails.remove(acc.mail);
                    acc.mail = mail;
                    mails.put(mail, acc);
                }
                moveTo(uuid, acc);
                return status("SUCCESS");
            }
            case "/api/takeover.php": {
                String mail = in.optString("mailtext");
                if (uuid.isEmpty() || !passOk(mail, in.optString("passtext"))) {
                    return status("NOMATCH");
                }
                moveTo(uuid, mails.get(mail));
                return status("SUCCESS");
            }
            case "/api/googlepurchase.php": {
                String serial = in.optString("serial");
                JSONObject item = new JSONObject(in.optString("itemdetail", "{}"));
                String token = new JSONObject(in.optString("itempurchase", "{}")).optString("purchaseToken");
                boolean seen = false;
                synchronized (purchases) {
                    for (JSONObject p : purchases) {
                        seen |= !token.isEmpty() && token.equals(p.optString("token"));
                    }
                }
                // A purchase token is credited once; a repeated upload is still acknowledged.
                if (!seen) {
                    long add = item.optLong("price_amount_micros") / 1_000_000L;
                    purchases.add(new JSONObject(in.toString()).put("token", token).put("points", add));
                    Account acc = profiles.get(serial);
                    if (acc != null) {
                        acc.points += add;
                    } else {
                        points.merge(serial, add, Long::sum);
                    }
                }
                return status("SUCCESS").put("payload", in.optString("payload"));
            }
            default:
                return null;
        }
    }

    private boolean passOk(String mail, String pass) {
        String sent = passwords.get(mail);
        return mails.containsKey(mail) && sent != null && sent.equals(pass);
    }

    /** The device's account, made (with a new user id) when it has none. */
    private Account accountOf(String uuid) {
        return profiles.computeIfAbsent(uuid, u -> {
            Account acc = new Account();
            acc.userid = Integer.toString(nextUser.incrementAndGet());
            Long own = points.remove(u);
            acc.points = own == null ? 0 : own;
            return acc;
        });
    }

    /** Links the account to this device only, as the one device that holds it. */
    private void moveTo(String uuid, Account acc) {
        profiles.values().removeIf(a -> a == acc);
        profiles.put(uuid, acc);
    }
}
