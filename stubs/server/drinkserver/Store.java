// Stand-in for the "drink" backend (代酒师后台): its in-memory state, the money moves shared by the
// endpoints and the seed data loaded at start. Used only by DrinkServer.
package drinkserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Keeps every record in insertion-ordered maps keyed by ids from per-type counters, and changes
 * balances only through pay, refund and confirmRecharge. pay and refund each write a Bill, while a
 * recharge Bill adds to the balance only once confirmRecharge moves it from status 0 to 1. seed()
 * fills cities, shops and two users, funds the users through recharge then confirmRecharge, issues
 * tickets, and builds orders with addOrder and pay, then sets their status by hand.
 */
final class Store {

    static final String BUYER_MOBILE = "13800138000", BUYER_PASSWORD = "123456";
    /** 业务时钟固定东八区(客户端的时间格也按东八区画) */
    static final ZoneOffset CN = ZoneOffset.ofHours(8);
    static final long DAY = 86400, HOUR = 3600;
    static final long TOKEN_TTL = DAY;

    static final class User {
        String uid, mobile, pwd, name, gender = "1", face = "", address = "", lon = "", lat = "";
        BigDecimal account = BigDecimal.ZERO;
        long lastLogin;
    }

    static final class Shop {
        String id, name, desc, goodAt, address, range, price, gender, status, workType, age, weight, rise;
        String lat, lon, city, mobile, face;
        final List<String> album = new ArrayList<>();
    }

    static final class Msg {
        final int type; // 0 用户 1 代酒师
        final String comment;
        final long time;
        Msg(int type, String comment, long time) { this.type = type; this.comment = comment; this.time = time; }
    }

    /** status: -1 已取消(删除), 0 待付款, 1 已付款待确认, 2 待服务, 3 已完成, 4 退款中, 5 已退款 */
    static final class Order {
        String id, code, buyerId, shopId, city, address, mobile, buyer, remark = "", refundRemark = "";
        String serverCode = "", couponId = "";
        BigDecimal price, paid = BigDecimal.ZERO;
        long begin, end, addTime, gradeTime;
        int status, payType, grade;
        final List<Msg> thread = new ArrayList<>();
    }

    /** status: 0 未领取, 1 可用, 2 已使用 */
    static final class Ticket {
        String id, code, owner;
        BigDecimal amount;
        int status;
        long active, expire;
    }

    /** type: 2 充值, 1 付款, -1 退款; pay_type: 0 余额, 1 微信, 2 支付宝; status: 0 未完成, 1 成功 */
    static final class Bill {
        String id, uid, tradeNo, body, token = "";
        int type, payType, status;
        BigDecimal amount;
        long addTime;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Shop> shops = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Ticket> tickets = new LinkedHashMap<>();
    final Map<String, Bill> bills = new LinkedHashMap<>();
    final Set<String> collects = new LinkedHashSet<>(); // "uid|shop_id"
    final List<String[]> feedback = new ArrayList<>();
    final List<String[]> cities = new ArrayList<>(); // area_id, area_name, open
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, Integer> placeholders = new HashMap<>(); // 种子图片路径 -> 颜色, 首次读取时生成 PNG
    final String[] ages = {"18-22", "23-26", "27-30", "31-35", "36以上"};
    final String[] heights = {"155", "160", "165", "170", "175", "180", "185", "190"};
    final String[] weights = {"45", "50", "55", "60", "65", "70", "75", "80"};

    private int userSeq = 10000, shopSeq = 0, orderSeq = 1000, ticketSeq = 0, billSeq = 0;
    private final Random random = new Random(20150308);
    private final SecureRandom secure = new SecureRandom();

