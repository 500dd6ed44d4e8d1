// Stand-in for the FindDoctor backend server: an in-memory HTTP server answering the app's form POSTs.
package net.kk.finddoctor.server;

/*
 * Every answer is computed from the request and the in-memory state (users, codes, tokens, push
 * bindings, patients, orders, ratings, feedback, avatars) laid over seed.json beside this file.
 * SMS (login and booking codes, order details) are "sent" by printing them to stdout and keeping
 * them in smsLog / lastCodes.
 *
 * Standalone run (port 8090, or the first argument):
 *   mvn -q test-compile exec:java -Dexec.mainClass=net.kk.finddoctor.server.FindDoctorServer -Dexec.classpathScope=test
 * From a test:
 *   FindDoctorServer s = FindDoctorServer.start(8090); ... s.lastCode("13800000000") ... s.stop();
 * The state maps below are public for tests to read (synchronize on the server while requests are
 * in flight).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class FindDoctorServer {

    // ---------------------------------------------------------------- seed model (seed.json)
    public static class Hospital { public int id; public String name, address, district, takeno; public double latitude, longitude; public boolean top3; }
    public static class Dept { public int id; public String name; }
    public static class Disease { public int id; public String name; public int deptid; }
    public static class Doctor {
        public int id, deptid, hospitalid, outpatienttype, price, votes; public String name, title; public double star;
        public List<String> schedule; public transient List<Slot> slots = new ArrayList<Slot>();
    }
    /** A bookable half-day; id is unique over all doctors (doctor id * 100 + n). */
    public static class Slot { public String id, name, date, half; public long time; public Doctor doctor; }
    public static class Seed {
        public int radius = 5000, codeValidMinutes = 10, tokenValidSeconds = 2592000;
        public List<Hospital> hospitals; public List<Dept> departments; public List<Disease> diseases; public List<Doctor> doctors;
        public Hot hot; public Version version; public Share share;
    }
    public static class Hot { public List<Integer> departments, diseases; }
    public static class Version { public String latest, url, description; }
    public static class Share { public String link, title, text; }

    // ---------------------------------------------------------------- state model
    public static class User {
        public int id; public String mobile, username, idcardno = "", avatar = "", apptag; public int gender;
        public String baid, buid, bcid; // push binding
    }
    public static class Token { public String accesstoken, refreshtoken; public int userId; public long expires; }
    public static class Code { public String mobile, code; public long time; public int patientId; public String slotId; }
    public static class Patient { public int id, userId, gender; public String username, idcardno, mobile; public boolean isdefault; }
    public static class Order {
        public long id; public String orderno, mobile, slotId, patientname, patientmobile, patientidcardno;
        public int userId, doctorId, patientId, visittype, status = 3, cancelreason, star; public long createtime;
        public double longitude, latitude;
    }
    public static class Feedback { public Integer userId; public String content, contact; public long time; }
    public static class Sms { public String mobile, text; public long time; }
    public static class Upload { public String name, contentType; public byte[] bytes; public int userId; }

    public final Seed seed;
    public final Map<String, Slot> slots = new LinkedHashMap<String, Slot>();
    /** Users by mobile. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Token> tokens = new LinkedHashMap<String, Token>();
    public final Map<String, Code> loginCodes = new LinkedHashMap<String, Code>();
    public final Map<String, Code> orderCodes = new LinkedHashMap<String, Code>();
    /** The last code (login or booking) sent to each mobile. */
    public final Map<String, String> lastCodes = new LinkedHashMap<String, String>();
    public final List<Sms> smsLog = new ArrayList<Sms>();
    public final Map<Integer, Patient> patients = new LinkedHashMap<Integer, Patient>();
    public final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    /** Stars given through order/evaluate, by doctor id. */
    public final Map<Integer, List<Integer>> ratings = new LinkedHashMap<Integer, List<Integer>>();
    public final List<Feedback> feedback = new ArrayList<Feedback>();
    /** Uploaded avatars by file name (served at /upload/NAME). */
    public final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    public volatile boolean verbose;

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger userSeq = new AtomicInteger(), patientSeq = new AtomicInteger(), uploadSeq = new AtomicInteger();
    private final AtomicLong orderSeq = new AtomicLong();
    private final ZoneId zone = ZoneId.systemDefault();

    // ---------------------------------------------------------------- lifecycle
    public static FindDoctorServer start(int port) throws IOException {
        FindDoctorServer s = new FindDoctorServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        FindDoctorServer s = new FindDoctorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        s.verbose = true;
        s.http.start();
        System.out.println("FindDoctor stand-in server listening on http://localhost:" + s.port() + "/");
        Thread.currentThread().join();
    }

    private FindDoctorServer(int port) throws IOException {
        seed = loadSeed();
        LocalDate today = LocalDate.now(zone);
        for (Doctor d : seed.doctors) {
            int n = 0;
            for (String e : d.schedule) {
                String[] p = e.trim().split("\\s+");
                Slot s = new Slot();
                s.id = String.valueOf(d.id * 100 + (++n));
                s.half = p[1];
                LocalDate date = today.plusDays(Integer.parseInt(p[0]));
                s.date = date.toString();
                s.name = s.date + " " + s.half;
                s.time = date.atTime("上午".equals(s.half) ? 8 : 14, 0).atZone(zone).toInstant().toEpochMilli();
                s.doctor = d;
                d.slots.add(s);
                slots.put(s.id, s);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "finddoctor-server"); t.setDaemon(true); return t; }));
        http.createContext("/", this::handle);
    }

    private static Seed loadSeed() throws IOException {
        InputStream in = FindDoctorServer.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream(new File("stubs/server/net/kk/finddoctor/server/seed.json"));
        try { return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class); } finally { in.close(); }
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    /** The last 6-digit code (login or booking) "sent" to this mobile, or null. */
    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    /** The text of the last SMS "sent" to this mobile (codes, order/send), or null. */
    public synchronized String lastSms(String mobile) {
        for (int i = smsLog.size() - 1; i >= 0; i--) if (smsLog.get(i).mobile.equals(mobile)) return smsLog.get(i).text;
        return null;
    }

    public synchronized User userByToken(String accesstoken) { Token t = tokens.get(accesstoken); return t == null ? null : userById(t.userId); }

    public long now() { return System.currentTimeMillis(); }

    // ---------------------------------------------------------------- HTTP plumbing
    static class Fail extends RuntimeException {
        final int code;
        private static final long serialVersionUID = 1L;
        Fail(int code, String message) { super(message); this.code = code; }
    }
    static final int ERR = 1, TOKEN_INVALID = 10001, TOKEN_OVERDUE = 10002;

    static class Part { String filename, contentType; byte[] bytes; }

    class Req {
        String path, base; Map<String, String> p = new LinkedHashMap<String, String>(); Map<String, Part> files = new LinkedHashMap<String, Part>();
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int i(String k, String what) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { throw new Fail(ERR, what + "参数有误"); } }
        int i(String k, int dflt) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return dflt; } }
        long l(String k, String what) { try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { throw new Fail(ERR, what + "参数有误"); } }
        double d(String k) { try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { throw new Fail(ERR, "无法获取您的位置，请重新定位"); } }
    }

    private static final List<String> PATHS = Arrays.asList("account/getlogincode", "account/login", "push/bind", "upgrade/check",
            "index/data", "tag/list", "tag/search", "doctor/search", "patient/list", "patient/default", "patient/add", "patient/edit",
            "patient/setdefault", "patient/delete", "order/getcode", "order/submit", "order/details", "order/list", "order/send",
            "order/cancel", "order/evaluate", "doctor/history", "hospital/history", "user/edit", "feedback/submit");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + port());
            if (ex.getRequestMethod().equals("GET") && serveFile(ex, path)) return;
            String api = path;
            Object body;
            int status = 200;
            if (!PATHS.contains(api)) {
                status = 404;
                body = envelope(404, "接口不存在: /" + path, null);
            } else {
                Req r = parse(ex, api, base);
                if (verbose) System.out.println("[server] " + ex.getRequestMethod() + " /" + api + " " + r.p.keySet());
                try {
                    Object[] res;
                    synchronized (this) { res = dispatch(r); }
                    body = envelope(0, (String) res[0], res[1]);
                } catch (Fail f) {
                    body = envelope(f.code, f.getMessage(), null);
                }
            }
            send(ex, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", gson.toJson(envelope(500, "服务器内部错误", null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> envelope(int code, String message, Object data) {
        return m("code", code, "message", message, "servertime", now(), "data", data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Req parse(HttpExchange ex, String api, String base) throws IOException {
        Req r = new Req();
        r.path = api;
        r.base = base;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) parseForm(q, r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, boundary, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.matches("(?is).*filename=\".*")) {
                Part part = new Part();
                part.filename = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                part.contentType = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : null;
                part.bytes = content;
                r.files.put(name, part);
            } else {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** GET of files the answers point at: avatars (generated placeholders and uploads), the update package, the share page. */
    private boolean serveFile(HttpExchange ex, String path) throws IOException {
        if (path.matches("avatar/(doctor|hospital)/\\d+\\.png")) {
            int id = Integer.parseInt(path.replaceAll("\\D", ""));
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((id * 0.13f) % 1f, path.contains("doctor") ? 0.45f : 0.25f, 0.85f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (path.startsWith("upload/")) {
            Upload u;
            synchronized (this) { u = uploads.get(path.substring("upload/".length())); }
            if (u == null) send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, u.contentType, u.bytes);
        } else if (path.startsWith("download/")) {
            send(ex, 200, "application/vnd.android.package-archive", ("FindDoctor " + seed.version.latest + " (stand-in package)").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("share")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + seed.share.title + "</title></head><body><h1>"
                    + seed.share.title + "</h1><p>" + seed.share.text + "</p></body></html>";
            send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            return false;
        }
        ex.close();
        return true;
    }

    // ---------------------------------------------------------------- the API
    /** Returns {message, data}; failures throw Fail. Runs under the server lock. */
    private Object[] dispatch(Req r) throws IOException {
        switch (r.path) {
            case "account/getlogincode": {
                String mobile = mobile(r.s("mobile"));
                String code = sendCode(mobile, "您的登录验证码是%s，" + seed.codeValidMinutes + "分钟内有效。如非本人操作，请忽略。");
                Code c = new Code(); c.mobile = mobile; c.code = code; c.time = now();
                loginCodes.put(mobile, c);
                return ok("验证码已发送至" + mask(mobile), 60);
            }
            case "account/login": {
                String mobile = mobile(r.s("mobile"));
                checkCode(loginCodes, mobile, r.s("code"));
                loginCodes.remove(mobile);
                User u = users.get(mobile);
                boolean fresh = u == null;
                if (fresh) {
                    u = new User(); u.id = userSeq.incrementAndGet(); u.mobile = mobile; u.username = "用户" + mobile.substring(7);
                    users.put(mobile, u);
                }
                if (!r.s("apptag").isEmpty()) u.apptag = r.s("apptag");
                Token t = new Token(); t.accesstoken = token(); t.refreshtoken = token(); t.userId = u.id;
                t.expires = now() + seed.tokenValidSeconds * 1000L;
                tokens.put(t.accesstoken, t);
                return ok(fresh ? "注册并登录成功" : "登录成功",
                        m("token", m("accesstoken", t.accesstoken, "refreshtoken", t.refreshtoken, "expiredin", seed.tokenValidSeconds),
                                "userinfo", userinfo(u)));
            }
            case "push/bind": {
                User u = auth(r);
                u.baid = r.s("baid"); u.buid = r.s("buid"); u.bcid = r.s("bcid");
                return ok("推送绑定成功", null);
            }
            case "upgrade/check": {
                Version v = seed.version;
                String mine = r.s("appversion");
                boolean up = compareVersions(v.latest, mine.isEmpty() ? "0" : mine) > 0;
                return ok(up ? "发现新版本" + v.latest : "当前已是最新版本",
                        m("url", abs(r, v.url), "version", v.latest, "isupgrade", up, "description", v.description));
            }
            case "index/data": {
                double lng = r.d("longitude"), lat = r.d("latitude");
                int filter = r.i("filter", 1);
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                int total = 0;
                for (Hospital h : byDistance(lat, lng)) {
                    int dist = distance(lat, lng, h);
                    if (dist > seed.radius) break;
                    int n = 0;
                    for (Doctor d : seed.doctors) if (d.hospitalid == h.id && matches(d, filter)) n++;
                    if (n == 0) continue;
                    total += n;
                    list.add(m("id", h.id, "name", h.name, "longitude", h.longitude, "latitude", h.latitude, "address", h.address,
                            "district", h.district, "distance", dist, "doctorcount", n));
                }
                String km = (seed.radius % 1000 == 0 ? String.valueOf(seed.radius / 1000) : String.valueOf(seed.radius / 1000.0)) + "公里";
                return ok(total == 0 ? "您附近" + km + "内暂无" + filterName(filter) + "医生" : "您附近" + km + "内有" + total + "位" + filterName(filter) + "医生",
                        m("total", total, "list", list));
            }
            case "tag/list": {
                List<Object> depts = new ArrayList<Object>(), diseases = new ArrayList<Object>();
                for (int id : seed.hot.departments) depts.add(m("id", id, "name", dept(id).name));
                for (int id : seed.hot.diseases) diseases.add(m("id", id, "name", disease(id).name));
                return ok("获取成功", m("deptlist", depts, "diseaselist", diseases));
            }
            case "tag/search": {
                auth(r);
                String key = r.s("key");
                List<Object> list = new ArrayList<Object>();
                if (!key.isEmpty()) {
                    for (Dept d : seed.departments) if (d.name.contains(key)) list.add(m("id", d.id, "name", d.name));
                    for (Disease d : seed.diseases) if (d.name.contains(key)) list.add(m("id", d.id, "name", d.name));
                }
                return ok(list.isEmpty() ? "没有找到与“" + key + "”相关的科室或疾病" : "找到" + list.size() + "个相关科室或疾病", list);
            }
            case "doctor/search": {
                String key = r.s("key");
                double lng = r.d("longitude"), lat = r.d("latitude");
                int filter = r.i("filter", 1);
                Dept dept = deptForKey(key);
                if (dept == null) return ok("没有找到与“" + key + "”相关的科室", null);
                Doctor best = null;
                for (Doctor d : seed.doctors) {
                    if (d.deptid != dept.id || !matches(d, filter)) continue;
                    if (best == null || distance(lat, lng, hospital(d.hospitalid)) < distance(lat, lng, hospital(best.hospitalid))) best = d;
                }
                if (best == null) return ok("暂无符合条件的" + dept.name + filterName(filter) + "医生", null);
                Hospital h = hospital(best.hospitalid);
                List<Object> schedule = new ArrayList<Object>();
                for (Slot s : best.slots) schedule.add(m("id", s.id, "name", s.name));
                return ok("已为您找到距离最近的" + dept.name + "医生",
                        m("id", best.id, "avatar", doctorAvatar(r, best), "star", doctorStar(best), "doctorname", best.name,
                                "distance", distance(lat, lng, h), "title", best.title, "deptname", dept.name, "deptid", dept.id,
                                "hospitalid", h.id, "hospitalname", h.name, "address", h.address, "latitude", h.latitude,
                                "longitude", h.longitude, "outpatienttype", best.outpatienttype, "price", best.price, "schedule", schedule));
            }
            case "patient/list": {
                User u = auth(r);
                List<Object> all = new ArrayList<Object>();
                for (Patient p : patients.values()) if (p.userId == u.id) all.add(patientJson(p));
                return ok("获取成功", page(all, r));
            }
            case "patient/default": {
                User u = auth(r);
                for (Patient p : patients.values()) if (p.userId == u.id && p.isdefault) return ok("获取成功", patientJson(p));
                return ok("您还没有默认就诊人，请先选择就诊人", null);
            }
            case "patient/add": {
                User u = auth(r);
                Patient p = new Patient();
                p.username = name(r.s("username"));
                p.gender = gender(r.s("gender"));
                p.idcardno = idcard(r.s("idcardno")).toUpperCase();
                p.mobile = mobile(r.s("mobile"));
                boolean first = true;
                for (Patient o : patients.values()) {
                    if (o.userId != u.id) continue;
                    first = false;
                    if (o.idcardno.equalsIgnoreCase(p.idcardno)) throw new Fail(ERR, "身份证号为" + p.idcardno + "的就诊人已存在");
                }
                p.id = patientSeq.incrementAndGet(); p.userId = u.id; p.isdefault = first;
                patients.put(p.id, p);
                return ok("添加就诊人成功", p.id);
            }
            case "patient/edit": {
                Patient p = ownPatient(auth(r), r);
                String field = r.s("field");
                if (field.equals("username")) p.username = name(r.s("username"));
                else if (field.equals("gender")) p.gender = gender(r.s("gender"));
                else if (field.equals("idcardno")) p.idcardno = idcard(r.s("idcardno")).toUpperCase();
                else if (field.equals("mobile")) p.mobile = mobile(r.s("mobile"));
                else throw new Fail(ERR, "不支持修改该项信息");
                return ok("修改成功", null);
            }
            case "patient/setdefault": {
                User u = auth(r);
                Patient p = ownPatient(u, r);
                for (Patient o : patients.values()) if (o.userId == u.id) o.isdefault = o == p;
                return ok("已将" + p.username + "设为默认就诊人", null);
            }
            case "patient/delete": {
                User u = auth(r);
                Patient p = ownPatient(u, r);
                patients.remove(p.id);
                if (p.isdefault) for (Patient o : patients.values()) if (o.userId == u.id) { o.isdefault = true; break; }
                return ok("已删除就诊人" + p.username, null);
            }
            case "order/getcode": {
                User u = auth(r);
                String mobile = mobile(r.s("mobile"));
                Patient p = ownPatient(u, r.i("patientid", "就诊人"));
                Slot s = slot(r.s("visittime"));
                String code = sendCode(mobile, "您正在预约" + hospital(s.doctor.hospitalid).name + s.doctor.name + "医生（" + s.name
                        + "），就诊人" + p.username + "，验证码%s，" + seed.codeValidMinutes + "分钟内有效。");
                Code c = new Code(); c.mobile = mobile; c.code = code; c.time = now(); c.patientId = p.id; c.slotId = s.id;
                orderCodes.put(mobile, c);
                return ok("验证码已发送至" + mask(mobile), 60);
            }
            case "order/submit": {
                User u = auth(r);
                String mobile = mobile(r.s("mobile"));
                Patient p = ownPatient(u, r.i("patientid", "就诊人"));
                Slot s = slot(r.s("visittime"));
                Code c = checkCode(orderCodes, mobile, r.s("code"));
                if (c.patientId != p.id || !c.slotId.equals(s.id)) throw new Fail(ERR, "验证码与预约信息不符，请重新获取验证码");
                if (!r.s("doctorid").isEmpty() && r.i("doctorid", "医生") != s.doctor.id) throw new Fail(ERR, "所选时段不属于该医生");
                for (Order o : orders.values())
                    if (o.patientId == p.id && o.slotId.equals(s.id) && o.status != 0) throw new Fail(ERR, p.username + "已预约该时段，请勿重复预约");
                orderCodes.remove(mobile);
                Order o = new Order();
                o.id = orderSeq.incrementAndGet(); o.userId = u.id; o.doctorId = s.doctor.id; o.slotId = s.id; o.mobile = mobile;
                o.patientId = p.id; o.patientname = p.username; o.patientmobile = p.mobile; o.patientidcardno = p.idcardno;
                o.visittype = r.i("visittype", 1); o.createtime = now();
                o.longitude = r.p.containsKey("longitude") ? r.d("longitude") : 0; o.latitude = r.p.containsKey("latitude") ? r.d("latitude") : 0;
                o.orderno = "FD" + fmt(o.createtime, "yyyyMMdd") + String.format("%06d", o.id);
                orders.put(o.id, o);
                return ok("预约成功", o.id);
            }
            case "order/details": {
                Order o = ownOrder(auth(r), r);
                Slot s = slots.get(o.slotId); Doctor d = s.doctor; Hospital h = hospital(d.hospitalid);
                int st = status(o);
                return ok("获取成功", m("id", o.id, "patientid", o.patientId, "doctorid", d.id, "outpatienttype", d.outpatienttype,
                        "status", st, "statusdescription", statusText(st), "createtime", fmt(o.createtime, "yyyy-MM-dd HH:mm"),
                        "orderno", o.orderno, "doctorname", d.name, "deptid", d.deptid, "deptname", dept(d.deptid).name,
                        "hospitalname", h.name, "hospitalid", h.id, "hospitaladdress", h.address, "price", d.price,
                        "hospitallongitude", h.longitude, "hospitallatitude", h.latitude, "visittime", s.name,
                        "takenoaddress", h.name + h.takeno, "patientname", o.patientname, "patientmobile", o.patientmobile,
                        "patientidcardno", o.patientidcardno));
            }
            case "order/list": {
                User u = auth(r);
                List<Order> mine = userOrders(u);
                Collections.sort(mine, new Comparator<Order>() {
                    public int compare(Order a, Order b) {
                        int c = Integer.compare(status(b), status(a));
                        return c != 0 ? c : Long.compare(slots.get(b.slotId).time, slots.get(a.slotId).time);
                    }
                });
                List<Object> items = new ArrayList<Object>();
                for (Order o : mine) {
                    Slot s = slots.get(o.slotId); Doctor d = s.doctor; int st = status(o);
                    items.add(m("id", o.id, "username", o.patientname, "avatar", doctorAvatar(r, d), "title", d.title, "star", o.star,
                            "visitdate", s.date, "visittime", s.half, "statusdescription", statusText(st), "deptname", dept(d.deptid).name,
                            "hospitalname", hospital(d.hospitalid).name, "price", d.price, "cancelreason", o.cancelreason,
                            "goPay", st == 3 ? "到付" : "", "doctorname", d.name, "doctorstar", (int) Math.round(doctorStar(d)), "status", st,
                            "completevisittime", fmt(s.time, "yyyyMMddHHmm") + String.format("%06d", o.id % 1000000)));
                }
                return ok("获取成功", m("sharelink", abs(r, seed.share.link), "sharetitle", seed.share.title, "sharecontent", seed.share.text,
                        "orderlist", page(items, r)));
            }
            case "order/send": {
                Order o = ownOrder(auth(r), r);
                if (status(o) == 0) throw new Fail(ERR, "该预约已取消，无法发送");
                Slot s = slots.get(o.slotId); Hospital h = hospital(s.doctor.hospitalid);
                sms(o.patientmobile, "【找医生】预约单号" + o.orderno + "：" + o.patientname + "，" + s.name + "，" + h.name + " "
                        + dept(s.doctor.deptid).name + " " + s.doctor.name + "（" + s.doctor.title + "），挂号费" + s.doctor.price
                        + "元（到付）。地址：" + h.address + "，取号：" + h.takeno + "。");
                return ok("预约信息已发送至" + mask(o.patientmobile), null);
            }
            case "order/cancel": {
                Order o = ownOrder(auth(r), r);
                int reason = r.i("reason", "取消原因");
                if (status(o) != 3) throw new Fail(ERR, "该预约当前为“" + statusText(status(o)) + "”，不能取消");
                o.status = 0; o.cancelreason = reason;
                return ok("已取消预约", null);
            }
            case "order/evaluate": {
                Order o = ownOrder(auth(r), r);
                int star = r.i("star", "评分");
                if (star < 1 || star > 5) throw new Fail(ERR, "请给出1到5星的评价");
                int st = status(o);
                if (st == 0) throw new Fail(ERR, "已取消的预约不能评价");
                if (st == 1) throw new Fail(ERR, "您已评价过该预约");
                o.status = 1; o.star = star;
                List<Integer> l = ratings.get(o.doctorId);
                if (l == null) ratings.put(o.doctorId, l = new ArrayList<Integer>());
                l.add(star);
                return ok("评价成功，感谢您的反馈", null);
            }
            case "doctor/history":
            case "hospital/history": {
                User u = auth(r);
                boolean doc = r.path.startsWith("doctor");
                List<Order> mine = userOrders(u);
                Collections.sort(mine, new Comparator<Order>() {
                    public int compare(Order a, Order b) { return Long.compare(b.id, a.id); }
                });
                Map<Integer, Object> seen = new LinkedHashMap<Integer, Object>();
                for (Order o : mine) {
                    Slot s = slots.get(o.slotId); Doctor d = s.doctor; Hospital h = hospital(d.hospitalid);
                    int key = doc ? d.id : h.id;
                    if (seen.containsKey(key)) continue;
                    seen.put(key, doc
                            ? m("id", d.id, "deptname", dept(d.deptid).name, "doctorname", d.name, "hospitalname", h.name,
                                "star", (int) Math.round(doctorStar(d)), "avatar", doctorAvatar(r, d), "title", d.title, "visitdate", s.date, "status", status(o))
                            : m("id", h.id, "deptname", dept(d.deptid).name, "hospitalname", h.name,
                                "avatar", r.base + "/avatar/hospital/" + h.id + ".png", "visitdate", s.date, "status", status(o)));
                }
                return ok("获取成功", page(new ArrayList<Object>(seen.values()), r));
            }
            case "user/edit": {
                User u = auth(r);
                String field = r.s("field");
                if (field.equals("username")) { u.username = name(r.s("username")); return ok("昵称修改成功", null); }
                if (field.equals("gender")) { u.gender = gender(r.s("gender")); return ok("性别修改成功", null); }
                if (field.equals("idcardno")) {
                    String id = idcard(r.s("idcardno")).toUpperCase();
                    int age = age(id);
                    u.idcardno = id;
                    return ok("身份证号修改成功", age);
                }
                if (field.equals("avatar")) {
                    Part f = r.files.get("avatar");
                    if (f == null || f.bytes.length == 0) throw new Fail(ERR, "请选择要上传的头像图片");
                    String ext = f.filename != null && f.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
                    Upload up = new Upload();
                    up.name = "avatar-" + u.id + "-" + uploadSeq.incrementAndGet() + ext;
                    boolean png = f.bytes.length > 4 && f.bytes[1] == 'P' && f.bytes[2] == 'N' && f.bytes[3] == 'G';
                    up.contentType = f.contentType == null || f.contentType.equals("application/octet-stream")
                            ? (png ? "image/png" : "image/jpeg") : f.contentType;
                    up.bytes = f.bytes; up.userId = u.id;
                    uploads.put(up.name, up);
                    u.avatar = r.base + "/upload/" + up.name;
                    return ok("头像上传成功", u.avatar);
                }
                throw new Fail(ERR, "不支持修改该项信息");
            }
            case "feedback/submit": {
                User u = r.s("accesstoken").isEmpty() ? null : auth(r);
                String content = r.s("content");
                if (content.isEmpty()) throw new Fail(ERR, "反馈内容不能为空");
                Feedback f = new Feedback(); f.userId = u == null ? null : u.id; f.content = content; f.contact = r.s("contact"); f.time = now();
                feedback.add(f);
                return ok("感谢您的反馈，我们会尽快处理", null);
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- helpers
    private static Object[] ok(String message, Object data) { return new Object[]{message, data}; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private User auth(Req r) {
        String t = r.s("accesstoken");
        if (t.isEmpty()) throw new Fail(TOKEN_INVALID, "请先登录");
        Token tok = tokens.get(t);
        if (tok == null) throw new Fail(TOKEN_INVALID, "登录信息无效，请重新登录");
        if (tok.expires < now()) throw new Fail(TOKEN_OVERDUE, "登录已超时，请重新登录");
        return userById(tok.userId);
    }

    private User userById(int id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    private Map<String, Object> userinfo(User u) {
        int age = 0;
        try { if (!u.idcardno.isEmpty()) age = age(u.idcardno); } catch (Fail ignored) { }
        return m("id", u.id, "mobile", u.mobile, "username", u.username, "gender", u.gender, "age", age, "idcardno", u.idcardno, "avatar", u.avatar);
    }

    private String token() { return UUID.randomUUID().toString().replace("-", ""); }

    private String sendCode(String mobile, String template) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastCodes.put(mobile, code);
        sms(mobile, "【找医生】" + String.format(template, code));
        return code;
    }

    private void sms(String mobile, String text) {
        Sms s = new Sms(); s.mobile = mobile; s.text = text; s.time = now();
        smsLog.add(s);
        System.out.println("[SMS to " + mobile + "] " + text);
    }

    private Code checkCode(Map<String, Code> codes, String mobile, String code) {
        Code c = codes.get(mobile);
        if (code.isEmpty()) throw new Fail(ERR, "请输入验证码");
        if (c == null) throw new Fail(ERR, "请先获取验证码");
        if (now() - c.time > seed.codeValidMinutes * 60000L) throw new Fail(ERR, "验证码已过期，请重新获取");
        if (!c.code.equals(code)) throw new Fail(ERR, "验证码错误，请重新输入");
        return c;
    }

    private static String mobile(String s) {
        if (!s.matches("1\\d{10}")) throw new Fail(ERR, "请输入正确的手机号");
        return s;
    }

    private static String mask(String mobile) { return mobile.substring(0, 3) + "****" + mobile.substring(7); }

    private static String name(String s) {
        if (s.isEmpty()) throw new Fail(ERR, "姓名不能为空");
        if (s.length() > 30) throw new Fail(ERR, "姓名不能超过30个字符");
        return s;
    }

    private static int gender(String s) {
        if (!s.matches("[012]")) throw new Fail(ERR, "请选择性别");
        return Integer.parseInt(s);
    }

    private static String idcard(String s) {
        if (!s.matches("\\d{14}[0-9a-zA-Z]|\\d{17}[0-9a-zA-Z]")) throw new Fail(ERR, "请输入正确有效的身份证号");
        return s;
    }

    /** Age from the birth date in an ID number: 18 digits yyyyMMdd at 7-14, 15 digits yyMMdd at 7-12 (19yy). */
    private int age(String id) {
        LocalDate birth;
        try {
            String ds = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
            birth = LocalDate.parse(ds, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            throw new Fail(ERR, "身份证号中的出生日期无效");
        }
        LocalDate today = Instant.ofEpochMilli(now()).atZone(zone).toLocalDate();
        if (birth.isAfter(today)) throw new Fail(ERR, "身份证号中的出生日期无效");
        return Period.between(birth, today).getYears();
    }

    private Patient ownPatient(User u, Req r) { return ownPatient(u, r.i("id", "就诊人")); }

    private Patient ownPatient(User u, int id) {
        Patient p = patients.get(id);
        if (p == null || p.userId != u.id) throw new Fail(ERR, "就诊人不存在");
        return p;
    }

    private Order ownOrder(User u, Req r) {
        Order o = orders.get(r.l("id", "预约"));
        if (o == null || o.userId != u.id) throw new Fail(ERR, "预约不存在");
        return o;
    }

    private List<Order> userOrders(User u) {
        List<Order> l = new ArrayList<Order>();
        for (Order o : orders.values()) if (o.userId == u.id) l.add(o);
        return l;
    }

    private Slot slot(String id) {
        Slot s = slots.get(id);
        if (s == null) throw new Fail(ERR, "请选择有效的就诊时段");
        return s;
    }

    /** 0 cancelled, 1 rated, 2 awaiting rating (slot time passed), 3 awaiting visit. */
    public synchronized int status(Order o) {
        return o.status == 3 && slots.get(o.slotId).time <= now() ? 2 : o.status;
    }

    private static String statusText(int st) { return new String[]{"已取消", "已评价", "待评价", "待就诊"}[st]; }

    private static Map<String, Object> patientJson(Patient p) {
        return m("id", p.id, "username", p.username, "gender", p.gender, "idcardno", p.idcardno, "mobile", p.mobile, "isdefault", p.isdefault ? 1 : 0);
    }

    private static Map<String, Object> page(List<Object> all, Req r) {
        int index = Math.max(1, r.i("pageindex", 1)), size = r.i("pagesize", 10);
        if (size < 1 || size > 100) size = 10;
        int from = Math.min(all.size(), (index - 1) * size), to = Math.min(all.size(), from + size);
        List<Object> list = new ArrayList<Object>(all.subList(from, to));
        return m("datalist", list, "currentcount", list.size(), "totalcount", all.size(), "iscontinue", to < all.size());
    }

    private boolean matches(Doctor d, int filter) {
        if (filter == 2) return hospital(d.hospitalid).top3;
        if (filter == 3) return d.outpatienttype == 2;
        return true;
    }

    private static String filterName(int filter) { return filter == 2 ? "三甲医院" : filter == 3 ? "专家门诊" : ""; }

    private Dept deptForKey(String key) {
        if (key.isEmpty()) return null;
        for (Dept d : seed.departments) if (d.name.equals(key)) return d;
        for (Disease d : seed.diseases) if (d.name.equals(key)) return dept(d.deptid);
        for (Dept d : seed.departments) if (d.name.contains(key) || key.contains(d.name)) return d;
        for (Disease d : seed.diseases) if (d.name.contains(key) || key.contains(d.name)) return dept(d.deptid);
        return null;
    }

    private Hospital hospital(int id) { for (Hospital h : seed.hospitals) if (h.id == id) return h; throw new Fail(ERR, "医院不存在"); }
    private Dept dept(int id) { for (Dept d : seed.departments) if (d.id == id) return d; throw new Fail(ERR, "科室不存在"); }
    private Disease disease(int id) { for (Disease d : seed.diseases) if (d.id == id) return d; throw new Fail(ERR, "疾病不存在"); }

    /** Seed star weighted by its votes, averaged with the stars given through order/evaluate; one decimal. */
    public synchronized double doctorStar(Doctor d) {
        double sum = d.star * d.votes; int n = d.votes;
        List<Integer> l = ratings.get(d.id);
        if (l != null) for (int s : l) { sum += s; n++; }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    private static String doctorAvatar(Req r, Doctor d) { return r.base + "/avatar/doctor/" + d.id + ".png"; }

    private static String abs(Req r, String url) { return url.startsWith("/") ? r.base + url : url; }

    private List<Hospital> byDistance(final double lat, final double lng) {
        List<Hospital> l = new ArrayList<Hospital>(seed.hospitals);
        Collections.sort(l, new Comparator<Hospital>() {
            public int compare(Hospital a, Hospital b) { return Integer.compare(distance(lat, lng, a), distance(lat, lng, b)); }
        });
        return l;
    }

    static int distance(double lat, double lng, Hospital h) { return (int) Math.round(haversine(lat, lng, h.latitude, h.longitude)); }

    /** Great-circle distance in metres. */
    public static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private String fmt(long millis, String pattern) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zone).format(DateTimeFormatter.ofPattern(pattern));
    }
}
