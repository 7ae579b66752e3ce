/*
 * Stand-in for the app's REST server (BaseUrl.BASE_URL, https://server.example/shixin/rest/), written
 * from the app's callers. Everything is kept in memory; the configuration it serves (dictionary
 * values, recharge packages, VIP months, banks, latest version) is read from config.json.
 * The app reaches it through the JVM's proxy settings: plain HTTP requests arrive with their absolute
 * URL, and HTTPS requests CONNECT to its HTTPS proxy port (the HTTP port + 1 when one is given), which ends
 * TLS with a certificate for server.example (made by keytool into target/server.p12, trusted through
 * sslContext()) and hands the request to the HTTP port. Only the path is used. Parameters arrive as
 * "data" = XXTEA(json) in Base64 (query for GET, form body for POST); answers are
 * {"code","message","result"} with the codes of Constants.Code.
 * Run alone: java server.RestServer PORT [config.json]  (PORT 0 = any; prints the two ports).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.xxtea.XXTEA;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class RestServer implements HttpHandler {

    private static final String KEY = "YOUR_XXTEA_KEY";
    private static final String PREFIX = "/shixin/rest/";
    // uploads are served back under the same prefix, on the host the app's requests name
    private static final String FILE_URL = "http://server.example/shixin/rest/files/";
    // its key and certificate for server.example
    private static final String KEYSTORE = "target/server.p12";
    private static SSLContext sslContext;
    // last SMS code per mobile (also written to the log)
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ServerSocket httpsProxy;
    private final JSONObject config;
    private final Random random = new Random();
    private long nextId = 1;

    private final Map<Long, JSONObject> members = new LinkedHashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<String, Long> openids = new HashMap<>();     // "type:openid" -> member
    private final Map<String, Long> tokens = new HashMap<>();      // token -> member, newest only
    private final Set<String> follows = new LinkedHashSet<>();     // "member:target"
    private final Map<Long, JSONObject> videos = new LinkedHashMap<>();
    private final Set<String> zans = new HashSet<>();              // "video:member"
    private final Set<String> paid = new HashSet<>();              // "video:member", red packet sent
    private final List<JSONObject> comments = new ArrayList<>();
    private final Map<Long, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<Long, JSONObject> orders = new HashMap<>();
    private final List<JSONObject> records = new ArrayList<>();    // private orders and withdrawals
    private final Map<String, byte[]> files = new HashMap<>();

    private RestServer(int port, String configPath) throws IOException {
        String path = configPath != null ? configPath : System.getProperty("server.config", "stubs/server/config.json");
        config = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        JSONObject version = config.getJSONObject("version");
        files.put(version.getString("file"), version.getString("content").getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
        httpsProxy = httpsProxy(port == 0 ? 0 : port + 1, getPort());
    }

    /**
     * Starts an HTTPS proxy on port (0 = any) for the HTTP server on httpPort: it answers a CONNECT, ends TLS
     * with the certificate for server.example and relays the plain request to httpPort and back.
     */
    public static ServerSocket httpsProxy(int port, final int httpPort) throws IOException {
        final ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final SSLContext tls = sslContext();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    final Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, tls, httpPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "https-proxy");
        accept.setDaemon(true);
        accept.start();
        return proxy;
    }

    /**
     * A TLS context that holds the stand-in's key and trusts its certificate; the key is made when missing or a day
     * old. Loaded once a JVM, for the proxies and the clients of that JVM alike.
     */
    public static synchronized SSLContext sslContext() throws IOException {
        if (sslContext != null) {
            return sslContext;
        }
        File file = new File(KEYSTORE);
        if (!file.exists() || file.lastModified() < System.currentTimeMillis() - 24 * 3600 * 1000L) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            file.delete();
            try {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                        "-keyalg", "RSA", "-dname", "CN=server.example", "-ext", "san=dns:server.example", "-validity", "30",
                        "-storetype", "PKCS12", "-keystore", KEYSTORE, "-storepass", "changeit").inheritIO().start().waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "changeit".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "changeit".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            sslContext = context;
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Answers a CONNECT, ends TLS on the tunnel and relays the plain request to the HTTP port and back. */
    private static void tunnel(Socket client, SSLContext tls, int httpPort) {
        try {
            InputStream in = client.getInputStream();
            for (int tail = 0; tail != 0x0d0a0d0a; ) {
                int c = in.read();
                if (c < 0) {
                    throw new EOFException();
                }
                tail = tail << 8 | c;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Socket secure = tls.getSocketFactory().createSocket(client, null, true);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            relay(plain.getInputStream(), secure.getOutputStream(), secure);
            relay(secure.getInputStream(), plain.getOutputStream(), plain);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void relay(final InputStream from, final OutputStream to, final Socket closing) {
        new Thread(() -> {
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = from.read(buf)) != -1; ) {
                    to.write(buf, 0, n);
                    to.flush();
                }
            } catch (IOException ignored) {
                // the other side closed
            }
            close(closing);
        }).start();
    }

    private static void close(Closeable socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Starts a server on port (0 = any) with the config file at configPath (null = default). */
    public static RestServer start(int port, String configPath) throws IOException {
        return new RestServer(port, configPath);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsProxyPort() {
        return httpsProxy.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        close(httpsProxy);
    }

    /** The last SMS code sent to mobile, as the server's log shows it. */
    public static String lastCode(String mobile) {
        return CODES.get(mobile);
    }

    /** A member's recharge orders (price, pay_type, status 0 unpaid / 1 paid), as the billing side sees them. */
    public List<JSONObject> orders(long memberId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (o.getLongValue("member_id") == memberId) {
                rows.add(o);
            }
        }
        return rows;
    }

    public static void main(String[] args) throws IOException {
        RestServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println(server.getPort() + " " + server.getHttpsProxyPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean served = path.startsWith(PREFIX);
        path = served ? path.substring(PREFIX.length()) : path;
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            if (!contentType.startsWith("multipart/")) {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            if (!served || path.startsWith("files/")) {
                // a file it holds; anything else outside its endpoints is not found
                out = served ? files.get(path.substring(6)) : null;
                type = URLConnection.guessContentTypeFromName(path);
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else if (path.equals("pay/alipay_notify")) {
                // the payment provider's callback: plain form fields, plain answer
                type = "text/plain";
                out = alipayNotify(form.get("out_trade_no")).getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject res;
                if (path.equals("common/uploadFile") || path.equals("video/uploadVideo")) {
                    res = upload(path, contentType, body);
                } else {
                    String data = form.get("data");
                    JSONObject p = data == null ? new JSONObject() : JSON.parseObject(XXTEA.decryptBase64StringToString(data, KEY));
                    if (path.contains("inner/") && !tokens.containsKey(ex.getRequestHeaders().getFirst("token"))) {
                        res = res(4, "请先登录", null);
                    } else {
                        res = route(path, p);
                    }
                }
                out = JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = JSON.toJSONString(res(0, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject route(String path, JSONObject p) {
        long me = p.getLongValue("member_id");
        JSONObject m = members.get(me);
        JSONObject v = videos.get(p.getLongValue("video_id"));
        switch (path) {
            case "personal/sendCode": {
                String code = String.valueOf(100000 + random.nextInt(900000));
                CODES.put(p.getString("mobile"), code);
                System.out.println("SMS code for " + p.getString("mobile") + ": " + code);
                return res(1, "验证码已发送", null);
            }
            case "personal/register": {
                if (!codeMatches(p)) {
                    return res(0, "验证码错误", null);
                }
                if (byMobile(p.getString("mobile")) != null) {
                    return res(0, "该手机号已注册", null);
                }
                m = newMember(p);
                passwords.put(m.getLong("id"), p.getString("password"));
                return res(1, "注册成功", login(m));
            }
            case "personal/login":
                m = byMobile(p.getString("mobile"));
                if (m == null || !p.getString("password").equals(passwords.get(m.getLong("id")))) {
                    return res(0, "手机号或密码错误", null);
                }
                return res(1, "登录成功", login(m));
            case "personal/thirdLogin": {
                String key = p.getString("type") + ":" + p.getString("openid");
                if (!openids.containsKey(key)) {
                    openids.put(key, newMember(p).getLong("id"));
                }
                return res(1, "登录成功", login(members.get(openids.get(key))));
            }
            case "personal/forgetPwd":
                m = byMobile(p.getString("mobile"));
                if (m == null) {
                    return res(0, "该手机号未注册", null);
                }
                if (!codeMatches(p)) {
                    return res(0, "验证码错误", null);
                }
                passwords.put(m.getLong("id"), p.getString("password"));
                return res(1, "密码修改成功", null);
            case "personal/getRankMemberList": {
                // 1 popularity (fans), 2 newest, 3 spending, 4 balance
                final String key = new String[]{"collect_me_count", "created", "price", "balance"}[p.getIntValue("type") - 1];
                List<JSONObject> rows = new ArrayList<>();
                for (Long id : members.keySet()) {
                    rows.add(member(id));
                }
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(b.getDoubleValue(key), a.getDoubleValue(key));
                    }
                });
                return list(rows);
            }
            case "personal/getBankByAccount":
                for (Object o : config.getJSONArray("banks")) {
                    for (Object prefix : ((JSONObject) o).getJSONArray("prefixes")) {
                        if (p.getString("account").startsWith((String) prefix)) {
                            return res(1, "成功", bank((JSONObject) o));
                        }
                    }
                }
                return res(0, "无法识别该银行卡，请核对卡号", null);
            case "personal/getBalanceConfigList":
                return list(config.getJSONArray("balance_configs"));
            case "personal/inner/getMemberById":
                return m == null ? res(2, "会员不存在", null) : res(1, "成功", member(me));
            case "personal/inner/updateAvatar":
            case "personal/inner/updateNickname":
            case "personal/inner/updateSignature":
            case "personal/inner/updateSex":
            case "personal/inner/updateAddress": {
                String field = path.substring(path.lastIndexOf("update") + 6).toLowerCase();
                m.put(field, field.equals("sex") ? (Object) p.getIntValue("sex") : p.getString(field));
                return res(1, "修改成功", null);
            }
            case "personal/inner/updatePwd":
                if (!p.getString("old_pwd").equals(passwords.get(me))) {
                    return res(0, "原密码错误", null);
                }
                passwords.put(me, p.getString("new_pwd"));
                return res(1, "密码修改成功", null);
            case "personal/inner/videoAuth":
                m.put("video_intro", p.getString("video_intro"));
                return res(1, "认证视频已提交", null);
            case "personal/inner/addCashAccount": {
                if (!codeMatches(p)) {
                    return res(0, "验证码错误", null);
                }
                p.remove("code");
                long id = nextId++;
                p.put("id", id);
                JSONObject bank = configById("banks", p.getLongValue("bank_id"));
                if (bank != null) {
                    p.put("bank_name", bank.getString("name"));
                }
                accounts.put(id, p);
                return res(1, "添加成功", p);
            }
            case "personal/inner/getCashAccountList": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject a : accounts.values()) {
                    if (a.getLongValue("member_id") == me) {
                        rows.add(a);
                    }
                }
                return list(rows);
            }
            case "personal/inner/personalDingzhi":
                if (!charge(m, p.getDoubleValue("price"))) {
                    return res(6, "余额不足，请先充值", null);
                }
                record("dingzhi", p);
                return res(1, "定制成功", balance(m));
            case "personal/inner/cashApply": {
                JSONObject a = accounts.get(p.getLongValue("account_id"));
                double price = p.getDoubleValue("price");
                double min = Double.parseDouble(dictionary("min_cash_price"));
                if (a == null || a.getLongValue("member_id") != me) {
                    return res(3, "请选择提现账号", null);
                }
                if (price < min) {
                    return res(0, "提现金额至少为" + min + "元", null);
                }
                if (price > m.getDoubleValue("balance")) {
                    return res(6, "余额不足", null);
                }
                m.put("balance", money(m.getDoubleValue("balance") - price));
                record("cash", p);
                return res(1, "提现申请已提交", balance(m));
            }
            case "personal/inner/getPersonalVideoList":
                return list(page(videoList(me, p.getLongValue("target_id"), false), p));
            case "personal/inner/vipRecharge": {
                JSONObject c = configById("vip_configs", p.getLongValue("config_id"));
                if (c == null) {
                    return res(3, "请选择开通时长", null);
                }
                if (!charge(m, c.getDoubleValue("price"))) {
                    return res(6, "余额不足，请先充值", null);
                }
                Calendar expired = Calendar.getInstance();
                expired.setTimeInMillis(Math.max(System.currentTimeMillis(), m.getLongValue("vip_expired")));
                expired.add(Calendar.MONTH, c.getIntValue("month"));
                m.put("vip_expired", expired.getTimeInMillis());
                JSONObject r = balance(m);
                r.put("user_type", 2);
                r.put("vip_expired", expired.getTimeInMillis());
                return res(1, "VIP开通成功", r);
            }
            case "personal/inner/getPersonalHome": {
                long target = p.getLongValue("target_id");
                if (!members.containsKey(target)) {
                    return res(2, "会员不存在", null);
                }
                JSONObject r = member(target);
                r.put("is_follow", follows.contains(me + ":" + target) ? 1 : 0);
                return res(1, "成功", r);
            }
            case "personal/inner/getCollectMemberList": {
                // type 1: whom target follows, 2: who follows target; my_collect/collect_me seen from me
                String target = p.getString("target_id");
                int side = p.getIntValue("type") == 1 ? 0 : 1;
                List<JSONObject> rows = new ArrayList<>();
                for (String f : follows) {
                    String[] pair = f.split(":");
                    if (pair[side].equals(target)) {
                        long id = Long.parseLong(pair[1 - side]);
                        JSONObject r = member(id);
                        r.put("my_collect", follows.contains(me + ":" + id) ? 1 : 0);
                        r.put("collect_me", follows.contains(id + ":" + me) ? 1 : 0);
                        rows.add(r);
                    }
                }
                return list(page(rows, p));
            }
            case "personal/inner/collectMember": {
                String f = me + ":" + p.getLongValue("target_id");
                boolean on = !follows.remove(f) && follows.add(f);
                JSONObject r = new JSONObject();
                r.put("is_follow", on ? 1 : 0);
                return res(1, on ? "关注成功" : "已取消关注", r);
            }
            case "common/getBankList": {
                List<JSONObject> rows = new ArrayList<>();
                for (Object o : config.getJSONArray("banks")) {
                    rows.add(bank((JSONObject) o));
                }
                return list(rows);
            }
            case "common/checkVersion": {
                // the app offers the update whenever the answer is 1, so "newer" is decided here
                JSONObject version = config.getJSONObject("version");
                if (!newer(version.getString("name"), p.getString("name"))) {
                    return res(2, "已是最新版本", null);
                }
                JSONObject r = new JSONObject();
                r.put("name", version.getString("name"));
                r.put("description", version.getString("description"));
                r.put("url", FILE_URL + version.getString("file"));
                return res(1, "发现新版本", r);
            }
            case "common/getDictionaryValue": {
                String value = dictionary(p.getString("key"));
                if (value == null) {
                    return res(2, "暂无数据", null);
                }
                JSONObject r = new JSONObject();
                r.put("key", p.getString("key"));
                r.put("value", value);
                return res(1, "成功", r);
            }
            case "common/getVipRechargeConfigList":
                return list(config.getJSONArray("vip_configs"));
            case "video/inner/getVideoList":
                return list(page(videoList(me, null, false), p));
            case "video/inner/getCollectVideoList":
                return list(page(videoList(me, null, true), p));
            case "video/inner/getVideoDetail": {
                if (v == null) {
                    return res(2, "视频不存在", null);
                }
                JSONObject r = video(v, me);
                if (v.getIntValue("video_type") != 1 && v.getLongValue("member_id") != me
                        && !paid.contains(v.get("id") + ":" + me)) {
                    return res(5, "该视频为红包视频，发" + v.get("price") + "元红包即可观看", r);
                }
                return res(1, "成功", r);
            }
            case "video/inner/getVideoCommentList": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject c : comments) {
                    if (c.getLongValue("video_id") == p.getLongValue("video_id")) {
                        rows.add(0, withMember(c));
                    }
                }
                return list(page(rows, p));
            }
            case "video/inner/publishComment": {
                long id = nextId++;
                p.put("id", id);
                p.put("created", System.currentTimeMillis());
                comments.add(p);
                v.put("comment_count", v.getIntValue("comment_count") + 1);
                return res(1, "评论成功", withMember(p));
            }
            case "video/inner/zanVideo": {
                String z = v.get("id") + ":" + me;
                boolean on = !zans.remove(z) && zans.add(z);
                v.put("zan_count", v.getIntValue("zan_count") + (on ? 1 : -1));
                JSONObject r = new JSONObject();
                r.put("is_zan", on);
                r.put("zan_count", v.get("zan_count"));
                return res(1, on ? "点赞成功" : "已取消点赞", r);
            }
            case "video/inner/shareVideo":
                v.put("share_count", v.getIntValue("share_count") + 1);
                return res(1, "分享成功", null);
            case "video/inner/sendRedPaperForVideo": {
                double price = v.getDoubleValue("price");
                if (!charge(m, price)) {
                    return res(6, "余额不足，请先充值", null);
                }
                JSONObject owner = members.get(v.getLongValue("member_id"));
                owner.put("balance", money(owner.getDoubleValue("balance") + price));
                paid.add(v.get("id") + ":" + me);
                v.put("red_paper_count", v.getIntValue("red_paper_count") + 1);
                return res(1, "红包已发送", balance(m));
            }
            case "video/inner/publishVideo": {
                // p: video_type (1 public, 2 red packet), price, title, member_id, video_url, pic_url
                long id = nextId++;
                p.put("id", id);
                p.put("video_id", id);
                p.put("zan_count", 0);
                p.put("comment_count", 0);
                p.put("share_count", 0);
                p.put("red_paper_count", 0);
                p.put("created", System.currentTimeMillis());
                videos.put(id, p);
                return res(1, "发布成功", video(p, me));
            }
            case "pay/inner/addBalanceRecord": {
                // an unpaid order; only alipay_notify marks it paid
                long id = nextId++;
                p.put("id", id);
                p.put("status", 0);
                p.put("created", System.currentTimeMillis());
                p.put("sign", Base64.getEncoder().encodeToString(("out_trade_no=" + id + "&total_fee=" + p.get("price")).getBytes(StandardCharsets.UTF_8)));
                orders.put(id, p);
                return res(1, "下单成功", p);
            }
            case "pay/weixin_notify": {
                // the WeChat pre-pay fields the app puts into its PayReq
                JSONObject o = orders.get(p.getLongValue("orderId"));
                if (o == null) {
                    return res(0, "订单不存在", null);
                }
                String nonce = UUID.randomUUID().toString().replace("-", "");
                JSONObject r = new JSONObject();
                r.put("appid", "YOUR_WECHAT_APP_ID");
                r.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
                r.put("prepayid", "wx" + o.get("id"));
                r.put("package", "Sign=WXPay");
                r.put("noncestr", nonce);
                r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign here is the upper-cased nonce, not the signature over appid, partnerid,
                // prepayid, package, noncestr and timestamp that WeChat Pay checks, so the WeChat
                // app would refuse this request; the IWXAPI used in these stubs sends nothing
                // anyway.
                r.put("sign", nonce.toUpperCase());
                return res(1, "成功", r);
            }
            default:
                return res(0, "no such endpoint: " + path, null);
        }
    }

    private String alipayNotify(String outTradeNo) {
        JSONObject o = outTradeNo == null ? null : orders.get(Long.valueOf(outTradeNo));
        if (o == null) {
            return "fail";
        }
        if (o.getIntValue("status") == 0) {
            o.put("status", 1);
            JSONObject m = members.get(o.getLongValue("member_id"));
            m.put("balance", money(m.getDoubleValue("balance") + o.getDoubleValue("price")));
        }
        return "success";
    }

    private JSONObject upload(String path, String contentType, byte[] body) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = s.indexOf(boundary); i >= 0; ) {
            int head = s.indexOf("\r\n\r\n", i);
            int next = head < 0 ? -1 : s.indexOf("\r\n" + boundary, head);
            if (next < 0) {
                break;
            }
            String h = s.substring(i, head);
            if (h.contains("name=\"file\"")) {
                String filename = h.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                String name = nextId++ + (filename.matches(".*\\.\\w+") ? filename.substring(filename.lastIndexOf('.')) : "");
                files.put(name, Arrays.copyOfRange(body, head + 4, next));
                JSONObject r = new JSONObject();
                r.put(path.equals("video/uploadVideo") ? "video_url" : "url", FILE_URL + name);
                return res(1, "上传成功", r);
            }
            i = next + 2;
        }
        return res(3, "请选择文件", null);
    }

    private JSONObject newMember(JSONObject p) {
        long id = nextId++;
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("member_id", id);
        m.put("mobile", p.getString("mobile"));
        m.put("nickname", p.getString("nickname"));
        m.put("avatar", p.getString("avatar"));
        m.put("sex", p.getIntValue("sex"));
        m.put("balance", 0.0);
        m.put("price", 0.0);          // 消费总额: rank type 3 shows it as "price"
        m.put("vip_expired", 0L);
        m.put("created", System.currentTimeMillis());
        members.put(id, m);
        return m;
    }

    /** The member as the app reads it, with the VIP type and the counts. */
    private JSONObject member(long id) {
        JSONObject r = members.get(id).clone();
        r.put("user_type", r.getLongValue("vip_expired") > System.currentTimeMillis() ? 2 : 1);
        r.put("video_count", videoList(id, id, false).size());
        int fans = 0, follow = 0;
        for (String f : follows) {
            fans += f.endsWith(":" + id) ? 1 : 0;
            follow += f.startsWith(id + ":") ? 1 : 0;
        }
        r.put("collect_me_count", fans);
        r.put("my_collect_count", follow);
        return r;
    }

    private JSONObject login(JSONObject m) {
        long id = m.getLongValue("id");
        tokens.values().remove(id);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        JSONObject r = member(id);
        r.put("token", token);
        return r;
    }

    private JSONObject byMobile(String mobile) {
        for (JSONObject m : members.values()) {
            if (mobile != null && mobile.equals(m.getString("mobile"))) {
                return m;
            }
        }
        return null;
    }

    private static boolean codeMatches(JSONObject p) {
        String code = CODES.get(String.valueOf(p.getString("mobile")));
        return code != null && code.equals(p.getString("code"));
    }

    /** Takes price from the balance and counts it as spending; false when the balance is short. */
    private static boolean charge(JSONObject m, double price) {
        if (m.getDoubleValue("balance") < price) {
            return false;
        }
        m.put("balance", money(m.getDoubleValue("balance") - price));
        m.put("price", money(m.getDoubleValue("price") + price));
        return true;
    }

    private static JSONObject balance(JSONObject m) {
        JSONObject r = new JSONObject();
        r.put("balance", m.get("balance"));
        return r;
    }

    private void record(String type, JSONObject p) {
        p.put("record_type", type);
        p.put("created", System.currentTimeMillis());
        records.add(p);
    }

    /** Videos newest first, of owner (null = all), or of the members viewer follows. */
    private List<JSONObject> videoList(long viewer, Long owner, boolean followed) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject v : videos.values()) {
            long o = v.getLongValue("member_id");
            if ((owner == null || owner == o) && (!followed || follows.contains(viewer + ":" + o))) {
                rows.add(0, video(v, viewer));
            }
        }
        return rows;
    }

    private JSONObject video(JSONObject v, long viewer) {
        JSONObject r = withMember(v);
        r.put("is_zan", zans.contains(v.get("id") + ":" + viewer) ? 1 : 0);
        r.put("follow", follows.contains(viewer + ":" + v.getLongValue("member_id")) ? 1 : 0);
        return r;
    }

    private JSONObject withMember(JSONObject o) {
        JSONObject r = o.clone();
        JSONObject m = members.get(o.getLongValue("member_id"));
        r.put("avatar", m.get("avatar"));
        r.put("nickname", m.get("nickname"));
        return r;
    }

    private static JSONObject bank(JSONObject b) {
        JSONObject r = new JSONObject();
        r.put("id", b.get("id"));
        r.put("name", b.get("name"));
        return r;
    }

    /** The row of a configuration list with that id, or null. */
    private JSONObject configById(String list, long id) {
        for (Object o : config.getJSONArray(list)) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private String dictionary(String key) {
        return config.getJSONObject("dictionary").getString(key);
    }

    private static boolean newer(String latest, String current) {
        if (current == null) {
            return true;
        }
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String s) {
        s = s.replaceAll("\\D", "");
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static List<JSONObject> page(List<JSONObject> rows, JSONObject p) {
        int size = p.containsKey("page_size") ? p.getIntValue("page_size") : 10;
        int from = (Math.max(p.getIntValue("page_number"), 1) - 1) * size;
        return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static JSONObject list(List<?> rows) {
        return rows.isEmpty() ? res(2, "暂无数据", rows) : res(1, "成功", rows);
    }

    private static JSONObject res(int code, String message, Object result) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("message", message);
        r.put("result", result);
        return r;
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }
}