    static long now() { return System.currentTimeMillis() / 1000; }

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String hash(String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("djs|" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String secret() {
        return Long.toHexString(secure.nextLong()) + Long.toHexString(secure.nextLong());
    }

    String newToken() {
        String t = secret();
        tokens.put(t, now() + TOKEN_TTL);
        return t;
    }

    /** 只有本服务发过且已过期的 token 才算过期; "000" 和不认识的 token 放行 */
    boolean tokenExpired(String t) {
        Long exp = t == null ? null : tokens.get(t);
        return exp != null && exp < now();
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User addUser(String mobile, String pwd, String name, String gender) {
        User u = new User();
        u.uid = String.valueOf(++userSeq);
        u.mobile = mobile;
        u.pwd = hash(pwd);
        u.name = name;
        u.gender = gender;
        users.put(u.uid, u);
        return u;
    }

    /** 评分 = 已评价订单的平均分 */
    String grade(Shop s) {
        int n = 0, sum = 0;
        for (Order o : orders.values()) if (o.shopId.equals(s.id) && o.grade > 0) { n++; sum += o.grade; }
        return n == 0 ? "0" : new BigDecimal(sum).divide(new BigDecimal(n), 1, RoundingMode.HALF_UP).toPlainString();
    }

    /** 接单数 = 已付款、已接单、已完成的订单 */
    int orderNum(Shop s) {
        int n = 0;
        for (Order o : orders.values()) if (o.shopId.equals(s.id) && o.status >= 1 && o.status <= 3) n++;
        return n;
    }

    Order addOrder(User u, Shop s, long begin, long end, String address,
                   String mobile, String buyer, String remark, String city, long addTime) {
        Order o = new Order();
        o.id = String.valueOf(++orderSeq);
        o.code = "DJS" + DateTimeFormatter.ofPattern("yyyyMMdd").format(Instant.ofEpochSecond(addTime).atOffset(CN)) + o.id;
        o.buyerId = u.uid;
        o.shopId = s.id;
        o.city = city;
        o.address = address;
        o.mobile = mobile;
        o.buyer = buyer;
        o.remark = remark;
        o.price = new BigDecimal(s.price);
        o.begin = begin;
        o.end = end;
        o.addTime = addTime;
        orders.put(o.id, o);
        return o;
    }

    Ticket usableTicket(String id, String uid, long now) {
        Ticket t = tickets.get(id);
        return t != null && uid.equals(t.owner) && t.status == 1 && t.expire > now ? t : null;
    }

    Bill addBill(String uid, int type, int payType, int status, BigDecimal amount, String tradeNo, String body, long now) {
        Bill b = new Bill();
        b.id = String.valueOf(++billSeq);
        b.uid = uid;
        b.type = type;
        b.payType = payType;
        b.status = status;
        b.amount = amount;
        b.tradeNo = tradeNo.isEmpty() ? "djs_" + now + "_" + b.id : tradeNo;
        b.body = body;
        b.addTime = now;
        bills.put(b.id, b);
        return b;
    }

    /** 余额付款(先扣优惠券): 订单转为已付款, 记一笔付款账单, 生成消费码. 余额不够时返回 false */
    boolean pay(Order o, Ticket t, long now) {
        User u = users.get(o.buyerId);
        BigDecimal due = o.price.subtract(t == null ? BigDecimal.ZERO : t.amount).max(BigDecimal.ZERO);
        if (u.account.compareTo(due) < 0) return false;
        u.account = u.account.subtract(due);
        o.paid = due;
        o.payType = 0;
        o.status = 1;
        o.serverCode = String.format("%06d", random.nextInt(1000000));
        if (t != null) {
            t.status = 2;
            o.couponId = t.id;
        }
        addBill(u.uid, 1, 0, 1, due.negate(), "", "代酒师-订单付款" + o.code, now);
        return true;
    }

    /** 退款立即批准: 付款退回余额, 优惠券退回, 记一笔退款账单 */
    void refund(Order o, String remark, long now) {
        User u = users.get(o.buyerId);
        u.account = u.account.add(o.paid);
        o.status = 5;
        o.refundRemark = remark;
        Ticket t = tickets.get(o.couponId);
        if (t != null) t.status = 1;
        addBill(u.uid, -1, 0, 1, o.paid, "", "代酒师-订单退款" + o.code, now);
    }

    Bill recharge(User u, BigDecimal amount, int payType, String tradeNo, String body, long now) {
        Bill b = addBill(u.uid, 2, payType, 0, amount, tradeNo, body, now);
        b.token = secret();
        return b;
    }

    void confirmRecharge(Bill b) {
        if (b.status == 0) {
            b.status = 1;
            users.get(b.uid).account = users.get(b.uid).account.add(b.amount);
        }
    }

    Ticket addTicket(String code, String owner, String amount, int status, long active, long expire) {
        Ticket t = new Ticket();
        t.id = String.valueOf(++ticketSeq);
        t.code = code;
        t.owner = owner;
        t.amount = new BigDecimal(amount);
        t.status = status;
        t.active = active;
        t.expire = expire;
        tickets.put(t.id, t);
        return t;
    }

    /** 存储的图片; 种子图片是纯色 PNG, 首次读取时生成 */
    byte[] image(String path) {
        byte[] b = images.get(path);
        Integer rgb = placeholders.get(path);
        if (b == null && rgb != null) {
            BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) im.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(im, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            b = out.toByteArray();
            images.put(path, b);
        }
        return b;
    }

    // ---------------------------------------------------------------- 种子数据

    private static final String[] NAMES = {"林小雨", "陈浩", "王思琪", "张伟", "李婷婷", "黄志强", "吴佳佳", "刘阿杰",
            "郑雅琪", "许子豪", "蔡晓雯", "杨大鹏", "苏小美", "周晨", "罗芳芳", "何明明"};
    private static final String[] DRINKS = {"白酒", "红酒", "啤酒", "洋酒", "黄酒"};
    private static final String[] DESCS = {"酒量好，性格开朗，擅长活跃气氛", "商务宴请经验丰富，谈吐得体", "爱笑爱聊天，陪您喝得尽兴",
            "稳重靠谱，千杯不醉", "年轻有活力，会玩各种酒桌游戏"};
    private static final String[] DISTRICTS = {"思明区", "湖里区", "集美区", "海沧区", "同安区"};
    private static final String[] COMMENTS = {"很专业，喝得很开心", "准时到场，服务周到", "酒量惊人，帮我挡了不少酒",
            "态度很好，下次还约", "气氛带动得不错"};
    private static final int[] COLORS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE};

    void seed() {
        long now = now();
        long today = LocalDate.now(CN).atStartOfDay(CN).toEpochSecond();
        cities.add(new String[]{"60", "厦门", "1"});
        cities.add(new String[]{"61", "福州", "1"});
        cities.add(new String[]{"62", "泉州", "1"});
        cities.add(new String[]{"63", "漳州", "0"});

        // 16 位代酒师: 1-14 在厦门(60), 15-16 在福州(61); 偶数下标女, 奇数下标男; 6 号休息中
        for (int i = 0; i < NAMES.length; i++) {
            Shop s = new Shop();
            s.id = String.valueOf(++shopSeq);
            boolean xm = i < 14;
            s.name = NAMES[i];
            s.gender = i % 2 == 0 ? "0" : "1";
            s.desc = DESCS[i % 5];
            s.goodAt = DRINKS[i % 5] + "、" + DRINKS[(i + 2) % 5];
            s.address = xm ? "厦门市" + DISTRICTS[i % 5] : "福州市鼓楼区";
            s.range = String.valueOf(3 + i % 8);
            s.price = money(new BigDecimal(200 + 100 * (i % 4)));
            s.status = i == 5 ? "0" : "1";
            s.workType = i % 3 == 0 ? "1" : "0";
            s.age = String.valueOf(1 + i % 5);
            s.rise = String.valueOf(1 + (i * 3) % 8);
            s.weight = String.valueOf(1 + (i * 5) % 8);
            s.lat = String.format(java.util.Locale.US, "%.4f", xm ? 24.44 + 0.013 * (i % 7) : 26.07 + 0.01 * (i % 2));
            s.lon = String.format(java.util.Locale.US, "%.4f", xm ? 118.06 + 0.021 * (i % 5) : 119.30);
            s.city = xm ? "60" : "61";
            s.mobile = String.format("1860592%04d", i + 1);
            s.face = "/upload/face/shop" + s.id + ".png";
            placeholders.put(s.face, COLORS[i % COLORS.length]);
            for (int k = 1; k <= 3; k++) {
                String p = "/upload/album/" + s.id + "_" + k + ".png";
                s.album.add(p);
                placeholders.put(p, COLORS[(i + k) % COLORS.length]);
            }
            shops.put(s.id, s);
        }

        User buyer = addUser(BUYER_MOBILE, BUYER_PASSWORD, "测试买家", "1");
        buyer.face = "/upload/face/buyer" + buyer.uid + ".png";
        buyer.address = "厦门市思明区软件园二期";
        buyer.lat = "24.4880";
        buyer.lon = "118.1820";
        buyer.lastLogin = now - DAY;
        placeholders.put(buyer.face, 0x5C6BC0);
        User other = addUser("13900139000", "123456", "酒友阿明", "1");
        other.face = "/upload/face/buyer" + other.uid + ".png";
        placeholders.put(other.face, 0x26A69A);

        confirmRecharge(recharge(buyer, new BigDecimal(3000), 2, "", "代酒师-账户充值", now - 10 * DAY));
        recharge(buyer, new BigDecimal(500), 1, "", "代酒师-账户充值", now - 5 * DAY); // 未完成的充值
        confirmRecharge(recharge(other, new BigDecimal(20000), 2, "", "代酒师-账户充值", now - 90 * DAY));

        addTicket("HB0001", buyer.uid, "20.00", 1, now - 10 * DAY, now + 60 * DAY);
        addTicket("HB0002", buyer.uid, "50.00", 1, now - 10 * DAY, now + 60 * DAY);
        Ticket t3 = addTicket("HB0003", buyer.uid, "30.00", 1, now - 10 * DAY, now + 60 * DAY);
        addTicket("DJS888", null, "30.00", 0, now - DAY, now + 90 * DAY);
        addTicket("NEWUSER10", null, "10.00", 0, now - DAY, now + 90 * DAY);
        addTicket("OLD2014", null, "20.00", 0, now - 400 * DAY, now - 30 * DAY);

        String addr = "厦门市思明区软件园二期观日路";
        // 买家的订单, 每种状态一张: 1001 待付款, 1002 已付款, 1003 待服务, 1004 已完成未评价,
        // 1005 已完成已评价, 1006 已退款, 1007 已取消, 1008 退款中
        Order o = addOrder(buyer, shops.get("1"), today + DAY + 20 * HOUR, today + DAY + 24 * HOUR, addr,
                buyer.mobile, buyer.name, "", "60", now - HOUR);
        o = addOrder(buyer, shops.get("2"), today + 2 * DAY + 19 * HOUR, today + 2 * DAY + 23 * HOUR, addr,
                buyer.mobile, buyer.name, "无备注", "60", now - 2 * HOUR);
        pay(o, null, now - 2 * HOUR);
        o = addOrder(buyer, shops.get("3"), today + DAY + 13 * HOUR, today + DAY + 17 * HOUR, addr,
                buyer.mobile, buyer.name, "", "60", now - DAY);
        pay(o, t3, now - DAY);
        o.status = 2;
        o = addOrder(buyer, shops.get("1"), today - 3 * DAY + 20 * HOUR, today - 2 * DAY, addr,
                buyer.mobile, buyer.name, "", "60", now - 4 * DAY);
        pay(o, null, now - 4 * DAY);
        o.status = 3;
        o = addOrder(buyer, shops.get("2"), today - 6 * DAY + 19 * HOUR, today - 6 * DAY + 23 * HOUR, addr,
                buyer.mobile, buyer.name, "", "60", now - 7 * DAY);
        pay(o, null, now - 7 * DAY);
        o.status = 3;
        o.grade = 5;
        o.gradeTime = today - 5 * DAY + 10 * HOUR;
        o.thread.add(new Msg(0, "非常专业，朋友们都很满意", o.gradeTime));
        o.thread.add(new Msg(1, "谢谢老板，下次再约！", o.gradeTime + HOUR));
        o.thread.add(new Msg(0, "一定一定", o.gradeTime + 2 * HOUR));
        o = addOrder(buyer, shops.get("4"), today + 3 * DAY + 18 * HOUR, today + 3 * DAY + 22 * HOUR, addr,
                buyer.mobile, buyer.name, "", "60", now - 3 * DAY);
        pay(o, null, now - 3 * DAY);
        refund(o, "临时有事，不需要了", now - 2 * DAY);
        o = addOrder(buyer, shops.get("5"), today + 4 * DAY + 20 * HOUR, today + 5 * DAY, addr,
                buyer.mobile, buyer.name, "", "60", now - 3 * DAY);
        o.status = -1;
        o = addOrder(buyer, shops.get("7"), today + 2 * DAY + 12 * HOUR, today + 2 * DAY + 16 * HOUR, addr,
                buyer.mobile, buyer.name, "", "60", now - 5 * HOUR);
        pay(o, null, now - 5 * HOUR);
        o.status = 4;
        o.refundRemark = "行程取消";

        // 另一位用户的已完成并评价的订单, 给代酒师们带来评价和接单数(13、14 号无评价)
        for (int i = 0; i < 12; i++) {
            Shop s = shops.get(String.valueOf(i + 1));
            for (int k = 0; k <= i % 3; k++) {
                long begin = today - (10 + 7 * k + i) * DAY + 20 * HOUR;
                o = addOrder(other, s, begin, begin + 4 * HOUR, "厦门市湖里区万达广场", other.mobile,
                        other.name, "", s.city, begin - DAY);
                pay(o, null, begin - DAY);
                o.status = 3;
                o.grade = 3 + (i + k) % 3;
                o.gradeTime = begin + 6 * HOUR;
                o.thread.add(new Msg(0, COMMENTS[(i + k) % COMMENTS.length], o.gradeTime));
                if (k == 0 && i % 2 == 0) o.thread.add(new Msg(1, "谢谢支持，期待再次合作！", o.gradeTime + HOUR));
            }
        }
        collects.add(buyer.uid + "|2");
        collects.add(buyer.uid + "|7");
    }
}
