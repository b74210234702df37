// Stand-in for the app's own JSON backend (which cannot be had): wallet, recharge, withdrawal, coins, invitations.
package com.callero.youdao.server;

import com.callero.youdao.server.StubServer.Account;
import com.callero.youdao.server.StubServer.CoinRecord;
import com.callero.youdao.server.StubServer.Commission;
import com.callero.youdao.server.StubServer.Invitee;
import com.callero.youdao.server.StubServer.Payment;
import com.callero.youdao.server.StubServer.Recharge;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static com.callero.youdao.server.StubServer.E_BAD;
import static com.callero.youdao.server.StubServer.fail;
import static com.callero.youdao.server.StubServer.money;
import static com.callero.youdao.server.StubServer.obj;
import static com.callero.youdao.server.StubServer.ok;
import static com.callero.youdao.server.StubServer.page;

/**
 * v1/getYu, paymentDetails, Recharge (Alipay and WeChat shapes), isBangAlindWei, boundAli, tiXianJiLu,
 * getVirtual, virtualList, yaoqing, yaoList, yaoQingList, yaoTiList.
 */
final class WalletApi {

    private WalletApi() {
    }

    /** Placeholder merchant identities: no pay app or pay server exists here, so nothing is ever paid. */
    private static final String ALIPAY_APP_ID = "2021000000000000";
    private static final String WX_APP_ID = "wx0000000000000000";
    private static final String WX_PARTNER_ID = "1900000000";
    private static final String WX_KEY = "placeholder-merchant-key";
    private static final String NOTIFY_URL = "http://api.example/v1/payNotify";

    static void register(StubServer s) {

        // ---- wallet

        s.post("v1/getYu", req -> ok(obj("price", money(s.user(req).balance))));

        s.post("v1/paymentDetails", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            for (Payment p : u.payments) {
                out.add(obj("title", p.title, "price", p.price, "type", p.type, "create_time", p.create_time));
            }
            return ok(page(out, req));
        });

        // pay_type "0" answers {pay: Alipay order string}, "1" answers {wx_pay: {...}}; the recharge stays pending
        s.post("v1/Recharge", req -> {
            Account u = s.user(req);
            BigDecimal price = StubServer.amount(req.str("price"));
            if (price == null) {
                throw fail(E_BAD, "请输入正确的金额");
            }
            String type = req.text("pay_type");
            if (!type.equals("0") && !type.equals("1")) {
                throw fail(E_BAD, "请选择支付方式");
            }
            Recharge r = new Recharge();
            r.out_trade_no = "R" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + s.nextId();
            r.price = money(price);
            r.pay_type = type;
            r.status = "待支付";
            r.create_time = StubServer.now();
            u.recharges.add(0, r);
            if (type.equals("0")) {
                return ok(obj("pay", alipayOrder(r)));
            }
            return ok(obj("wx_pay", wxPay(s, r)));
        });

        s.post("v1/isBangAlindWei", req -> {
            Account u = s.user(req);
            return ok(obj("ali", u.ali_account == null ? "0" : "1", "wei", "0"));
        });

        s.post("v1/boundAli", req -> {
            Account u = s.user(req);
            String account = req.need("account", "请输入支付宝账号");
            String name = req.need("name", "请输入真实姓名");
            u.ali_account = account;
            u.ali_name = name;
            return ok(null, "绑定成功");
        });

        // submits a withdrawal (the interface comment says "withdrawal record")
        s.post("v1/tiXianJiLu", req -> {
            Account u = s.user(req);
            BigDecimal price = StubServer.amount(req.str("price"));
            if (price == null || price.compareTo(u.balance) > 0) {
                throw fail(E_BAD, "余额不足");
            }
            u.balance = u.balance.subtract(price);
            Payment p = new Payment();
            p.title = "提现";
            p.price = "-" + money(price);
            p.type = "支出";
            p.create_time = StubServer.now();
            u.payments.add(0, p);
            return ok(null, "提现申请已提交");
        });

        // ---- coins

        s.post("v1/getVirtual", req -> ok(obj("virtual", String.valueOf(s.user(req).virtual))));

