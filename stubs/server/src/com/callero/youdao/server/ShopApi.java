// Stand-in for the app's own JSON backend (which cannot be had): mall, cart, goods and course orders, reviews, collections.
package com.callero.youdao.server;

import com.callero.youdao.server.StubServer.Account;
import com.callero.youdao.server.StubServer.Article;
import com.callero.youdao.server.StubServer.CartLine;
import com.callero.youdao.server.StubServer.Collect;
import com.callero.youdao.server.StubServer.CourseOrder;
import com.callero.youdao.server.StubServer.Goods;
import com.callero.youdao.server.StubServer.GoodsOrder;
import com.callero.youdao.server.StubServer.OrderGoods;
import com.callero.youdao.server.StubServer.Req;
import com.callero.youdao.server.StubServer.Review;
import com.callero.youdao.server.StubServer.School;
import com.callero.youdao.server.StubServer.Video;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.callero.youdao.server.StubServer.E_BAD;
import static com.callero.youdao.server.StubServer.E_CONFLICT;
import static com.callero.youdao.server.StubServer.E_NOT_FOUND;
import static com.callero.youdao.server.StubServer.IMG_HOST;
import static com.callero.youdao.server.StubServer.blank;
import static com.callero.youdao.server.StubServer.contains;
import static com.callero.youdao.server.StubServer.fail;
import static com.callero.youdao.server.StubServer.obj;
import static com.callero.youdao.server.StubServer.ok;
import static com.callero.youdao.server.StubServer.page;

/**
 * v1/storeImage, index, storeSearch, ShoppingTrolleyList, delShoppingTrolley, goodsOrder, quGoodsOrder,
 * tiDeliver, takeDelivery, orderPingj, delOrder, xueOrder, quOrder, delStudyOrder, studyPing,
 * videoCollect, myCollectGoods, myCollectVideo, myCollectSchool, myCollectArticle, deleteMyCollect.
 */
final class ShopApi {

    private ShopApi() {
    }

    static void register(StubServer s) {

        // ---- mall

        s.get("v1/storeImage", req -> {
            List<Object> out = new ArrayList<>();
            out.add(obj("image", new ArrayList<>(s.mallBanners)));
            return ok(out);
        });

        // both lists are always present; "new" is one page and empty past the end
        s.post("v1/index", req -> {
            List<Object> hot = new ArrayList<>();
            List<Object> fresh = new ArrayList<>();
            for (Goods g : s.goods) {
                if (!contains(g.name, req.str("keywords"))) {
                    continue;
                }
                if (g.hot) {
                    hot.add(obj("id", g.id, "name", g.name, "img", g.img, "price", g.price, "sold", g.sold));
                }
                if (g.isNew) {
                    fresh.add(newBean(g));
                }
            }
            List<Object> newPage = page(fresh, req);
            return ok(obj("hot", hot, "new", newPage == null ? new ArrayList<>() : newPage));
        });

        s.post("v1/storeSearch", req -> {
            List<Object> out = new ArrayList<>();
            for (Goods g : s.goods) {
                if (contains(g.name, req.str("keywords"))) {
                    out.add(newBean(g));
                }
            }
            return ok(page(out, req));
        });

        // ---- cart

        s.post("v1/ShoppingTrolleyList", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            for (CartLine c : u.cart) {
                Goods g = s.goods(c.goods_id);
                if (g != null) {
                    out.add(obj("id", c.id, "name", g.name, "img", g.img, "sku", c.sku,
                            "price", new BigDecimal(g.price).doubleValue(), "goods_count", c.goods_count));
                }
            }
            return ok(page(out, req));
        });

        s.post("v1/delShoppingTrolley", req -> {
            Account u = s.user(req);
            Set<String> ids = idSet(req.need("shopping_id", "请选择商品！"));
            if (!u.cart.removeIf(c -> ids.contains(c.id))) {
                throw fail(E_NOT_FOUND, "购物车商品不存在");
            }
            return ok(null, "删除成功");
        });

        // ---- goods orders: 0 to pay, 1 to ship, 2 to receive, 3 to review, 4 done

        s.post("v1/goodsOrder", req -> {
            Account u = s.user(req);
            Integer status = status(req, 4);
            List<Object> out = new ArrayList<>();
            for (GoodsOrder o : u.goodsOrders) {
                if (status == null || o.status == status) {
                    out.add(allBean(s, o));
                }
            }
            return ok(page(out, req));
        });

