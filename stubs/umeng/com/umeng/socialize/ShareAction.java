// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize), not served by any registry: only the members this app calls. No share service exists here, so sharing hands the link to Android's own share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a web link: reports onStart, opens Android's share sheet (ACTION_SEND, text/plain) with
 * the title and link, and reports onResult once it is open, or onError if it cannot open.
 */
public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        if (web == null || TextUtils.isEmpty(web.getUrl())) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException("nothing to share"));
            }
            return;
        }
        String title = web.getTitle() != null ? web.getTitle() : "";
        StringBuilder text = new StringBuilder(title);
        if (!TextUtils.isEmpty(web.getDescription())) {
            text.append(text.length() > 0 ? "\n" : "").append(web.getDescription());
        }
        text.append(text.length() > 0 ? "\n" : "").append(web.getUrl());

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
