// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize), not served by any registry: only the members this app calls. No share service exists here, so sharing hands the link to Android's own share sheet.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Reports how a share went. */
public interface UMShareListener {

    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
