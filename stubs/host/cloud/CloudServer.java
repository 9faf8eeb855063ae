// Stands in for the XWatch cloud API at http://cloud.example/v1/... : an in-memory server the app
// reaches through the JVM proxy settings, answering from the users, sessions and data it keeps.
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class CloudServer {
    private static final String[] STEP = {"counts", "calories", "miles"};
    private static final String[] SLEEP = {"qualitys"};

    static class Day {
        String device = "band";
        int active;
        TreeMap<Integer, double[]> quarters = new TreeMap<>();
    }

    private final HttpServer server;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, JSONObject> goals = new HashMap<>();
    private final Map<String, Day> days = new HashMap<>();
    private final Set<String> requests = new HashSet<>();
    private final Set<String> friends = new HashSet<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, Integer> cut = new HashMap<>();
    private final Map<String, String> failures = new HashMap<>();
    /** Fields left out of the days sync-data answers, as the cloud sends a day that lacks them. */
    public final Set<String> omit = new HashSet<>();
    private final Random random = new Random();
    private int version;
    private String versionUrl = "";
    private final String aboutTitle = "XWatch";
    private final String aboutContent = "XWatch keeps your watch's steps, sleep and alarms in step with your phone.";

    private CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static CloudServer start() {
        CloudServer c;
        try {
            c = new CloudServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(c.port()));
        return c;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized String lastCode(String to) {
        return codes.get(to);
    }

    public synchronized void publishVersion(int code, String url) {
        version = code;
        versionUrl = url;
    }

    public synchronized int addUser(String phone, String email, String passwordHash, String nickname) {
        try {
            JSONObject u = newUser(phone, email, null, passwordHash);
            u.put("info", new JSONObject().put("nickname", nickname).put("sex", 0).put("height", 170)
                    .put("weight", 60000).put("birthday", "1990-01-01"));
            return u.getInt("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addStep(int user, String day, int index, int count, int calorie, int mile) {
        Day d = day("step", user, day);
        if (d.quarters.put(index, new double[]{count, calorie, mile}) == null) d.active += 15 * 60;
    }

    public synchronized void addSleep(int user, String day, int index, int quality) {
        day("sleep", user, day).quarters.put(index, new double[]{quality});
    }

    public synchronized void addRequest(int from, int to) {
        requests.add(from + "," + to);
    }

    public synchronized void addFriends(int a, int b) {
        friends.add(a + "," + b);
        friends.add(b + "," + a);
    }

    public synchronized JSONObject user(String login) {
        return find("phone", login) != null ? find("phone", login) : find("email", login);
    }

    public synchronized JSONObject goals(int user) {
        return goalsOf(user);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Calls to this path (e.g. "goals/my") get no answer: the connection is closed, a network error. */
    public synchronized void cut(String path) {
        cut.put(path, 0);
    }

    /** How many calls the cut path has had. */
    public synchronized int cutCalls(String path) {
        return cut.getOrDefault(path, 0);
    }

    /** Answers the next call to this path (e.g. "users/register") with status 500 and this body. */
    public synchronized void failNext(String path, String body) {
        failures.put(path, body);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        byte[] raw = buf.toByteArray();
        String path = ex.getRequestURI().getPath();
        String p = path.startsWith("/v1/") ? path.substring(4) : path;
        if (cut.containsKey(p)) {
            cut.put(p, cut.get(p) + 1);
            ex.close();
            return;
        }
        if (avatars.containsKey(p)) {
            reply(ex, 200, "image/jpeg", avatars.get(p));
            return;
        }
        if (failures.containsKey(p)) {
            reply(ex, 500, "text/plain; charset=utf-8", failures.remove(p).getBytes(StandardCharsets.UTF_8));
            return;
        }
        int code = 200;
        Object out;
        try {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            out = answer(p, body, sessions.get(cookie(ex)), ex, raw);
        } catch (Failure f) {
            code = f.code;
            out = message(f.getMessage());
        } catch (Exception e) {
            code = 400;
            out = message(String.valueOf(e.getMessage()));
        }
        reply(ex, code, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String p, JSONObject in, Integer me, HttpExchange ex, byte[] raw) throws JSONException {
        String phone = in.optString("phone"), email = in.optString("email"), openId = in.optString("weixin-openid");
        String to = email.isEmpty() ? phone : email, by = email.isEmpty() ? "phone" : "email";
        JSONObject ok = new JSONObject().put("result", true);
        switch (p) {
            case "users/send-verify-sms":
            case "users/send-verify-email":
                if (find(by, to) != null) throw new Failure(400, "This " + by + " is already registered");
                return sendCode(to);
            case "users/reset-password-sms":
            case "users/reset-password-email":
                if (find(by, to) == null) throw new Failure(404, "No user with this " + by);
                return sendCode(to);
            case "users/is-has-weixin-user":
                return new JSONObject().put("result", find("weixin", in.optString("open-id")) != null);
            case "users/register": {
                JSONObject u;
                if (!openId.isEmpty()) {
                    u = newUser(null, null, openId, "");
                } else {
                    if (find(by, to) != null) throw new Failure(400, "This " + by + " is already registered");
                    if (!in.optString("code").equals(codes.get(to))) throw new Failure(400, "Wrong verification code");
                    u = newUser(phone, email, null, in.getString("password"));
                }
                return login(ex, u);
            }
            case "users/login": {
                JSONObject u = openId.isEmpty() ? find(by, to) : find("weixin", openId);
                if (u == null) throw new Failure(404, "No user with this account");
                if (openId.isEmpty() && !in.optString("password").equals(passwords.get(u.getInt("id"))))
                    throw new Failure(400, "Wrong password");
                return login(ex, u);
            }
            case "users/reset-password": {
                JSONObject u = find(by, to);
                if (u == null) throw new Failure(404, "No user with this " + by);
                if (!in.optString("code").equals(codes.get(to))) throw new Failure(400, "Wrong verification code");
                passwords.put(u.getInt("id"), in.getString("password"));
                return ok;
            }
            case "app-update/version-info":
                return new JSONObject().put("curr", version).put("download-url", versionUrl);
            case "app-info/about-us":
                return new JSONObject().put("title", aboutTitle).put("content", aboutContent);
            case "feedback/submit":
                feedback.add(in.optString("contact-info") + ": " + in.optString("content"));
                return ok;
        }
        if (me == null) throw new Failure(401, "Please log in first");
        JSONObject self = byId(me);
        switch (p) {
            case "users/update":
                self.put("info", new JSONObject().put("nickname", in.optString("nickname")).put("sex", in.optInt("sex"))
                        .put("height", in.optInt("height")).put("weight", in.optInt("weight"))
                        .put("birthday", in.optString("birthday")));
                return self;
            case "goals/my":
                return goalsOf(me);
            case "goals/update-goals": {
                JSONObject g = goalsOf(me);
                for (String k : new String[]{"steps", "weight", "calorie", "mile", "sleep", "deep-sleep"}) g.put(k, in.opt(k));
                return g;
            }
            case "step/commit":
            case "sleep/commit":
                commit(p.substring(0, p.indexOf('/')), me, in);
                return ok;
            case "step/sync-data":
            case "sleep/sync-data":
                return sync(p.substring(0, p.indexOf('/')), me, in.getJSONArray("dates"));
            case "avatar/upload": {
                String form = new String(raw, StandardCharsets.ISO_8859_1);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
                int start = form.indexOf("\r\n\r\n", form.indexOf("name=\"file\"")) + 4;
                String name = "avatar/" + (avatars.size() + 1) + ".jpg";
                avatars.put(name, Arrays.copyOfRange(raw, start, form.indexOf(boundary, start)));
                return self.put("head-pic-url", "http://cloud.example/v1/" + name);
            }
            case "friend/query-users": {
                String k = in.optString("keyword");
                JSONArray r = new JSONArray();
                for (JSONObject u : users) {
                    int id = u.getInt("id");
                    if (id != me && (k.equals("" + id) || k.equals(account(u, "phone")) || k.equals(account(u, "email"))
                            || k.equals(profile(u).getJSONObject("info").optString("nickname"))))
                        r.put(profile(u).put("today-steps", todaySteps(id)));
                }
                return r;
            }
            case "friend/add-request": {
                JSONObject u = in.has("friend-id") ? byId(in.getInt("friend-id")) : in.has("friend-phone")
                        ? find("phone", in.getString("friend-phone")) : find("email", in.optString("friend-email"));
                if (u == null) throw new Failure(404, "User does not exist");
                int id = u.getInt("id");
                if (id == me) throw new Failure(400, "You cannot add yourself");
                if (friends.contains(me + "," + id)) throw new Failure(400, "You are already friends");
                requests.add(me + "," + id);
                return ok;
            }
            case "friend/list-add-request":
            case "friend/list-my-add-request": {
                JSONArray r = new JSONArray();
                for (JSONObject u : users) {
                    int id = u.getInt("id");
                    if (requests.contains(p.endsWith("my-add-request") ? me + "," + id : id + "," + me))
                        r.put(new JSONObject().put("from-user", profile(u)));
                }
                return r;
            }
            case "friend/handle-add-request": {
                int from = in.getInt("from-users-id");
                if (!requests.remove(from + "," + me)) throw new Failure(404, "No such request");
                if (in.optBoolean("pass")) addFriends(from, me);
                return ok;
            }
            case "friend/list": {
                JSONArray r = new JSONArray();
                for (JSONObject u : users) {
                    int id = u.getInt("id");
                    if (friends.contains(me + "," + id))
                        r.put(new JSONObject().put("users", profile(u)).put("today-steps", todaySteps(id)));
                }
                return r;
            }
            case "friend/delete": {
                int id = in.getInt("friend-id");
                if (!friends.remove(me + "," + id)) throw new Failure(404, "Not your friend");
                friends.remove(id + "," + me);
                return ok;
            }
            case "friend/step-info": {
                int id = in.getInt("friend-id");
                if (!friends.contains(me + "," + id)) throw new Failure(404, "Not your friend");
                Day d = days.get("step " + id + " " + today());
                double[] sum = new double[3];
                if (d != null) for (double[] v : d.quarters.values()) for (int i = 0; i < 3; i++) sum[i] += v[i];
                return new JSONObject().put("today-stat", new JSONObject().put("count", (int) sum[0])
                        .put("calorie", sum[1] / 100).put("mile", sum[2] / 100)
                        .put("time", d == null ? 0 : d.active / 3600.0));
            }
        }
        throw new Failure(404, "No such call: " + p);
    }

    private JSONObject sendCode(String to) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        System.out.println("[cloud] code for " + to + ": " + code);
        return new JSONObject().put("result", true);
    }

    private JSONObject newUser(String phone, String email, String openId, String password) throws JSONException {
        JSONObject u = new JSONObject().put("id", users.size() + 1);
        if (phone != null && !phone.isEmpty()) u.put("phone", new JSONObject().put("phone", phone));
        if (email != null && !email.isEmpty()) u.put("email", new JSONObject().put("email", email));
        if (openId != null) u.put("weixin", new JSONObject().put("open-id", openId));
        users.add(u);
        passwords.put(u.getInt("id"), password);
        return u;
    }

    private JSONObject login(HttpExchange ex, JSONObject u) throws JSONException {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, u.getInt("id"));
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        return u;
    }

    private static String cookie(HttpExchange ex) {
        String c = ex.getRequestHeaders().getFirst("Cookie");
        if (c != null) for (String part : c.split(";\\s*")) if (part.startsWith("sid=")) return part.substring(4);
        return "";
    }

    private JSONObject find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject u : users) if (value.equals(account(u, key))) return u;
        return null;
    }

    private static String account(JSONObject u, String key) {
        JSONObject entry = u.optJSONObject(key);
        return entry == null ? null : entry.optString(key.equals("weixin") ? "open-id" : key);
    }

    private JSONObject byId(int id) {
        return id > 0 && id <= users.size() ? users.get(id - 1) : null;
    }

    private static JSONObject profile(JSONObject u) throws JSONException {
        JSONObject copy = new JSONObject(u.toString());
        if (!copy.has("info")) copy.put("info", new JSONObject());
        return copy;
    }

    private JSONObject goalsOf(int user) {
        try {
            if (!goals.containsKey(user))
                goals.put(user, new JSONObject().put("steps", 0).put("weight", 0).put("calorie", 0.0)
                        .put("mile", 0.0).put("sleep", 0.0).put("deep-sleep", 0.0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return goals.get(user);
    }

    private Day day(String model, int user, String date) {
        String key = model + " " + user + " " + date;
        if (!days.containsKey(key)) days.put(key, new Day());
        return days.get(key);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private int todaySteps(int user) {
        Day d = days.get("step " + user + " " + today());
        int sum = 0;
        if (d != null) for (double[] v : d.quarters.values()) sum += (int) v[0];
        return sum;
    }

    private void commit(String model, int user, JSONObject in) throws JSONException {
        String[] fields = model.equals("step") ? STEP : SLEEP;
        JSONArray datas = in.getJSONArray("datas");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject data = datas.getJSONObject(i);
            Day d = day(model, user, data.getString("date"));
            JSONArray ix = data.getJSONArray("indexs");
            for (int j = 0; j < ix.length(); j++) {
                double[] v = new double[fields.length];
                for (int k = 0; k < fields.length; k++) v[k] = data.getJSONArray(fields[k]).getDouble(j);
                d.quarters.put(ix.getInt(j), v);
            }
            if (model.equals("step")) {
                d.active = data.optInt("total-active-time");
                d.device = in.optString("device-type", d.device);
            }
        }
    }

    private JSONArray sync(String model, int user, JSONArray dates) throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = 0; i < dates.length(); i++) {
            Day d = days.get(model + " " + user + " " + dates.getString(i));
            if (d == null) {
                r.put(JSONObject.NULL);
                continue;
            }
            JSONObject data = new JSONObject().put("date", dates.getString(i) + "T00:00:00Z").put("interval", 15 * 60);
            if (model.equals("step")) {
                JSONArray ix = new JSONArray(), counts = new JSONArray(), cal = new JSONArray(), miles = new JSONArray();
                for (Map.Entry<Integer, double[]> e : d.quarters.entrySet()) {
                    ix.put(e.getKey());
                    counts.put((int) e.getValue()[0]);
                    cal.put(e.getValue()[1]);
                    miles.put(e.getValue()[2]);
                }
                data.put("indexs", ix).put("counts", counts).put("calories", cal).put("miles", miles)
                        .put("total-active-time", d.active).put("device-type", d.device);
            } else {
                JSONArray qualities = new JSONArray();
                for (int j = 0; j < 96; j++) qualities.put(d.quarters.containsKey(j) ? (int) d.quarters.get(j)[0] : JSONObject.NULL);
                data.put("qualitys", qualities);
            }
            for (String k : omit) data.remove(k);
            r.put(data);
        }
        return r;
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
