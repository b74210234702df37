// Stand-in for RxTools 1.x (com.vondear.rxtools), not served by any registry: only the members this app calls.
package com.vondear.rxtools;

/** Time helpers. */
public final class RxTimeTool {

    private RxTimeTool() {
    }

    /** The current time in milliseconds since the epoch (the app compares it with token expiries). */
    public static long getCurTimeMills() {
        return System.currentTimeMillis();
    }
}
