// Stand-in for the app's own JSON backend (which cannot be had): home, places, grades, institutions, forum, videos.
package com.callero.youdao.server;

import com.callero.youdao.server.StubServer.Account;
import com.callero.youdao.server.StubServer.Article;
import com.callero.youdao.server.StubServer.Banner;
import com.callero.youdao.server.StubServer.Broadcast;
import com.callero.youdao.server.StubServer.Grade;
import com.callero.youdao.server.StubServer.Place;
import com.callero.youdao.server.StubServer.Province;
import com.callero.youdao.server.StubServer.Reply;
import com.callero.youdao.server.StubServer.Req;
import com.callero.youdao.server.StubServer.School;
import com.callero.youdao.server.StubServer.Video;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.callero.youdao.server.StubServer.E_BAD;
import static com.callero.youdao.server.StubServer.E_NOT_FOUND;
import static com.callero.youdao.server.StubServer.PAGE_SIZE;
import static com.callero.youdao.server.StubServer.blank;
import static com.callero.youdao.server.StubServer.contains;
import static com.callero.youdao.server.StubServer.fail;
import static com.callero.youdao.server.StubServer.obj;
import static com.callero.youdao.server.StubServer.ok;
import static com.callero.youdao.server.StubServer.page;

/** v1/silder, broadcast, indexVideo, getIndexArticle, mearInst, selectInst, city, citys, gradeList, video, getArticle, myAnswer, myArticle, add. */
final class HomeApi {

    private HomeApi() {
    }

    /** How many videos and articles the home screen shows. */
    private static final int HOME_VIDEOS = 4;
    private static final int HOME_ARTICLES = 3;

    static void register(StubServer s) {

        // ---- home

        s.get("v1/silder", req -> {
            List<Object> out = new ArrayList<>();
            for (Banner b : s.banners) {
                out.add(obj("image", b.image));
            }
            return ok(out);
        });

        s.get("v1/broadcast", req -> {
            List<Object> out = new ArrayList<>();
            for (Broadcast b : s.broadcast) {
                out.add(obj("name", b.name, "course_name", b.course_name));
            }
            return ok(out);
        });

        s.get("v1/indexVideo", req -> {
            List<Video> list = new ArrayList<>(s.videos);
            list.sort(Comparator.comparingInt((Video v) -> v.apply).reversed());
            List<Object> out = new ArrayList<>();
            for (Video v : list.subList(0, Math.min(HOME_VIDEOS, list.size()))) {
                out.add(videoBean(v));
            }
            return ok(out);
        });

        s.get("v1/getIndexArticle", req -> {
            List<Article> list = new ArrayList<>(s.articles);
            list.sort(Comparator.comparingInt((Article a) -> a.reading_quantity).reversed());
            List<Object> out = new ArrayList<>();
            for (Article a : list.subList(0, Math.min(HOME_ARTICLES, list.size()))) {
                out.add(forumBean(a));
            }
            return ok(out);
        });

        // ---- places and grades

        s.post("v1/city", req -> {
            List<Object> out = new ArrayList<>();
            for (Province p : s.provinces) {
                out.add(obj("id", p.id, "shortName", p.shortName));
            }
            return ok(out);
        });

        // the callers read data without checking error, so data is a list even on failure
        s.post("v1/citys", req -> {
            String id = req.text("id");
            List<Place> list = s.cities.get(id);
            if (list == null) {
                list = s.areas.get(id);
            }
            if (list == null) {
                return new Reply(E_NOT_FOUND, "地区不存在", new ArrayList<>());
            }
            List<Object> out = new ArrayList<>();
            for (Place p : list) {
                out.add(obj("id", p.id, "cityName", p.cityName));
            }
            return ok(out);
        });

        s.post("v1/gradeList", req -> {
            List<Object> out = new ArrayList<>();
            for (Grade g : s.grades) {
                out.add(obj("id", g.id, "name", g.name, "level", g.level, "parent_id", g.parent_id));
            }
            return ok(out);
        });

        // ---- institutions

        s.post("v1/mearInst", req -> {
            Double lat = latitude(req.str("lat"));
            Double lon = longitude(req.str("lon"));
            List<School> list = schoolsIn(s, req.str("city_id"));
            sortByDistance(list, lat, lon);
            List<Object> out = new ArrayList<>();
            for (School sc : list.subList(0, Math.min(PAGE_SIZE, list.size()))) {
                out.add(ozBean(sc, lat, lon));
            }
            return ok(out);
        });

        s.post("v1/selectInst", req -> {
            Double lat = latitude(req.str("lat"));
            Double lon = longitude(req.str("lon"));
            List<School> list = new ArrayList<>();
            for (School sc : schoolsIn(s, req.str("city_id"))) {
                if (contains(sc.school_name, req.str("keywords"))) {
                    list.add(sc);
                }
            }
            if ("hot".equals(req.text("desc"))) {
                list.sort(Comparator.comparing((School sc) -> new BigDecimal(sc.pingf)).reversed());
            } else {
                sortByDistance(list, lat, lon);
            }
            List<Object> out = new ArrayList<>();
            for (School sc : list) {
                out.add(ozBean(sc, lat, lon));
            }
            return ok(page(out, req));
        });

        // ---- videos

        s.post("v1/video", req -> {
            String gradeId = req.text("grade_id");
            String screen = req.text("screen");
            List<Video> list = new ArrayList<>();
            for (Video v : s.videos) {
                if (!contains(v.name, req.str("keywords"))) {
                    continue;
                }
                if (!blank(gradeId) && !inGrade(s, v, gradeId)) {
                    continue;
                }
                if (screen.equals("1") && !v.free
                        || screen.equals("2") && v.teach_years >= 5
                        || screen.equals("3") && v.teach_years < 5) {
                    continue;
                }
                list.add(v);
            }
            switch (req.text("desc").toLowerCase(Locale.ROOT)) {
                case "0": // 好评最多, the sort popup's first entry
                case "hot":
                case "pingf":
                case "rating":
                    list.sort(Comparator.comparingDouble((Video v) -> v.rating).reversed());
                    break;
                case "1": // 人气最高, the second entry
                case "popular":
                case "renqi":
                case "apply":
                    list.sort(Comparator.comparingInt((Video v) -> v.apply).reversed());
                    break;
                case "price":
                    list.sort(Comparator.comparing((Video v) -> new BigDecimal(v.price)));
                    break;
                default:
                    break;
            }
            List<Object> out = new ArrayList<>();
            for (Video v : list) {
                out.add(videoBean(v));
            }
            return ok(page(out, req));
        });

        // ---- forum

        s.post("v1/getArticle", req -> {
            Integer cate = cate(req.str("cate_id"));
            List<Object> out = new ArrayList<>();
            for (Article a : newestFirst(s.articles)) {
                if ((cate == null || a.cate_id == cate) && contains(a.title, req.str("title"))) {
                    out.add(forumBean(a));
                }
            }
            return ok(page(out, req));
        });

        s.post("v1/myAnswer", req -> {
            Account u = s.user(req);
            Integer cate = cate(req.str("cate_id"));
            List<Object> out = new ArrayList<>();
            for (Article a : newestFirst(s.articles)) {
                if (u.id.equals(a.author_id) && (cate == null || a.cate_id == cate) && contains(a.title, req.str("title"))) {
                    out.add(forumBean(a));
                }
            }
            return ok(page(out, req));
        });

        s.post("v1/myArticle", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            for (Article a : newestFirst(s.articles)) {
                if (u.id.equals(a.author_id)) {
                    out.add(forumBean(a));
                }
            }
            return ok(page(out, req));
        });

