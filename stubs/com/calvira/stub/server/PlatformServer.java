/*
 * Stand-in for the Calvira platform server: the sign-in and billing service the SDK talks to
 * through ApiService (accounts, verification and activation codes, real name, roles and gifts,
 * orders and the pay page, the coin top-up page, the user center's web pages, share records,
 * voice rooms, feedback). WeChat and Douyin codes it exchanges with the sign-in stand-in
 * (SignInSdk) for the open id; who joins, leaves or is removed from a voice room it tells the
 * voice stand-in (SWVoiceImp), as the platform tells the voice service. The real service is not rebuilt. This one runs on 127.0.0.1 at a
 * free port (JDK com.sun.net.httpserver), keeps its state in memory and computes every answer
 * from the request and that state. Orders stay unpaid unless a test calls markPaid. The
 * encryption settings are the project's (strings_net.xml), handed in by whoever starts it.
 */
package com.calvira.stub.server;

import com.calvira.sdk.voice.sw.SWVoiceImp;
import com.calvira.stub.signin.SignInSdk;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {

    public static final int OK = 100;

    private static final String SESSION_COOKIE = "XJSESSION";
    private static final String DEVICE_COOKIE = "XJDEVICE";
    private static final long MINOR_DAILY_MILLIS = 60 * 60 * 1000L;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String transformation;
    private final String key;
    private final String iv;
    private final String payKey;
    private final String payIv;

    // ---- state
    private final JsonObject config = new JsonObject();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> codeAreas = new HashMap<>();
    private final Map<String, String> oneClickTokens = new HashMap<>();
    private final Set<String> activationCodes = new HashSet<>();
    /** Names that redeemed an activation code before registering (the register dialog's gate). */
    private final Set<String> activatedNames = new HashSet<>();
    /** Phones and mailboxes whose code was just checked: their password may be reset once. */
    private final Set<String> verifiedTargets = new HashSet<>();
    private final Map<String, String> roleActivationCodes = new HashMap<>();
    private boolean activationRequired;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<JsonObject> shareRecords = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Set<String> activatedDevices = new HashSet<>();
    private final List<JsonObject> areaCodes = new ArrayList<>();
    private int deviceStarts;
    private int sequence = 1000;

    private PlatformServer(String transformation, String key, String iv, String payKey, String payIv) throws IOException {
        this.transformation = transformation;
        this.key = key;
        this.iv = iv;
        this.payKey = payKey;
        this.payIv = payIv;
        addAreaCode("中国大陆", "86");
        addAreaCode("中国香港", "852");
        addAreaCode("中国澳门", "853");
        addAreaCode("中国台湾", "886");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        routes();
        http.start();
    }

    /**
     * Starts a server on 127.0.0.1 at a free port with the project's encryption settings.
     */
    public static PlatformServer start(String transformation, String key, String iv, String payKey, String payIv) throws IOException {
        return new PlatformServer(transformation, key, iv, payKey, payIv);
    }

    /** Root address of the API, ending in "/": what ApiConfig.apiUrl points at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ================================================================ seeding and inspection

    /** A value of the config the server gives this game ("100" switches on a feature). */
    public synchronized void putConfig(String name, String value) {
        config.addProperty(name, value);
    }

    public synchronized void putConfig(String name, int value) {
        config.addProperty(name, value);
    }

    /** Drops every config value (a test then sets its own). */
    public synchronized void clearConfig() {
        for (String name : new ArrayList<>(config.keySet())) {
            config.remove(name);
        }
    }

    /** An account with a password; returns its user number. */
    public synchronized String addAccount(String loginName, String password) {
        Account account = new Account(loginName);
        account.passwordMd5 = md5(password);
        accounts.put(loginName, account);
        return account.userNo;
    }

    public synchronized void setPhone(String loginName, String phone) {
        accounts.get(loginName).phone = phone;
    }

    public synchronized void setCoins(String loginName, String coins) {
        accounts.get(loginName).coins = coins;
    }

    /** The device the account last signed in from; a login from any other device is remote. */
    public synchronized void setLastLoginDevice(String loginName, String deviceId) {
        accounts.get(loginName).lastDevice = deviceId;
    }

    /** The account's real-name age, as a certification would have set it. */
    public synchronized void setAge(String loginName, int age) {
        accounts.get(loginName).age = String.valueOf(age);
    }

    /** How many login heartbeats the account has sent. */
    public synchronized int loginHeartbeats(String loginName) {
        return accounts.get(loginName).loginHeartbeats;
    }

    /** A minor's play time already used today, in minutes (counts against the daily hour). */
    public synchronized void usePlayTime(String loginName, int minutes) {
        Account account = accounts.get(loginName);
        account.playDay = new SimpleDateFormat("yyyyMMdd").format(new Date());
        account.playStart = System.currentTimeMillis() - minutes * 60_000L;
    }

    /** With this on, an account logs in only once it has redeemed an activation code. */
    public synchronized void requireActivationCode(boolean required) {
        activationRequired = required;
    }

    public synchronized void addActivationCode(String code) {
        activationCodes.add(code);
    }

    public synchronized void addRoleActivationCode(String code) {
        roleActivationCodes.put(code, null);
    }

    public synchronized void addOneClickToken(String token, String phone) {
        oneClickTokens.put(token, phone);
    }

    /** A gift of the game; remaining is how many can still be claimed. */
    public synchronized String addGift(String name, String content, int remaining) {
        Gift gift = new Gift();
        gift.id = String.valueOf(++sequence);
        gift.name = name;
        gift.content = content;
        gift.remaining = remaining;
        gift.total = remaining;
        gifts.add(gift);
        return gift.id;
    }

    public synchronized void addAreaCode(String name, String code) {
        JsonObject area = new JsonObject();
        area.addProperty("areaCname", name);
        area.addProperty("areaCode", code);
        areaCodes.add(area);
    }

    /** The last verification code "sent" to a phone, mailbox or login name, or null. */
    public synchronized String lastCode(String target) {
        return codes.get(target);
    }

    /** The area code the last verification code to that phone was sent under, or null. */
    public synchronized String lastCodeArea(String target) {
        return codeAreas.get(target);
    }

    /** The billing side's only way to a paid order: a test says the player paid. */
    public synchronized void markPaid(String companyOrderNo) {
        Order order = orders.get(companyOrderNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + companyOrderNo);
        }
        order.paid = true;
    }

    /** The order as the server keeps it (the request fields plus "paid"), or null. */
    public synchronized JsonObject order(String companyOrderNo) {
        Order order = orders.get(companyOrderNo);
        if (order == null) {
            return null;
        }
        JsonObject copy = order.request.deepCopy();
        copy.addProperty("paid", order.paid);
        return copy;
    }

    public synchronized boolean hasAccount(String loginName) {
        return accounts.containsKey(loginName);
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JsonObject> shareRecords() {
        return new ArrayList<>(shareRecords);
    }

    public synchronized List<String> roles(String loginName) {
        List<String> ids = new ArrayList<>();
        for (JsonObject role : accounts.get(loginName).roles) {
            ids.add(str(role, "gamersRoleId"));
        }
        return ids;
    }

    /** The pay-request key in the form a game is issued its sdkKey ("pid_gameId"). */
    public String issueSdkKey(String pid, String gameId) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, payKey, payIv,
                (pid + "_" + gameId).getBytes(StandardCharsets.UTF_8)));
    }

    // ================================================================ routes

    private void routes() {
        api("sdk/getConfig", this::getConfig);
        api("sdk/getPayUrl", r -> ok(new com.google.gson.JsonPrimitive(url() + "web/newPayView.jhtml")));
        api("sdk/getAreaCodes", r -> ok(array(areaCodes)));
        api("device/activate", this::activateDevice);
        api("device/reportStart", r -> {
            deviceStarts++;
            return ok(null);
        });

        api("user/activationCode", this::activationCode);
        api("user/checkRemoteLogin", this::checkRemoteLogin);
        api("user/login", this::login);
        api("user/loginByCode", this::loginByCode);
        api("user/loginByAli", this::loginByAli);
        api("user/checkRegister", this::checkRegister);
        api("user/register", this::register);
        api("user/thirdUserInfo", this::thirdUserInfo);
        api("user/loginDevices", this::loginDevices);
        api("user/cancelAccount", this::cancelAccount);
        api("user/updatePassword", this::updatePassword);
        api("user/bindPhone", this::bindPhone);
        api("user/coin", this::coin);
        api("heartbeat/login", r -> {
            if (r.account == null) {
                return fail(1001, "登录已失效，请重新登录");
            }
            r.account.loginHeartbeats++;
            return ok(null);
        });
        api("heartbeat/onlineTime", this::onlineTime);

        api("code/send", r -> sendCode(r, false));
        api("code/sendLoginRegister", r -> sendCode(r, false));
        api("code/sendRemote", r -> sendCode(r, true));
        api("code/verify", this::verifyCode);
        api("code/verifyNew", this::verifyCode);
        api("code/verifyRemote", this::verifyCode);

        api("certification/verify", this::certificationVerify);
        api("certification/submit", this::certificationSubmit);

        api("role/submit", this::submitRole);
        api("role/getRoleInfo", this::roleInfo);
        api("role/actCode/", this::roleActCode);
        api("gift/list", r -> giftList(r, false));
        api("gift/mine", r -> giftList(r, true));
        api("gift/receive", this::receiveGift);

        api("order/createChannelOrder", this::createChannelOrder);
        api("order/uploadChannelOrder", this::uploadChannelOrder);
        api("order/status", this::orderStatus);
        http.createContext("/web/newPayView.jhtml", this::payPage);
        http.createContext("/web/coinPay.jhtml", this::coinPage);
        http.createContext("/web/userCenter.jhtml", e -> webPage(e, "用户中心"));
        http.createContext("/web/redPacket.jhtml", e -> webPage(e, "红包"));

        api("share/getShareInfo", this::shareInfo);
        api("share/submitCode", r -> recordShare(r, "code"));
        api("share/submitResult", r -> recordShare(r, "result"));

        api("voice/createRoom", this::createRoom);
        api("voice/searchRoom", this::searchRoom);
        api("voice/joinRoom", this::joinRoom);
        api("voice/members", this::roomMembers);
        api("voice/updateMicrophone", this::updateMicrophone);
        api("voice/kickOut", this::kickOut);
        api("voice/exitRoom", this::exitRoom);

        api("feedback/submit", this::submitFeedback);
    }

    private interface Api {
        JsonObject answer(Request request);
    }

    /** What a handler sees: the JSON body, the path, the client's device and signed-in account. */
    private static class Request {
        JsonObject body;
        String path;
        String device;
        Account account;
        String ip;
        String newSession;
    }

    private void api(String path, Api api) {
        http.createContext("/" + path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Map<String, String> cookies = cookies(exchange);
                    Request request = new Request();
                    request.path = exchange.getRequestURI().getPath();
                    request.ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                    String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    JsonElement parsed = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                    request.body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                    request.device = cookies.get(DEVICE_COOKIE);
                    if (request.device == null) {
                        request.device = "device-" + UUID.randomUUID();
                        exchange.getResponseHeaders().add("Set-Cookie", DEVICE_COOKIE + "=" + request.device + "; Path=/");
                    }
                    JsonObject answer;
                    synchronized (PlatformServer.this) {
                        String session = cookies.get(SESSION_COOKIE);
                        request.account = session == null ? null : accounts.get(sessions.get(session));
                        answer = api.answer(request);
                    }
                    if (request.newSession != null) {
                        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + request.newSession + "; Path=/");
                    }
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
                }
            }
        });
    }

    // ================================================================ start-up

    private JsonObject getConfig(Request r) {
        if (config.size() == 0) {
            return fail(101, "游戏未配置");
        }
        JsonObject data = config.deepCopy();
        data.addProperty("platformCoinPayUrl", url() + "web/coinPay.jhtml");
        return ok(data);
    }

    private JsonObject activateDevice(Request r) {
        String device = nonEmpty(str(r.body, "message"), r.device);
        activatedDevices.add(device);
        return ok(null);
    }

    // ================================================================ accounts

    private JsonObject activationCode(Request r) {
        String checkType = str(r.body, "checkType");
        Account account = find(str(r.body, "loginName"));
        if (account == null && "101".equals(checkType) && !isEmpty(str(r.body, "loginName"))) {
            // A name about to be registered redeems its code first.
            String code = str(r.body, "activationCode");
            if (code == null || !activationCodes.remove(code)) {
                return fail(202, "激活码无效或已被使用");
            }
            activatedNames.add(str(r.body, "loginName"));
            return ok(null);
        }
        if (account == null) {
            return fail(201, "账号不存在");
        }
        if ("101".equals(checkType)) {
            String code = str(r.body, "activationCode");
            if (code == null || !activationCodes.remove(code)) {
                return fail(202, "激活码无效或已被使用");
            }
            account.activated = true;
            return ok(null);
        }
        if (activationRequired && !account.activated) {
            return fail(101, "该账号需要激活码才能登录");
        }
        return ok(null);
    }

    private JsonObject checkRemoteLogin(Request r) {
        Account account = find(str(r.body, "loginId"));
        if (account == null) {
            return fail(201, "账号不存在");
        }
        JsonObject data = new JsonObject();
        boolean remote = account.lastDevice != null && !account.lastDevice.equals(r.device);
        data.addProperty("isRemoteLogin", remote ? "100" : "101");
        return ok(data);
    }

    /**
     * Password login, token login (auto login) and third-party login (thirdpartyNo).
     */
    private JsonObject login(Request r) {
        String loginId = str(r.body, "loginId");
        String thirdpartyNo = str(r.body, "thirdpartyNo");
        String password = str(r.body, "loginPwd");
        String token = str(r.body, "token");
        Account account = find(loginId);
        if (account == null && !isEmpty(thirdpartyNo)) {
            String name = str(r.body, "typeId") + "_" + thirdpartyNo;
            account = accounts.get(name);
            if (account == null) {
                account = new Account(name);
                account.thirdpartyNo = thirdpartyNo;
                account.typeId = str(r.body, "typeId");
                accounts.put(name, account);
            }
        } else if (account == null) {
            return fail(201, "账号不存在");
        } else if (!isEmpty(password)) {
            String md5 = decrypt(password);
            if (md5 == null || !md5.equals(account.passwordMd5)) {
                return fail(203, "账号或密码错误");
            }
        } else if (isEmpty(token) || !token.equals(account.token)) {
            return fail(1001, "登录已失效，请重新登录");
        }
        return signIn(r, account, false);
    }

    private JsonObject loginByCode(Request r) {
        String phone = str(r.body, "loginId");
        if (!takeCode(phone, str(r.body, "verificationCode"))) {
            return fail(204, "验证码错误");
        }
        return signInPhone(r, phone);
    }

    /** Signs in the account of a proven phone number, opening one on its first sign-in. */
    private JsonObject signInPhone(Request r, String phone) {
        Account account = find(phone);
        boolean created = false;
        if (account == null) {
            account = new Account(phone);
            account.phone = phone;
            accounts.put(phone, account);
            created = true;
        }
        return signIn(r, account, created);
    }

    private JsonObject loginByAli(Request r) {
        String phone = oneClickTokens.remove(str(r.body, "accessToken"));
        if (phone == null) {
            return fail(205, "一键登录失败，请使用其他方式登录");
        }
        return signInPhone(r, phone);
    }

    private JsonObject checkRegister(Request r) {
        String loginName = str(r.body, "loginName");
        if (!isEmpty(loginName) && accounts.containsKey(loginName)) {
            return fail(206, "该账号已被注册");
        }
        String phone = str(r.body, "bindMobileNo");
        if (!isEmpty(phone) && find(phone) != null) {
            return fail(207, "该手机号已被注册");
        }
        return ok(null);
    }

    private JsonObject register(Request r) {
        JsonObject check = checkRegister(r);
        if (check.get("code").getAsInt() != OK) {
            return check;
        }
        String loginName = nonEmpty(str(r.body, "loginName"), str(r.body, "bindMobileNo"));
        if (isEmpty(loginName)) {
            return fail(208, "账号不能为空");
        }
        String md5 = decrypt(str(r.body, "loginPwd"));
        if (isEmpty(md5)) {
            return fail(209, "密码不能为空");
        }
        Account account = new Account(loginName);
        account.passwordMd5 = md5;
        account.phone = str(r.body, "bindMobileNo");
        account.email = str(r.body, "bindEmail");
        account.typeId = str(r.body, "typeId");
        account.visitor = str(r.body, "visitor");
        account.channel = str(r.body, "sourceid");
        account.activated = activatedNames.remove(loginName);
        accounts.put(loginName, account);
        return signIn(r, account, true);
    }

    /** Swaps a WeChat or Douyin code with the sign-in service for the user's open id. */
    private JsonObject thirdUserInfo(Request r) {
        String openId = SignInSdk.exchangeCode(str(r.body, "code"));
        if (openId == null) {
            return fail(210, "授权码无效或已使用");
        }
        JsonObject user = new JsonObject();
        user.addProperty("thirdpartyNo", openId);
        user.addProperty("typeId", str(r.body, "typeId"));
        return ok(user);
    }

    private JsonObject loginDevices(Request r) {
        if (r.account == null) {
            return fail(1001, "登录已失效，请重新登录");
        }
        JsonObject self = r.account.devices.get(r.device);
        for (String name : new String[]{"devicemodel", "imei", "mac", "versionCode"}) {
            if (self != null && !isEmpty(str(r.body, name))) {
                self.addProperty(name, str(r.body, name));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject device : r.account.devices.values()) {
            JsonObject row = device.deepCopy();
            row.addProperty("remark", r.device.equals(str(device, "deviceId")) ? "1" : "0");
            row.remove("deviceId");
            list.add(row);
        }
        return ok(list);
    }

    private JsonObject cancelAccount(Request r) {
        Account account = find(str(r.body, "loginName"));
        if (account == null || account.token == null || !account.token.equals(str(r.body, "token"))) {
            return fail(1001, "登录已失效，请重新登录");
        }
        accounts.remove(account.loginName);
        sessions.values().removeIf(name -> name.equals(account.loginName));
        return ok(null);
    }

    private JsonObject updatePassword(Request r) {
        Account account = byUserNo(str(r.body, "userNo"));
        if (account == null) {
            account = find(nonEmpty(str(r.body, "phone"), str(r.body, "bindEmail")));
        }
        if (account == null) {
            return fail(201, "账号不存在");
        }
        String old = str(r.body, "loginPwd");
        // A code just checked for the account's phone or mailbox stands in for the old password.
        boolean verified = verifiedTargets.remove(account.phone) | verifiedTargets.remove(account.email)
                | verifiedTargets.remove(account.loginName);
        if (!verified && !isEmpty(old) && !old.equals(account.passwordMd5)) {
            return fail(211, "原密码错误");
        }
        String newMd5 = str(r.body, "newLoginPwd");
        if (isEmpty(newMd5)) {
            return fail(209, "密码不能为空");
        }
        account.passwordMd5 = newMd5;
        return ok(null);
    }

    private JsonObject bindPhone(Request r) {
        Account account = byUserNo(str(r.body, "userNo"));
        if (account == null) {
            return fail(201, "账号不存在");
        }
        String phone = str(r.body, "phone");
        Account other = find(phone);
        if (other != null && other != account) {
            return fail(207, "该手机号已被绑定");
        }
        account.phone = phone;
        return ok(null);
    }

    private JsonObject coin(Request r) {
        Account account = byUserNo(str(r.body, "userNo"));
        if (account == null) {
            account = find(str(r.body, "loginName"));
        }
        if (account == null) {
            return fail(201, "账号不存在");
        }
        return ok(new com.google.gson.JsonPrimitive(account.coins));
    }

    /**
     * A minor account may play an hour a day; the hour counts from its first heartbeat that day.
     */
    private JsonObject onlineTime(Request r) {
        Account account = r.account;
        if (account == null) {
            return fail(1001, "登录已失效，请重新登录");
        }
        Long left = minorPlayLeft(account);
        if (left != null && left <= 0) {
            return fail(1001886, "您今日的游戏时间已用完");
        }
        return ok(user(account));
    }

    /**
     * A minor's play time left today in milliseconds (the day starts at its first sign-in or
     * heartbeat); null for an adult or an account without real name.
     */
    private Long minorPlayLeft(Account account) {
        if (account.age == null || Integer.parseInt(account.age) >= 18) {
            return null;
        }
        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
        if (!today.equals(account.playDay)) {
            account.playDay = today;
            account.playStart = now;
        }
        return MINOR_DAILY_MILLIS - (now - account.playStart);
    }

    // ================================================================ verification codes

    private JsonObject sendCode(Request r, boolean remote) {
        String target;
        if (remote) {
            Account account = find(str(r.body, "loginId"));
            if (account == null) {
                return fail(201, "账号不存在");
            }
            target = nonEmpty(account.phone, account.loginName);
        } else {
            target = nonEmpty(nonEmpty(str(r.body, "phone"), str(r.body, "bindEmail")), str(r.body, "loginId"));
        }
        if (isEmpty(target)) {
            return fail(212, "请输入手机号或邮箱");
        }
        codes.put(target, String.format("%06d", random.nextInt(1000000)));
        codeAreas.put(target, str(r.body, "areaCode"));
        return ok(null);
    }

    private JsonObject verifyCode(Request r) {
        String target = nonEmpty(str(r.body, "phone"), str(r.body, "bindEmail"));
        if (isEmpty(target)) {
            Account account = find(str(r.body, "loginId"));
            if (account == null) {
                account = byUserNo(str(r.body, "userNo"));
            }
            target = account == null ? null : nonEmpty(account.phone, account.loginName);
        }
        if (!takeCode(target, str(r.body, "code"))) {
            return fail(204, "验证码错误");
        }
        verifiedTargets.add(target);
        return ok(null);
    }

    // ================================================================ real name

    private JsonObject certificationVerify(Request r) {
        Account account = byUserNo(str(r.body, "userNo"));
        if (account == null) {
            return fail(201, "账号不存在");
        }
        return account.age != null ? ok(null) : fail(213, "账号未实名认证");
    }

    private JsonObject certificationSubmit(Request r) {
        Account account = byUserNo(str(r.body, "userNo"));
        if (account == null) {
            return fail(201, "账号不存在");
        }
        Integer age = ageOf(str(r.body, "idCode"));
        if (isEmpty(str(r.body, "realName")) || age == null) {
            return fail(214, "姓名或身份证号不正确");
        }
        account.age = String.valueOf(age);
        JsonObject data = new JsonObject();
        data.addProperty("age", account.age);
        if (age < 18) {
            return answer(105, "您是未成年人，每日游戏时间受限", data);
        }
        return ok(data);
    }

    // ================================================================ roles and gifts

    private JsonObject submitRole(Request r) {
        Account account = byUserNo(str(r.body, "userNo"));
        if (account == null) {
            account = find(str(r.body, "loginName"));
        }
        if (account == null) {
            return fail(201, "账号不存在");
        }
        String roleId = str(r.body, "gamersRoleId");
        if (isEmpty(roleId)) {
            return fail(215, "角色id为空");
        }
        account.roles.removeIf(role -> roleId.equals(str(role, "gamersRoleId")));
        JsonObject role = new JsonObject();
        for (String name : new String[]{"gamersRoleId", "gamersRole", "gamersGrade", "serverNum", "serverName"}) {
            role.addProperty(name, str(r.body, name));
        }
        account.roles.add(role);
        return ok(null);
    }

    private JsonObject roleInfo(Request r) {
        Account account = find(str(r.body, "loginName"));
        if (account == null) {
            return fail(201, "账号不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("tips", account.roles.isEmpty() ? "暂无角色，请先进入游戏创建角色" : "请选择要使用的角色");
        data.add("list", array(account.roles));
        return ok(data);
    }

    private JsonObject roleActCode(Request r) {
        String code = nonEmpty(str(r.body, "code"), str(r.body, "actCode"));
        if (isEmpty(code) || !roleActivationCodes.containsKey(code) || roleActivationCodes.get(code) != null) {
            return fail(202, "激活码无效或已被使用");
        }
        roleActivationCodes.put(code, nonEmpty(str(r.body, "gamersRoleId"), r.path));
        return ok(new com.google.gson.JsonPrimitive("激活成功"));
    }

    private JsonObject giftList(Request r, boolean mine) {
        String roleId = str(r.body, "gamersRoleId");
        JsonArray list = new JsonArray();
        for (Gift gift : gifts) {
            String code = roleId == null ? null : gift.claims.get(roleId);
            if (mine && code == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", gift.id);
            row.addProperty("name", gift.name);
            row.addProperty("content", gift.content);
            row.addProperty("gameName", str(config, "gameName"));
            row.addProperty("retotal", String.valueOf(gift.remaining));
            row.addProperty("point", gift.total == 0 ? "0%" : (gift.remaining * 100 / gift.total) + "%");
            row.addProperty("giftCode", code);
            row.addProperty("hasGet", code == null ? 101 : 100);
            list.add(row);
        }
        return ok(list);
    }

    private JsonObject receiveGift(Request r) {
        String roleId = str(r.body, "gamersRoleId");
        Gift gift = null;
        for (Gift g : gifts) {
            if (g.id.equals(str(r.body, "giftId"))) {
                gift = g;
            }
        }
        if (gift == null) {
            return fail(301, "礼包不存在");
        }
        if (isEmpty(roleId)) {
            return fail(215, "请选择角色");
        }
        if (gift.claims.containsKey(roleId)) {
            return fail(302, "该角色已领取过此礼包");
        }
        if (gift.remaining <= 0) {
            return fail(303, "礼包已领完");
        }
        gift.remaining--;
        String code = "GIFT" + gift.id + "-" + Integer.toHexString(random.nextInt()).toUpperCase();
        gift.claims.put(roleId, code);
        return ok(new com.google.gson.JsonPrimitive(code));
    }

    // ================================================================ orders

    private JsonObject createChannelOrder(Request r) {
        String companyOrderNo = str(r.body, "companyOrderNo");
        if (isEmpty(companyOrderNo)) {
            return fail(401, "游戏订单号为空");
        }
        Order order = orders.get(companyOrderNo);
        if (order == null) {
            order = new Order();
            order.orderNo = "XJ" + (++sequence);
            orders.put(companyOrderNo, order);
        }
        order.request = r.body.deepCopy();
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", order.orderNo);
        data.addProperty("id", order.orderNo);
        return ok(data);
    }

    /**
     * A channel's purchase proof: the order remembers it, and stays unpaid until the billing
     * side says otherwise. consumptionState 100 (consume locally) only once it is paid.
     */
    private JsonObject uploadChannelOrder(Request r) {
        Order order = orders.get(str(r.body, "companyOrderNo"));
        if (order == null) {
            return fail(102, "订单无效");
        }
        order.request.addProperty("googleOrderId", str(r.body, "googleOrderId"));
        JsonObject data = new JsonObject();
        data.addProperty("consumptionState", order.paid ? 100 : 101);
        return ok(data);
    }

    private JsonObject orderStatus(Request r) {
        Order order = orders.get(str(r.body, "companyOrderNo"));
        if (order == null) {
            return fail(102, "订单无效");
        }
        return order.paid ? ok(new com.google.gson.JsonPrimitive(order.orderNo)) : fail(101, "订单还无结果");
    }

    /**
     * The pay page: decrypts rBody with the pay key, keeps the order (unpaid) and shows it.
     */
    private void payPage(HttpExchange exchange) throws IOException {
        String body;
        try {
            String rBody = query(exchange).get("rBody");
            if (rBody == null) {
                send(exchange, 400, "text/html; charset=utf-8", "<html><body>缺少订单参数</body></html>");
                return;
            }
            JsonObject request = payRequest(rBody);
            String companyOrderNo = str(request, "companyOrderNo");
            Order order;
            synchronized (this) {
                order = orders.get(companyOrderNo);
                if (order == null) {
                    order = new Order();
                    order.orderNo = "XJ" + (++sequence);
                    orders.put(companyOrderNo, order);
                }
                order.request = request;
            }
            body = "<html><body><h3>" + escape(str(request, "productName")) + "</h3><p>金额："
                    + escape(str(request, "amount")) + "</p><p>订单：" + escape(order.orderNo)
                    + "</p><p>" + (order.paid ? "已支付" : "未支付") + "</p></body></html>";
        } catch (RuntimeException e) {
            send(exchange, 400, "text/html; charset=utf-8", "<html><body>订单参数无效</body></html>");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", body);
    }

    /** The coin top-up page: decrypts rBody with the pay key and shows that account; nothing is paid here. */
    private void coinPage(HttpExchange exchange) throws IOException {
        String userNo;
        try {
            userNo = str(payRequest(query(exchange).get("rBody")), "userNo");
        } catch (RuntimeException e) {
            userNo = null;
        }
        accountPage(exchange, "平台币充值", userNo, null);
    }

    /** The user center's web pages (page 10 in web mode, page 21): the query's account, for its own token. */
    private void webPage(HttpExchange exchange, String title) throws IOException {
        Map<String, String> query = query(exchange);
        accountPage(exchange, title, query.get("userNo"), nonEmpty(query.get("token"), ""));
    }

    /** The account's page (name, number, coins); refused without the account or, given a token, not its own. */
    private void accountPage(HttpExchange exchange, String title, String userNo, String token) throws IOException {
        String body = null;
        synchronized (this) {
            Account account = byUserNo(userNo);
            if (account != null && (token == null || token.equals(account.token))) {
                body = "<html><body><h3>" + title + "</h3><p>账号：" + escape(account.loginName) + "</p><p>编号："
                        + account.userNo + "</p><p>平台币：" + escape(account.coins) + "</p></body></html>";
            }
        }
        if (body == null) {
            send(exchange, 403, "text/html; charset=utf-8", "<html><body>账号无效或登录已失效</body></html>");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", body);
    }

    private JsonObject payRequest(String rBody) {
        return JsonParser.parseString(new String(crypt(Cipher.DECRYPT_MODE, payKey, payIv,
                Base64.getDecoder().decode(rBody)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ================================================================ share

    private JsonObject shareInfo(Request r) {
        if (r.account == null) {
            return fail(1001, "登录已失效，请重新登录");
        }
        if (r.account.shareCode == null) {
            r.account.shareCode = "shareCode" + Integer.toHexString(random.nextInt() & 0x7fffffff);
        }
        JsonObject data = new JsonObject();
        try {
            data.addProperty("shareUrl", URLEncoder.encode(url() + "share/" + r.account.shareCode, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        data.addProperty("title", str(config, "gameName"));
        return ok(data);
    }

    private JsonObject recordShare(Request r, String kind) {
        JsonObject record = r.body.deepCopy();
        record.addProperty("kind", kind);
        record.addProperty("loginName", r.account == null ? null : r.account.loginName);
        shareRecords.add(record);
        return ok(null);
    }

    // ================================================================ voice rooms

    private JsonObject createRoom(Request r) {
        if (r.account == null) {
            return fail(1001, "登录已失效，请重新登录");
        }
        String name = str(r.body, "roomName");
        if (isEmpty(name)) {
            return fail(501, "请输入正确的房间名称！");
        }
        Room room = new Room();
        room.roomId = String.valueOf(++sequence);
        room.roomName = name;
        room.owner = r.account.loginName;
        room.joinRoomStatus = status(str(r.body, "joinRoomStatus"));
        room.roomDurationStatus = status(str(r.body, "roomDurationStatus"));
        room.microphoneStatus = status(str(r.body, "microphoneStatus"));
        room.createTime = System.currentTimeMillis();
        rooms.put(room.roomId, room);
        return ok(roomJson(room, r.account));
    }

    private JsonObject searchRoom(Request r) {
        String key = str(r.body, "searchKey");
        JsonArray list = new JsonArray();
        for (Room room : rooms.values()) {
            if (!isEmpty(key) && (room.roomId.equals(key) || room.roomName.contains(key))) {
                list.add(roomJson(room, r.account));
            }
        }
        return ok(list);
    }

    private JsonObject joinRoom(Request r) {
        Room room = rooms.get(str(r.body, "roomId"));
        if (room == null) {
            return fail(1011, "房间已解散");
        }
        if (r.account == null) {
            return fail(1001, "登录已失效，请重新登录");
        }
        if (room.joinRoomStatus != 100 && !room.owner.equals(r.account.loginName)) {
            return fail(502, "该房间不允许加入");
        }
        JsonObject member = new JsonObject();
        member.addProperty("loginName", r.account.loginName);
        member.addProperty("userNo", r.account.userNo);
        member.addProperty("uid", r.body.has("uid") ? r.body.get("uid").getAsInt() : 0);
        member.addProperty("roomRole", room.owner.equals(r.account.loginName) ? 100 : 101);
        member.addProperty("microphoneStatus", room.microphoneStatus);
        if (room.members.put(r.account.loginName, member) == null) {
            SWVoiceImp.memberJoined(room.roomId, member.get("uid").getAsInt());
        }
        return ok(array(room.members.values()));
    }

    private JsonObject roomMembers(Request r) {
        Room room = rooms.get(str(r.body, "roomId"));
        if (room == null) {
            return fail(1011, "房间已解散");
        }
        return ok(array(room.members.values()));
    }

    private JsonObject updateMicrophone(Request r) {
        Room room = rooms.get(str(r.body, "roomId"));
        if (room == null) {
            return fail(1011, "房间已解散");
        }
        JsonObject member = r.account == null ? null : room.members.get(r.account.loginName);
        if (member == null) {
            return fail(503, "您不在该房间中");
        }
        member.addProperty("microphoneStatus", status(str(r.body, "microphoneStatus")));
        return ok(null);
    }

    private JsonObject kickOut(Request r) {
        Room room = rooms.get(str(r.body, "roomId"));
        if (room == null) {
            return fail(1011, "房间已解散");
        }
        if (r.account == null || !room.owner.equals(r.account.loginName)) {
            return fail(504, "只有房主可以移除成员");
        }
        JsonElement names = r.body.get("kickOutLoginName");
        if (names != null && names.isJsonArray()) {
            for (JsonElement name : names.getAsJsonArray()) {
                JsonObject member = room.members.remove(name.getAsString());
                if (member != null) {
                    SWVoiceImp.memberLeft(room.roomId, member.get("uid").getAsInt(), true);
                }
            }
        }
        return ok(null);
    }

    /**
     * A member leaves; when the owner leaves, the room is dissolved. The voice service hears it.
     */
    private JsonObject exitRoom(Request r) {
        Room room = rooms.get(str(r.body, "roomId"));
        if (room == null) {
            return fail(1011, "房间已解散");
        }
        if (r.account == null) {
            return fail(1001, "登录已失效，请重新登录");
        }
        JsonObject member = room.members.remove(r.account.loginName);
        if (room.owner.equals(r.account.loginName)) {
            rooms.remove(room.roomId);
            for (JsonObject left : room.members.values()) {
                SWVoiceImp.memberLeft(room.roomId, left.get("uid").getAsInt(), true);
            }
        } else if (member == null) {
            return fail(503, "您不在该房间中");
        } else {
            SWVoiceImp.memberLeft(room.roomId, member.get("uid").getAsInt(), false);
        }
        return ok(member);
    }

    // ================================================================ feedback

    private JsonObject submitFeedback(Request r) {
        if (isEmpty(str(r.body, "feedbackQuestion"))) {
            return fail(601, "问题描述不能为空");
        }
        JsonObject record = r.body.deepCopy();
        record.addProperty("loginName", r.account == null ? null : r.account.loginName);
        feedback.add(record);
        return ok(null);
    }

    // ================================================================ helpers

    private JsonObject signIn(Request r, Account account, boolean registered) {
        Long left = minorPlayLeft(account);
        if (left != null && left <= 0) {
            return fail(105, "您今日的游戏时间已用完，请明天再来");
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.lastDevice = r.device;
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", r.device);
        device.addProperty("devicemodel", nonEmpty(str(r.body, "devicemodel"), "未知设备"));
        device.addProperty("phone", account.phone);
        device.addProperty("loginIp", r.ip);
        device.addProperty("createTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        account.devices.put(r.device, device);
        String session = UUID.randomUUID().toString();
        sessions.put(session, account.loginName);
        r.newSession = session;
        JsonObject user = user(account);
        user.addProperty("isRegister", registered ? 100 : 101);
        return ok(user);
    }

    private JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("userNo", account.userNo);
        user.addProperty("loginName", account.loginName);
        user.addProperty("token", account.token);
        user.addProperty("typeId", account.typeId);
        user.addProperty("visitor", account.visitor);
        user.addProperty("thirdpartyNo", account.thirdpartyNo);
        user.addProperty("newBindMobileNo", account.phone);
        user.addProperty("inputBindEmail", account.email);
        user.addProperty("age", account.age);
        user.addProperty("isCertification", account.age == null ? "0" : "1");
        user.addProperty("whetherAdult", account.age == null ? null : Integer.parseInt(account.age) >= 18 ? "100" : "101");
        Long left = minorPlayLeft(account);
        if (left != null) {
            user.addProperty("minorAccessReminder", "您是未成年人，今日剩余游戏时间" + Math.max(0, left / 60_000L) + "分钟");
        }
        return user;
    }

    private JsonObject roomJson(Room room, Account viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("roomId", room.roomId);
        json.addProperty("roomName", room.roomName);
        json.addProperty("token", md5(room.roomId + ":" + (viewer == null ? "" : viewer.loginName)));
        if (viewer != null) {
            // The viewer's uid in the voice service: its user number.
            json.addProperty("uid", Integer.parseInt(viewer.userNo));
        }
        json.addProperty("microphoneStatus", room.microphoneStatus);
        json.addProperty("joinRoomStatus", room.joinRoomStatus);
        json.addProperty("roomDurationStatus", room.roomDurationStatus);
        json.addProperty("createTime", room.createTime);
        return json;
    }

    /** An account by login name, phone or email. */
    private Account find(String id) {
        if (isEmpty(id)) {
            return null;
        }
        Account account = accounts.get(id);
        if (account != null) {
            return account;
        }
        for (Account a : accounts.values()) {
            if (id.equals(a.phone) || id.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    private Account byUserNo(String userNo) {
        for (Account a : accounts.values()) {
            if (a.userNo.equals(userNo)) {
                return a;
            }
        }
        return null;
    }

    private boolean takeCode(String target, String code) {
        if (isEmpty(target) || isEmpty(code) || !code.equals(codes.get(target))) {
            return false;
        }
        codes.remove(target);
        return true;
    }

    /** Age from an 18-digit id number (birth date at 7-14), or null when it is not one. */
    private static Integer ageOf(String idCode) {
        if (idCode == null || !idCode.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            Calendar birth = Calendar.getInstance();
            birth.setTime(format.parse(idCode.substring(6, 14)));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return age < 0 ? null : age;
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private String decrypt(String base64) {
        if (isEmpty(base64)) {
            return null;
        }
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, key, iv, Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] crypt(int mode, String key, String iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), transformation.split("/")[0]),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException("crypt failed: " + e.getMessage(), e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int status(String value) {
        return "100".equals(value) ? 100 : 101;
    }

    private static JsonObject ok(JsonElement data) {
        return answer(OK, "成功", data);
    }

    private static JsonObject fail(int code, String msg) {
        return answer(code, msg, null);
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        if (data != null) {
            json.add("data", data);
        }
        return json;
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item.deepCopy());
        }
        return array;
    }

    private static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonEmpty(String first, String second) {
        return isEmpty(first) ? second : first;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        return cookies;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ================================================================ state types

    private class Account {
        final String loginName;
        final String userNo;
        String passwordMd5;
        String token;
        String phone;
        String email;
        String typeId;
        String visitor;
        String channel;
        String thirdpartyNo;
        String lastDevice;
        String age;
        String coins = "0";
        String shareCode;
        String playDay;
        long playStart;
        int loginHeartbeats;
        boolean activated;
        final List<JsonObject> roles = new ArrayList<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();

        Account(String loginName) {
            this.loginName = loginName;
            this.userNo = String.valueOf(++sequence);
        }
    }

    private static class Order {
        String orderNo;
        JsonObject request;
        boolean paid;
    }

    private static class Gift {
        String id;
        String name;
        String content;
        int remaining;
        int total;
        final Map<String, String> claims = new LinkedHashMap<>();
    }

    private static class Room {
        String roomId;
        String roomName;
        String owner;
        int joinRoomStatus;
        int roomDurationStatus;
        int microphoneStatus;
        long createTime;
        final Map<String, JsonObject> members = new LinkedHashMap<>();
    }
}
