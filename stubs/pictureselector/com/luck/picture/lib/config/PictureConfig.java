// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not served in a matching version by any registry: only the members this app calls.
package com.luck.picture.lib.config;

/** Request code, selection modes and the result extra's key. */
public final class PictureConfig {

    private PictureConfig() {
    }

    /** The request code the app's screens pass to forResult and check in onActivityResult. */
    public static final int CHOOSE_REQUEST = 188;
    /** Pick one item. */
    public static final int SINGLE = 1;
    /** Pick several items. */
    public static final int MULTIPLE = 2;
    /**
     * Key of an optional result extra: a serialized ArrayList of LocalMedia, read by
     * PictureSelector.obtainMultipleResult before the picker's own data Uri/ClipData.
     */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
}
