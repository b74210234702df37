// Stand-in for Banner 1.4.x (com.youth.banner), not served by any registry: only the members this app calls.
package com.youth.banner.listener;

/** Told which banner image was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