        s.post("v1/quGoodsOrder", req -> {
            Account u = s.user(req);
            GoodsOrder o = goodsOrder(u, req.text("order_id"), 0);
            u.goodsOrders.remove(o);
            return ok(null, "取消订单成功");
        });

        s.post("v1/tiDeliver", req -> {
            Account u = s.user(req);
            GoodsOrder o = goodsOrder(u, req.text("order_id"), 1);
            boolean again = o.reminded;
            o.reminded = true;
            return ok(null, again ? "已提醒过卖家发货" : "提醒发货成功");
        });

        s.post("v1/takeDelivery", req -> {
            Account u = s.user(req);
            GoodsOrder o = goodsOrder(u, req.text("order_id"), 2);
            o.status = 3;
            return ok(null, "确认收货成功");
        });

        s.post("v1/orderPingj", req -> {
            Account u = s.user(req);
            GoodsOrder o = goodsOrder(u, req.text("order_id"), 3);
            Review r = review(req, u, "goods");
            r.order_id = o.order_id;
            r.goods_id = blank(req.str("goods_id")) ? goodsIds(o) : req.text("goods_id");
            s.reviews.add(r);
            o.status = 4;
            return ok(null, "评价成功");
        });

        s.post("v1/delOrder", req -> {
            Account u = s.user(req);
            String id = req.text("id");
            if (!u.goodsOrders.removeIf(o -> o.order_id.equals(id))) {
                throw fail(E_NOT_FOUND, "订单不存在");
            }
            return ok(null, "删除成功");
        });

        // ---- course (study) orders: 0 to pay, 1 paid, 2 to review, 3 done

        s.post("v1/xueOrder", req -> {
            Account u = s.user(req);
            Integer status = status(req, 3);
            List<Object> out = new ArrayList<>();
            for (CourseOrder o : u.courseOrders) {
                if (status != null && o.status != status) {
                    continue;
                }
                Video v = s.video(o.video_id);
                String image = v == null ? null : IMG_HOST + v.image;
                out.add(obj("id", o.id, "type_id", o.video_id, "order_sn", o.order_sn,
                        "name", v == null ? null : v.name, "image", image, "img", image,
                        "price", v == null ? null : v.price, "num", String.valueOf(o.num)));
            }
            return ok(page(out, req));
        });

        s.post("v1/quOrder", req -> {
            Account u = s.user(req);
            CourseOrder o = courseOrder(u, req.text("order_id"));
            if (o.status != 0) {
                throw fail(E_BAD, "订单状态不正确");
            }
            u.courseOrders.remove(o);
            return ok(null, "取消订单成功");
        });

        s.post("v1/delStudyOrder", req -> {
            Account u = s.user(req);
            String id = req.text("id");
            if (!u.courseOrders.removeIf(o -> o.id.equals(id))) {
                throw fail(E_NOT_FOUND, "订单不存在");
            }
            return ok(null, "删除成功");
        });

        s.post("v1/studyPing", req -> {
            Account u = s.user(req);
            CourseOrder o = courseOrder(u, req.text("order_id"));
            if (o.status != 1 && o.status != 2) {
                throw fail(E_BAD, "订单状态不正确");
            }
            Review r = review(req, u, "course");
            r.order_id = o.id;
            r.type_id = blank(req.str("type_id")) ? o.video_id : req.text("type_id");
            s.reviews.add(r);
            o.status = 3;
            return ok(null, "评价成功");
        });

        // ---- collections (ids unique across the four kinds)

        s.post("v1/videoCollect", req -> {
            Account u = s.user(req);
            String videoId = req.need("video_id", "视频不存在");
            if (s.video(videoId) == null) {
                throw fail(E_NOT_FOUND, "视频不存在");
            }
            for (Collect c : u.collections) {
                if (c.kind.equals("video") && c.ref.equals(videoId)) {
                    throw fail(E_CONFLICT, "已收藏");
                }
            }
            s.collect(u, "video", videoId);
            return ok(null, "收藏成功");
        });

