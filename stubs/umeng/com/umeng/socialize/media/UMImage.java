// Stand-in for the Umeng share SDK 6.x (com.umeng.socialize), not served by any registry: only the members this app calls. No share service exists here, so sharing hands the link to Android's own share sheet.
package com.umeng.socialize.media;

import android.content.Context;

/** A share thumbnail from a drawable resource. */
public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
