// Stand-in for the "drink" backend (代酒师后台) of cn.xm.djs, on the JDK's com.sun.net.httpserver.
// It serves by path whatever the host (the app reaches it through http.proxyHost/http.proxyPort):
// the DES-encrypted POST /drink/... API, the SMS gateway GET /mdsmssend.ashx, GET of stored
// images, and the FIR crash-report POST /crash/report.
package drinkserver;

import cn.xm.djs.utils.DES;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import drinkserver.Store.Bill;
import drinkserver.Store.Msg;
import drinkserver.Store.Order;
import drinkserver.Store.Shop;
import drinkserver.Store.Ticket;
import drinkserver.Store.User;

public final class DrinkServer {

    public static final String BUYER_MOBILE = Store.BUYER_MOBILE, BUYER_PASSWORD = Store.BUYER_PASSWORD, BUYER_UID = "10001";
    /** 相册图片给完整地址(原样交给看图界面), 其余图片给路径 */
    static final String IMG_HOST = "http://img.service.example";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store db = new Store();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, String> crashReports = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private int smsSeq;

    private DrinkServer(int port) throws IOException {
        db.seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    public static DrinkServer start(int port) throws IOException {
        DrinkServer s = new DrinkServer(port);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized String lastSms(String mobile) { return sms.get(mobile); }

    public synchronized List<String> crashReportIds() { return new ArrayList<>(crashReports.keySet()); }

    public static void main(String[] args) {
        try {
            DrinkServer s = start(Integer.parseInt(System.getProperty("port", "8080")));
            System.out.println("drink backend stand-in on port " + s.getPort()
                    + " (start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
            System.out.println("seeded buyer login: mobile " + BUYER_MOBILE + " password " + BUYER_PASSWORD);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    // ---------------------------------------------------------------- 传输

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/drink/")) {
                JsonObject q = null;
                try {
                    String text = body.length == 0 ? "{}" : DES.decrypt(new String(body, StandardCharsets.ISO_8859_1));
                    q = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    // 不是 DES 加密的 JSON
                }
                Object reply = q == null ? err(-1, "请求无法解密") : drink(path.substring(7), ex.getRequestHeaders().getFirst("token"), q);
                send(ex, 200, "text/plain; charset=utf-8", DES.encrypt(gson.toJson(reply)));
            } else if (path.endsWith("/mdsmssend.ashx")) {
                send(ex, 200, "text/plain; charset=utf-8", utf8(sms(ex.getRequestURI().getRawQuery())));
            } else if (post && path.equals("/crash/report")) {
                send(ex, 200, "application/json; charset=utf-8", utf8(crash(new String(body, StandardCharsets.UTF_8))));
            } else {
                byte[] img;
                synchronized (this) {
                    img = db.image(path);
                }
                if (img == null) send(ex, 404, "text/plain", utf8("not found"));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", utf8(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    // ---------------------------------------------------------------- 短信、崩溃报告

    private synchronized String sms(String rawQuery) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String kv : (rawQuery == null ? "" : rawQuery).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String mobile = p.containsKey("mobile") ? p.get("mobile") : "", content = p.containsKey("content") ? p.get("content") : "";
        sms.put(mobile, content);
        System.out.println("[SMS] to " + mobile + ": " + content);
        return String.valueOf(++smsSeq);
    }

    private synchronized String crash(String body) {
        String id = null;
        try {
            JsonElement v = JsonParser.parseString(body).getAsJsonObject().get("request_id");
            if (v != null && v.isJsonPrimitive()) id = v.getAsString();
        } catch (RuntimeException ignored) {
            // 不是 JSON
        }
        if (id == null || id.isEmpty()) return "{\"errors\":\"request_id missing\"}";
        if (crashReports.containsKey(id)) return "{\"errors\":\"request_id repeated\"}";
        crashReports.put(id, body);
        System.out.println("[crash report] " + id);
        return "{\"status\":\"ok\"}";
    }

    // ---------------------------------------------------------------- /drink/ 接口

    private synchronized Object drink(String p, String token, JsonObject q) {
        if (!p.equals("authorize/token") && db.tokenExpired(token)) return err(-9, "Token过期");
        long now = Store.now();
        switch (p) {
            case "authorize/token":
                return ok("token", db.newToken());
            case "system/config":
                return ok("age", items(db.ages), "height", items(db.heights), "weight", items(db.weights));
            case "map/city": {
                List<Object> list = new ArrayList<>();
                for (String[] c : db.cities)
                    if (!"1".equals(s(q, "open")) || "1".equals(c[2])) list.add(m("area_id", c[0], "area_name", c[1]));
                return ok("list", list);
            }
            case "authorize/checkmobile":
                return db.byMobile(s(q, "mobile")) == null ? ok() : err(-45, "手机号已被注册");
            case "authorize/register":
                return register(q);
            case "authorize/login": {
                User u = db.byMobile(s(q, "mobile"));
                if (u == null || !u.pwd.equals(Store.hash(s(q, "password")))) return err(-1, "手机号或密码错误");
                u.lastLogin = now;
                return ok("uid", u.uid, "nickname", u.name, "face", u.face, "mobile", u.mobile);
            }
            case "authorize/findpass": {
                User u = db.byMobile(s(q, "mobile"));
                if (u == null) return err(-1, "该手机号未注册");
                if (s(q, "password").isEmpty()) return err(-1, "密码不能为空");
                u.pwd = Store.hash(s(q, "password"));
                return ok();
            }
            case "authorize/updatepwd": {
                User u = db.users.get(s(q, "uid"));
                if (u == null) return err(-1, "用户不存在");
                if (!u.pwd.equals(Store.hash(s(q, "old_password")))) return err(-1, "原密码错误");
                if (s(q, "password").isEmpty()) return err(-1, "新密码不能为空");
                u.pwd = Store.hash(s(q, "password"));
                return ok();
            }
            case "authorize/userdetail": {
                User u = db.users.get(s(q, "uid"));
                if (u == null) return err(-1, "用户不存在");
                return ok("info", m("uid", u.uid, "user_name", u.name, "nickname", u.name, "gender", u.gender,
                        "face", u.face, "account", Store.money(u.account), "address", u.address, "longitude", u.lon,
                        "latitude", u.lat, "mobile", u.mobile, "last_login_time", String.valueOf(u.lastLogin)));
            }
            case "authorize/feedback":
                if (s(q, "comment").isEmpty()) return err(-1, "反馈内容不能为空");
                db.feedback.add(new String[]{s(q, "uid"), s(q, "way"), s(q, "comment"), String.valueOf(now)});
                return ok();
            case "shop/list":
                return shopList(q);
            case "shop/detail":
                return shopDetail(q);
            case "shop/comment": {
                List<Order> rated = new ArrayList<>();
                for (Order o : db.orders.values()) if (o.shopId.equals(s(q, "djs_id")) && o.grade > 0) rated.add(o);
                rated.sort(Comparator.comparingLong((Order o) -> o.gradeTime).reversed());
                List<Object> list = new ArrayList<>();
                for (Order o : slice(q, rated)) {
                    User b = db.users.get(o.buyerId);
                    list.add(m("order_id", o.id, "praise_grade", String.valueOf(o.grade), "comment", o.thread.get(0).comment,
                            "grade_time", String.valueOf(o.gradeTime), "face", b.face, "name", b.name,
                            "comment_num", String.valueOf(o.thread.size())));
                }
                return ok("count", String.valueOf(rated.size()), "list", list); // 空页也给 list, 客户端不看 ret
            }
            case "shop/review": {
                Order o = db.orders.get(s(q, "order_id"));
                if (o == null) return m("ret", -1, "msg", "订单不存在", "grade", "0", "list", new ArrayList<>());
                List<Object> list = new ArrayList<>();
                for (Msg x : o.thread)
                    list.add(m("type", String.valueOf(x.type), "comment", x.comment, "update_time", String.valueOf(x.time),
                            "face", x.type == 0 ? db.users.get(o.buyerId).face : db.shops.get(o.shopId).face));
                return ok("grade", String.valueOf(o.grade), "list", list);
            }
            case "buyer/collect": {
                User u = db.users.get(s(q, "uid"));
                Shop sh = db.shops.get(s(q, "shop_id"));
                if (u == null || sh == null) return err(-1, u == null ? "请先登录" : "代酒师不存在");
                String key = u.uid + "|" + sh.id;
                db.collects.remove(key);
                if (i(q, "status", 1) == 1) db.collects.add(key);
                return ok();
            }
            case "buyer/collectlist": {
                List<Shop> rows = new ArrayList<>();
                for (String key : db.collects)
                    if (key.startsWith(s(q, "uid") + "|")) rows.add(db.shops.get(key.substring(key.indexOf('|') + 1)));
                Collections.reverse(rows); // 最近收藏的在前
                final double[] here = loc(q);
                return page(q, rows, sh -> shopRow(sh, here), null);
            }
            case "buyer/ticket": {
                List<Ticket> rows = new ArrayList<>();
                for (Ticket t : db.tickets.values()) {
                    if (!s(q, "uid").equals(t.owner)) continue;
                    boolean usable = t.status == 1 && t.expire > now;
                    if (s(q, "status").isEmpty() || ("1".equals(s(q, "status")) ? usable : s(q, "status").equals(String.valueOf(t.status))))
                        rows.add(t);
                }
                return page(q, rows, this::ticketRow, rows.size() + "张");
            }
            case "buyer/createticket": {
                User u = db.users.get(s(q, "uid"));
                Ticket found = null;
                for (Ticket t : db.tickets.values()) if (t.code.equalsIgnoreCase(s(q, "code"))) found = t;
                if (u == null || found == null || found.owner != null || found.expire <= now) return err(-1, "优惠券无效");
                found.owner = u.uid;
                found.status = 1;
                return ok("ticket", ticketRow(found));
            }
            case "buyer/recharge": {
                User u = db.users.get(s(q, "uid"));
                BigDecimal amount = dec(s(q, "amount"));
                if (u == null || amount.signum() <= 0) return err(-1, u == null ? "用户不存在" : "充值金额无效");
                Bill b = db.recharge(u, amount, i(q, "pay_type", 0), s(q, "trade_no_code"),
                        s(q, "body").isEmpty() ? "代酒师-账户充值" : s(q, "body"), now);
                return ok("id", b.id, "token", b.token);
            }
            case "buyer/uprecharge": {
                Bill b = db.bills.get(s(q, "id"));
                if (b == null || b.type != 2 || b.token.isEmpty() || !b.token.equals(s(q, "token"))) return err(-1, "充值单无效");
                db.confirmRecharge(b);
                return ok();
            }
            case "buyer/rechargelist": {
                List<Bill> rows = new ArrayList<>();
                for (Bill b : db.bills.values()) if (b.uid.equals(s(q, "uid"))) rows.add(b);
                rows.sort(Comparator.comparingLong((Bill b) -> b.addTime).thenComparingInt(b -> Integer.parseInt(b.id)).reversed());
                return page(q, rows, this::billRow, null);
            }
            case "buyer/view": {
                Bill b = db.bills.get(s(q, "bill_id"));
                if (b == null || !b.uid.equals(s(q, "uid"))) return err(-1, "账单不存在");
                return ok("bill", billRow(b));
            }
            case "order/calendar":
                return calendar(q);
            case "order/create":
                return createOrder(q, now);
            case "order/view": {
                Order o = db.orders.get(s(q, "order_id"));
                if (o == null || o.status == -1 || !o.buyerId.equals(s(q, "uid"))) return err(-1, "订单不存在");
                Shop sh = db.shops.get(o.shopId);
                return ok("order", m("order_id", o.id, "order_code", o.code, "status", String.valueOf(o.status),
                        "server_code", o.status == 2 ? o.serverCode : "", "mobile", o.mobile, "shopmobile", sh.mobile,
                        "begin_time", String.valueOf(o.begin), "end_time", String.valueOf(o.end), "address", o.address,
                        "name", sh.name, "buyer", o.buyer, "djs_id", sh.id, "face", sh.face, "price", Store.money(o.price),
                        "add_time", String.valueOf(o.addTime), "remark", o.remark, "ordergrade", String.valueOf(o.grade),
                        "grade", db.grade(sh), "good_at", sh.goodAt, "pay_type", String.valueOf(o.payType),
                        "coupon_id", o.couponId));
            }
            case "order/paybefore": {
                Order o = db.orders.get(s(q, "id"));
                if (o == null || o.status != 0 || o.end <= now) return err(-1, "订单已失效");
                if (!s(q, "coupon_id").isEmpty() && db.usableTicket(s(q, "coupon_id"), o.buyerId, now) == null)
                    return err(-1, "优惠券不可用");
                return ok();
            }
            case "order/pay":
                return payOrder(q, now);
            case "order/refundorder": {
                Order o = db.orders.get(s(q, "order_id"));
                if (o == null || !o.buyerId.equals(s(q, "uid"))) return err(-1, "订单不存在");
                if (i(q, "status", 0) == 1) { // 删除未付款订单
                    if (o.status != 0) return err(-1, "只能删除未付款的订单");
                    o.status = -1;
                    return ok();
                }
                if (o.status != 1 && o.status != 2) return err(-1, "该订单不能退款");
                db.refund(o, s(q, "remark"), now);
                return ok();
            }
            case "order/buyerorder": {
                int tab = i(q, "status", 0);
                List<Order> rows = new ArrayList<>();
                for (Order o : db.orders.values()) {
                    if (!o.buyerId.equals(s(q, "buyer_id")) || o.status == -1) continue;
                    if (tab == 0 || (tab == 1 && o.status == 0) || (tab == 2 && (o.status == 1 || o.status == 2 || o.status == 4))
                            || (tab == 3 && (o.status == 3 || o.status == 5))) rows.add(o);
                }
                rows.sort(Comparator.comparingLong((Order o) -> o.addTime).thenComparingInt(o -> Integer.parseInt(o.id)).reversed());
                return page(q, rows, o -> {
                    Shop sh = db.shops.get(o.shopId);
                    return m("order_id", o.id, "order_code", o.code, "face", sh.face, "name", sh.name, "gender", sh.gender,
                            "add_time", String.valueOf(o.addTime), "price", Store.money(o.price), "begin_time", String.valueOf(o.begin),
                            "status", String.valueOf(o.status), "buyer_order_status", o.grade > 0 ? "1" : "0");
                }, null);
            }
            case "order/addcomment": {
                Order o = db.orders.get(s(q, "order_id"));
                if (o == null || !o.buyerId.equals(s(q, "uid"))) return err(-1, "订单不存在");
                if (o.status != 3) return err(-1, "订单完成后才能评价");
                if (s(q, "comment").isEmpty()) return err(-1, "评论不能为空");
                int grade = Math.min(i(q, "grade", 0), 5);
                if (grade > 0) { // 评分; grade 0 只是追加留言
                    if (o.grade > 0) return err(-1, "该订单已评价");
                    o.grade = grade;
                    o.gradeTime = now;
                } else if (o.grade == 0) {
                    return err(-1, "请先评分");
                }
                o.thread.add(new Msg(i(q, "type", 0) == 0 ? 0 : 1, s(q, "comment"), now));
                return ok();
            }
            default:
                return err(-1, "未知接口 /drink/" + p);
        }
    }

    private Object register(JsonObject q) {
        String mobile = s(q, "mobile"), union = s(q, "union_id");
        if (!mobile.matches("1\\d{10}")) return err(-1, "手机号格式不正确");
        User u = db.byMobile(mobile);
        if (u != null) {
            if (union.isEmpty()) return err(-45, "手机号已被注册"); // 微信绑定已注册的手机号
        } else {
            if (s(q, "password").isEmpty()) return err(-1, "密码不能为空");
            String name = !s(q, "nick_name").isEmpty() ? s(q, "nick_name") : !s(q, "user_name").isEmpty() ? s(q, "user_name") : mobile;
            u = db.addUser(mobile, s(q, "password"), name, "0".equals(s(q, "gender")) ? "0" : "1");
        }
        u.lastLogin = Store.now();
        return ok("uid", u.uid, "nickname", u.name);
    }

    private Object shopList(JsonObject q) {
        final double[] here = loc(q);
        List<Shop> rows = new ArrayList<>();
        for (Shop sh : db.shops.values())
            if (eq(q, "city", sh.city) && eq(q, "gender", sh.gender) && eq(q, "work_type", sh.workType) && eq(q, "age", sh.age)
                    && eq(q, "weight", sh.weight) && eq(q, "rise", sh.rise)) rows.add(sh);
        String order = s(q, "order");
        if ("distance".equals(order) && here != null) rows.sort(Comparator.comparingDouble(sh -> km(sh, here)));
        else if ("grade".equals(order)) rows.sort(Comparator.comparingDouble((Shop sh) -> Double.parseDouble(db.grade(sh))).reversed());
        else if ("order_times".equals(order)) rows.sort(Comparator.comparingInt((Shop sh) -> db.orderNum(sh)).reversed());
        return page(q, rows, sh -> shopRow(sh, here), null);
    }

    private Object shopDetail(JsonObject q) {
        Shop sh = db.shops.get(s(q, "djs_id"));
        if (sh == null) return err(-1, "代酒师不存在");
        List<Object> album = new ArrayList<>();
        for (String p : sh.album) album.add(m("image_url", IMG_HOST + p));
        return ok("shop", m("shop_id", sh.id, "name", sh.name, "description", sh.desc, "price", sh.price,
                "praise_grade", db.grade(sh), "good_at", sh.goodAt, "gender", sh.gender, "address", sh.address,
                "range", sh.range, "sevice_status", sh.status,
                "collect_flag", db.collects.contains(s(q, "uid") + "|" + sh.id) ? "1" : "0", "work_type", sh.workType,
                "age", sh.age, "weight", sh.weight, "rise", sh.rise, "latitude", sh.lat, "longitude", sh.lon,
                "img_add", sh.face, "order_num", String.valueOf(db.orderNum(sh)), "album_add", album));
    }

    /** 当天(东八区)被占用的时段, 截在当天之内; 没有也给 [] */
    private Object calendar(JsonObject q) {
        List<Object> today = new ArrayList<>();
        long start;
        try {
            String[] d = s(q, "date").split("-");
            start = LocalDate.of(Integer.parseInt(d[0].trim()), Integer.parseInt(d[1].trim()), Integer.parseInt(d[2].trim()))
                    .atStartOfDay(Store.CN).toEpochSecond();
        } catch (RuntimeException e) {
            return m("ret", -1, "msg", "日期格式不正确", "today", today);
        }
        long end = start + Store.DAY;
        for (Order o : db.orders.values())
            if (o.shopId.equals(s(q, "shop_id")) && o.status >= 0 && o.status <= 3 && o.begin < end && o.end > start)
                today.add(m("begin_time", String.valueOf(Math.max(o.begin, start)), "end_time", String.valueOf(Math.min(o.end, end))));
        return ok("today", today);
    }

    private Object createOrder(JsonObject q, long now) {
        User u = db.users.get(s(q, "buyer_id"));
        Shop sh = db.shops.get(s(q, "shop_id"));
        if (u == null) return err(-1, "请先登录");
        if (sh == null) return err(-1, "代酒师不存在");
        long begin = lng(q, "begin_time"), end = lng(q, "end_time");
        for (Order o : db.orders.values()) // 重发的同一请求给回同一订单
            if (o.status == 0 && o.buyerId.equals(u.uid) && o.shopId.equals(sh.id) && o.begin == begin && o.end == end)
                return ok("id", o.id, "order_code", o.code);
        if ("0".equals(sh.status)) return err(-1, "该代酒师在休息中，无法预约");
        if (end <= begin || end - begin > Store.DAY) return err(-1, "预约时间不正确");
        if (begin + Store.HOUR <= now) return err(-1, "预约时间已过");
        if (s(q, "address").isEmpty()) return err(-1, "请设置服务地点");
        for (Order o : db.orders.values())
            if (o.shopId.equals(sh.id) && o.status >= 0 && o.status <= 2 && o.begin < end && o.end > begin)
                return err(-1, "该时段已被预约");
        Order o = db.addOrder(u, sh, begin, end, s(q, "address"),
                s(q, "mobile").isEmpty() ? u.mobile : s(q, "mobile"), s(q, "buyer").isEmpty() ? u.name : s(q, "buyer"),
                s(q, "remark"), s(q, "city").isEmpty() ? sh.city : s(q, "city"), now);
        return ok("id", o.id, "order_code", o.code);
    }

    /** 只有余额付款能成: 第三方(微信/支付宝)没有到账通知, 订单保持未付款 */
    private Object payOrder(JsonObject q, long now) {
        Order o = db.orders.get(s(q, "id"));
        if (o == null || !o.buyerId.equals(s(q, "uid"))) return err(-1, "订单不存在");
        if (o.status != 0 || o.end <= now) return err(-1, "订单已失效");
        Ticket t = null;
        if (!s(q, "coupon_id").isEmpty()) {
            t = db.usableTicket(s(q, "coupon_id"), o.buyerId, now);
            if (t == null) return err(-1, "优惠券不可用");
        }
        if (i(q, "pay_type", 0) != 0) return err(-1, "未收到第三方支付的到账通知，订单未付款");
        if (!db.pay(o, t, now)) return err(-1, "余额不足");
        return ok();
    }

    // ---------------------------------------------------------------- 行

    private Map<String, Object> shopRow(Shop sh, double[] here) {
        return m("shop_id", sh.id, "name", sh.name, "img_add", sh.face, "gender", sh.gender,
                "order_num", String.valueOf(db.orderNum(sh)), "distance", here == null ? "0" : String.format(Locale.US, "%.2f", km(sh, here)),
                "description", sh.desc, "praise_grade", db.grade(sh), "price", sh.price);
    }

    private Map<String, Object> ticketRow(Ticket t) {
        return m("id", t.id, "amount", Store.money(t.amount), "ticket_code", t.code, "status", String.valueOf(t.status),
                "active_date", String.valueOf(t.active), "expire_time", String.valueOf(t.expire));
    }

    private Map<String, Object> billRow(Bill b) {
        return m("id", b.id, "trade_no_code", b.tradeNo, "status", String.valueOf(b.status), "add_time", String.valueOf(b.addTime),
                "type", String.valueOf(b.type), "pay_type", String.valueOf(b.payType), "amount", Store.money(b.amount), "body", b.body);
    }

    private static List<Object> items(String[] values) {
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < values.length; k++) list.add(m("id", String.valueOf(k + 1), "value", values[k]));
        return list;
    }

    // ---------------------------------------------------------------- 小工具

    /** 分页: cur_page 从 1 起; 空页给 ret -38 */
    private static <T> Object page(JsonObject q, List<T> rows, Function<T, Object> row, String count) {
        List<T> part = slice(q, rows);
        if (part.isEmpty()) return err(-38, "没有更多数据");
        List<Object> list = new ArrayList<>();
        for (T t : part) list.add(row.apply(t));
        return count == null ? ok("list", list) : ok("list", list, "count", count);
    }

    private static <T> List<T> slice(JsonObject q, List<T> rows) {
        int size = Math.max(1, i(q, "page_size", 12)), from = (Math.max(1, i(q, "cur_page", 1)) - 1) * size;
        return from >= rows.size() ? Collections.<T>emptyList() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static double[] loc(JsonObject q) {
        try {
            return new double[]{Double.parseDouble(s(q, "longitude")), Double.parseDouble(s(q, "latitude"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 球面距离, 公里 */
    private static double km(Shop sh, double[] here) {
        double la1 = Math.toRadians(here[1]), la2 = Math.toRadians(Double.parseDouble(sh.lat));
        double dLo = Math.toRadians(Double.parseDouble(sh.lon) - here[0]);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static boolean eq(JsonObject q, String key, String value) {
        return s(q, key).isEmpty() || s(q, key).equals(value);
    }

    private static String s(JsonObject q, String key) {
        JsonElement v = q.get(key);
        return v == null || !v.isJsonPrimitive() ? "" : v.getAsString().trim();
    }

    private static int i(JsonObject q, String key, int def) {
        try {
            return new BigDecimal(s(q, key)).intValue();
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static long lng(JsonObject q, String key) {
        try {
            return new BigDecimal(s(q, key)).longValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static BigDecimal dec(String v) {
        try {
            return new BigDecimal(v);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m(kv);
        Map<String, Object> r = m("ret", 0);
        r.putAll(map);
        return r;
    }

    private static Map<String, Object> err(int ret, String msg) { return m("ret", ret, "msg", msg); }
}
