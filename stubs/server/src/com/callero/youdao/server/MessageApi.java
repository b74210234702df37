// Stand-in for the app's own JSON backend (which cannot be had): notices, feedback, complaints.
package com.callero.youdao.server;

import com.callero.youdao.server.StubServer.Account;
import com.callero.youdao.server.StubServer.Complaint;
import com.callero.youdao.server.StubServer.Feedback;
import com.callero.youdao.server.StubServer.Message;

import java.util.ArrayList;
import java.util.List;

import static com.callero.youdao.server.StubServer.E_NOT_FOUND;
import static com.callero.youdao.server.StubServer.blank;
import static com.callero.youdao.server.StubServer.fail;
import static com.callero.youdao.server.StubServer.obj;
import static com.callero.youdao.server.StubServer.ok;
import static com.callero.youdao.server.StubServer.page;

/** v1/information, delInformation, callBack (feedback mailbox), tousu (complaint about a video). */
final class MessageApi {

    private MessageApi() {
    }

    static void register(StubServer s) {

        s.post("v1/information", req -> {
            Account u = s.user(req);
            List<Object> out = new ArrayList<>();
            for (Message m : u.messages) {
                out.add(obj("id", m.id, "title", m.title, "content", m.content));
            }
            return ok(page(out, req));
        });

        s.post("v1/delInformation", req -> {
            Account u = s.user(req);
            String id = req.text("id");
            if (!u.messages.removeIf(m -> m.id.equals(id))) {
                throw fail(E_NOT_FOUND, "消息不存在");
            }
            return ok(null, "删除成功");
        });

        // the feedback mailbox (the interface comment says "pay")
        s.post("v1/callBack", req -> {
            Account u = s.user(req);
            Feedback f = new Feedback();
            f.user_id = u.id;
            f.content = req.need("content", "请输入您的建议或问题");
            f.create_time = StubServer.now();
            s.feedback.add(f);
            return ok(null, "提交成功，感谢您的反馈");
        });

        s.post("v1/tousu", req -> {
            Account u = s.user(req);
            String videoId = req.text("video_id");
            if (s.video(videoId) == null) {
                throw fail(E_NOT_FOUND, "视频不存在");
            }
            Complaint c = new Complaint();
            c.user_id = u.id;
            c.video_id = videoId;
            c.cate = req.need("cate", "请选择投诉原因");
            c.content = req.need("content", "请描述问题");
            c.image = blank(req.str("image")) ? null : req.text("image");
            c.create_time = StubServer.now();
            s.complaints.add(c);
            return ok(null, "投诉成功");
        });
    }
}