        s.post("v1/myCollectGoods", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            for (Collect c : kind(u, "goods")) {
                Goods g = s.goods(c.ref);
                if (g != null) {
                    out.add(obj("id", c.id, "goods_id", g.id, "name", g.name, "price", g.price, "img", g.img));
                }
            }
            return ok(page(out, req));
        });

        s.post("v1/myCollectVideo", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            for (Collect c : kind(u, "video")) {
                Video v = s.video(c.ref);
                if (v != null) {
                    out.add(obj("id", c.id, "video_id", v.id, "name", v.name, "price", v.price,
                            "image", IMG_HOST + v.image, "apply", v.apply));
                }
            }
            return ok(page(out, req));
        });

        s.post("v1/myCollectSchool", req -> {
            Account u = s.user(req);
            Double lat = HomeApi.latitude(req.str("lat"));
            Double lon = HomeApi.longitude(req.str("lon"));
            List<Object> out = new ArrayList<>();
            for (Collect c : kind(u, "school")) {
                School sc = s.school(c.ref);
                if (sc != null) {
                    Map<String, Object> row = obj("id", c.id);
                    row.putAll(HomeApi.ozBean(sc, lat, lon));
                    out.add(row);
                }
            }
            return ok(page(out, req));
        });

        s.post("v1/myCollectArticle", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            for (Collect c : kind(u, "article")) {
                Article a = s.article(c.ref);
                if (a != null) {
                    out.add(obj("id", c.id, "article_id", a.id, "title", a.title, "zname", a.school_name, "logo", a.logo));
                }
            }
            return ok(page(out, req));
        });

        s.post("v1/deleteMyCollect", req -> {
            Account u = s.user(req);
            String id = req.text("id");
            if (!u.collections.removeIf(c -> String.valueOf(c.id).equals(id))) {
                throw fail(E_NOT_FOUND, "收藏不存在");
            }
            return ok(null, "删除成功");
        });
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> newBean(Goods g) {
        return obj("id", g.id, "name", g.name, "img", g.img, "price", g.price);
    }

    private static Map<String, Object> allBean(StubServer s, GoodsOrder o) {
        List<Object> list = new ArrayList<>();
        if (o.goods != null) {
            for (OrderGoods og : o.goods) {
                Goods g = s.goods(og.goods_id);
                list.add(obj("img", g == null ? null : g.img, "name", g == null ? null : g.name,
                        "price", g == null ? null : g.price, "num", String.valueOf(og.num), "goods_id", og.goods_id));
            }
        }
        return obj("order_sn", o.order_sn, "order_id", o.order_id, "list", list);
    }

    private static String goodsIds(GoodsOrder o) {
        List<String> ids = new ArrayList<>();
        if (o.goods != null) {
            for (OrderGoods og : o.goods) {
                ids.add(og.goods_id);
            }
        }
        return String.join(",", ids);
    }

    /** The optional {@code status} filter (0..max); null = every status. */
    private static Integer status(Req req, int max) {
        String t = req.text("status");
        if (blank(t)) {
            return null;
        }
        try {
            int v = Integer.parseInt(t);
            if (v >= 0 && v <= max) {
                return v;
            }
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw fail(E_BAD, "订单状态错误");
    }

    /** The user's goods order by id, which must be in {@code status}. */
    private static GoodsOrder goodsOrder(Account u, String id, int status) {
        for (GoodsOrder o : u.goodsOrders) {
            if (o.order_id.equals(id)) {
                if (o.status != status) {
                    throw fail(E_BAD, "订单状态不正确");
                }
                return o;
            }
        }
        throw fail(E_NOT_FOUND, "订单不存在");
    }

    private static CourseOrder courseOrder(Account u, String id) {
        for (CourseOrder o : u.courseOrders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        throw fail(E_NOT_FOUND, "订单不存在");
    }

    /** A review from pingf (0 to 5), content and img ("null" = no pictures). */
    private static Review review(Req req, Account u, String kind) {
        String content = req.need("content", "请输入评价内容");
        Double score = StubServer.number(req.str("pingf"));
        if (score == null || score < 0 || score > 5) {
            throw fail(E_BAD, "评分错误");
        }
        Review r = new Review();
        r.user_id = u.id;
        r.kind = kind;
        r.pingf = req.text("pingf");
        r.content = content;
        r.img = blank(req.str("img")) ? null : req.text("img");
        r.create_time = StubServer.now();
        return r;
    }

    private static List<Collect> kind(Account u, String kind) {
        List<Collect> out = new ArrayList<>();
        for (Collect c : u.collections) {
            if (c.kind.equals(kind)) {
                out.add(c);
            }
        }
        return out;
    }

    private static Set<String> idSet(String joined) {
        Set<String> ids = new HashSet<>();
        for (String id : Arrays.asList(joined.split(","))) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
