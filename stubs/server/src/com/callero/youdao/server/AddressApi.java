// Stand-in for the app's own JSON backend (which cannot be had): delivery addresses.
package com.callero.youdao.server;

import com.callero.youdao.server.StubServer.Account;
import com.callero.youdao.server.StubServer.Address;
import com.callero.youdao.server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

import static com.callero.youdao.server.StubServer.E_NOT_FOUND;
import static com.callero.youdao.server.StubServer.fail;
import static com.callero.youdao.server.StubServer.obj;
import static com.callero.youdao.server.StubServer.ok;
import static com.callero.youdao.server.StubServer.page;

/** v1/addressList, addAddress, editAddress, addressMo, delAddress. A user with addresses has exactly one default. */
final class AddressApi {

    private AddressApi() {
    }

    static void register(StubServer s) {

        s.post("v1/addressList", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            for (Address a : u.addresses) {
                out.add(obj("id", a.id, "name", a.name, "phone", a.phone, "shiqu", a.shiqu, "address", a.address,
                        "is_mo", a.is_mo));
            }
            return ok(page(out, req));
        });

        s.post("v1/addAddress", req -> {
            Account u = s.user(req);
            Address a = new Address();
            a.id = s.nextId();
            fill(a, req);
            a.is_mo = u.addresses.isEmpty() ? 1 : 0;
            u.addresses.add(0, a);
            return ok(null, "添加成功");
        });

        s.post("v1/editAddress", req -> {
            Account u = s.user(req);
            fill(find(u, req), req);
            return ok(null, "修改成功");
        });

        s.post("v1/addressMo", req -> {
            Account u = s.user(req);
            Address chosen = find(u, req);
            for (Address a : u.addresses) {
                a.is_mo = a == chosen ? 1 : 0;
            }
            return ok(null, "设置默认地址成功");
        });

        s.post("v1/delAddress", req -> {
            Account u = s.user(req);
            Address gone = find(u, req);
            u.addresses.remove(gone);
            if (gone.is_mo == 1 && !u.addresses.isEmpty()) {
                u.addresses.get(0).is_mo = 1;
            }
            return ok(null, "删除成功");
        });
    }

    private static void fill(Address a, Req req) {
        a.name = req.need("name", "收货人为空");
        a.phone = req.need("phone", "请填写手机号");
        a.shiqu = req.need("shiqu", "请选择城市区域");
        a.address = req.need("address", "请填写详细地址");
    }

    private static Address find(Account u, Req req) {
        String id = req.text("address_id");
        for (Address a : u.addresses) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw fail(E_NOT_FOUND, "地址不存在");
    }
}
