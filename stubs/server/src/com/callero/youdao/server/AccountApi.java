// Stand-in for the app's own JSON backend (which cannot be had): accounts, tokens, codes, profile, uploads.
package com.callero.youdao.server;

import com.callero.youdao.server.StubServer.Account;
import com.callero.youdao.server.StubServer.Grade;
import com.callero.youdao.server.StubServer.Req;

import java.util.List;

import static com.callero.youdao.server.StubServer.E_BAD;
import static com.callero.youdao.server.StubServer.E_CONFLICT;
import static com.callero.youdao.server.StubServer.TOKEN_SECONDS;
import static com.callero.youdao.server.StubServer.blank;
import static com.callero.youdao.server.StubServer.fail;
import static com.callero.youdao.server.StubServer.obj;
import static com.callero.youdao.server.StubServer.ok;
import static com.callero.youdao.server.StubServer.ok200;

/** v1/accessToken, token, register, userlogin, pasendCode, passwords, phone, profile, grade, uploadImage. */
final class AccountApi {

    private AccountApi() {
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static void register(StubServer s) {

        // ---- tokens

        s.get("v1/accessToken", req -> {
            String phone = req.query("client_id");
            if (blank(phone)) {
                throw fail(E_BAD, "缺少client_id");
            }
            Account a = s.accountByPhone(phone.trim());
            if (a == null) {
                throw fail(E_BAD, "账号不存在");
            }
            return ok(null).with("access_token", s.issueToken(a)).with("expires", TOKEN_SECONDS);
        });

        s.get("v1/token", req -> {
            String t = s.randomHex(16);
            s.registerTokens.add(t);
            return ok(obj("_token_", t));
        });

        s.post("v1/userlogin", req -> {
            String phone = req.text("account");
            if (phone.isEmpty()) {
                phone = req.query("client_id") == null ? "" : req.query("client_id").trim();
            }
            String password = req.str("password");
            Account a = s.accountByPhone(phone);
            if (a == null || password == null || !password.equals(a.password)) {
                throw fail(E_BAD, "账号或密码错误");
            }
            return ok(obj("token", s.issueToken(a), "phone", a.phone, "expires", TOKEN_SECONDS), "登录成功");
        });

        // ---- codes, register, passwords

        s.post("v1/pasendCode", req -> {
            String phone = req.need("phone", "手机号为空");
            if (!isPhone(phone)) {
                throw fail(E_BAD, "手机号格式错误");
            }
            s.makeCode(phone);
            return ok200("验证码发送成功");
        });

        s.post("v1/register", req -> {
            String phone = req.need("account", "手机号为空");
            if (!isPhone(phone)) {
                throw fail(E_BAD, "手机号格式错误");
            }
            String code = req.need("code", "验证码为空");
            String password = req.str("password");
            if (blank(password)) {
                throw fail(E_BAD, "密码为空");
            }
            String again = req.str("re_password");
            if (!password.equals(again)) {
                throw fail(E_BAD, "两次密码不一致");
            }
            String token = req.text("token");
            if (!s.registerTokens.contains(token)) {
                throw fail(E_BAD, "令牌无效，请重试");
            }
            s.checkCode(phone, code);
            if (s.accountByPhone(phone) != null) {
                throw fail(E_CONFLICT, "该手机号已注册");
            }
            String inviteCode = req.text("bei_invitationCode");
            Account inviter = null;
            if (!inviteCode.isEmpty()) {
                inviter = s.accountByInvitationCode(inviteCode);
                if (inviter == null) {
                    throw fail(E_BAD, "邀请码不存在");
                }
            }
            s.registerTokens.remove(token);
            Account a = s.newAccount(phone, password);
            a.inviter_id = inviter == null ? null : inviter.id;
            return ok(null, "注册成功");
        });

        s.post("v1/forgetPassword", req -> {
            String phone = req.need("account", "手机号为空");
            String code = req.need("code", "验证码为空");
            String password = newPassword(req, "password", "re_password");
            Account a = s.accountByPhone(phone);
            if (a == null) {
                throw fail(E_BAD, "账号不存在");
            }
            s.checkCode(phone, code);
            a.password = password;
            return ok(null, "密码修改成功");
        });

        s.post("v1/updatePassword", req -> {
            Account a = s.user(req);
            String old = req.str("yuanPassword");
            if (blank(old)) {
                throw fail(E_BAD, "原密码为空");
            }
            if (!old.equals(a.password)) {
                throw fail(E_BAD, "原密码错误");
            }
            a.password = newPassword(req, "password", "re_password");
            return ok(null, "修改成功");
        });

        s.post("v1/updatePay", req -> {
            Account a = s.user(req);
            if (a.pay_password != null) {
                String old = req.str("yuanPay");
                if (blank(old)) {
                    throw fail(E_BAD, "原密码为空");
                }
                if (!old.equals(a.pay_password)) {
                    throw fail(E_BAD, "原密码错误");
                }
            }
            a.pay_password = payPassword(newPassword(req, "pay", "re_pay"));
            return ok(null, "修改成功");
        });

        s.post("v1/wangJiPay", req -> {
            Account a = s.user(req);
            String phone = req.need("phone", "手机号为空");
            String code = req.need("code", "验证码为空");
            if (!phone.equals(a.phone)) {
                throw fail(E_BAD, "手机号与账号不符");
            }
            String pay = payPassword(newPassword(req, "password", "re_password"));
            s.checkCode(phone, code);
            a.pay_password = pay;
            return ok200("密码修改成功");
        });

        s.post("v1/updatePhone", req -> {
            Account a = s.user(req);
            String phone = req.need("account", "手机号为空");
            String code = req.need("code", "验证码为空");
            if (!isPhone(phone)) {
                throw fail(E_BAD, "手机号格式错误");
            }
            s.checkCode(phone, code);
            Account other = s.accountByPhone(phone);
            if (other != null && other != a) {
                throw fail(E_CONFLICT, "该手机号已被注册");
            }
            a.phone = phone;
            return ok200("修改成功");
        });

        // ---- profile

        s.post("v1/myData", req -> {
            Account a = s.user(req);
            Grade g = s.grade(a.grade_id);
            return ok(obj("logo", a.logo, "name", a.name, "grade_name", g == null ? null : g.name,
                    "grade_id", g == null ? null : String.valueOf(g.id), "phone", a.phone, "sex", a.sex));
        });

        s.post("v1/myDa", req -> {
            Account a = s.user(req);
            return ok(obj("logo", a.logo, "name", a.name, "phone", a.phone,
                    "price", StubServer.money(a.balance), "virtual", String.valueOf(a.virtual)));
        });

        s.post("v1/updateLogo", req -> {
            Account a = s.user(req);
            a.logo = req.need("logo", "请选择头像");
            return ok(null, "头像修改成功");
        });

        s.post("v1/updateMyName", req -> {
            Account a = s.user(req);
            String name = req.need("name", "请输入昵称");
            if (name.length() > 20) {
                throw fail(E_BAD, "昵称过长");
            }
            a.name = name;
            return ok(null, "昵称修改成功");
        });

        s.post("v1/updateMySex", req -> {
            Account a = s.user(req);
            String sex = req.text("sex");
            if (!sex.equals("1") && !sex.equals("2")) {
                throw fail(E_BAD, "请选择性别");
            }
            a.sex = Integer.parseInt(sex);
            return ok(null, "性别修改成功");
        });

        s.post("v1/updateMyGrade", req -> {
            Account a = s.user(req);
            a.grade_id = String.valueOf(pickGrade(s, req).id);
            return ok(null, "年级修改成功");
        });

        s.post("v1/gradeSelect", req -> {
            Account a = s.user(req);
            a.grade_id = String.valueOf(pickGrade(s, req).id);
            return ok(null, "年级选择成功");
        });

        // ---- uploads (multipart parts named files, files1, ... each with a filename)

        s.post("v1/uploadImage", req -> {
            List<String> names = s.storeUploads(req);
            if (names.isEmpty()) {
                throw fail(E_BAD, "请选择图片");
            }
            return ok(null, "上传成功").with("code", obj("saveName", names.get(0)));
        });
    }

    /** A new password from two body keys: present and equal, else a failure. */
    private static String newPassword(Req req, String key, String againKey) {
        String p = req.str(key);
        if (blank(p)) {
            throw fail(E_BAD, "新密码为空");
        }
        String again = req.str(againKey);
        if (blank(again)) {
            throw fail(E_BAD, "确认密码为空");
        }
        if (!p.equals(again)) {
            throw fail(E_BAD, "两次密码不一致");
        }
        return p;
    }

    /** A pay password must be 6 digits. */
    private static String payPassword(String p) {
        if (!p.matches("\\d{6}")) {
            throw fail(E_BAD, "支付密码须为6位数字");
        }
        return p;
    }

    /** The grade named by grade_id: an item (level 2) of the grade list. */
    private static Grade pickGrade(StubServer s, Req req) {
        String id = req.text("grade_id");
        if (blank(id)) {
            throw fail(E_BAD, "请选择年级");
        }
        Grade g = s.grade(id);
        if (g == null || g.level != 2) {
            throw fail(E_BAD, "年级不存在");
        }
        return g;
    }
}