        // a forum post (the interface comment says "add institution", the caller posts a thread)
        s.post("v1/add", req -> {
            Account u = s.user(req);
            String title = req.need("title", "标题为空");
            String content = req.need("content", "内容为空");
            Integer cate = cate(req.str("cate_id"));
            Article a = new Article();
            a.id = s.nextId();
            a.cate_id = cate == null ? 0 : cate;
            a.title = title;
            a.content = content;
            a.img = blank(req.str("img")) ? null : req.text("img");
            a.logo = a.img == null ? null : a.img.split(",")[0].trim();
            a.school_name = u.name;
            a.author_id = u.id;
            a.create_time = StubServer.now();
            s.articles.add(0, a);
            return ok(null, "发布成功");
        });
    }

    // ------------------------------------------------------------------ shared with other areas

    static Map<String, Object> forumBean(Article a) {
        return obj("id", a.id, "title", a.title, "logo", a.logo, "reading_quantity", a.reading_quantity,
                "school_name", a.school_name, "create_time", a.create_time);
    }

    static Map<String, Object> videoBean(Video v) {
        return obj("id", v.id, "name", v.name, "image", v.image, "price", v.price, "apply", String.valueOf(v.apply));
    }

    /** An OzBean row; {@code li} is the distance in km from (lat, lon), or "" when no position was sent. */
    static Map<String, Object> ozBean(School sc, Double lat, Double lon) {
        String li = lat == null || lon == null ? ""
                : String.format(Locale.ROOT, "%.1f", StubServer.km(lat, lon, sc.latitude, sc.longitude));
        return obj("user_id", sc.id, "school_id", sc.id, "school_name", sc.school_name, "logo", sc.logo,
                "renzheng", sc.renzheng, "hot", String.valueOf(sc.hot), "li", li, "pingf", sc.pingf, "phone", sc.phone);
    }

    /** A latitude from request text, or null when absent or out of range. */
    static Double latitude(String text) {
        Double d = StubServer.number(text);
        return d == null || d < -90 || d > 90 ? null : d;
    }

    /** A longitude from request text, or null when absent or out of range. */
    static Double longitude(String text) {
        Double d = StubServer.number(text);
        return d == null || d < -180 || d > 180 ? null : d;
    }

    // ------------------------------------------------------------------ helpers

    /** Institutions of a city or area id; all of them for "" / "null" / "0". */
    private static List<School> schoolsIn(StubServer s, String cityId) {
        List<School> out = new ArrayList<>();
        Integer id = blank(cityId) ? null : parseInt(cityId.trim());
        if (!blank(cityId) && id == null) {
            throw fail(E_BAD, "city_id错误");
        }
        for (School sc : s.schools) {
            if (id == null || id == 0 || sc.city_id == id || sc.area_id == id) {
                out.add(sc);
            }
        }
        return out;
    }

    private static void sortByDistance(List<School> list, Double lat, Double lon) {
        if (lat != null && lon != null) {
            list.sort(Comparator.comparingDouble((School sc) -> StubServer.km(lat, lon, sc.latitude, sc.longitude)));
        }
    }

    /** A video is in a grade item, or in a group (level 1) through its item's parent. */
    private static boolean inGrade(StubServer s, Video v, String gradeId) {
        Grade wanted = s.grade(gradeId);
        if (wanted == null) {
            return false;
        }
        if (v.grade_id == wanted.id) {
            return true;
        }
        Grade own = s.grade(String.valueOf(v.grade_id));
        return wanted.level == 1 && own != null && own.parent_id == wanted.id;
    }

    private static Integer cate(String text) {
        return blank(text) ? null : parseInt(text.trim());
    }

    private static Integer parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<Article> newestFirst(List<Article> articles) {
        List<Article> list = new ArrayList<>(articles);
        list.sort(Comparator.comparing((Article a) -> a.create_time == null ? "" : a.create_time).reversed());
        return list;
    }
}