        // yu_virtual is the balance after each record, worked back from the current balance (newest first)
        s.post("v1/virtualList", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            int after = u.virtual;
            for (CoinRecord c : u.coinRecords) {
                out.add(obj("id", c.id, "title", c.title, "virtual", c.virtual, "yu_virtual", String.valueOf(after),
                        "create_time", c.create_time));
                after -= signed(c.virtual);
            }
            return ok(page(out, req));
        });

        // ---- invitations

        s.post("v1/yaoqing", req -> {
            Account u = s.user(req);
            return ok(obj("qrcode", u.qrcode, "invitationCode", u.invitationCode));
        });

        s.post("v1/yaoList", req -> {
            Account u = s.user(req);
            BigDecimal all = BigDecimal.ZERO;
            BigDecimal paid = BigDecimal.ZERO;
            for (Commission c : u.commissions) {
                BigDecimal p = new BigDecimal(c.price);
                all = all.add(p);
                if (c.settled) {
                    paid = paid.add(p);
                }
            }
            return ok(obj("leiji_price", money(all), "recommend_ge", String.valueOf(invitees(s, u).size()),
                    "dai_price", money(all.subtract(paid)), "yi_price", money(paid)));
        });

        s.post("v1/yaoQingList", req -> ok(page(invitees(s, s.user(req)), req)));

        // y_price is the running commission total after each record (newest first)
        s.post("v1/yaoTiList", req -> {
            Account u = s.user(req);
            BigDecimal total = BigDecimal.ZERO;
            for (Commission c : u.commissions) {
                total = total.add(new BigDecimal(c.price));
            }
            List<Object> out = new ArrayList<>();
            for (Commission c : u.commissions) {
                out.add(obj("type", c.type, "price", money(new BigDecimal(c.price)), "create_time", c.create_time,
                        "y_price", money(total)));
                total = total.subtract(new BigDecimal(c.price));
            }
            return ok(page(out, req));
        });
    }

    /** DetailBean rows: accounts registered with the user's code (newest first), then seeded records. */
    private static List<Object> invitees(StubServer s, Account u) {
        List<Object> out = new ArrayList<>();
        List<Account> registered = new ArrayList<>();
        for (Account a : s.accounts.values()) {
            if (u.id.equals(a.inviter_id)) {
                registered.add(0, a);
            }
        }
        for (Account a : registered) {
            out.add(obj("name", masked(a.phone), "status", 0, "create_time", a.create_time));
        }
        for (Invitee i : u.invitees) {
            out.add(obj("name", i.name, "status", i.status, "create_time", i.create_time));
        }
        return out;
    }

    private static String masked(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static int signed(String text) {
        try {
            return Integer.parseInt(text.trim().replace("+", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** An Alipay-style app-pay order string built from the recharge (signature is a placeholder digest). */
    private static String alipayOrder(Recharge r) {
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", ALIPAY_APP_ID);
        p.put("biz_content", "{\"out_trade_no\":\"" + r.out_trade_no + "\",\"total_amount\":\"" + r.price
                + "\",\"subject\":\"账户充值\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"timeout_express\":\"30m\"}");
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("notify_url", NOTIFY_URL);
        p.put("sign_type", "RSA2");
        p.put("timestamp", r.create_time);
        p.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                encoded.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        // Alipay's RSA2 sign type stands for an SHA256withRSA signature made with the merchant's
        // private key over the sorted, unencoded parameter string. Here that same plain string
        // only gets a bare SHA-256 digest, Base64-encoded, so the sign is tied to no key and
        // cannot be verified as an Alipay signature would be.
        String sign = Base64.getEncoder().encodeToString(digest("SHA-256", plain.toString()));
        return encoded + "&sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8);
    }

    /** WeChat app-pay parameters for the recharge, signed the WeChat way with a placeholder key. */
    private static Map<String, Object> wxPay(StubServer s, Recharge r) {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", WX_APP_ID);
        p.put("noncestr", s.randomHex(16));
        p.put("package", "Sign=WXPay");
        p.put("partnerid", WX_PARTNER_ID);
        // In WeChat Pay a prepayid is issued by WeChat's own order-creation call. Here it is made
        // locally from the trade number, with its leading R replaced by wx, so no WeChat order
        // stands behind it.
        p.put("prepayid", "wx" + r.out_trade_no.substring(1));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        plain.append("key=").append(WX_KEY);
        StringBuilder sign = new StringBuilder();
        for (byte b : digest("MD5", plain.toString())) {
            sign.append(String.format("%02X", b & 0xff));
        }
        return obj("appid", p.get("appid"), "partnerid", p.get("partnerid"), "prepayid", p.get("prepayid"),
                "noncestr", p.get("noncestr"), "timestamp", p.get("timestamp"), "sign", sign.toString());
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
